// Stand-in for Minecraft's World (class_1937): a block map over flat terrain, column tops, biome, entities and chunks.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.WORLD, class_2960.method_60655("minecraft", "overworld"));
    private static final int BOTTOM = -64, TOP = 320;
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    long seed;
    private class_6880<class_1959> biome = biomeEntry(class_2960.method_60655("minecraft", "plains"));
    private final Map<Long, class_2680> blocks = new HashMap<>();
    /** Highest non-air y of each column that differs from the terrain's 63. */
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final Map<Long, class_2818> chunks = new HashMap<>();

    protected class_1937(MinecraftServer server, class_5321<class_1937> key, long seed) {
        this.server = server;
        this.key = key;
        this.seed = seed;
    }

    private static class_6880<class_1959> biomeEntry(class_2960 id) {
        return new class_6880.class_6883<>(class_5321.method_29179(class_7924.BIOME, id), new class_1959());
    }

    void setBiomeKey(class_5321<class_1959> key) { biome = new class_6880.class_6883<>(key, new class_1959()); }

    /** Flat terrain: stone below 60 (down to -64), dirt 60..62, grass_block at 63, air above. */
    private static class_2680 terrain(int y) {
        class_2248 block = y >= 64 || y < BOTTOM ? class_2246.field_10124 : y == 63 ? class_2246.field_10219 : y >= 60 ? class_2246.field_10566 : class_2246.field_10340;
        return block.method_9564();
    }

    private static long column(int x, int z) { return (long) x << 32 | z & 0xFFFFFFFFL; }

    private class_2680 state(int x, int y, int z) {
        if (y < BOTTOM || y >= TOP) return class_2246.field_10124.method_9564();
        class_2680 placed = blocks.get(new class_2338(x, y, z).method_10063());
        return placed != null ? placed : terrain(y);
    }

    public class_2680 method_8320(class_2338 pos) { return state(pos.method_10263(), pos.method_10264(), pos.method_10260()); }

    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).getFluidState(); }

    /** The stand-in keeps no block entities. */
    public class_2586 method_8321(class_2338 pos) { return null; }

    /**
     * Only the state is stored here, whereas vanilla also notifies neighbours, handles block
     * entities and sends the change to clients.
     */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (y < BOTTOM || y >= TOP || state(x, y, z) == state) return false;
        if (state == terrain(y)) blocks.remove(pos.method_10063());
        else blocks.put(pos.method_10063(), state);
        int top = columnTops.getOrDefault(column(x, z), 63);
        if (!state.method_26215() && y > top) columnTops.put(column(x, z), y);
        else if (state.method_26215() && y == top) {
            while (top >= BOTTOM && state(x, top, z).method_26215()) top--;
            columnTops.put(column(x, z), top);
        }
        return true;
    }

    /**
     * This does nothing here, whereas vanilla passes the change on to the world's listeners.
     */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}

    /** One above the highest non-air block of the column. */
    public int method_8624(class_2902.class_2903 type, int x, int z) { return columnTops.getOrDefault(column(x, z), 63) + 1; }

    public boolean method_22340(class_2338 pos) { return true; }

    public boolean method_8608() { return false; }

    public MinecraftServer method_8503() { return server; }

    public class_5321<class_1937> method_27983() { return key; }

    public class_5455 method_30349() { return class_7923.MANAGER; }

    /**
     * Every position gets the same biome here, unlike vanilla's lookup for each position.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) { return biome; }

    public class_2818 method_8497(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(column(chunkX, chunkZ), k -> new class_2818(this, new class_1923(chunkX, chunkZ)));
    }

    /** Adds the entity (not twice); a server world fires ENTITY_LOAD. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5667())) return false;
        entities.put(entity.method_5667(), entity);
        if (this instanceof class_3218 world) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, world);
        return true;
    }

    void removeEntity(class_1297 entity) {
        if (entities.remove(entity.method_5667(), entity) && this instanceof class_3218 world) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, world);
    }

    class_1297 entity(UUID id) { return entities.get(id); }

    /** Stand-in helper: a snapshot of the entities in this world. */
    public List<class_1297> getEntities() { return new ArrayList<>(entities.values()); }
}
