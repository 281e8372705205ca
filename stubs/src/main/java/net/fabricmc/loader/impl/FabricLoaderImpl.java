// Stand-in for Fabric Loader's own part: reads the fabric.mod.json files on the classpath and runs their main entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import org.slf4j.LoggerFactory;

public final class FabricLoaderImpl implements FabricLoader {
    private static final ClassLoader LOADER = FabricLoaderImpl.class.getClassLoader();
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private final Map<String, Mod> mods = new LinkedHashMap<>();
    private boolean initialized;

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(LOADER.getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<String> main = new ArrayList<>();
                    JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                    // Only the main entrypoint list is read; Fabric Loader also runs server and
                    // client entrypoints.
                    if (entrypoints != null && entrypoints.has("main")) {
                        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                            // The adapter of an object entry is ignored and every value is loaded
                            // as a plain class name, so Fabric Loader's class::member references
                            // do not work here.
                            main.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                        }
                    }
                    String id = json.get("id").getAsString();
                    mods.put(id, new Mod(id, json.get("version").getAsString(), main));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stand-in helper: once per JVM, makes each mod's main entrypoint class and calls onInitialize. */
    public static synchronized void loadMods() {
        if (INSTANCE.initialized) return;
        INSTANCE.initialized = true;
        LoggerFactory.getLogger("FabricLoader").info("Loading {} mods: {}", INSTANCE.mods.size(), INSTANCE.mods.keySet());
        // Mods run in classpath resource order with no dependency checks, unlike Fabric Loader,
        // which resolves dependencies before running entrypoints.
        for (Mod mod : INSTANCE.mods.values()) {
            for (String name : mod.main()) {
                ModInitializer initializer;
                try {
                    initializer = (ModInitializer) Class.forName(name, true, LOADER).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + name + " of mod " + mod.id(), e);
                }
                initializer.onInitialize();
            }
        }
    }

    /** Stand-in helper: the game directory, -Dfabric.gameDir or the working directory. */
    public static Path gameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        Path dir = gameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    private record Mod(String id, String version, List<String> main) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }
    }
}
