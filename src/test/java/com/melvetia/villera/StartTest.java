package com.melvetia.villera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.melvetia.villera.core.VilleraConstants;
import com.melvetia.villera.item.BankCardItem;
import com.melvetia.villera.mixin.StackedSpawnerTickMixin;
import com.melvetia.villera.registry.VilleraItems;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2636;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class StartTest {
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeAll
    static void captureLog() {
        System.setErr(new PrintStream(LOG, true, StandardCharsets.UTF_8));
    }

    @Test
    void hostLoadsTheModWritesTheConfigAndAnswersCommands() {
        try (TestHost host = new TestHost()) {
            assertTrue(LOG.toString(StandardCharsets.UTF_8).contains("Villera 1.0.0 başlatıldı."));
            for (String c : List.of("bank_card_data", "spawner_item_data"))
                assertTrue(class_7923.field_49658.method_17966(VilleraConstants.id(c)).isPresent(), c);
            assertEquals(11, JsonParser.parseString(TestHost.read("config/villera/villera.json")).getAsJsonObject().get("configVersion").getAsInt());
            class_3222 steve = host.join("Steve", 0);
            assertEquals("Balance: 0 VC", host.run(steve, "/villera balance"));
        }
        assertTrue(Files.exists(Path.of("world/villera/economy.json")));
    }

    @Test
    void itemsAreRegisteredAndListedInTheToolsGroup() {
        try (TestHost host = new TestHost()) {
            FabricItemGroupEntries e = new FabricItemGroupEntries();
            ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).invoker().modifyEntries(e);
            List<class_1792> items = List.of(VilleraItems.COPPER_COIN, VilleraItems.SILVER_COIN, VilleraItems.GOLD_COIN, VilleraItems.BANKNOTE, VilleraItems.BANK_CARD);
            assertEquals(items, e.items);
            String[] ids = {"copper_coin", "silver_coin", "gold_coin", "banknote", "bank_card"};
            for (int i = 0; i < ids.length; i++)
                assertSame(items.get(i), class_7923.field_41178.method_17966(VilleraConstants.id(ids[i])).orElseThrow());
            assertTrue(VilleraItems.BANK_CARD instanceof BankCardItem);
            assertEquals(1, VilleraItems.BANK_CARD.method_7882());
        }
    }

    @Test
    void tickMixinCancelsVanillaTickOfManagedSpawnerOnly() throws Exception {
        try (TestHost host = new TestHost()) {
            class_3222 op = host.join("Steve", 4);
            assertEquals("Placed a minecraft:zombie spawner, level 1, at 0 64 2.", host.run(op, "/villera spawner place minecraft:zombie 1"));
            Method m = StackedSpawnerTickMixin.class.getDeclaredMethod("villera$virtualSpawner",
                    class_1937.class, class_2338.class, class_2680.class, class_2636.class, CallbackInfo.class);
            m.setAccessible(true);
            for (int y : new int[] {64, 65}) {
                class_2338 pos = new class_2338(0, y, 2);
                CallbackInfo ci = new CallbackInfo("method_31697", true);
                m.invoke(null, host.world, pos, host.world.method_8320(pos), null, ci);
                assertEquals(y == 64, ci.isCancelled(), "y " + y);
            }
        }
    }
}
