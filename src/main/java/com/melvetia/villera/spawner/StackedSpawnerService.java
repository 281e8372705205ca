/*
 * Keeps a persistent registry of managed spawner blocks, keyed by dimension and coordinates, where
 * each entry accumulates a stored mob count instead of spawning mobs. Server start loads the map
 * from a JSON file and server stop saves and clears it. In between, a tick pass advances progress
 * for loaded entries that have a player nearby, adding per-tier amounts up to a capacity.
 * Block-break and block-use callbacks route players into pickup, merge, placement, release and
 * info paths, each gated by a claim permission. Released mobs come out as one named, tagged body
 * that respawns itself with one less count when it dies. Every change sets a shared dirty flag and
 * calls save, which writes only while that flag is set.
 */
package com.melvetia.villera.spawner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvetia.villera.claim.ClaimPermission;
import com.melvetia.villera.claim.ClaimService;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.core.VilleraLogger;
import com.melvetia.villera.mixin.BaseSpawnerAccessor;
import com.melvetia.villera.registry.VilleraDataComponents;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_1952;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2636;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3730;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Spawner blokları üzerinde görünmez birikim yapar.
 */
public final class StackedSpawnerService {
    /**
     * Pretty-printed Gson instance shared by open and save for the data file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by key(dimension, pos), so at most one entry exists per block. Insertion order is
     * kept, which fixes the order of the saved file, of tick passes, and of tie-breaking in
     * nearest.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * Null before open and after close. While it is null, save does nothing.
     */
    private static Path file;
    /**
     * Used only by findLevel. While it is null, every dimension lookup fails, so tick and remove
     * leave blocks alone.
     */
    private static MinecraftServer server;
    /**
     * Counts server ticks up to spawners.tickInterval. It is reset to 0 each time a generation
     * pass runs.
     */
    private static int schedulerTicks;
    /**
     * Counts ticks toward the periodic save every 200 ticks, independent of the feature flag.
     */
    private static int persistenceTicks;
    /**
     * Set by every mutation and by any tick pass that changed an entry. It is cleared only by a
     * save that completes, or by open.
     */
    private static boolean dirty;

    private StackedSpawnerService() {
    }

    /**
     * Installs every hook this service relies on. The lifecycle pair drives open and close, the
     * tick hook drives generation and periodic saving, and the death hook continues released
     * stacks.
     */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(StackedSpawnerService::open);
        ServerLifecycleEvents.SERVER_STOPPING.register(ignored -> close());
        ServerTickEvents.END_SERVER_TICK.register(StackedSpawnerService::tick);

        ServerLivingEntityEvents.AFTER_DEATH.register(StackedSpawnerService::onStackedMobDeath);

        // Returning false cancels the break. Blocks without an entry, and players that are not
        // server players, break normally. A managed block is never broken here: claim denial
        // cancels the break, and so does pickup, which clears the block itself.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (!(player instanceof class_3222 serverPlayer)) {
                return true;
            }

            // Builds the dimension string the same way as everywhere else, so get finds entries
            // created by any path.
            Entry managed = get(world.method_27983().method_29177().toString(), pos);
            if (managed == null) {
                return true;
            }

            if (!ClaimService.requireAccess(serverPlayer, world, pos, ClaimPermission.SPAWNER_BREAK)) {
                return false;
            }

            pickupSpawner(serverPlayer, managed);
            return false;
        });

        // field_5811 is returned wherever this handler leaves the click alone, field_5814 where a
        // check stops it, and field_5812 where it handled the click.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.method_8608() || !(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            class_2338 clicked = hit.method_17777();
            class_1799 held = player.method_5998(hand);
            // A non-null value marks the held stack as a spawner item, as produced by
            // pickupSpawner.
            SpawnerItemData itemData = held.method_58694(VilleraDataComponents.SPAWNER_ITEM_DATA);
            Entry entry = get(world.method_27983().method_29177().toString(), hit.method_17777());

            // The item path is checked before the info and release path, so clicking a managed
            // block while holding a spawner item merges instead of showing info.
            if (itemData != null && world instanceof class_3218 level) {
                if (!ClaimService.requireAccess(serverPlayer, world, clicked, ClaimPermission.SPAWNER_PLACE)) {
                    return class_1269.field_5814;
                }
                // The claim on the clicked block has already been checked, and that is the block
                // the merge changes.
                if (entry != null) {
                    return mergePickedSpawner(serverPlayer, held, itemData, entry);
                }

                // Placement may land on the neighbour at the clicked face, so that position needs
                // its own claim check before placePickedSpawner is called.
                class_2338 placement = clicked.method_10093(hit.method_17780());
                if (!ClaimService.requireAccess(serverPlayer, world, placement, ClaimPermission.SPAWNER_PLACE)) {
                    return class_1269.field_5814;
                }
                return placePickedSpawner(serverPlayer, level, held, itemData, hit.method_17777(), hit.method_17780());
            }

            if (entry == null) {
                return class_1269.field_5811;
            }

            if (!ClaimService.requireAccess(serverPlayer, world, clicked, ClaimPermission.SPAWNER_USE)) {
                return class_1269.field_5814;
            }

            // Sneaking releases one batch of up to releaseBatchSize. Example: with 40 stored and a
            // batch size of 16, the message reports 16 released and 24 left, because the entry is
            // read after release has decremented it.
            if (serverPlayer.method_5715()) {
                ReleaseResult released = release(serverPlayer, entry, VilleraConfigLoader.get().spawners.releaseBatchSize);
                if (released.success()) {
                    serverPlayer.method_64398(
                            class_2561.method_43469("spawner.villera.release.success", released.released(), entry.storedCount)
                    );
                } else {
                    // The failure reason becomes the key suffix, for example
                    // spawner.villera.failure.no_space.
                    serverPlayer.method_64398(class_2561.method_43471("spawner.villera.failure." + released.reason()));
                }
            } else {
                sendInfo(serverPlayer, entry);
            }
            // Both branches consume the click, including a failed release.
            return class_1269.field_5812;
        });
    }

    /**
     * Mutable record of one managed spawner, serialized field by field by Gson. Dimension and x,
     * y, z form its map key, so they must not change while it is stored. ownerId is "natural" for
     * generated spawners, the player's UUID string for place, and whatever the item carried for
     * placed items.
     */
    public static final class Entry {
        public String dimension;
        public String entityId;
        public String ownerId;
        public int x;
        public int y;
        public int z;
        public int level;
        public int progressTicks;
        public long storedCount;

        /**
         * Needed by Gson when reading the data file.
         */
        public Entry() {
        }

        Entry(String dimension, int x, int y, int z, String entityId, int level, long storedCount, int progressTicks, String ownerId) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
            this.entityId = entityId;
            this.level = level;
            this.storedCount = storedCount;
            this.progressTicks = progressTicks;
            this.ownerId = ownerId;
        }

        /**
         * Builds a new position from the stored coordinates on every call.
         */
        public class_2338 pos() {
            return new class_2338(x, y, z);
        }
    }

    /**
     * Reason is "ok" on success and a short code otherwise. The entry is null on failure.
     */
    public record Result(boolean success, String reason, Entry entry) {
        static Result ok(Entry entry) {
            return new Result(true, "ok", entry);
        }

        static Result fail(String reason) {
            return new Result(false, reason, null);
        }
    }



    /**
     * released is the number of mobs represented by the spawned body, and it is 0 on failure.
     */
    public record ReleaseResult(boolean success, String reason, int released, Entry entry) {
        static ReleaseResult ok(int released, Entry entry) {
            return new ReleaseResult(true, "ok", released, entry);
        }

        static ReleaseResult fail(String reason) {
            return new ReleaseResult(false, reason, 0, null);
        }
    }

    public static boolean isManaged(class_1937 level, class_2338 pos) {
        return get(level.method_27983().method_29177().toString(), pos) != null;
    }

    /**
     * Counts entries by chunk coordinates. x >> 4 is floor division by 16, so it works for
     * negatives: x = -1 gives chunk -1, and x = 31 gives chunk 1. Each call scans every entry.
     */
    public static int countInChunk(String dimension, int chunkX, int chunkZ) {
        int count = 0;
        for (Entry entry : ENTRIES.values()) {
            if (entry.dimension.equals(dimension) && (entry.x >> 4) == chunkX && (entry.z >> 4) == chunkZ) {
                count++;
            }
        }
        return count;
    }

    /**
     * Compares squared Euclidean distance in long arithmetic, against entries of the same
     * dimension only. Example: with minimumDistance 32 the threshold is 1024, and an entry 20
     * blocks away on both x and z gives 800, so generation is refused. With no entries, or a
     * distance of 0, the result is true.
     */
    public static boolean canGenerateAt(String dimension, class_2338 pos, int minimumDistance) {
        long minimumSquared = (long) minimumDistance * minimumDistance;
        for (Entry entry : ENTRIES.values()) {
            if (!entry.dimension.equals(dimension)) {
                continue;
            }
            long dx = entry.x - pos.method_10263();
            long dy = entry.y - pos.method_10264();
            long dz = entry.z - pos.method_10260();
            if (dx * dx + dy * dy + dz * dz < minimumSquared) {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts the block at pos into a spawner at level 1, with 0 stored, owned by "natural". It
     * is refused when the id does not parse, names no registered entity type, or the position
     * already has an entry. The file is saved immediately.
     */
    public static boolean registerNatural(class_3218 level, class_2338 pos, String entityId) {
        class_2960 id = class_2960.method_12829(entityId);
        String dimension = level.method_27983().method_29177().toString();
        if (id == null || class_7923.field_41177.method_17966(id).isEmpty() || get(dimension, pos) != null) {
            return false;
        }
        // The block is set before updateVisual so that the spawner block entity exists when it is
        // looked up.
        level.method_8501(pos, class_2246.field_10260.method_9564());
        Entry entry = new Entry(dimension, pos.method_10263(), pos.method_10264(), pos.method_10260(), id.toString(), 1, 0L, 0, "natural");
        ENTRIES.put(key(dimension, pos), entry);
        updateVisual(level, pos, entry.entityId);
        dirty = true;
        save();
        return true;
    }

    /**
     * Checks run in a fixed order, feature flag, entity id, level range, free space, then
     * duplicate, and the first failure decides the reason.
     */
    public static Result place(class_3222 player, String entityId, int levelNumber) {
        if (!VilleraConfigLoader.get().features.stackedSpawners) {
            return Result.fail("disabled");
        }

        class_2960 id = class_2960.method_12829(entityId);
        if (id == null || class_7923.field_41177.method_17966(id).isEmpty()) {
            return Result.fail("invalid_entity");
        }

        int maximumLevel = VilleraConfigLoader.get().spawners.maximumLevel;
        if (levelNumber < 1 || levelNumber > maximumLevel) {
            return Result.fail("invalid_level");
        }

        class_3218 level = player.method_51469();
        // The target is two blocks from the player's block position along the player's facing
        // direction.
        class_2338 pos = player.method_24515().method_10079(player.method_5735(), 2);
        if (!level.method_8320(pos).method_45474()) {
            return Result.fail("blocked");
        }
        if (get(level.method_27983().method_29177().toString(), pos) != null) {
            return Result.fail("duplicate");
        }

        level.method_8501(pos, class_2246.field_10260.method_9564());
        Entry entry = new Entry(level.method_27983().method_29177().toString(), pos.method_10263(), pos.method_10264(), pos.method_10260(), id.toString(), levelNumber, 0L, 0, player.method_5667().toString());
        ENTRIES.put(key(entry.dimension, pos), entry);
        updateVisual(level, pos, entry.entityId);
        dirty = true;
        save();
        return Result.ok(entry);
    }

    /**
     * Returns the closest entry in the player's dimension whose squared distance to the player's
     * block position is at most radius squared, or null. Because the comparison is <=, an equally
     * distant entry later in map order replaces an earlier one.
     */
    public static Entry nearest(class_3222 player, double radius) {
        String dimension = player.method_51469().method_27983().method_29177().toString();
        Entry best = null;
        double bestDistance = radius * radius;
        class_2338 playerPos = player.method_24515();
        for (Entry entry : ENTRIES.values()) {
            if (!entry.dimension.equals(dimension)) {
                continue;
            }
            double dx = entry.x - playerPos.method_10263();
            double dy = entry.y - playerPos.method_10264();
            double dz = entry.z - playerPos.method_10260();
            double distance = dx * dx + dy * dy + dz * dz;
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = entry;
            }
        }
        return best;
    }

    /**
     * Acts on the nearest entry within 8 blocks. Lowering the level trims the stored count to the
     * new capacity, and progress is kept.
     */
    public static Result setLevel(class_3222 player, int levelNumber) {
        Entry entry = nearest(player, 8.0D);
        if (entry == null) {
            return Result.fail("not_found");
        }
        if (levelNumber < 1 || levelNumber > VilleraConfigLoader.get().spawners.maximumLevel) {
            return Result.fail("invalid_level");
        }
        entry.level = levelNumber;
        entry.storedCount = Math.min(entry.storedCount, capacity(entry));
        dirty = true;
        save();
        return Result.ok(entry);
    }

    /**
     * Zero is accepted, and the sum saturates before clamping. Example: with capacity 100, 90
     * stored and 50 added, the result is min(100, 140) = 100.
     */
    public static Result add(class_3222 player, long amount) {
        Entry entry = nearest(player, 8.0D);
        if (entry == null) {
            return Result.fail("not_found");
        }
        if (amount < 0L) {
            return Result.fail("invalid_amount");
        }
        entry.storedCount = Math.min(capacity(entry), safeAdd(entry.storedCount, amount));
        dirty = true;
        save();
        return Result.ok(entry);
    }

    /**
     * Targets the nearest entry within 8 blocks, then uses the shared release path.
     */
    public static ReleaseResult release(class_3222 player, int requestedAmount) {
        Entry entry = nearest(player, 8.0D);
        if (entry == null) {
            return ReleaseResult.fail("not_found");
        }
        return release(player, entry, requestedAmount);
    }

    /**
     * Spawns one stack body for up to one batch from the entry. The stored count is reduced only
     * after the spawn succeeds, so every failure leaves the entry unchanged. The spawn happens in
     * the player's current level.
     */
    private static ReleaseResult release(class_3222 player, Entry entry, int requestedAmount) {
        if (entry.storedCount <= 0L) {
            return ReleaseResult.fail("empty");
        }

        int configuredMaximum = VilleraConfigLoader.get().spawners.releaseBatchSize;
        // Example: requesting 64 with a batch size of 16 and 5 stored gives min(64, 16) = 16, then
        // min(16, 5) = 5. A request of 0 or less becomes 1.
        int amount = Math.max(1, Math.min(requestedAmount, configuredMaximum));
        amount = (int) Math.min(amount, entry.storedCount);

        class_2960 id = class_2960.method_12829(entry.entityId);
        if (id == null) {
            return ReleaseResult.fail("invalid_entity");
        }

        Optional<class_1299<?>> optionalType = class_7923.field_41177.method_17966(id);
        if (optionalType.isEmpty()) {
            return ReleaseResult.fail("invalid_entity");
        }

        class_3218 level = player.method_51469();
        // Searches around the spawner block itself, not around the player.
        class_2338 spawnPos = findSafeReleasePosition(level, entry.pos());
        if (spawnPos == null) {
            return ReleaseResult.fail("no_space");
        }

        class_1297 spawned = spawnStackBody(level, spawnPos, entry.entityId, amount);
        if (spawned == null) {
            return ReleaseResult.fail("no_space");
        }

        entry.storedCount -= amount;
        dirty = true;
        save();
        return ReleaseResult.ok(amount, entry);
    }

    /**
     * Tries twelve offsets at the spawner's height, in order: the four neighbours one block away,
     * the four two blocks away, then the four diagonals. It returns the first candidate with two
     * clear blocks and an escape path, or null if none qualifies.
     */
    private static class_2338 findSafeReleasePosition(class_3218 level, class_2338 center) {
        int[][] offsets = {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {2, 0}, {-2, 0},
                {0, 2}, {0, -2}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}
        };
        for (int[] offset : offsets) {
            class_2338 candidate = center.method_10069(offset[0], 0, offset[1]);
            if (isTwoBlocksClear(level, candidate) && hasOpenEscapePath(level, candidate, 6)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Both the position and the block directly above it must be clear, which is room for a
     * two-block-tall body.
     */
    private static boolean isTwoBlocksClear(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_26215()
                && level.method_8320(pos.method_10084()).method_26215();
    }

    /**
     * Breadth-first search over the six neighbouring directions, through cells that have two clear
     * blocks, staying within 3 blocks of the start's height. It succeeds on reaching a horizontal
     * Chebyshev distance of radius or a height 3 above the start. The start cell itself is not
     * rechecked here. Visited positions are held in their packed long form.
     */
    private static boolean hasOpenEscapePath(class_3218 level, class_2338 start, int radius) {
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        queue.add(start);
        visited.add(start.method_10063());

        // The visited-set bound limits the work. Once more than 512 cells have been seen, the
        // search stops and reports no path.
        while (!queue.isEmpty() && visited.size() <= 512) {
            class_2338 current = queue.removeFirst();
            int horizontal = Math.max(
                    Math.abs(current.method_10263() - start.method_10263()),
                    Math.abs(current.method_10260() - start.method_10260())
            );
            // Example: start (0, 64, 0) and current (6, 64, 2) give max(6, 2) = 6, which meets a
            // radius of 6. Rising 3 blocks counts as escape, but descending does not.
            if (horizontal >= radius || current.method_10264() - start.method_10264() >= 3) {
                return true;
            }

            for (class_2350 direction : class_2350.values()) {
                class_2338 next = current.method_10093(direction);
                // visited.add is evaluated last, so a cell is marked visited only once it has
                // passed the height and clearance checks.
                if (Math.abs(next.method_10264() - start.method_10264()) <= 3
                        && isTwoBlocksClear(level, next)
                        && visited.add(next.method_10063())) {
                    queue.addLast(next);
                }
            }
        }
        return false;
    }

    /**
     * Spawns a single entity that stands for amount mobs, or returns null when the id is invalid
     * or the spawn yields nothing. The id is parsed again here because the death path calls this
     * with an id taken from the dying entity.
     */
    private static class_1297 spawnStackBody(class_3218 level, class_2338 pos, String entityId, int amount) {
        class_2960 id = class_2960.method_12829(entityId);
        if (id == null) {
            return null;
        }
        Optional<class_1299<?>> type = class_7923.field_41177.method_17966(id);
        if (type.isEmpty()) {
            return null;
        }

        class_1297 spawned = type.get().method_47821(level, pos, class_3730.field_16469);
        if (spawned == null) {
            return null;
        }
        if (spawned instanceof class_1308 mob) {
            mob.method_5977(true);
            mob.method_5971();
        }
        // The visible name shows the id and the count, for example "minecraft:zombie ×5".
        spawned.method_5665(class_2561.method_43470(entityId + " ×" + amount));
        spawned.method_5880(true);
        // The marker tag selects entities for onStackedMobDeath, and the numbered tag carries the
        // count that stackAmount reads back.
        spawned.method_5780("villera_stacked_mob");
        spawned.method_5780("villera_stack_" + amount);
        return spawned;
    }

    /**
     * Continues a released stack. A tagged body with count N that dies on a server level hands a
     * respawn of N - 1 to the server executor at the death position. Example: 5 becomes 4, then 3,
     * then 2, then 1, and the chain stops, so five deaths in total. The respawn uses the dying
     * entity's type and is not linked to any entry.
     */
    private static void onStackedMobDeath(class_1309 entity, class_1282 source) {
        if (!entity.method_5752().contains("villera_stacked_mob")
                || !(entity.method_73183() instanceof class_3218 level)) {
            return;
        }
        int amount = stackAmount(entity);
        if (amount <= 1) {
            return;
        }
        String entityId = class_7923.field_41177.method_10221(entity.method_5864()).toString();
        class_2338 deathPos = entity.method_24515();
        level.method_8503().execute(() -> spawnStackBody(level, deathPos, entityId, amount - 1));
    }

    /**
     * Reads the first tag with the stack prefix. Example: "villera_stack_7" gives 7. An
     * unparseable suffix, a value below 1, or no such tag gives 1, and 1 ends the death chain.
     */
    private static int stackAmount(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (!tag.startsWith("villera_stack_")) {
                continue;
            }
            try {
                return Math.max(1, Integer.parseInt(tag.substring("villera_stack_".length())));
            } catch (NumberFormatException ignored) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * If the held item is not a pickaxe, nothing changes, but the break stays cancelled. The item
     * keeps only the type and level. Stored count, progress and owner go back to 0, 0 and "". The
     * entry is removed before the block is cleared. If the inventory does not accept the item, it
     * is dropped.
     */
    private static boolean pickupSpawner(class_3222 player, Entry entry) {
        if (!player.method_6047().method_31573(class_3489.field_42614)) {
            player.method_7353(class_2561.method_43470("Bu spawnerı almak için kazma kullanmalısın."), true);
            return false;
        }

        class_3218 level = player.method_51469();
        class_1799 item = new class_1799(class_1802.field_8849);
        item.method_57379(VilleraDataComponents.SPAWNER_ITEM_DATA,
                new SpawnerItemData(entry.entityId, entry.level, 0L, 0, ""));
        // The name only shows the id and level. Placement and merge read the data component set
        // above, not the name.
        item.method_57379(class_9334.field_49631,
                class_2561.method_43470("Villera Spawner — " + entry.entityId + " — Seviye " + entry.level));

        ENTRIES.remove(key(entry.dimension, entry.pos()));
        level.method_8501(entry.pos(), class_2246.field_10124.method_9564());
        if (!player.method_31548().method_7394(item)) {
            player.method_7328(item, false);
        }
        dirty = true;
        save();
        player.method_7353(class_2561.method_43470("Spawner envanterine alındı; tür ve seviye korundu, birikim sıfırlandı."), true);
        return true;
    }

    /**
     * Level is clamped to [1, maximumLevel] and negative counts or progress become 0, before
     * storedCount is trimmed to capacity. canGenerateAt is not consulted here. The item is
     * consumed only outside creative mode.
     */
    private static class_1269 placePickedSpawner(
            class_3222 player,
            class_3218 level,
            class_1799 held,
            SpawnerItemData data,
            class_2338 clicked,
            class_2350 direction
    ) {
        // The clicked block is used if it is replaceable, otherwise the neighbour on the
        // clicked face.
        class_2338 target = level.method_8320(clicked).method_45474()
                ? clicked
                : clicked.method_10093(direction);
        // If neither the clicked block nor its neighbour is replaceable, placement stops with a
        // message.
        if (!level.method_8320(target).method_45474()) {
            player.method_7353(class_2561.method_43470("Spawner yerleştirilecek alan boş değil."), true);
            return class_1269.field_5814;
        }

        String dimension = level.method_27983().method_29177().toString();
        VilleraConfig config = VilleraConfigLoader.get();
        class_2960 id = class_2960.method_12829(data.entityId());
        // An unknown or unregistered id stops placement silently, before any block is changed.
        if (id == null || class_7923.field_41177.method_17966(id).isEmpty()) {
            return class_1269.field_5814;
        }

        // The block is set before the entry and updateVisual, so the spawner block entity is
        // available to receive the entity id.
        level.method_8501(target, class_2246.field_10260.method_9564());
        Entry restored = new Entry(
                dimension,
                target.method_10263(),
                target.method_10264(),
                target.method_10260(),
                id.toString(),
                Math.max(1, Math.min(data.level(), config.spawners.maximumLevel)),
                Math.max(0L, data.storedCount()),
                Math.max(0, data.progressTicks()),
                data.ownerId()
        );
        restored.storedCount = Math.min(restored.storedCount, capacity(restored));
        ENTRIES.put(key(dimension, target), restored);
        updateVisual(level, target, restored.entityId);

        if (!player.method_68878()) {
            held.method_7934(1);
        }
        dirty = true;
        save();
        player.method_7353(class_2561.method_43470("Spawner yerleştirildi; doğal oluşum mesafesi oyuncu yerleştirmesine uygulanmadı."), true);
        return class_1269.field_5812;
    }

    /**
     * Stacks a held spawner item onto an existing entry of the same entity id by adding its level.
     * The item's stored count, progress and owner are ignored. Example: entry level 3 plus item
     * level 2 becomes level 5 when the maximum is 5, and is rejected when the maximum is 4. An
     * item level below 1 counts as 1.
     */
    private static class_1269 mergePickedSpawner(
            class_3222 player,
            class_1799 held,
            SpawnerItemData data,
            Entry entry
    ) {
        if (!entry.entityId.equals(data.entityId())) {
            player.method_7353(class_2561.method_43470("Yalnızca aynı mob türündeki spawnerlar birleştirilebilir."), true);
            return class_1269.field_5814;
        }
        int maximum = VilleraConfigLoader.get().spawners.maximumLevel;
        int addedLevel = Math.max(1, data.level());
        if (entry.level + addedLevel > maximum) {
            player.method_7353(class_2561.method_43470("Birleştirme sınırı aşılır. Maksimum seviye: " + maximum), true);
            return class_1269.field_5814;
        }
        entry.level += addedLevel;
        // Raising the level cannot lower capacity through the fallback tier, but configured tiers
        // may, so the stored count is trimmed again.
        entry.storedCount = Math.min(entry.storedCount, capacity(entry));
        if (!player.method_68878()) {
            held.method_7934(1);
        }
        dirty = true;
        save();
        // The reported bonus is level times 5. Example: level 5 shows +%25.
        player.method_7353(class_2561.method_43470(
                "Spawner birleştirildi. Yeni seviye: " + entry.level
                        + " | Üretim sinerjisi: +%" + (entry.level * 5)
        ), true);
        return class_1269.field_5812;
    }

    /**
     * The entry is removed even when its level or chunk is not loaded. The block is cleared only
     * when it is loaded and still a spawner.
     */
    public static Result remove(class_3222 player) {
        Entry entry = nearest(player, 8.0D);
        if (entry == null) {
            return Result.fail("not_found");
        }
        ENTRIES.remove(key(entry.dimension, entry.pos()));
        class_3218 level = findLevel(entry.dimension);
        if (level != null && level.method_22340(entry.pos()) && level.method_8320(entry.pos()).method_27852(class_2246.field_10260)) {
            level.method_8501(entry.pos(), class_2246.field_10124.method_9564());
        }
        dirty = true;
        save();
        return Result.ok(entry);
    }

    /**
     * The translation arguments are, in order: entity id, level, stored count, capacity, amount
     * per cycle and interval ticks of the entry's tier.
     */
    public static void sendInfo(class_3222 player, Entry entry) {
        VilleraConfig.Tier tier = tier(entry.level);
        player.method_64398(class_2561.method_43469(
                "spawner.villera.info",
                entry.entityId,
                entry.level,
                entry.storedCount,
                capacity(entry),
                tier.amountPerCycle,
                tier.intervalTicks
        ));
    }

    /**
     * Runs at the end of every server tick. It always advances the save counter, but generation
     * runs only every tickInterval ticks while the feature is enabled. With an interval of 1 or
     * less, the counter test never holds it back, so generation runs on each tick.
     */
    private static void tick(MinecraftServer currentServer) {
        // Because tick changes only set dirty, this periodic save is what persists generated
        // counts, within 200 ticks.
        if (++persistenceTicks >= 200) {
            persistenceTicks = 0;
            save();
        }
        if (!VilleraConfigLoader.get().features.stackedSpawners) {
            return;
        }

        int interval = VilleraConfigLoader.get().spawners.tickInterval;
        if (++schedulerTicks < interval) {
            return;
        }
        schedulerTicks = 0;

        boolean changed = false;
        Iterator<Entry> iterator = ENTRIES.values().iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            // Unloaded dimensions or chunks are skipped untouched. A loaded position whose block
            // is no longer a spawner is dropped from the map through the iterator,
            // which is the only safe way to remove entries during iteration.
            class_3218 level = findLevel(entry.dimension);
            class_2338 pos = entry.pos();
            if (level == null || !level.method_22340(pos)) {
                continue;
            }
            if (!level.method_8320(pos).method_27852(class_2246.field_10260)) {
                iterator.remove();
                changed = true;
                continue;
            }
            // Generation requires a player in the same level within 16 blocks of the block centre
            // who is not a spectator.
            if (!hasEligiblePlayer(currentServer, level, pos, 16.0D)) {
                continue;
            }

            VilleraConfig.Tier tier = tier(entry.level);
            // A pass runs once every interval ticks, so interval is exactly the time elapsed since
            // the previous pass.
            entry.progressTicks += interval;
            long cap = capacity(entry);
            // Several cycles can complete in one pass. Example: with a scheduler interval of 40
            // and a tier interval of 10, a pass adds 4 cycles of amountPerCycle, as long as
            // capacity allows.
            while (entry.progressTicks >= tier.intervalTicks && entry.storedCount < cap) {
                entry.progressTicks -= tier.intervalTicks;
                entry.storedCount = Math.min(cap, safeAdd(entry.storedCount, tier.amountPerCycle));
                changed = true;
            }
            // A full spawner keeps no progress, so a release is refilled at the tier's rate.
            if (entry.storedCount >= cap) entry.progressTicks = 0;
        }

        // No save is made here. The periodic counter above writes the change later.
        if (changed) {
            dirty = true;
        }
    }

    private static boolean hasEligiblePlayer(MinecraftServer currentServer, class_3218 level, class_2338 pos, double radius) {
        double maximumDistance = radius * radius;
        for (class_3222 player : currentServer.method_3760().method_14571()) {
            if (player.method_51469() == level
                    && !player.method_7325()
                    && player.method_5649(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D) <= maximumDistance) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tier capacity is raised to at least 1, then capped by limits.maxStackSize. Example: tier
     * capacity 500 with a limit of 256 gives 256, and tier capacity 0 with the same limit gives 1.
     */
    private static long capacity(Entry entry) {
        return Math.min(Math.max(1, tier(entry.level).capacity), VilleraConfigLoader.get().limits.maxStackSize);
    }

    /**
     * Tiers are looked up by the level's decimal string, such as "3". Levels without a configured
     * tier get a fallback built from the level. Level 3, for example, is constructed with 30, 3
     * and 200.
     */
    private static VilleraConfig.Tier tier(int level) {
        VilleraConfig.Spawners spawners = VilleraConfigLoader.get().spawners;
        VilleraConfig.Tier tier = spawners.tiers.get(Integer.toString(level));
        return tier != null ? tier : new VilleraConfig.Tier(Math.max(1, level * 10), Math.max(1, level), 200);
    }

    /**
     * Writes a compound holding only the entity id into the spawner's next-spawn data through the
     * accessor, marks the block entity changed, and sends a block update. Nothing happens when the
     * block entity at pos is not a spawner.
     */
    private static void updateVisual(class_3218 level, class_2338 pos, String entityId) {
        if (level.method_8321(pos) instanceof class_2636 blockEntity) {
            class_2487 entity = new class_2487();
            entity.method_10582("id", entityId);
            ((BaseSpawnerAccessor) blockEntity.method_11390()).villera$setNextSpawnData(
                    level,
                    pos,
                    new class_1952(entity, Optional.empty(), Optional.empty())
            );
            blockEntity.method_5431();
            level.method_8413(pos, level.method_8320(pos), level.method_8320(pos), 3);
        }
    }

    private static Entry get(String dimension, class_2338 pos) {
        return ENTRIES.get(key(dimension, pos));
    }

    /**
     * Example key: "minecraft:overworld|10|64|-3". The separator keeps distinct coordinate triples
     * from producing the same string.
     */
    private static String key(String dimension, class_2338 pos) {
        return dimension + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260();
    }

    /**
     * Scans the server's levels for a matching dimension id. It returns null when no server is
     * open or no level matches.
     */
    private static class_3218 findLevel(String dimension) {
        if (server == null) {
            return null;
        }
        for (class_3218 level : server.method_3738()) {
            if (level.method_27983().method_29177().toString().equals(dimension)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Exact addition that returns Long.MAX_VALUE whenever the sum overflows, instead of wrapping.
     */
    private static long safeAdd(long left, long right) {
        try {
            return Math.addExact(left, right);
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * This resets all state, and a missing file means no entries. Entries with a null dimension or
     * an unparseable id are skipped. The others are clamped against the current config. A read or
     * parse error is logged and keeps any entries added before it; the file is moved aside, so the
     * next save does not overwrite it. Loading does not set dirty, so
     * clamped values are written only after the next change.
     */
    private static void open(MinecraftServer currentServer) {
        server = currentServer;
        // The data file sits in a villera folder under the path the server returns for this
        // location key.
        file = currentServer.method_27050(class_5218.field_24188).resolve("villera").resolve("stacked_spawners.json");
        ENTRIES.clear();
        schedulerTicks = 0;
        persistenceTicks = 0;
        dirty = false;
        if (!Files.exists(file)) {
            return;
        }
        try {
            // Gson fills the Data record. An empty file or a missing entries array leaves the map
            // empty.
            Data data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
            if (data == null || data.entries == null) {
                return;
            }
            for (Entry entry : data.entries) {
                if (entry == null || entry.dimension == null || class_2960.method_12829(entry.entityId) == null) {
                    continue;
                }
                // The configuration is read for each entry, so values saved under an older, larger
                // maximum level are lowered here.
                entry.level = Math.max(1, Math.min(entry.level, VilleraConfigLoader.get().spawners.maximumLevel));
                // Capacity is computed from the level clamped just above, so the stored count fits
                // the current tier and limits.
                entry.storedCount = Math.max(0L, Math.min(entry.storedCount, capacity(entry)));
                entry.progressTicks = Math.max(0, entry.progressTicks);
                // If two entries share a key, the later one in the file replaces the earlier one.
                ENTRIES.put(key(entry.dimension, entry.pos()), entry);
            }
        } catch (Exception exception) {
            VilleraLogger.error("Stacked spawner verisi okunamadı: {}", exception.getMessage());
            // The timestamp in the new name keeps earlier broken files from being overwritten. A
            // failed move is ignored.
            try { Files.move(file, file.resolveSibling("stacked_spawners.broken-" + System.currentTimeMillis() + ".json")); } catch (Exception ignored) {}
        }
    }

    /**
     * A save failure is only logged, and the map is cleared anyway. Unsaved changes are then gone
     * once the server stops.
     */
    private static void close() {
        save();
        ENTRIES.clear();
        file = null;
        server = null;
    }

    /**
     * Writes a snapshot of all entries to a sibling .tmp file, then moves it over the data file.
     * If an atomic move is refused, a plain replacing move is used. dirty stays set after any
     * error, so the next call tries again.
     */
    private static void save() {
        if (!dirty || file == null) {
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(
                    temporary,
                    GSON.toJson(new Data(new ArrayList<>(ENTRIES.values()))),
                    StandardCharsets.UTF_8
            );
            try {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception ignored) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
            dirty = false;
        } catch (Exception exception) {
            VilleraLogger.error("Stacked spawner verisi kaydedilemedi: {}", exception.getMessage());
        }
    }

    /**
     * Wrapper that gives the file a single top-level entries array, used for both reading and
     * writing.
     */
    private record Data(List<Entry> entries) {
    }
}
