package com.melvetia.villera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.registry.VilleraDataComponents;
import com.melvetia.villera.spawner.SpawnerItemData;
import com.melvetia.villera.spawner.StackedSpawnerService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpawnerTest {
    // two blocks south of a player joined at 0.5 64 0.5 with yaw 0
    static final class_2338 S = new class_2338(0, 64, 2);
    static final class_2350 UP = class_2350.field_11036;

    @AfterEach
    void defaults() {
        TestHost.write("config/villera/villera.json", "{}");
        VilleraConfigLoader.reload();
    }

    static boolean is(TestHost h, class_2338 pos, class_2248 b) { return h.world.method_8320(pos).method_27852(b); }

    static List<class_1297> tagged(TestHost h, String tag) {
        return h.world.getEntities().stream().filter(e -> e.method_5752().contains(tag)).toList();
    }

    static class_1799 item(String id, int level) {
        class_1799 s = new class_1799(class_1802.field_8849);
        s.method_57379(VilleraDataComponents.SPAWNER_ITEM_DATA, new SpawnerItemData(id, level, 0L, 0, ""));
        return s;
    }

    static class_3222 op(TestHost h, String place) {
        class_3222 op = h.join("Op", 2);
        h.run(op, "/villera spawner place " + place);
        return op;
    }

    @Test
    void adminPlacesInspectsTunesReleasesAndRemoves() {
        try (TestHost h = new TestHost()) {
            class_3222 op = h.join("Op", 2);
            assertEquals("Placed a minecraft:zombie spawner, level 3, at 0 64 2.", h.run(op, "/villera spawner place minecraft:zombie 3"));
            assertTrue(is(h, S, class_2246.field_10260));
            assertEquals("Spawner: minecraft:zombie | Level 3 | Stored 0/21 | 1 every 174 ticks", h.run(op, "/villera spawner info"));
            assertEquals("Spawner level set to 5; stored: 0.", h.run(op, "/villera spawner setlevel 5"));
            assertEquals("Spawner stored count is now 10.", h.run(op, "/villera spawner add 10"));
            assertEquals("Released 3 mobs; 7 left.", h.run(op, "/villera spawner release 3"));
            List<class_1297> bodies = tagged(h, "villera_stacked_mob");
            assertEquals(1, bodies.size());
            assertTrue(bodies.get(0).method_5752().contains("villera_stack_3"));
            assertEquals("minecraft:zombie", class_7923.field_41177.method_10221(bodies.get(0).method_5864()).toString());
            assertEquals("Removed the minecraft:zombie spawner at 0 64 2.", h.run(op, "/villera spawner remove"));
            assertTrue(is(h, S, class_2246.field_10124));
            assertEquals("No Villera spawner within 8 blocks.", h.run(op, "/villera spawner info"));
        }
    }

    @Test
    void rightClickShowsInfoAndSneakingReleasesABodyWhoseDeathLeavesTheNext() {
        try (TestHost h = new TestHost()) {
            class_3222 op = op(h, "minecraft:zombie 1");
            h.run(op, "/villera spawner add 5");
            int n = op.sentMessages.size();
            assertEquals(class_1269.field_5812, op.useBlock(S, UP));
            assertEquals("Spawner: minecraft:zombie | Level 1 | Stored 5/6 | 1 every 600 ticks", TestHost.since(op, n));
            op.method_5660(true);
            op.useBlock(S, UP);
            assertEquals("Released 4 mobs; 1 left.", TestHost.lastMessage(op));
            class_1297 body = tagged(h, "villera_stack_4").get(0);
            ((class_1309) body).method_6078(new class_1282());
            assertTrue(tagged(h, "villera_stacked_mob").isEmpty());
            h.tick(1);
            List<class_1297> next = tagged(h, "villera_stack_3");
            assertEquals(1, next.size());
            assertEquals(body.method_24515(), next.get(0).method_24515());
        }
    }

    @Test
    void aPickaxePicksTheSpawnerUpAndItsItemPlacesAndMerges() {
        try (TestHost h = new TestHost()) {
            class_3222 op = op(h, "minecraft:zombie 2");
            assertFalse(op.breakBlock(S));
            assertEquals("Bu spawnerı almak için kazma kullanmalısın.", TestHost.lastMessage(op));
            assertTrue(is(h, S, class_2246.field_10260));
            op.method_6122(class_1268.field_5808, new class_1799(class_7923.field_41178.method_17966(class_2960.method_60655("minecraft", "iron_pickaxe")).get()));
            op.breakBlock(S);
            assertTrue(is(h, S, class_2246.field_10124));
            class_1799 picked = op.method_31548().method_5438(1);
            assertEquals(new SpawnerItemData("minecraft:zombie", 2, 0L, 0, ""), picked.method_58694(VilleraDataComponents.SPAWNER_ITEM_DATA));
            op.method_6122(class_1268.field_5808, picked);
            class_2338 t = new class_2338(3, 64, 0);
            assertEquals(class_1269.field_5812, op.useBlock(t.method_10074(), UP));
            assertTrue(is(h, t, class_2246.field_10260) && StackedSpawnerService.isManaged(h.world, t) && picked.method_7960());
            class_1799 same = item("minecraft:zombie", 3);
            op.method_6122(class_1268.field_5808, same);
            op.useBlock(t, UP);
            assertTrue(same.method_7960());
            op.method_6122(class_1268.field_5808, item("minecraft:skeleton", 1));
            assertEquals(class_1269.field_5814, op.useBlock(t, UP));
            assertTrue(h.run(op, "/villera spawner info").startsWith("Spawner: minecraft:zombie | Level 5 |"));
        }
    }

    @Test
    void aNearbyPlayerFillsTheSpawnerAndTheSaveWritesIt() {
        try (TestHost h = new TestHost()) {
            class_3222 op = op(h, "minecraft:zombie 10");
            h.tick(200);
            // the save at tick 200 runs before that tick's tenth 40-tick cycle is paid
            assertTrue(TestHost.read("world/villera/stacked_spawners.json").contains("\"storedCount\": 4"));
            assertTrue(h.run(op, "/villera spawner info").contains("Stored 5/90"));
            op.method_5814(0.5, 64, 19.5);
            h.tick(200);
            op.method_5814(0.5, 64, 0.5);
            assertTrue(h.run(op, "/villera spawner info").contains("Stored 5/90"));
            // a full spawner keeps no progress, so a release is refilled at the tier's rate
            h.run(op, "/villera spawner add 85");
            h.tick(400);
            assertEquals("Released 4 mobs; 86 left.", h.run(op, "/villera spawner release 4"));
            h.tick(40);
            assertTrue(h.run(op, "/villera spawner info").contains("Stored 87/90"));
        }
    }

    @Test
    void aLoadedChunkGetsAShrineWithASpawner() {
        try (TestHost h = new TestHost()) {
            TestHost.write("config/villera/villera.json",
                    "{\"spawners\":{\"types\":{\"zombie\":{\"entityId\":\"minecraft:zombie\",\"minY\":40,\"maxY\":200,\"rarity\":1}}}}");
            VilleraConfigLoader.reload();
            h.join("Steve", 0);
            h.tick(2);
            List<class_2338> found = new ArrayList<>();
            for (int x = -32; x < 48; x++) for (int z = -32; z < 48; z++)
                if (is(h, new class_2338(x, 64, z), class_2246.field_10260)) found.add(new class_2338(x, 64, z));
            // chunk (-2, -2) is queued first; the 96-block minimum distance keeps the others empty
            assertEquals(1, found.size());
            class_2338 c = found.get(0);
            assertTrue(c.method_10263() >> 4 == -2 && c.method_10260() >> 4 == -2 && StackedSpawnerService.isManaged(h.world, c));
            assertTrue(is(h, c.method_10069(0, -1, 0), class_2246.field_9989) && is(h, c.method_10069(1, -1, 0), class_2246.field_10445));
            for (int[] k : new int[][]{{-2, -2}, {-2, 2}, {2, -2}, {2, 2}})
                assertTrue(is(h, c.method_10069(k[0], 1, k[1]), class_2246.field_9989) && is(h, c.method_10069(k[0], -1, k[1]), class_2246.field_9989));
        }
    }

    @Test
    void capacityTiersReleaseClampsAndMergeLimit() {
        try (TestHost h = new TestHost()) {
            class_3222 op = op(h, "minecraft:zombie 3");
            VilleraConfig c = VilleraConfigLoader.get();
            c.limits.maxStackSize = 15;
            assertEquals("Spawner stored count is now 15.", h.run(op, "/villera spawner add 100"));
            c.limits.maxStackSize = 500;
            assertEquals("Released 4 mobs; 11 left.", h.run(op, "/villera spawner release 100"));
            assertEquals("Spawner level set to 1; stored: 6.", h.run(op, "/villera spawner setlevel 1"));
            assertEquals("Released 1 mobs; 5 left.", h.run(op, "/villera spawner release 0"));
            c.spawners.tiers.remove("4");
            h.run(op, "/villera spawner setlevel 4");
            assertEquals("Spawner: minecraft:zombie | Level 4 | Stored 5/40 | 4 every 200 ticks", h.run(op, "/villera spawner info"));
            h.run(op, "/villera spawner release 4");
            assertEquals("Released 1 mobs; 0 left.", h.run(op, "/villera spawner release 4"));
            assertEquals("This spawner has nothing stored.", h.run(op, "/villera spawner release 1"));
            h.run(op, "/villera spawner setlevel 7");
            op.method_6122(class_1268.field_5808, item("minecraft:zombie", 4));
            assertEquals(class_1269.field_5814, op.useBlock(S, UP));
            assertEquals("Birleştirme sınırı aşılır. Maksimum seviye: 10", TestHost.lastMessage(op));
            op.method_6122(class_1268.field_5808, item("minecraft:zombie", 3));
            op.useBlock(S, UP);
            assertTrue(h.run(op, "/villera spawner info").contains("Level 10 |"));
        }
    }
}
