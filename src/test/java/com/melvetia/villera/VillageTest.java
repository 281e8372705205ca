/*
 * Checks the village feature through a TestHost world by reading back placed blocks, entities
 * carrying given tags, protected positions and the JSON files under world/villera. Each test opens
 * its own host in try-with-resources, so no world state passes from one test to the next. The
 * first two tests drive the build command as Op and Bob. The third only sets a block near a joined
 * player and lets ticks place a district and a bank. The last calls the placement checks of
 * VillageBuildingService directly.
 */
package com.melvetia.villera;

import static com.melvetia.villera.village.VillageBuildingService.canPlaceAt;
import static com.melvetia.villera.village.VillageBuildingService.districtPlacementScore;
import static com.melvetia.villera.village.VillageBuildingService.findAdaptiveBuildingOrigin;
import static com.melvetia.villera.village.VillageBuildingType.BANK;
import static com.melvetia.villera.village.VillageBuildingType.MARKET_FARMER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvetia.villera.village.VillageStructureProtection;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1269;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class VillageTest {
    static class_2338 p(int x, int y, int z) { return new class_2338(x, y, z); }

    static boolean is(class_3218 w, class_2338 pos, class_2248 b) { return w.method_8320(pos).method_27852(b); }

    static void set(class_3218 w, class_2338 pos, class_2248 b) { w.method_8501(pos, b.method_9564()); }

    /**
     * Callers take get(0) from this list, so a building whose staff never spawned fails with an
     * index error rather than an assertion message.
     */
    static List<class_1297> tagged(TestHost h, String tag) {
        return h.world.getEntities().stream().filter(e -> e.method_5752().contains(tag)).toList();
    }

    @Test
    void protectedStallRefusesBreakAndUseAndIsRepaired() {
        try (TestHost h = new TestHost()) {
            class_3222 op = h.join("Op", 2), bob = h.join("Bob", 0);
            h.run(op, "/villera build market_farmer");
            class_2338 floor = p(3, 64, 3);
            assertFalse(bob.breakBlock(floor));
            assertEquals("This building is protected by Villera.", TestHost.lastMessage(bob));
            assertTrue(is(h.world, floor, class_2246.field_9975));
            // Bob's message count before the use attempt, so since(bob, n) judges only what that
            // attempt sent.
            int n = bob.sentMessages.size();
            assertEquals(class_1269.field_5814, bob.useBlock(p(3, 65, 3), class_2350.field_11036));
            assertEquals("This building is protected by Villera.", TestHost.since(bob, n));
            set(h.world, floor, class_2246.field_10124);
            // The floor was removed straight through the world, not by a player, and within 1200
            // ticks it must be put back.
            h.tick(1200);
            assertTrue(is(h.world, floor, class_2246.field_9975));
            String json = TestHost.read("world/villera/village_structures.json");
            assertTrue(json.contains("\"type\": \"MARKET_FARMER\"") && json.contains("\"x\": 3"), json);
        }
    }

    @Test
    void buildPlacesBankAndStallWithStaffAndProtection() {
        try (TestHost h = new TestHost()) {
            class_3222 op = h.join("Op", 2), bob = h.join("Bob", 0);
            assertFalse(h.run(bob, "/villera build bank").startsWith("Built"));
            assertTrue(h.world.getEntities().size() == 2 && !VillageStructureProtection.isProtected(h.world, p(3, 64, 3)));
            assertEquals("Built bank at 3 64 3.", h.run(op, "/villera build bank"));
            assertTrue(is(h.world, p(7, 69, 6), class_2246.field_10174));
            assertEquals(p(6, 65, 8), tagged(h, "villera_banker").get(0).method_24515());
            assertEquals(p(8, 65, 8), tagged(h, "villera_market_exchanger").get(0).method_24515());
            // The bank's protection reaches 2 79 2, which is one block past the origin 3 64 3 on x
            // and z and 15 blocks above it.
            assertTrue(VillageStructureProtection.isProtected(h.world, p(2, 79, 2)));
            assertEquals("The area is not clear.", h.run(op, "/villera build market_butcher"));
            assertTrue(tagged(h, "villera_market_butcher").isEmpty());
            op.method_5814(20.5, 64, 0.5);
            // With Op moved to x 20.5, the origin 23 64 3 is Op's block 20 64 0 shifted by 3 on x
            // and z.
            assertEquals("Built market_butcher at 23 64 3.", h.run(op, "/villera build market_butcher"));
            assertTrue(is(h.world, p(23, 69, 3), class_2246.field_10314));
            assertEquals(p(24, 65, 5), tagged(h, "villera_market_butcher").get(0).method_24515());
            assertTrue(VillageStructureProtection.isProtected(h.world, p(26, 69, 6)));
            // Unlike the bank's box, the stall's box does not reach one block past its origin on x
            // and z, so 22 64 2 stays unprotected.
            assertFalse(VillageStructureProtection.isProtected(h.world, p(22, 64, 2)));
        }
    }

    @Test
    void aBellNearAPlayerGetsAMarketDistrictAndABank() {
        try (TestHost h = new TestHost()) {
            h.join("Steve", 0);
            set(h.world, p(5, 64, 5), class_2246.field_16332);
            h.tick(40);
            for (String t : List.of("farmer", "butcher", "lumberjack", "mason", "blacksmith"))
                assertEquals(1, tagged(h, "villera_market_" + t).size(), t);
            // the best market site is the bell's first offset (-22, -12), the bank's is (52, 0)
            assertTrue(is(h.world, p(-17, 64, -7), class_2246.field_9975));
            assertTrue(VillageStructureProtection.isProtected(h.world, p(-17, 64, -7)));
            // The bank origin is 5 + 52 = 57, 64, 5. Adding the banker offset 3 1 5 from the build
            // test (3 64 3 to 6 65 8) gives 60 65 10, and the block offset 4 5 3 gives 61 69 8.
            assertEquals(p(60, 65, 10), tagged(h, "villera_banker").get(0).method_24515());
            assertTrue(is(h.world, p(61, 69, 8), class_2246.field_10174));
            assertTrue(TestHost.read("world/villera/village_worldgen.json").contains("\"minecraft:overworld:5:64:5\""));
        }
    }

    @Test
    void placementChecksRefuseBlocksSlopesAndWater() {
        try (TestHost h = new TestHost()) {
            class_3218 w = h.world;
            class_2338 o = p(100, 64, 100);
            assertTrue(canPlaceAt(w, o, BANK));
            set(w, p(99, 79, 99), class_2246.field_10340);
            // The block at 99 79 99 is one block past the origin on x and z and 15 above it. It
            // lies in the bank's box but not in the farmer stall's, so only the bank is refused.
            assertFalse(canPlaceAt(w, o, BANK));
            assertTrue(canPlaceAt(w, o, MARKET_FARMER));
            assertFalse(canPlaceAt(w, p(96, 74, 96), MARKET_FARMER));

            // On clear ground the origin stays at 64. Filling 64 to 67 in one column of the
            // footprint lifts it to 68, and filling 68 as well gives null instead of 69.
            assertEquals(p(200, 64, 200), findAdaptiveBuildingOrigin(w, 200, 200, MARKET_FARMER));
            for (int y = 64; y < 68; y++) set(w, p(203, y, 203), class_2246.field_10340);
            assertEquals(p(200, 68, 200), findAdaptiveBuildingOrigin(w, 200, 200, MARKET_FARMER));
            set(w, p(203, 68, 203), class_2246.field_10340);
            assertNull(findAdaptiveBuildingOrigin(w, 200, 200, MARKET_FARMER));
            set(w, p(299, 63, 299), class_2246.field_10382);
            // Water at 299 63 299 is one block past the origin on x and z, so it lies under the
            // bank's area only. The bank therefore gets null while the stall still lands at 300 64
            // 300.
            assertNull(findAdaptiveBuildingOrigin(w, 300, 300, BANK));
            assertEquals(p(300, 64, 300), findAdaptiveBuildingOrigin(w, 300, 300, MARKET_FARMER));

            class_2338 d = p(400, 70, 400);
            // A flat district at y 70 over ground at 64 scores |70 - 64| = 6, with no stall
            // standing off level.
            assertEquals(6, districtPlacementScore(w, d));
            // the fourth stall (offset 2, 10) stands one block higher: 1 * 100 + |70 - 64|
            for (int x = 402; x < 406; x++) for (int z = 410; z < 414; z++) set(w, p(x, 64, z), class_2246.field_10340);
            assertEquals(106, districtPlacementScore(w, d));
            set(w, p(400, 63, 400), class_2246.field_10382);
            assertEquals(Integer.MAX_VALUE, districtPlacementScore(w, d));
        }
    }
}
