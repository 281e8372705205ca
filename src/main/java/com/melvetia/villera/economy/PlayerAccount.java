/*
 * Holds one player's fixed id and a mutable balance, which only code in the same package can
 * change through `setBalance`.
 */
package com.melvetia.villera.economy;

import java.util.UUID;

public final class PlayerAccount {
    private final UUID playerId;
    private long balance;

    public PlayerAccount(UUID playerId, long balance) {
        this.playerId = playerId;
        this.balance = balance;
    }

    public UUID playerId() { return playerId; }

    public long balance() { return balance; }

    void setBalance(long value) { this.balance = value; }
}
