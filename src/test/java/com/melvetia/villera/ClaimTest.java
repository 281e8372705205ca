/*
 * Drives chunk claims end to end: renting, extending, listing and releasing by command, trust and
 * per-permission grants, and the protection checks on breaking, using, placing, item use and
 * entity actions. It also covers loading and expiring claims from the saved JSON file and
 * ClaimService's pricing and limit rules. Denials arrive as action-bar messages, which denied
 * checks against the owner name Steve and a permission label. Claims are per chunk, so moving a
 * player 16 blocks along x puts them in the next chunk. The pricing test edits the shared claims
 * config and replaces it with defaults in a finally block.
 */
package com.melvetia.villera;

import static com.melvetia.villera.TestHost.bal;
import static com.melvetia.villera.TestHost.credit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvetia.villera.claim.ClaimPermission;
import com.melvetia.villera.claim.ClaimService;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class ClaimTest {
    /**
     * Claims are saved to this path, and the tests read it back to see what was persisted.
     */
    static final String FILE = "world/villera/claims.json";

    static void hold(class_3222 p, String id) {
        // Replaces the main-hand stack with one of the named item, so the next protection check
        // sees that item in hand.
        p.method_6122(class_1268.field_5808, new class_1799(TestHost.it(id), 1));
    }

    static void denied(class_1657 p, String label) {
        // Only the newest message is examined, so call this right after the refused action.
        class_1657.SentMessage m = p.sentMessages.get(p.sentMessages.size() - 1);
        assertTrue(m.actionBar());
        // The owner name is fixed to Steve, so this helper fits only claims that Steve owns.
        assertEquals("§cBu chunk §eSteve §cadlı oyuncuya ait. Eksik yetki: §f" + label, m.text().getString());
    }

    static String uuid(String name) {
        // Builds the offline-mode UUID for a name. This is the id h.join gives a player, as the
        // owner checks against the saved file show.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void rentExtendInfoListRelease() {
        try (TestHost h = new TestHost()) {
            class_3222 s = h.join("Steve", 0);
            credit(s, 10_000);
            // 5 hours at 120 each is 600 VC.
            assertEquals("Chunk [0, 0] rented for 5 hours for 600 VC.", h.run(s, "/villera claim rent 5"));
            assertEquals(9_400, bal(s));
            // 2 h x 120 with one claim owned: 240 x 1.08 = 259.2, rounded up
            assertEquals("Claim extended by 2 hours for 260 VC. Time left: 7h 0m", h.run(s, "/villera claim extend 2"));
            assertEquals("Claim minecraft:overworld [0, 0] | Owner: Steve | Time left: 7h 0m | Trusted: -", h.run(s, "/villera claim info"));
            assertEquals("Your claims (1):\n- minecraft:overworld [0, 0] | 7h 0m left", h.run(s, "/villera claim list"));
            // Releasing refunds nothing: 10_000 − 600 − 260 leaves the 9_140 checked below.
            assertEquals("Chunk [0, 0] released.", h.run(s, "/villera claim release"));
            assertEquals("This chunk is not claimed.", h.run(s, "/villera claim info"));
            assertEquals("You have no claims.", h.run(s, "/villera claim list"));
            assertEquals(9_140, bal(s));
        }
    }

    @Test
    void trustPermissionsUntrustAndTransfer() {
        try (TestHost h = new TestHost()) {
            class_3222 s = h.join("Steve", 0), a = h.join("Alex", 0);
            credit(s, 1_000);
            h.run(s, "/villera claim rent 1");
            assertEquals("You cannot do this to yourself.", h.run(s, "/villera claim trust Steve"));
            assertEquals("Alex is now trusted in this chunk.", h.run(s, "/villera claim trust Alex"));
            assertTrue(h.run(s, "/villera claim info").endsWith("Trusted: Alex"));
            // Trust alone grants no permission, so breaking fails until BLOCK_BREAK is granted.
            assertFalse(a.breakBlock(new class_2338(1, 63, 1)));
            // The permission name matches regardless of case, and naming a permission that is
            // already held removes it, as the next two lines show.
            assertEquals("Permissions of Alex: BLOCK_BREAK", h.run(s, "/villera claim permission Alex block_break"));
            assertTrue(a.breakBlock(new class_2338(1, 63, 1)));
            assertEquals("Permissions of Alex: -", h.run(s, "/villera claim permission Alex BLOCK_BREAK"));
            assertFalse(a.breakBlock(new class_2338(2, 63, 1)));
            // "all" grants every ClaimPermission, listed in declaration order, and "none" clears
            // them.
            String all = Arrays.stream(ClaimPermission.values()).map(Enum::name).collect(Collectors.joining(", "));
            assertEquals("Permissions of Alex: " + all, h.run(s, "/villera claim permission Alex all"));
            assertEquals("Permissions of Alex: -", h.run(s, "/villera claim permission Alex none"));
            h.run(s, "/villera claim permission Alex all");
            // Untrusting removes the player even while they hold every permission.
            assertEquals("Alex is no longer trusted in this chunk.", h.run(s, "/villera claim untrust Alex"));
            assertFalse(a.breakBlock(new class_2338(2, 63, 1)));
            assertEquals("That player is not trusted here.", h.run(s, "/villera claim untrust Alex"));

            h.run(s, "/villera claim trust Alex");
            // Alex is trusted again before the transfer. Afterwards Alex owns the chunk with an
            // empty trusted list and is told by message, while Steve can neither release nor break
            // there.
            assertEquals("Chunk [0, 0] transferred to Alex.", h.run(s, "/villera claim transfer Alex"));
            assertEquals("Steve transferred chunk [0, 0] to you.", TestHost.lastMessage(a));
            assertEquals("Claim minecraft:overworld [0, 0] | Owner: Alex | Time left: 1h 0m | Trusted: -", h.run(a, "/villera claim info"));
            assertEquals("You don't own this chunk.", h.run(s, "/villera claim release"));
            assertFalse(s.breakBlock(new class_2338(2, 63, 1)));
            assertTrue(a.breakBlock(new class_2338(2, 63, 1)));
        }
    }

    @Test
    void protectionRefusesOthersAndAllowsOwnerAndGrantedPlayers() {
        try (TestHost h = new TestHost()) {
            class_3222 s = h.join("Steve", 0), a = h.join("Alex", 0);
            credit(s, 1_000);
            h.run(s, "/villera claim rent 1");
            // The saved owner is the UUID, not the name.
            assertTrue(TestHost.read(FILE).contains("\"owner\": \"" + uuid("Steve") + "\""));
            // g lies inside chunk [0, 0], up is the block above it, and out lies in the
            // neighbouring chunk to the west.
            class_2338 g = new class_2338(1, 63, 1), up = g.method_10084(), out = new class_2338(-1, 64, 1);
            assertFalse(a.breakBlock(g));
            assertTrue(h.world.method_8320(g).method_27852(class_2246.field_10219));
            denied(a, "Blok kırma");
            // class_1269.field_5814 is the result each refusal in this test returns, while
            // field_5811 comes back when an action is let through.
            assertEquals(class_1269.field_5814, a.useBlock(g, class_2350.field_11036));
            denied(a, "Blok kullanma");
            // The block set here is checked as storage, as its own denial label shows.
            h.world.method_8501(new class_2338(2, 64, 2), class_2246.field_10443.method_9564());
            assertEquals(class_1269.field_5814, a.useBlock(new class_2338(2, 64, 2), class_2350.field_11036));
            denied(a, "Sandık/depo açma");
            hold(a, "grass_block");
            // With a block in hand, the same click on g counts as placing.
            assertEquals(class_1269.field_5814, a.useBlock(g, class_2350.field_11036));
            denied(a, "Blok yerleştirme");
            // from outside the claim onto a face that places into it
            h.world.method_8501(out, class_2246.field_10340.method_9564());
            // The clicked block is outside the claim, but that face would put the new block at (0,
            // 64, 1) inside it, so placing is still refused and both spots stay air.
            assertEquals(class_1269.field_5814, a.useBlock(out, class_2350.field_11034));
            assertTrue(h.world.method_8320(up).method_26215() && h.world.method_8320(new class_2338(0, 64, 1)).method_26215());
            hold(a, "paper");
            // Paper passes while flint and steel is refused, so plain item use is not blocked for
            // every item.
            assertEquals(class_1269.field_5811, a.useItem());
            hold(a, "flint_and_steel");
            assertEquals(class_1269.field_5814, a.useItem());
            denied(a, "Eşya kullanma");
            // standing outside, looking down into the claim, then up into the air
            a.method_5814(-1.5, 64, 0.5);
            a.method_36456(-90);
            a.setPitch(45);
            assertEquals(class_1269.field_5814, a.useItem());
            a.setPitch(-90);
            assertEquals(class_1269.field_5811, a.useItem());
            // The villager stands at (2, 64, 2), inside the claim.
            class_1646 v = class_1299.field_6077.method_47821(h.world, new class_2338(2, 64, 2), null);
            assertEquals(class_1269.field_5814, a.interact(v));
            denied(a, "Varlık etkileşimi");
            assertEquals(class_1269.field_5814, a.attack(v));
            denied(a, "Varlığa saldırma");

            h.run(s, "/villera claim permission Alex entity_attack");
            // Granting attack does not grant interaction, because each permission is checked on
            // its own.
            assertEquals(class_1269.field_5811, a.attack(v));
            assertEquals(class_1269.field_5814, a.interact(v));
            // placing blocks does not open a container with a block in hand
            h.run(s, "/villera claim permission Alex block_place");
            hold(a, "grass_block");
            assertEquals(class_1269.field_5814, a.useBlock(new class_2338(2, 64, 2), class_2350.field_11036));
            denied(a, "Sandık/depo açma");
            // The owner needs no grant. After breaking g, the held stack used on the top face of
            // the block below puts the same block back at g.
            assertTrue(s.breakBlock(g));
            s.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8270, 2));
            assertEquals(class_1269.field_5812, s.useBlock(new class_2338(1, 62, 1), class_2350.field_11036));
            assertTrue(h.world.method_8320(g).method_27852(class_2246.field_10219));
            hold(s, "flint_and_steel");
            assertEquals(class_1269.field_5811, s.useItem());
            assertEquals(class_1269.field_5811, s.interact(v));
        }
    }

    @Test
    void expirySweepAnnouncesEndedClaimsAndOfflineOwnerMigrates() throws Exception {
        // Creating and closing a host first leaves a world on disk, so the claims file written
        // next is the one the reopened world loads.
        TestHost first = new TestHost();
        first.close();
        // The placeholders are chunk x, chunk z, owner id, owner name, expiry, trusted map and an
        // optional extra field.
        String claim = "{\"dimension\":\"minecraft:overworld\",\"chunkX\":%d,\"chunkZ\":%d,\"owner\":\"%s\",\"ownerName\":\"%s\",\"expiresAt\":%d,\"trusted\":{%s}%s}";
        String old = "00000000-0000-0000-0000-000000000001";
        // activeMillis is 1_000, so the claim at [0, 0] has 36_001_000 − 1_000 = 36_000_000 ms
        // left, the 10h shown later. Bob's claim has 50 ms left and Old's has none, and all three
        // carry an owner id unlike any joined player's.
        TestHost.write(FILE, "{\"activeMillis\":1000,\"claims\":["
                + String.format(claim, 0, 0, old, "Alex", 36_001_000L, "\"" + uuid("Steve") + "\":\"Steve\"", "") + ","
                + String.format(claim, 3, 4, old, "Bob", 1_050L, "", ",\"permissionSets\":{}") + ","
                + String.format(claim, 5, 5, old, "Old", 1_000L, "", ",\"permissionSets\":{}") + "]}");
        try (TestHost h = TestHost.onSavedWorld()) {
            class_3222 s = h.join("Steve", 0), a = h.join("Alex", 0), l = h.join("alex", 0);
            // (48, 64, 64) is in chunk [3, 4] and (80, 64, 80) is in chunk [5, 5]. Bob's claim is
            // still live, but Old's, whose expiry equals activeMillis, is not.
            assertTrue(ClaimService.isClaimed(h.world, new class_2338(48, 64, 64)));
            assertFalse(ClaimService.isClaimed(h.world, new class_2338(80, 64, 80)));
            // a stored claim without permission sets grants its trusted players everything
            assertTrue(s.breakBlock(new class_2338(1, 63, 1)));
            // a name that differs only in case is another player
            assertEquals("You have no claims.", h.run(l, "/villera claim list"));
            // Alex's name matches the stored owner name, so listing moves the claim to Alex's
            // current UUID and saves it.
            assertEquals("Your claim was moved to your current account.\nYour claims (1):\n- minecraft:overworld [0, 0] | 10h 0m left",
                    h.run(a, "/villera claim list"));
            assertTrue(TestHost.read(FILE).contains("\"owner\": \"" + uuid("Alex") + "\""));

            int before = s.sentMessages.size();
            // The sleep lets Bob's remaining 50 ms pass before the ticks that run the expiry
            // sweep.
            Thread.sleep(100);
            h.tick(20);
            // The announcement reaches Steve though he is not the owner, and it gives the chunk's
            // first block: 3 × 16 = 48 and 4 × 16 = 64.
            assertEquals("§e[Villera] §fClaim süresi bitti: §6Bob §7| minecraft:overworld §7| Chunk [3, 4] §7| Blok [48, 64]",
                    TestHost.since(s, before));
            assertFalse(ClaimService.isClaimed(h.world, new class_2338(48, 64, 64)));
            // Once the expired claims are dropped and Alex's claim is rewritten, neither Bob's
            // name nor the old owner id remains in the file.
            assertFalse(TestHost.read(FILE).contains("Bob"));
            assertFalse(TestHost.read(FILE).contains(old));
        }
        // an unreadable file is moved aside, not overwritten by the next save
        TestHost.write(FILE, "{\"claims\": [");
        try (TestHost h = TestHost.onSavedWorld()) {
            class_3222 s = h.join("Steve", 0);
            credit(s, 1_000);
            // After renting forces a save, exactly one backup exists and it holds the broken text
            // unchanged.
            h.run(s, "/villera claim rent 1");
            File[] backups = new File("world/villera").listFiles((d, n) -> n.startsWith("claims.broken-"));
            assertEquals(1, backups.length);
            assertEquals("{\"claims\": [", TestHost.read(backups[0].getPath()));
        }
    }

    @Test
    void priceDiscountsSurchargeRoundingAndLimits() {
        // The loader's claims section is edited in place, and the finally block swaps in a fresh
        // default section.
        VilleraConfig.Claims c = VilleraConfigLoader.get().claims;
        try (TestHost h = new TestHost()) {
            c.pricePerHour = 7;
            c.maximumClaimsPerPlayer = 7;
            c.maximumTotalHours = 200;
            class_3222 s = h.join("Steve", 0), a = h.join("Alex", 0);
            credit(s, 100_000);
            credit(a, 5);
            // 0 and 169 hours are both refused, which bounds one purchase to 1 to 168 hours.
            assertEquals("invalid_hours", ClaimService.rent(s, 0).reason());
            assertEquals("invalid_hours", ClaimService.rent(s, 169).reason());
            int[] hours = {6, 24, 72, 168, 5, 5, 5};
            // 6 h: 42 x 0.95 = 39.9; 24 h, 1 owned: 168 x 0.9 x 1.08 = 163.296; 72 h: 504 x 0.85 x 1.16;
            // 168 h: 1176 x 0.8 x 1.24; 5 h: 35 x 1.32 = 46.2, then 35 x 1.40 twice (capped at 40 %)
            long[] costs = {40, 164, 497, 1167, 47, 49, 49};
            // Each rent moves Steve one chunk east, x = 16 × (i + 1), so the seven claims fill
            // chunks 1 to 7 and each owned claim raises the surcharge on the next one.
            for (int i = 0; i < 7; i++) {
                s.method_5814(16 * (i + 1) + 0.5, 64, 0.5);
                assertEquals(costs[i], ClaimService.rent(s, hours[i]).cost());
            }
            // Renting a chunk one already owns gets a different reason than renting someone
            // else's.
            assertEquals("already_owned", ClaimService.rent(s, 1).reason());
            a.method_5814(s.method_23317(), 64, 0.5);
            assertEquals("already_claimed", ClaimService.rent(a, 1).reason());
            s.method_5814(160.5, 64, 0.5);
            // x = 160.5 is chunk 10, which is free, but Steve already holds the limit of seven
            // claims.
            assertEquals("claim_limit", ClaimService.rent(s, 1).reason());
            a.method_5814(320.5, 64, 0.5);
            // Alex has 5 VC against a price of 7, and the refusal leaves both the balance and the
            // chunk untouched.
            assertEquals("insufficient_balance", ClaimService.rent(a, 1).reason());
            assertEquals(5, bal(a));
            assertFalse(ClaimService.isClaimed(h.world, new class_2338(320, 64, 0)));

            // x = 64.5 is chunk 4, rented above for 168 hours.
            s.method_5814(64.5, 64, 0.5);
            assertEquals("invalid_hours", ClaimService.extend(s, 0).reason());
            // 168 h left + 32 = 200 is allowed; 32 x 7 x 0.9 x 1.4 = 282.24
            assertEquals(283, ClaimService.extend(s, 32).cost());
            // One more hour would exceed maximumTotalHours of 200.
            assertEquals("duration_limit", ClaimService.extend(s, 1).reason());
            // The seven rents sum to 2_013 and the extension adds 283, giving 2_296.
            assertEquals(100_000 - 2_296, bal(s));
        } finally {
            VilleraConfigLoader.get().claims = new VilleraConfig.Claims();
        }
    }
}
