/*
 * Bundles a ledger outcome: a status, both balances and the transaction record. `successful` is
 * true only for SUCCESS; the other five statuses name why an operation was refused.
 */
package com.melvetia.villera.economy;

public record TransactionResult(TransactionResult.Status status, long senderBalance, long receiverBalance, Transaction transaction) {
    public boolean successful() { return status == Status.SUCCESS; }

    public enum Status { SUCCESS, INVALID_AMOUNT, SAME_ACCOUNT, INSUFFICIENT_BALANCE, BALANCE_LIMIT, ARITHMETIC_OVERFLOW }
}
