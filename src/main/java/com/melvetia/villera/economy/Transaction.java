/*
 * An immutable record of one attempted money movement, successful or rejected. Both factories give
 * each record a new random UUID and the current wall-clock time in epoch milliseconds.
 */
package com.melvetia.villera.economy;

import java.time.Instant;
import java.util.UUID;

public record Transaction(UUID id, TransactionType type, TransactionStatus status, UUID senderId,
                          UUID receiverId, long amount, long senderBalanceAfter, long receiverBalanceAfter,
                          long createdAtEpochMillis, String reason) {
    /**
     * A success always carries the reason "ok", and the two balance fields hold the balances after
     * the movement.
     */
    public static Transaction success(TransactionType type, UUID senderId, UUID receiverId, long amount, long senderBalanceAfter, long receiverBalanceAfter) {
        return new Transaction(UUID.randomUUID(), type, TransactionStatus.SUCCESS, senderId, receiverId, amount,
                senderBalanceAfter, receiverBalanceAfter, Instant.now().toEpochMilli(), "ok");
    }

    /**
     * A rejection stores the given balances in the same fields a success uses for after-balances,
     * with the caller's reason.
     */
    public static Transaction rejected(TransactionType type, UUID senderId, UUID receiverId, long amount, long senderBalance, long receiverBalance, String reason) {
        return new Transaction(UUID.randomUUID(), type, TransactionStatus.REJECTED, senderId, receiverId, amount,
                senderBalance, receiverBalance, Instant.now().toEpochMilli(), reason);
    }
}
