// Stand-in for Minecraft's MinecraftServer: run directory, overworld, players, task queue, commands and the lifecycle events.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_7157;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private final Path runDirectory;
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324();
    private final Map<class_3222, class_3244> connections = new IdentityHashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Stand-in helper: a server in runDirectory with seed 0; the mods are loaded first (once per JVM). */
    public MinecraftServer(Path runDirectory) {
        this(runDirectory, 0L);
    }

    /** Stand-in helper: a server in runDirectory whose overworld has the given seed. */
    public MinecraftServer(Path runDirectory, long seed) {
        FabricLoaderImpl.loadMods();
        this.runDirectory = runDirectory.toAbsolutePath();
        this.overworld = new class_3218(this, class_1937.field_25179, seed);
    }

    public Iterable<class_3218> method_3738() {
        return List.of(overworld);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public Path method_27050(class_5218 savePath) {
        if (savePath != class_5218.field_24188) throw new IllegalArgumentException("The stand-in keeps only the world root");
        return runDirectory.resolve("world");
    }

    /** Queued; runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Stand-in helper: the commands are registered, then SERVER_STARTED. */
    public void start() {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {
        }, class_2170.class_5364.field_25420);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Stand-in helper: runs the tasks queued before this tick, then END_SERVER_TICK. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) tasks.remove().run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Stand-in helper: SERVER_STOPPING. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    /** Stand-in helper: an offline-mode player joins at 0.5 64 0.5 in the overworld; the chunks within 2 of it load. */
    public class_3222 join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(this, overworld, new GameProfile(id, name));
        player.method_5814(0.5, 64, 0.5);
        playerManager.method_14571().add(player);
        overworld.method_8649(player);
        class_3244 handler = new class_3244(player);
        connections.put(player, handler);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, new PacketSender() {
        }, this);
        int chunkX = Math.floorDiv((int) Math.floor(player.method_23317()), 16);
        int chunkZ = Math.floorDiv((int) Math.floor(player.method_23321()), 16);
        for (int x = chunkX - 2; x <= chunkX + 2; x++) {
            for (int z = chunkZ - 2; z <= chunkZ + 2; z++) {
                if (loadedChunks.add((long) x << 32 | z & 0xFFFFFFFFL)) {
                    ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(overworld, overworld.method_8497(x, z));
                }
            }
        }
        return player;
    }

    /** Stand-in helper: DISCONNECT, then the player leaves the list and the world. */
    public void disconnect(class_3222 player) {
        class_3244 handler = connections.remove(player);
        if (handler == null) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        playerManager.method_14571().remove(player);
        player.method_31472();
    }

    /** Stand-in helper: runs a command line as the player; a syntax error or a crash is told to the player. */
    public int runCommand(class_3222 player, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, new class_2168(this, player));
        } catch (CommandSyntaxException e) {
            player.method_64398(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            player.method_64398(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
