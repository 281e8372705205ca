/*
 * Keeps player balances, a bounded transaction history and the set of players with issued cards,
 * all in memory. Every public method except the constructor is synchronized on the instance.
 * transfer, credit and debit call ensureAccount first, so any UUID they receive gets an account at
 * the starting balance. Account, history and card changes set dirty. snapshot and restore convert
 * the whole state to and from a Snapshot, and callers use isDirty and markClean to decide when to
 * save. Limits set by reconfigure apply to later operations and to restore.
 */
package com.melvetia.villera.economy;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public final class EconomyLedger {
    private final Map<UUID, PlayerAccount> accounts = new HashMap<>();
    /**
     * Oldest entries sit at the head and new ones are appended at the tail. trimHistory removes
     * from the head.
     */
    private final ArrayDeque<Transaction> transactions = new ArrayDeque<>();
    private final Set<UUID> issuedCards = new HashSet<>();
    /**
     * reconfigure sets these four limits and keeps 0 <= startingBalance <= maximumBalance and 1 <=
     * maximumTransfer <= maximumBalance.
     */
    private long startingBalance;
    private long maximumBalance;
    private long maximumTransfer;
    private int historyLimit;
    /**
     * True when state has changed since the last restore or markClean.
     */
    private boolean dirty;

    public EconomyLedger(long startingBalance, long maximumBalance, long maximumTransfer, int historyLimit) {
        reconfigure(startingBalance, maximumBalance, maximumTransfer, historyLimit);
    }

    /**
     * History is trimmed to the new limit immediately: 500 stored entries with a new limit of 100
     * keep the newest 100. This trim does not set dirty, and existing balances above a lowered
     * maximum are left unchanged.
     */
    public synchronized void reconfigure(long startingBalance, long maximumBalance, long maximumTransfer, int historyLimit) {
        this.maximumBalance = Math.max(1L, maximumBalance);
        this.startingBalance = clamp(startingBalance, 0L, this.maximumBalance);
        this.maximumTransfer = clamp(maximumTransfer, 1L, this.maximumBalance);
        this.historyLimit = Math.max(0, historyLimit);
        trimHistory();
    }

    /**
     * Returns the current balance, creating an account at startingBalance when none exists. Only
     * creation sets dirty. A null id throws NullPointerException.
     */
    public synchronized long ensureAccount(UUID playerId) {
        Objects.requireNonNull(playerId, "playerId");
        PlayerAccount account = accounts.get(playerId);
        if (account == null) {
            account = new PlayerAccount(playerId, startingBalance);
            accounts.put(playerId, account);
            dirty = true;
        }
        return account.balance();
    }

    public synchronized long balance(UUID playerId) {
        ensureAccount(playerId);
        return accounts.get(playerId).balance();
    }

    public synchronized TransactionResult transfer(UUID senderId, UUID receiverId, long amount) {
        Objects.requireNonNull(senderId, "senderId");
        Objects.requireNonNull(receiverId, "receiverId");
        // Both accounts are created before any check runs, so even a rejected transfer can create
        // accounts.
        long senderBefore = ensureAccount(senderId);
        long receiverBefore = ensureAccount(receiverId);

        if (senderId.equals(receiverId)) {
            return rejected(TransactionResult.Status.SAME_ACCOUNT, senderId, receiverId, amount, senderBefore, receiverBefore, "same_account");
        }
        // A zero, negative or above-maximumTransfer amount is rejected before the balance is
        // looked at.
        if (amount <= 0L || amount > maximumTransfer) {
            return rejected(TransactionResult.Status.INVALID_AMOUNT, senderId, receiverId, amount, senderBefore, receiverBefore, "invalid_amount");
        }
        if (senderBefore < amount) {
            return rejected(TransactionResult.Status.INSUFFICIENT_BALANCE, senderId, receiverId, amount, senderBefore, receiverBefore, "insufficient_balance");
        }
        long receiverAfter;
        try {
            // addExact catches a sum that wraps past Long.MAX_VALUE, which the maximumBalance
            // comparison alone would miss.
            receiverAfter = Math.addExact(receiverBefore, amount);
        } catch (ArithmeticException ex) {
            return rejected(TransactionResult.Status.ARITHMETIC_OVERFLOW, senderId, receiverId, amount, senderBefore, receiverBefore, "overflow");
        }
        // Example: with maximumBalance 1000, a receiver at 900 and an amount of 200, the total
        // would be 1100, so the transfer is rejected and neither balance changes.
        if (receiverAfter > maximumBalance) {
            return rejected(TransactionResult.Status.BALANCE_LIMIT, senderId, receiverId, amount, senderBefore, receiverBefore, "balance_limit");
        }

        // senderBefore >= amount was checked above, so the sender cannot go negative.
        long senderAfter = senderBefore - amount;
        accounts.get(senderId).setBalance(senderAfter);
        accounts.get(receiverId).setBalance(receiverAfter);
        Transaction tx = Transaction.success(TransactionType.PLAYER_TRANSFER, senderId, receiverId, amount, senderAfter, receiverAfter);
        append(tx);
        dirty = true;
        return new TransactionResult(TransactionResult.Status.SUCCESS, senderAfter, receiverAfter, tx);
    }

    /**
     * Transfer rejections are appended to history as failed transactions carrying the unchanged
     * balances, and they set dirty. Credit and debit rejections do neither.
     */
    private TransactionResult rejected(TransactionResult.Status status, UUID sender, UUID receiver, long amount, long senderBalance, long receiverBalance, String reason) {
        Transaction tx = Transaction.rejected(TransactionType.PLAYER_TRANSFER, sender, receiver, amount, senderBalance, receiverBalance, reason);
        append(tx);
        dirty = true;
        return new TransactionResult(status, senderBalance, receiverBalance, tx);
    }

    public synchronized TransactionResult credit(UUID playerId, long amount, TransactionType type) {
        long before = ensureAccount(playerId);
        // A rejected credit returns a null transaction and records nothing. A successful credit
        // reports 0 as the sender balance because there is no sender.
        if (amount <= 0L) return new TransactionResult(TransactionResult.Status.INVALID_AMOUNT, before, before, null);
        long after;
        try {
            after = Math.addExact(before, amount);
        } catch (ArithmeticException ex) {
            return new TransactionResult(TransactionResult.Status.ARITHMETIC_OVERFLOW, before, before, null);
        }
        if (after > maximumBalance) return new TransactionResult(TransactionResult.Status.BALANCE_LIMIT, before, before, null);
        accounts.get(playerId).setBalance(after);
        Transaction tx = Transaction.success(type, null, playerId, amount, 0L, after);
        append(tx);
        dirty = true;
        return new TransactionResult(TransactionResult.Status.SUCCESS, 0L, after, tx);
    }

    public synchronized TransactionResult debit(UUID playerId, long amount, TransactionType type) {
        long before = ensureAccount(playerId);
        // Mirrors credit: there is no receiver, so 0 stands in the receiver position, and a
        // rejection returns a null transaction.
        if (amount <= 0L) return new TransactionResult(TransactionResult.Status.INVALID_AMOUNT, before, 0L, null);
        if (before < amount) return new TransactionResult(TransactionResult.Status.INSUFFICIENT_BALANCE, before, 0L, null);
        long after = before - amount;
        accounts.get(playerId).setBalance(after);
        Transaction tx = Transaction.success(type, playerId, null, amount, after, 0L);
        append(tx);
        dirty = true;
        return new TransactionResult(TransactionResult.Status.SUCCESS, after, 0L, tx);
    }

    public synchronized boolean hasCardIssued(UUID playerId) {
        return issuedCards.contains(playerId);
    }

    public synchronized void markCardIssued(UUID playerId) {
        if (issuedCards.add(playerId)) dirty = true;
    }

    /**
     * Accounts are sorted by UUID string, so saved files list them in a stable order. Schema
     * version 1 is the value EconomyRepository requires on load.
     */
    public synchronized Snapshot snapshot() {
        List<AccountSnapshot> accountCopy = accounts.values().stream()
                .map(account -> new AccountSnapshot(account.playerId(), account.balance()))
                .sorted(Comparator.comparing(account -> account.playerId().toString()))
                .toList();
        return new Snapshot(1, accountCopy, List.copyOf(transactions), Set.copyOf(issuedCards));
    }

    /**
     * Replaces all state. A null snapshot, or a null part of one, leaves that part empty. Accounts
     * with a null id, a negative balance or a balance above the current maximumBalance are
     * dropped. For example, with maximumBalance 1000 a stored 1500 is discarded, and that player
     * starts again at startingBalance on the next ensureAccount. A later duplicate id overwrites
     * an earlier one, and dirty ends up false.
     */
    public synchronized void restore(Snapshot snapshot) {
        accounts.clear();
        transactions.clear();
        issuedCards.clear();
        if (snapshot != null && snapshot.accounts() != null) {
            for (AccountSnapshot account : snapshot.accounts()) {
                if (account != null && account.playerId() != null && account.balance() >= 0L && account.balance() <= maximumBalance) {
                    accounts.put(account.playerId(), new PlayerAccount(account.playerId(), account.balance()));
                }
            }
        }
        if (snapshot != null && snapshot.transactions() != null) {
            for (Transaction tx : snapshot.transactions()) if (tx != null) transactions.addLast(tx);
        }
        if (snapshot != null && snapshot.issuedCards() != null) issuedCards.addAll(snapshot.issuedCards());
        trimHistory();
        dirty = false;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void markClean() {
        dirty = false;
    }

    public synchronized int accountCount() {
        return accounts.size();
    }

    public synchronized List<Transaction> recentTransactions() {
        return List.copyOf(transactions);
    }

    /**
     * With a historyLimit of 0, nothing is ever stored.
     */
    private void append(Transaction transaction) {
        if (historyLimit == 0) return;
        transactions.addLast(transaction);
        trimHistory();
    }

    private void trimHistory() {
        while (transactions.size() > historyLimit) transactions.removeFirst();
    }

    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * These records are the serialised form that EconomyRepository writes and reads with Gson.
     */
    public record AccountSnapshot(UUID playerId, long balance) {}
    public record Snapshot(int schemaVersion, List<AccountSnapshot> accounts, List<Transaction> transactions, Set<UUID> issuedCards) {}
}
