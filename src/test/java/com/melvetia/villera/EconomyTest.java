/*
 * Tests the economy at two levels. Through a TestHost it covers joining, paying, the balance
 * command and saving economy.json; directly on EconomyLedger it covers limits, rejection records,
 * history trimming and restore. The ledger's constructor and reconfigure arguments act as starting
 * balance, maximum balance, transfer limit and history size, in that order, each clamped as the
 * checks show. Rejected transfers are recorded in the history and mark the ledger dirty, but leave
 * balances unchanged.
 */
package com.melvetia.villera;

import static com.melvetia.villera.economy.TransactionResult.Status.ARITHMETIC_OVERFLOW;
import static com.melvetia.villera.economy.TransactionResult.Status.BALANCE_LIMIT;
import static com.melvetia.villera.economy.TransactionResult.Status.INSUFFICIENT_BALANCE;
import static com.melvetia.villera.economy.TransactionResult.Status.INVALID_AMOUNT;
import static com.melvetia.villera.economy.TransactionResult.Status.SAME_ACCOUNT;
import static com.melvetia.villera.economy.TransactionResult.Status.SUCCESS;
import static com.melvetia.villera.economy.TransactionType.ADMIN_ADD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.economy.EconomyLedger;
import com.melvetia.villera.economy.EconomyLedger.AccountSnapshot;
import com.melvetia.villera.economy.EconomyService;
import com.melvetia.villera.economy.Transaction;
import com.melvetia.villera.economy.TransactionStatus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class EconomyTest {
    private static final String FILE = "world/villera/economy.json";
    /**
     * A fresh test instance for each method gives every test new random account ids.
     */
    private final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();

    private static JsonObject savedAccount() {
        // Takes the first account in the saved file, which in that test holds only Steve.
        return JsonParser.parseString(TestHost.read(FILE)).getAsJsonObject().getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    private static List<Long> amounts(EconomyLedger l) {
        return l.recentTransactions().stream().map(Transaction::amount).toList();
    }

    @Test
    void accountOpensOnFirstJoinWithTheStartingBalance() {
        try (TestHost host = new TestHost()) {
            VilleraConfig.Economy e = VilleraConfigLoader.get().economy;
            // The starting balance is read by reloadConfig and applied when the account opens on
            // join. Setting it back to 0 afterwards does not change the account already opened.
            e.startingBalance = 250;
            EconomyService.get().reloadConfig();
            class_3222 alex = host.join("Alex", 0);
            e.startingBalance = 0;
            EconomyService.get().reloadConfig();
            assertEquals("Balance: 250 VC", host.run(alex, "/villera balance"));
        }
    }

    @Test
    void payMovesBalancesAndTellsBothOrRefusesWithTheReason() {
        try (TestHost host = new TestHost()) {
            class_3222 steve = host.join("Steve", 0), alex = host.join("Alex", 0);
            EconomyService.get().credit(steve.method_5667(), 500, ADMIN_ADD);
            // 500 − 120 leaves 380 for Steve, and Alex is told separately.
            assertEquals("Sent 120 VC to Alex. Balance: 380 VC", host.run(steve, "/villera pay Alex 120"));
            assertEquals("Received 120 VC from Steve. Balance: 120 VC", TestHost.lastMessage(alex));
            // An amount of 0 is refused without moving any money.
            assertEquals("Invalid amount (above 0 and within the transfer limit).", host.run(steve, "/villera pay Alex 0"));
            assertEquals(380, EconomyService.get().balance(steve.method_5667()));
            assertEquals("Balance: 120 VC", host.run(alex, "/villera balance"));
        }
    }

    @Test
    void economyIsSavedTimedWhenDirtyAndOnStopReadOnStartAndBrokenFileMovedAside() {
        UUID id;
        try (TestHost host = new TestHost()) {
            id = host.join("Steve", 0).method_5667();
            EconomyService.get().credit(id, 700, ADMIN_ADD);
            // Nothing is written for 1_199 ticks, and the 1_200th tick saves the dirty ledger.
            host.tick(1199);
            assertFalse(Files.exists(Path.of(FILE)));
            host.tick(1);
            assertEquals(id.toString(), savedAccount().get("playerId").getAsString());
            assertEquals(700, savedAccount().get("balance").getAsLong());
            // After the save the ledger is clean, so the next 1_200 ticks leave the hand-written
            // {} untouched.
            TestHost.write(FILE, "{}");
            host.tick(1200);
            assertEquals("{}", TestHost.read(FILE));
            // No timer saves this credit, but closing the host writes it: 700 + 300 = 1000.
            EconomyService.get().credit(id, 300, ADMIN_ADD);
        }
        assertEquals(1000, savedAccount().get("balance").getAsLong());
        JsonObject o = JsonParser.parseString(TestHost.read(FILE)).getAsJsonObject();
        // A balance edited on disk is what the reopened world reads.
        o.getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("balance", 4321);
        TestHost.write(FILE, o.toString());
        try (TestHost host = TestHost.onSavedWorld()) {
            assertEquals(4321, EconomyService.get().balance(id));
        }
        // A broken file leaves accounts empty, so the balance reads 0, and the file is moved to an
        // economy.broken- backup.
        TestHost.write(FILE, "{ broken");
        try (TestHost host = TestHost.onSavedWorld()) {
            assertEquals(0, EconomyService.get().balance(id));
        }
        File[] backups = new File("world/villera").listFiles((d, n) -> n.startsWith("economy.broken-"));
        assertEquals(1, backups.length);
        assertEquals("{ broken", TestHost.read(backups[0].getPath()));
    }

    @Test
    void reconfigureClampsLimitsAndAZeroHistoryRecordsNothing() {
        // ensureAccount returns the starting balance, here 500 cut down to the maximum balance of
        // 100.
        EconomyLedger l = new EconomyLedger(500, 100, 1000, 10);
        assertEquals(100, l.ensureAccount(a));
        l.debit(b, 100, ADMIN_ADD);
        // 101 is above the transfer limit clamped to the maximum balance, checked before the balance
        assertEquals(INVALID_AMOUNT, l.transfer(a, b, 101).status());
        assertEquals(SUCCESS, l.transfer(a, b, 100).status());
        // The negative starting balance becomes 0, the zero maximum balance and transfer limit
        // become 1, and the negative history size becomes 0, as the checks below show.
        l.reconfigure(-5, 0, 0, -1);
        assertEquals(0, l.ensureAccount(c));
        // b keeps 100 although the new maximum is 1, so reconfiguring does not cut existing
        // balances.
        assertEquals(100, l.balance(b));
        assertEquals(BALANCE_LIMIT, l.credit(c, 2, ADMIN_ADD).status());
        assertEquals(SUCCESS, l.credit(c, 1, ADMIN_ADD).status());
        assertEquals(INVALID_AMOUNT, l.transfer(b, a, 2).status());
        assertEquals(SUCCESS, l.transfer(b, a, 1).status());
        assertEquals(List.of(), l.recentTransactions());
    }

    @Test
    void rejectedTransfersAreRecordedAndOverflowIsRefused() {
        EconomyLedger l = new EconomyLedger(0, Long.MAX_VALUE, Long.MAX_VALUE, 10);
        l.credit(a, Long.MAX_VALUE - 1, ADMIN_ADD);
        l.credit(b, 5, ADMIN_ADD);
        // (MAX − 1) + 2 does not fit in a long, so the credit is refused as overflow instead of
        // wrapping.
        assertEquals(ARITHMETIC_OVERFLOW, l.credit(a, 2, ADMIN_ADD).status());
        // Clearing the dirty flag here means only the rejected transfers below can set it again.
        l.markClean();
        // b's 5 added to a's MAX − 1 would overflow.
        assertEquals(ARITHMETIC_OVERFLOW, l.transfer(b, a, 5).status());
        assertEquals(SAME_ACCOUNT, l.transfer(a, a, 1).status());
        // b holds only 5.
        assertEquals(INSUFFICIENT_BALANCE, l.transfer(b, a, 6).status());
        assertEquals(INVALID_AMOUNT, l.transfer(b, a, 0).status());
        l.reconfigure(0, Long.MAX_VALUE - 1, Long.MAX_VALUE, 10);
        // a at MAX − 1 plus 1 would reach MAX, above the new maximum of MAX − 1.
        assertEquals(BALANCE_LIMIT, l.transfer(b, a, 1).status());
        assertTrue(l.isDirty());
        assertEquals(List.of(Long.MAX_VALUE - 1, 5L), List.of(l.balance(a), l.balance(b)));
        List<Transaction> h = l.recentTransactions();
        // The first two entries are the successful credits, and the five after them are rejections
        // whose reasons follow.
        assertEquals(7, h.size());
        assertEquals(List.of("overflow", "same_account", "insufficient_balance", "invalid_amount", "balance_limit"),
                h.subList(2, 7).stream().map(Transaction::reason).toList());
        assertTrue(h.subList(2, 7).stream().allMatch(t -> t.status() == TransactionStatus.REJECTED));
    }

    @Test
    void historyIsTrimmedToTheLimitOldestFirst() {
        EconomyLedger l = new EconomyLedger(100, 1000, 1000, 3);
        // Each transfer adds one entry, and with room for three the two oldest are dropped.
        for (long i = 1; i <= 5; i++) l.transfer(a, b, i);
        assertEquals(List.of(3L, 4L, 5L), amounts(l));
        // Lowering the limit trims the stored history at once and keeps the newest entries.
        l.reconfigure(100, 1000, 1000, 1);
        assertEquals(List.of(5L), amounts(l));
        l.reconfigure(100, 1000, 1000, 0);
        l.transfer(a, b, 6);
        // With a limit of 0, neither the successful nor the rejected transfer is recorded, yet the
        // successful one still moves money: 100 − (1 + 2 + 3 + 4 + 5 + 6) = 79.
        l.transfer(a, a, 1);
        assertEquals(List.of(), amounts(l));
        assertEquals(79, l.balance(a));
    }

    @Test
    void restoreSkipsBadAccountsAndReplacesAllState() {
        EconomyLedger l = new EconomyLedger(7, 1000, 1000, 2);
        UUID d = UUID.randomUUID();
        // Account d and its card flag exist before the restore, to show that restore discards
        // them.
        l.ensureAccount(d);
        l.markCardIssued(d);
        Transaction t1 = Transaction.success(ADMIN_ADD, null, a, 1, 0, 1), t2 = Transaction.success(ADMIN_ADD, null, a, 2, 0, 3),
                t3 = Transaction.success(ADMIN_ADD, null, a, 3, 0, 6);
        // Of the account entries only a is kept: b is negative, c exceeds the maximum of 1000, and
        // the null entry and the null id are skipped. The null transaction is dropped and the rest
        // trimmed to the newest two.
        l.restore(new EconomyLedger.Snapshot(1, Arrays.asList(new AccountSnapshot(a, 1000), new AccountSnapshot(b, -1),
                new AccountSnapshot(c, 1001), null, new AccountSnapshot(null, 5)), Arrays.asList(t1, null, t2, t3), Set.of(a)));
        // d is gone, so restore replaces the accounts instead of merging them, and it leaves the
        // ledger clean.
        assertEquals(1, l.accountCount());
        assertFalse(l.isDirty());
        assertEquals(List.of(t2, t3), l.recentTransactions());
        // Card flags come only from the snapshot's set.
        assertEquals(List.of(true, false), List.of(l.hasCardIssued(a), l.hasCardIssued(d)));
        // Accounts that were skipped read as the starting balance of 7.
        assertEquals(List.of(1000L, 7L, 7L), List.of(l.balance(a), l.balance(b), l.balance(c)));
    }
}
