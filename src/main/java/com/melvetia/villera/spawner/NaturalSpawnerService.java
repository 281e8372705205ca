/*
 * Places spawner shrines in newly loaded chunks, spreading the work over server ticks. Chunk-load
 * events add a dimension and chunk pair to a deduplicated queue, and each server tick drains at
 * most 16 of them. The deque keeps the order and the key set blocks duplicates, and both are
 * cleared when the server stops. For each chunk the configured spawner types are tried in turn: a
 * seeded hash decides rarity and position, and the site must pass height, biome, surface, floor,
 * claim, village and distance checks. The first type that passes builds a 5x5 shrine and is
 * registered with StackedSpawnerService.
 */
package com.melvetia.villera.spawner;

import com.melvetia.villera.claim.ClaimService;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.village.VillageStructureProtection;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class NaturalSpawnerService {
    /**
     * Chunks waiting to be checked, taken from the front in load order; chunk-load callbacks write
     * to it and processQueue drains it.
     */
    private static final ConcurrentLinkedDeque<Candidate> PENDING = new ConcurrentLinkedDeque<>();
    /**
     * Keys of the candidates now in PENDING, so a chunk that loads again before it is processed is
     * queued only once; each key is removed when its candidate is polled.
     */
    private static final Set<String> QUEUED = ConcurrentHashMap.newKeySet();
    /**
     * Caps the work done each tick: with 200 chunks queued, the queue empties over 13 ticks, 12
     * full ticks of 16 and one of 8.
     */
    private static final int MAX_PER_TICK = 16;

    private NaturalSpawnerService() {
    }

    /**
     * Hooks chunk loads to the queue and tick ends to draining it, and drops anything still queued
     * when the server stops.
     */
    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register(NaturalSpawnerService::enqueue);
        ServerTickEvents.END_SERVER_TICK.register(NaturalSpawnerService::processQueue);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            PENDING.clear();
            QUEUED.clear();
        });
    }

    private static void enqueue(class_3218 level, class_2818 chunk) {
        VilleraConfig config = VilleraConfigLoader.get();
        // These checks keep work that could never place anything out of the queue;
        // processCandidate repeats them because it reads the config again when the chunk is
        // reached.
        if (!config.features.stackedSpawners || config.spawners.maxPerChunk <= 0) return;
        String dimension = level.method_27983().method_29177().toString();
        if (config.spawners.disabledDimensions.contains(dimension)) return;
        // Only the dimension id and chunk coordinates are kept, not the chunk itself, so the level
        // is looked up again by id at processing time.
        Candidate candidate = new Candidate(dimension, chunk.method_12004().field_9181, chunk.method_12004().field_9180);
        // The queue is capped so a burst of chunk loads cannot grow it without bound
        if (QUEUED.size() < 8192 && QUEUED.add(candidate.key())) PENDING.addLast(candidate);
    }

    private static void processQueue(MinecraftServer server) {
        for (int i = 0; i < MAX_PER_TICK; i++) {
            Candidate candidate = PENDING.pollFirst();
            if (candidate == null) return;
            // The key is freed before processing, so a later load can queue the same chunk again
            // even if it is discarded below.
            QUEUED.remove(candidate.key());
            class_3218 level = findLevel(server, candidate.dimension());
            // A candidate whose dimension is no longer found, or whose chunk has unloaded since, is
            // discarded; reading its blocks would load the chunk again. A later load queues it anew.
            if (level != null && level.method_22340(new class_2338(candidate.chunkX() << 4, 0, candidate.chunkZ() << 4)))
                processCandidate(level, candidate.chunkX(), candidate.chunkZ());
        }
    }

    /**
     * A linear search that compares the registry id of each server level as a string; null makes
     * processQueue drop the candidate.
     */
    private static class_3218 findLevel(MinecraftServer server, String dimension) {
        for (class_3218 level : server.method_3738()) {
            if (level.method_27983().method_29177().toString().equals(dimension)) return level;
        }
        return null;
    }

    private static void processCandidate(class_3218 level, int chunkX, int chunkZ) {
        VilleraConfig config = VilleraConfigLoader.get();
        if (!config.features.stackedSpawners || config.spawners.maxPerChunk <= 0) return;
        String dimension = level.method_27983().method_29177().toString();
        if (config.spawners.disabledDimensions.contains(dimension)) return;
        // Skips the chunk once StackedSpawnerService counts at least maxPerChunk spawners in it.
        if (StackedSpawnerService.countInChunk(dimension, chunkX, chunkZ) >= config.spawners.maxPerChunk) return;
        // Types are tried in the map's iteration order and the method returns after the first
        // build, so one call places at most one shrine; a type that fails any check lets the next
        // one try.
        for (Map.Entry<String, VilleraConfig.SpawnerType> configured : config.spawners.types.entrySet()) {
            VilleraConfig.SpawnerType type = configured.getValue();
            if (type == null || !type.enabled || type.entityId == null) continue;
            // The hash depends only on the world seed, the chunk coordinates and the type's config
            // key, so the same chunk and type give the same roll and position each time.
            long hash = mix(level.method_8412(), chunkX, chunkZ, configured.getKey().hashCode());
            // With rarity 50, only hashes whose remainder mod 50 is 0 pass. A rarity of 0 or below
            // is treated as 1, so every chunk passes.
            if (Math.floorMod(hash, Math.max(1, type.rarity)) != 0) continue;
            // The offset is 2 to 13 within the chunk, so the 5x5 shrine stays inside it. For
            // chunkX = 3, x is 50 to 61 and the shrine covers 48 to 63. The hash is shifted first,
            // as the rarity roll above already fixed its remainder for rarities that share a factor with 12.
            int x = (chunkX << 4) + 2 + Math.floorMod(hash >>> 33, 12);
            // A different shift from the one for x, so the two offsets are taken from different
            // bits of the hash.
            int z = (chunkZ << 4) + 2 + Math.floorMod(hash >>> 17, 12);
            // The surface height of the column, read from a heightmap; the shrine centre sits at
            // this y and its floor one block below.
            int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
            // minY and maxY are inclusive bounds.
            if (y < type.minY || y > type.maxY) continue;
            class_2338 pos = new class_2338(x, y, z);
            // These checks only read blocks; nothing is placed until they and the claim, village
            // and distance checks below all pass.
            if (!biomeAllowed(level, pos, type) || !safeSurface(level, pos) || !shrineAreaSafe(level, pos)) continue;
            if (ClaimService.isClaimed(level, pos) || VillageStructureProtection.isProtected(level, pos)) continue;
            // The spacing rule against other spawners is left to StackedSpawnerService, given the
            // dimension, the position and minimumDistance.
            if (!StackedSpawnerService.canGenerateAt(dimension, pos, config.spawners.minimumDistance)) continue;
            buildShrine(level, pos);
            // The spawner is registered at the centre, which buildShrine leaves untouched, after
            // the shrine blocks are set.
            StackedSpawnerService.registerNatural(level, pos, type.entityId);
            return;
        }
    }

    /**
     * An absent or empty biome list allows every biome; otherwise the biome's registry id string
     * must appear in the list.
     */
    private static boolean biomeAllowed(class_3218 level, class_2338 pos, VilleraConfig.SpawnerType type) {
        if (type.biomes == null || type.biomes.isEmpty()) return true;
        String biome = level.method_23753(pos).method_40230().map(key -> key.method_29177().toString()).orElse("");
        return type.biomes.contains(biome);
    }

    /**
     * The centre and the block above it must pass the same state test, the supporting block below
     * must pass the other test, and neither the centre nor the block under it may hold fluid.
     */
    private static boolean safeSurface(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_45474()
                && level.method_8320(pos.method_10084()).method_45474()
                && !level.method_8320(pos.method_10074()).method_26215()
                && level.method_8316(pos).method_15769()
                && level.method_8316(pos.method_10074()).method_15769();
    }

    /**
     * Checks all 25 floor blocks one level below the centre. Each must be on the fixed block list
     * or be terracotta, hold no fluid, have a block above it that passes the same test as in
     * safeSurface, and be neither village-protected nor claimed. A single failure rejects the
     * site.
     */
    private static boolean shrineAreaSafe(class_3218 level, class_2338 center) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                class_2338 floor = center.method_10069(x, -1, z);
                class_2680 state = level.method_8320(floor);
                // The registry path is read for the terracotta test, so plain terracotta and every
                // variant named with the _terracotta suffix count.
                String blockPath = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
                boolean natural = state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566)
                        || state.method_27852(class_2246.field_10253) || state.method_27852(class_2246.field_10520)
                        || state.method_27852(class_2246.field_28685) || state.method_27852(class_2246.field_10194)
                        || state.method_27852(class_2246.field_10460) || state.method_27852(class_2246.field_10340)
                        || state.method_27852(class_2246.field_28888) || state.method_27852(class_2246.field_10115)
                        || state.method_27852(class_2246.field_10474) || state.method_27852(class_2246.field_10508)
                        || state.method_27852(class_2246.field_27165) || state.method_27852(class_2246.field_27114)
                        || state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534)
                        || state.method_27852(class_2246.field_9979) || state.method_27852(class_2246.field_10344)
                        || state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_28681)
                        || state.method_27852(class_2246.field_10402) || state.method_27852(class_2246.field_37576)
                        || state.method_27852(class_2246.field_37556) || state.method_27852(class_2246.field_10491)
                        || blockPath.equals("terracotta") || blockPath.endsWith("_terracotta");
                if (!natural || !level.method_8316(floor).method_15769() || !level.method_8320(floor.method_10084()).method_45474()
                        || VillageStructureProtection.isProtected(level, floor) || ClaimService.isClaimed(level, floor)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the 5x5 floor with two block kinds in a pattern and raises two-block pillars on the
     * four corners, at the centre's level and one above; the centre itself is left for the
     * spawner.
     */
    private static void buildShrine(class_3218 level, class_2338 center) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                class_2338 floor = center.method_10069(x, -1, z);
                // Where x + z is a multiple of 4, the first block is used: (0,0), (1,-1), (2,2)
                // and (-2,-2) get it, while (1,0) and (2,1) get the second. The & 3 also handles
                // negative sums, since -4 & 3 is 0.
                level.method_8501(floor, ((x + z) & 3) == 0 ? class_2246.field_9989.method_9564() : class_2246.field_10445.method_9564());
            }
        }
        int[][] corners = {{-2, -2}, {-2, 2}, {2, -2}, {2, 2}};
        // Pillars take y offsets 0 and 1 and use the same block as the floor beneath them, because
        // each corner's x + z is 0 or ±4.
        for (int[] corner : corners) for (int y = 0; y < 2; y++) {
            level.method_8501(center.method_10069(corner[0], y, corner[1]), class_2246.field_9989.method_9564());
        }
    }

    // Deterministic per-chunk hash so placement depends only on world seed, chunk and spawner type
    private static long mix(long seed, int chunkX, int chunkZ, int salt) {
        // Chunk coordinates and salt are widened to long before multiplying, so large values do
        // not wrap in int arithmetic. The shift, multiply and shift steps then spread the input
        // bits over the whole value, which callers read through a modulo and through shifts of 17
        // and 33.
        long value = seed ^ ((long) chunkX * 341873128712L) ^ ((long) chunkZ * 132897987541L) ^ ((long) salt * 31L);
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        return value;
    }

    /**
     * key() joins the fields with | into one string for the QUEUED set, such as
     * minecraft:overworld|3|-2.
     */
    private record Candidate(String dimension, int chunkX, int chunkZ) {
        String key() {
            return dimension + "|" + chunkX + "|" + chunkZ;
        }
    }
}
