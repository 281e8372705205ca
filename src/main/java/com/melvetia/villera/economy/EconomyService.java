/*
 * A single shared instance that fronts an economy repository: every account query and money
 * movement goes to the repository's ledger, while this class handles opening, saving and config
 * reloads. `open` binds the repository to a server and resets the save counter, `tick` counts
 * calls and saves dirty data periodically, `flush` saves dirty data at once, and `close` saves
 * without checking. Successful transfers are also logged when debug logging is on.
 */
package com.melvetia.villera.economy;

import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.core.VilleraLogger;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class EconomyService {
    private static final EconomyService INSTANCE = new EconomyService();
    /**
     * The repository is built from the config present when the class initializes; `open` and
     * `reloadConfig` later pass the current config again.
     */
    private final EconomyRepository repository = new EconomyRepository(VilleraConfigLoader.get());
    private long ticksSinceSave;

    private EconomyService() {}

    public static EconomyService get() { return INSTANCE; }

    /**
     * Resetting the counter makes the first periodic save come 1200 ticks after opening.
     */
    public void open(MinecraftServer server) { repository.open(server, VilleraConfigLoader.get()); ticksSinceSave = 0; }

    public void close() { repository.saveNow(); }

    public void reloadConfig() { repository.reconfigure(VilleraConfigLoader.get()); }

    public long ensureAccount(UUID playerId) { return repository.ledger().ensureAccount(playerId); }

    public long balance(UUID playerId) { return repository.ledger().balance(playerId); }

    public TransactionResult transfer(UUID senderId, UUID receiverId, long amount) {
        TransactionResult result = repository.ledger().transfer(senderId, receiverId, amount);
        // Only successful transfers are logged, and only while the config's debug flag is set;
        // rejected ones pass back silently.
        if (result.successful() && VilleraConfigLoader.get().general.debugLog)
            VilleraLogger.info("İşlem {}: {} -> {}, {} VC", result.transaction().id(), senderId, receiverId, amount);
        return result;
    }

    public TransactionResult credit(UUID playerId, long amount, TransactionType type) { return repository.ledger().credit(playerId, amount, type); }

    public TransactionResult debit(UUID playerId, long amount, TransactionType type) { return repository.ledger().debit(playerId, amount, type); }

    public boolean hasCardIssued(UUID playerId) { return repository.ledger().hasCardIssued(playerId); }

    public void markCardIssued(UUID playerId) { repository.ledger().markCardIssued(playerId); }

    /** Saves dirty data once every 1200 ticks. */
    public void tick() { if (++ticksSinceSave >= 1_200L) { ticksSinceSave = 0; repository.saveIfDirty(); } }

    /**
     * Unlike `tick`, this saves at once and leaves the counter alone, so the next periodic save
     * keeps to the old count.
     */
    public void flush() { repository.saveIfDirty(); }
}
