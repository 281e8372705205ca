/*
 * Keeps the current configuration in a volatile static field and loads it from
 * villera/villera.json under Fabric's config directory, creating, validating and rewriting that
 * file. get() only reads the field, while initialize() and reload() replace it under the class
 * lock, so callers keep whichever instance they fetched before a reload.
 */
package com.melvetia.villera.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvetia.villera.core.VilleraLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

import net.fabricmc.loader.api.FabricLoader;

public final class VilleraConfigLoader {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("villera").resolve("villera.json");
    /**
     * Starts as an unvalidated default, which get() returns until initialize() or reload() has
     * run.
     */
    private static volatile VilleraConfig config = new VilleraConfig();

    private VilleraConfigLoader() {}
    public static VilleraConfig get() { return config; }
    public static synchronized void initialize() { config = load(); }
    public static synchronized VilleraConfig reload() { config = load(); return config; }

    private static VilleraConfig load() {
        try {
            Files.createDirectories(PATH.getParent());
            if (Files.notExists(PATH)) {
                VilleraConfig defaults = VilleraConfigValidator.validate(new VilleraConfig());
                write(defaults);
                return defaults;
            }
            VilleraConfig loaded;
            try (Reader r = Files.newBufferedReader(PATH)) {
                loaded = VilleraConfigValidator.validate(GSON.fromJson(r, VilleraConfig.class));
            }
            // Writes the file back after validation, so it holds the validated values and any
            // newly added fields with their defaults. A file that can't be written keeps its
            // settings: the failed write is ignored.
            try { write(loaded); } catch (IOException ignored) {}
            return loaded;
        } catch (Exception e) {
            VilleraLogger.error("Yapılandırma okunamadı; güvenli varsayılanlar kullanılacak: {}", e.getMessage());
            backupBroken();
            VilleraConfig defaults = VilleraConfigValidator.validate(new VilleraConfig());
            try { write(defaults); } catch (IOException ignored) {}
            return defaults;
        }
    }
    private static void write(VilleraConfig c) throws IOException {
        // CREATE with TRUNCATE_EXISTING overwrites the whole file, so a shorter config leaves none
        // of the old bytes behind.
        try (Writer w = Files.newBufferedWriter(PATH, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) { GSON.toJson(c, w); }
    }
    private static void backupBroken() {
        try { if (Files.exists(PATH)) Files.move(PATH, PATH.resolveSibling("villera.broken-" + Instant.now().toEpochMilli() + ".json")); } catch (IOException ignored) {}
    }
}
