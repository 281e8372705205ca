package com.melvetia.villera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_5321;

import org.junit.jupiter.api.Test;

class NpcTest {
    static class_1646 npc(TestHost h, String tag, double x, double z) {
        class_1646 v = class_1299.field_6077.create(h.world);
        if (tag != null) v.method_5780(tag);
        v.method_5814(x, 64, z);
        h.world.method_8649(v);
        return v;
    }

    static void secured(class_1646 v, String name, class_5321<class_3852> job) {
        assertTrue(v.isInvulnerable() && v.isAiDisabled() && v.isPersistent() && v.isCustomNameVisible());
        assertEquals(name, v.getCustomName().getString());
        assertEquals(job, v.method_7231().profession().method_40230().orElseThrow());
        assertEquals(2, v.method_7231().level());
    }

    @Test
    void merchantsOpenTheirScreensRefuseAttacksStaySecuredAndTurn() {
        try (TestHost h = new TestHost()) {
            class_3222 s = h.join("Steve", 0);
            class_1646 b = npc(h, "villera_banker", 3.5, 0.5);
            class_1646 f = npc(h, "villera_market_farmer", 0.5, 3.5);
            class_1646 e = npc(h, "villera_market_exchanger", -2.5, 0.5);
            secured(b, "Banker", class_3852.field_17060);
            secured(f, "Farmer Merchant", class_3852.field_17056);
            secured(e, "Mineral Exchanger", class_3852.field_17055);
            assertEquals(class_1269.field_5812, s.interact(b));
            assertEquals("Villera Bank", s.currentScreenTitle.getString());
            s.interact(f);
            assertEquals("Market: farmer", s.currentScreenTitle.getString());
            s.interact(e);
            assertEquals("Mineral Exchange", s.currentScreenTitle.getString());
            for (class_1646 v : new class_1646[] {b, f, e}) assertEquals(class_1269.field_5814, s.attack(v));

            b.method_5684(false);
            b.method_5977(false);
            b.method_5665(null);
            b.method_18800(1, 0.25, 1);
            h.tick(20);
            secured(b, "Banker", class_3852.field_17060);
            assertEquals(0, b.method_18798().field_1352 + b.method_18798().field_1350);
            assertEquals(0.25, b.method_18798().field_1351);
            // Steve stands 3 blocks towards -x of the banker (yaw 90) and -z of the farmer (yaw -180)
            assertEquals(90f, b.getYaw());
            assertEquals(90f, b.getHeadYaw());
            assertEquals(90f, b.getBodyYaw());
            assertEquals(-180f, f.getYaw());
        }
    }

    @Test
    void merchantsFaceTheNearestPlayerUnderTwelveBlocksAndUnknownRolesOpenNothing() {
        try (TestHost h = new TestHost()) {
            class_3222 s = h.join("Steve", 0), a = h.join("Alex", 0);
            class_1646 b = npc(h, "villera_banker", 0.5, 10.5);
            a.method_5814(5.5, 64, 10.5);
            h.tick(10);
            assertEquals(-90f, b.getYaw());
            a.setSpectator(true);
            h.tick(10);
            assertEquals(-180f, b.getYaw());
            s.method_5814(0.5, 64, 22.5);
            h.tick(10);
            assertEquals(-180f, b.getYaw());

            class_1646 u = npc(h, "villera_market_foo", 0.5, 0.5);
            secured(u, "Merchant", class_3852.field_17051);
            assertEquals(class_1269.field_5812, s.interact(u));
            assertNull(s.currentScreenHandler);
            assertEquals("There is no market for 'foo'.", TestHost.lastMessage(s));

            class_1646 p = npc(h, null, 1.5, 0.5);
            h.tick(20);
            assertFalse(p.isInvulnerable() || p.isAiDisabled());
            assertEquals(class_1269.field_5811, s.attack(p));
        }
    }
}
