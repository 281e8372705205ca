/*
 * Persists an EconomyLedger as pretty-printed JSON in economy.json. open applies the config limits
 * to the ledger, resolves the file path from the server and loads it; saveIfDirty and saveNow
 * write it back. A save writes a temporary file, flushes it to disk and then moves it over the
 * target, so the target is replaced only after the full content is written. An unreadable or
 * wrong-schema file is renamed aside and the ledger starts empty. Until open runs, file is null
 * and both save methods do nothing.
 */
package com.melvetia.villera.economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.core.VilleraLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class EconomyRepository {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String FILE_NAME = "economy.json";
    private final EconomyLedger ledger;
    /**
     * Stays null until open, and every save method checks for that.
     */
    private Path file;

    public EconomyRepository(VilleraConfig config) {
        this.ledger = createLedger(config);
    }

    public synchronized void open(MinecraftServer server, VilleraConfig config) {
        ledger.reconfigure(
                config.economy.startingBalance,
                config.economy.maxBalance,
                config.economy.maxTransfer,
                config.limits.transactionHistorySize
        );
        // The file lives in a villera folder under the path returned by method_27050 for
        // class_5218.field_24188.
        this.file = server.method_27050(class_5218.field_24188).resolve("villera").resolve(FILE_NAME);
        // Limits are applied before load so that restore filters stored balances against the
        // configured maximum.
        load();
    }

    /**
     * Changes only the ledger limits. Nothing is reloaded or saved.
     */
    public synchronized void reconfigure(VilleraConfig config) {
        ledger.reconfigure(
                config.economy.startingBalance,
                config.economy.maxBalance,
                config.economy.maxTransfer,
                config.limits.transactionHistorySize
        );
    }

    public EconomyLedger ledger() {
        return ledger;
    }

    public synchronized void saveIfDirty() {
        if (file != null && ledger.isDirty()) saveNow();
    }

    public synchronized void saveNow() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(FILE_NAME + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
                GSON.toJson(ledger.snapshot(), writer);
            }
            // force(true) flushes both content and metadata before the rename, so the moved file
            // is complete on disk.
            try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.WRITE)) {
                channel.force(true);
            }
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                // This fallback replaces the target without an atomic rename.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            // The ledger is marked clean only after the move succeeds. On an IOException dirty
            // stays set, so a later saveIfDirty tries again.
            ledger.markClean();
        } catch (IOException e) {
            VilleraLogger.error("Ekonomi verisi kaydedilemedi: {}", e.getMessage());
        }
    }

    /**
     * Requires file to be set, which open does before calling this method.
     */
    private void load() {
        if (Files.notExists(file)) {
            ledger.restore(null);
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            EconomyLedger.Snapshot snapshot = GSON.fromJson(reader, EconomyLedger.Snapshot.class);
            // Only the schema version written by EconomyLedger.snapshot is accepted. Throwing
            // sends both a null result and a mismatch down the same recovery path.
            if (snapshot == null || snapshot.schemaVersion() != 1) throw new IOException("Desteklenmeyen veya boş veri şeması");
            ledger.restore(snapshot);
            VilleraLogger.info("{} ekonomi hesabı yüklendi.", ledger.accountCount());
        } catch (Exception e) {
            backupBroken();
            ledger.restore(null);
            VilleraLogger.error("Ekonomi verisi okunamadı; güvenli boş veri kullanıldı: {}", e.getMessage());
        }
    }

    private void backupBroken() {
        try {
            if (Files.exists(file)) {
                // Each backup name carries the current epoch milliseconds, so repeated failures
                // normally keep separate copies.
                Files.move(file, file.resolveSibling("economy.broken-" + Instant.now().toEpochMilli() + ".json"), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            VilleraLogger.error("Bozuk ekonomi verisi yedeklenemedi: {}", e.getMessage());
        }
    }

    private static EconomyLedger createLedger(VilleraConfig config) {
        return new EconomyLedger(
                config.economy.startingBalance,
                config.economy.maxBalance,
                config.economy.maxTransfer,
                config.limits.transactionHistorySize
        );
    }
}
