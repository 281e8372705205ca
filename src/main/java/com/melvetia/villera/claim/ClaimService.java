/*
 * Keeps a table of rented chunk claims and checks Fabric player events against it, refusing a
 * block break, block or item use, or an entity use or attack inside another player's active claim
 * unless the owner granted that permission. Claim time runs on an active-server clock that the
 * tick handler advances, so expiry ignores time while the server is stopped. The rent and extend
 * paths charge through the economy service, and every change is written to a JSON file under the
 * world folder. Expired claims are dropped lazily on lookup and in bulk every 20 ticks. The claims
 * are loaded when the server starts and saved and cleared when it stops.
 */
package com.melvetia.villera.claim;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.core.VilleraLogger;
import com.melvetia.villera.economy.EconomyService;
import com.melvetia.villera.economy.TransactionResult;
import com.melvetia.villera.economy.TransactionType;
import com.melvetia.villera.village.VillageStructureProtection;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder; all state lives in the static fields below and is shared by every event
 * callback and command entry point.
 */
public final class ClaimService {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Claims keyed by "dimension|chunkX|chunkZ", so each chunk holds at most one claim; insertion
     * order is kept and carried into the saved list.
     */
    private static final Map<String, ClaimData> CLAIMS = new LinkedHashMap<>();
    /**
     * Save target, or null while no server is open; save() does nothing while it is null.
     */
    private static Path file;
    private static MinecraftServer server;
    /**
     * Milliseconds of server run time; every claim's expiresAt is measured on this clock, not on
     * wall time.
     */
    private static long activeMillis;
    /**
     * System.nanoTime() seen at the last tick; zero means there is no baseline, so the next tick
     * only records one.
     */
    private static long lastNano;
    /**
     * Tick counter that drives the 20-tick expiry sweep and the 1200-tick autosave.
     */
    private static int ticks;

    private ClaimService() {
    }

    /**
     * Must be called once at startup; it hooks loading, saving and the tick clock to the server
     * lifecycle and puts a claim check on each player interaction event.
     */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(ClaimService::open);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> close());
        ServerTickEvents.END_SERVER_TICK.register(ClaimService::tick);
        // Returning false cancels the break after the owner's name has been shown to the player.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Players that are not server players are always allowed.
            if (player instanceof class_3222 serverPlayer
                    && !canAccess(serverPlayer, world, pos, ClaimPermission.BLOCK_BREAK)) {
                deny(serverPlayer, world, pos, ClaimPermission.BLOCK_BREAK);
                return false;
            }
            return true;
        });
        // field_5811 is what every allowed path returns and field_5814 what every denied path
        // returns.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            class_2338 position = hit.method_17777();
            class_1799 held = player.method_5998(hand);
            // Clicks on a spawner block or with a spawner item
            // pass without any claim check.
            if (world.method_8320(position).method_27852(class_2246.field_10260) || held.method_31574(class_1802.field_8849))
                return class_1269.field_5811;
            // A click on a container opens it whatever is held, so it always needs CONTAINER.
            boolean container = world.method_8321(position) instanceof class_1263 || world.method_8320(position).method_27852(class_2246.field_10443);
            if (container && !canAccess(serverPlayer, world, position, ClaimPermission.CONTAINER)) {
                deny(serverPlayer, world, position, ClaimPermission.CONTAINER); return class_1269.field_5814;
            }
            // Then the held item decides. A bucket or block item sets the permission
            // even when the click is on a container; CONTAINER and BLOCK_USE decide only otherwise.
            ClaimPermission permission = held.method_7909() instanceof class_1755 ? ClaimPermission.ITEM_USE
                    : held.method_7909() instanceof class_1747 ? ClaimPermission.BLOCK_PLACE
                    : container ? ClaimPermission.CONTAINER : ClaimPermission.BLOCK_USE;
            // Placing or item use also affects the block next to the clicked face
            class_2338 placementPosition = position.method_10093(hit.method_17780());
            // Example: a block item clicked on the top face of a block at y=63 is checked at y=63
            // and again at y=64, so a block cannot be placed into a claimed chunk from across its
            // border.
            boolean requiresPlacementAccess = permission == ClaimPermission.BLOCK_PLACE || permission == ClaimPermission.ITEM_USE;
            // The message names the owner of the clicked position's chunk even when only the
            // neighbouring position was refused.
            if (canAccess(serverPlayer, world, position, permission)
                    && (!requiresPlacementAccess || canAccess(serverPlayer, world, placementPosition, permission))) return class_1269.field_5811;
            deny(serverPlayer, world, position, permission);
            return class_1269.field_5814;
        });
        // Using an item in the air is checked twice: once at the player's own position and once at
        // the block the player is aiming at.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            // Items outside the changesWorld list never reach a claim check here.
            if (!changesWorld(stack)) return class_1269.field_5811;
            if (!canAccess(serverPlayer, world, serverPlayer.method_24515(), ClaimPermission.ITEM_USE)) {
                deny(serverPlayer, world, serverPlayer.method_24515(), ClaimPermission.ITEM_USE); return class_1269.field_5814;
            }
            // Traces up to 6.0 from the player; only when that returns a block hit are the hit
            // block and the block beside its face checked as well.
            class_239 result = serverPlayer.method_5745(6.0D, 1.0F, true);
            if (result instanceof class_3965 blockHit) {
                class_2338 position = blockHit.method_17777();
                if (!canAccess(serverPlayer, world, position, ClaimPermission.ITEM_USE)
                        || !canAccess(serverPlayer, world, position.method_10093(blockHit.method_17780()), ClaimPermission.ITEM_USE)) {
                    deny(serverPlayer, world, position, ClaimPermission.ITEM_USE); return class_1269.field_5814;
                }
            }
            return class_1269.field_5811;
        });
        // The check uses the entity's position, so the claim on the chunk the entity stands in
        // decides, not the claim under the player.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (player instanceof class_3222 serverPlayer && !canAccess(serverPlayer, world, entity.method_24515(), ClaimPermission.ENTITY_USE)) {
                deny(serverPlayer, world, entity.method_24515(), ClaimPermission.ENTITY_USE); return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (player instanceof class_3222 serverPlayer && !canAccess(serverPlayer, world, entity.method_24515(), ClaimPermission.ENTITY_ATTACK)) {
                deny(serverPlayer, world, entity.method_24515(), ClaimPermission.ENTITY_ATTACK); return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }

    /**
     * Example: ticks 1.7 ms apart add 1 ms and move the baseline back 0.7 ms, so that fraction
     * counts on the next tick; a 5 s stall adds only 250 ms.
     */
    private static void tick(MinecraftServer server) {
        long now = System.nanoTime();
        if (lastNano != 0L) {
            // Claim time only advances while the server runs; long stalls count at most 250 ms
            long elapsed = Math.max(0L, (now - lastNano) / 1_000_000L);
            activeMillis = Math.addExact(activeMillis, Math.min(elapsed, 250L));
            // The part of a millisecond left over is carried into the next tick.
            now -= Math.floorMod(now - lastNano, 1_000_000L);
        }
        lastNano = now;
        // Because 1200 is a multiple of 20, the sweep also runs on the tick that autosaves.
        if (++ticks % 20 == 0) purgeExpired(true);
        if (ticks >= 1_200) { ticks = 0; save(); }
    }

    /**
     * Rents the chunk the player stands in. Each check runs before the debit, so a failed check
     * never charges; the claim starts with an empty trusted list and an empty permission map.
     */
    public static Result rent(class_3222 player, int hours) {
        var cfg = VilleraConfigLoader.get();
        if (!cfg.features.claims) return Result.fail("disabled");
        if (hours < cfg.claims.minimumHours || hours > cfg.claims.maximumHoursPerPurchase) return Result.fail("invalid_hours");
        class_3218 level = player.method_51469();
        class_1923 pos = player.method_31476();
        String key = key(level, pos.field_9181, pos.field_9180);
        // activeClaim also drops an expired claim on this key, so an expired chunk can be rented
        // again at once.
        ClaimData existing = activeClaim(key);
        if (existing != null) return Result.fail(isOwner(player, existing) ? "already_owned" : "already_claimed");
        if (VillageStructureProtection.intersectsChunk(level, pos.field_9181, pos.field_9180)) return Result.fail("protected_structure");
        // Only unexpired claims count toward the per-player limit.
        long owned = CLAIMS.values().stream().filter(c -> !expired(c) && c.owner.equals(player.method_5667().toString())).count();
        if (owned >= cfg.claims.maximumClaimsPerPlayer) return Result.fail("claim_limit");
        long duration; long cost;
        // Only multiplyExact in hours × 3,600,000 and in the base price can throw here; such
        // overflow is reported as "overflow" before any money moves.
        try { duration = Math.multiplyExact((long) hours, 3_600_000L); cost = price(player, hours); }
        catch (ArithmeticException exception) { return Result.fail("overflow"); }
        // If the debit fails, nothing is stored and nothing is saved.
        TransactionResult debit = EconomyService.get().debit(player.method_5667(), cost, TransactionType.CLAIM_RENT);
        if (!debit.successful()) return Result.fail("insufficient_balance");
        ClaimData claim = new ClaimData();
        claim.dimension = level.method_27983().method_29177().toString(); claim.chunkX = pos.field_9181; claim.chunkZ = pos.field_9180;
        claim.owner = player.method_5667().toString(); claim.ownerName = player.method_7334().name();
        claim.expiresAt = activeMillis + duration; claim.trusted = new LinkedHashMap<>(); claim.permissionSets = new LinkedHashMap<>();
        CLAIMS.put(key, claim); save();
        return Result.ok(claim, cost);
    }

    /**
     * Adds hours to the claim under the player, counted from its current expiry and not from now.
     */
    public static Result extend(class_3222 player, int hours) {
        var cfg = VilleraConfigLoader.get();
        if (hours < cfg.claims.minimumHours || hours > cfg.claims.maximumHoursPerPurchase) return Result.fail("invalid_hours");
        ClaimData claim = current(player);
        if (claim == null) return Result.fail("not_claimed");
        if (!isOwner(player, claim)) return Result.fail("not_owner");
        long cost; long newExpiry;
        try { long duration = Math.multiplyExact((long) hours, 3_600_000L); cost = price(player, hours); newExpiry = Math.addExact(claim.expiresAt, duration); }
        catch (ArithmeticException exception) { return Result.fail("overflow"); }
        // Caps the remaining time after extension. Example: 10 h left plus 20 h bought gives 30 h;
        // with maximumTotalHours 24 this fails before the debit.
        if (newExpiry - activeMillis > cfg.claims.maximumTotalHours * 3_600_000L) return Result.fail("duration_limit");
        TransactionResult debit = EconomyService.get().debit(player.method_5667(), cost, TransactionType.CLAIM_RENT);
        if (!debit.successful()) return Result.fail("insufficient_balance");
        claim.expiresAt = newExpiry; save();
        return Result.ok(claim, cost);
    }

    /**
     * A newly trusted player gets an empty permission list, so canAccess still refuses them every
     * action until a permission is granted through togglePermission or setAllPermissions.
     */
    public static Result trust(class_3222 owner, class_3222 target) {
        ClaimData claim = current(owner);
        if (claim == null) return Result.fail("not_claimed");
        if (!isOwner(owner, claim)) return Result.fail("not_owner");
        if (owner.method_5667().equals(target.method_5667())) return Result.fail("self");
        // At the limit, a player who is already trusted can still be re-trusted; that only
        // refreshes the stored name.
        if (claim.trusted.size() >= VilleraConfigLoader.get().claims.maximumTrustedPlayers && !claim.trusted.containsKey(target.method_5667().toString()))
            return Result.fail("trust_limit");
        String id = target.method_5667().toString();
        // putIfAbsent keeps any permissions the player already had.
        claim.trusted.put(id, target.method_7334().name()); claim.permissionSets.putIfAbsent(id, new ArrayList<>()); save();
        return Result.ok(claim, 0L);
    }

    /**
     * Removes the player from both maps, so any permissions granted before are lost and must be
     * granted again after a new trust.
     */
    public static Result untrust(class_3222 owner, class_3222 target) {
        ClaimData claim = current(owner);
        if (claim == null) return Result.fail("not_claimed");
        if (!isOwner(owner, claim)) return Result.fail("not_owner");
        if (claim.trusted.remove(target.method_5667().toString()) == null) return Result.fail("not_trusted");
        claim.permissionSets.remove(target.method_5667().toString()); save();
        return Result.ok(claim, 0L);
    }

    /**
     * Same rules as extend, but for a claim named by dimension and chunk coordinates, so the owner
     * need not stand in it.
     */
    public static Result extendAt(class_3222 player, String dimension, int chunkX, int chunkZ, int hours) {
        var cfg = VilleraConfigLoader.get(); if (!cfg.features.claims) return Result.fail("disabled");
        if (hours < cfg.claims.minimumHours || hours > cfg.claims.maximumHoursPerPurchase) return Result.fail("invalid_hours");
        ClaimData c = activeClaim(key(dimension, chunkX, chunkZ)); if (c == null) return Result.fail("not_claimed");
        if (!isOwner(player, c)) return Result.fail("not_owner"); long cost; long next;
        try { long duration = Math.multiplyExact((long) hours, 3_600_000L); cost = price(player, hours); next = Math.addExact(c.expiresAt, duration); }
        catch (ArithmeticException e) { return Result.fail("overflow"); }
        if (next - activeMillis > cfg.claims.maximumTotalHours * 3_600_000L) return Result.fail("duration_limit");
        var debit = EconomyService.get().debit(player.method_5667(), cost, TransactionType.CLAIM_RENT);
        if (!debit.successful()) return Result.fail("insufficient_balance"); c.expiresAt = next; save(); return Result.ok(c, cost);
    }

    /**
     * Releasing refunds nothing; the claim is removed and the file saved at once.
     */
    public static Result releaseAt(class_3222 player, String dimension, int chunkX, int chunkZ) {
        if (!VilleraConfigLoader.get().features.claims) return Result.fail("disabled");
        ClaimData c = activeClaim(key(dimension, chunkX, chunkZ)); if (c == null) return Result.fail("not_claimed");
        if (!isOwner(player, c)) return Result.fail("not_owner"); CLAIMS.remove(key(dimension, chunkX, chunkZ)); save(); return Result.ok(c, 0L);
    }

    public static Result release(class_3222 player) {
        ClaimData claim = current(player);
        if (claim == null) return Result.fail("not_claimed");
        if (!isOwner(player, claim)) return Result.fail("not_owner");
        CLAIMS.remove(key(claim.dimension, claim.chunkX, claim.chunkZ)); save();
        return Result.ok(claim, 0L);
    }

    /**
     * Returns null when the player's chunk has no active claim; any player may ask, owner or not.
     */
    public static Snapshot info(class_3222 player) { ClaimData c = current(player); return c == null ? null : snapshot(c); }
    /**
     * Sweeps expired claims first without an announcement, then returns the caller's claims as an
     * unmodifiable list sorted by dimension, then X, then Z.
     */
    public static List<Snapshot> list(class_3222 player) {
        purgeExpired(false); List<Snapshot> out = new ArrayList<>();
        for (ClaimData c : CLAIMS.values()) if (isOwner(player, c)) out.add(snapshot(c));
        out.sort(Comparator.comparing(Snapshot::dimension).thenComparingInt(Snapshot::chunkX).thenComparingInt(Snapshot::chunkZ));
        return List.copyOf(out);
    }
    public static long activeMillis() { return activeMillis; }

    /**
     * Returns true when claims are turned off or the chunk has no active claim. Otherwise the
     * owner always passes, and any other player passes only if the permission's enum name is in
     * their list.
     */
    public static boolean canAccess(class_3222 player, class_1937 level, class_2338 pos, ClaimPermission permission) {
        if (!VilleraConfigLoader.get().features.claims) return true;
        // The shift by 4 floors negative coordinates as well: block X -1 gives chunk -1 and block
        // X 16 gives chunk 1.
        ClaimData claim = activeClaim(key(level, pos.method_10263() >> 4, pos.method_10260() >> 4));
        if (claim == null) return true;
        String id = player.method_5667().toString();
        // isOwner may move a claim to a new UUID and save as a side effect of this check.
        return isOwner(player, claim) || claim.permissionSets != null && claim.permissionSets.getOrDefault(id, List.of()).contains(permission.name());
    }
    /**
     * Same as canAccess, but on refusal it also sends the owner's name and the missing permission
     * to the player.
     */
    public static boolean requireAccess(class_3222 player, class_1937 level, class_2338 pos, ClaimPermission permission) {
        if (canAccess(player, level, pos, permission)) return true; deny(player, level, pos, permission); return false;
    }

    /**
     * Block and bucket items always count; other items count when their registry id matches one of
     * these names or ends with one of these suffixes.
     */
    private static boolean changesWorld(class_1799 stack) {
        if (stack.method_7909() instanceof class_1755 || stack.method_7909() instanceof class_1747) return true;
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        return id.equals("minecraft:flint_and_steel") || id.equals("minecraft:fire_charge")
                || id.equals("minecraft:bone_meal") || id.equals("minecraft:ender_eye")
                || id.equals("minecraft:end_crystal") || id.equals("minecraft:armor_stand")
                || id.equals("minecraft:painting") || id.equals("minecraft:splash_potion")
                || id.equals("minecraft:lingering_potion") || id.equals("minecraft:ender_pearl")
                || id.equals("minecraft:experience_bottle") || id.equals("minecraft:egg")
                || id.equals("minecraft:snowball") || id.endsWith("_item_frame")
                || id.endsWith("_spawn_egg") || id.endsWith("_boat") || id.endsWith("_chest_boat") || id.endsWith("minecart");
    }

    /**
     * Answers only whether an active claim covers the chunk, whoever owns it.
     */
    public static boolean isClaimed(class_1937 level, class_2338 pos) {
        return activeClaim(key(level, pos.method_10263() >> 4, pos.method_10260() >> 4)) != null;
    }

    /**
     * Compares by UUID string first. Ownership is then accepted by name when the stored name
     * matches and either the stored UUID or the player's UUID is the name-based offline UUID.
     */
    private static boolean isOwner(class_3222 player, ClaimData claim) {
        String uuid = player.method_5667().toString();
        if (uuid.equals(claim.owner)) return true;
        String name = player.method_7334().name();
        // Claims stored under an offline-mode UUID are moved to the player's current UUID when the name matches
        String offlineUuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        // On a match the claim is rewritten to the current UUID and name, saved, and the player is
        // told, so later checks match on the first comparison.
        if (claim.ownerName != null && claim.ownerName.equals(name)
                && (claim.owner.equals(offlineUuid) || uuid.equals(offlineUuid))) {
            claim.owner = uuid; claim.ownerName = name; save();
            player.method_64398(class_2561.method_43471("claim.villera.owner_migrated"));
            return true;
        }
        return false;
    }

    /**
     * Looks up the claim on the chunk the player is standing in.
     */
    private static ClaimData current(class_3222 player) { class_1923 chunk = player.method_31476(); return activeClaim(key(player.method_51469(), chunk.field_9181, chunk.field_9180)); }
    /**
     * An expired claim is removed here without an announcement or a save; the file keeps it until
     * the next save.
     */
    private static ClaimData activeClaim(String key) { ClaimData c = CLAIMS.get(key); if (c != null && expired(c)) { CLAIMS.remove(key); return null; } return c; }
    /**
     * A claim whose expiresAt equals activeMillis already counts as expired.
     */
    private static boolean expired(ClaimData c) { return c.expiresAt <= activeMillis; }

    /**
     * Removes every expired claim in one pass. The announcement, when requested and a server is
     * open, goes to each player the server lists and names owner, dimension, chunk, and the
     * chunk's lowest block corner (chunk 3 gives block 48, chunk -2 gives -32).
     */
    private static void purgeExpired(boolean announce) {
        List<ClaimData> ended = new ArrayList<>();
        CLAIMS.entrySet().removeIf(e -> {
            if (!expired(e.getValue())) return false;
            ended.add(e.getValue());
            return true;
        });
        if (announce && server != null) {
            for (ClaimData c : ended) {
                class_2561 m = class_2561.method_43470("§e[Villera] §fClaim süresi bitti: §6" + c.ownerName
                        + " §7| " + c.dimension + " §7| Chunk [" + c.chunkX + ", " + c.chunkZ + "]"
                        + " §7| Blok [" + (c.chunkX << 4) + ", " + (c.chunkZ << 4) + "]");
                for (var p : server.method_3760().method_14571()) p.method_64398(m);
            }
        }
        // Saves only when a claim was actually removed, so the 20-tick sweep writes nothing on
        // most ticks.
        if (!ended.isEmpty()) save();
    }
    /**
     * Remaining time is clamped to zero; trusted shows display names only.
     */
    private static Snapshot snapshot(ClaimData c) { return new Snapshot(c.dimension, c.chunkX, c.chunkZ, c.ownerName, Math.max(0L, c.expiresAt - activeMillis), List.copyOf(c.trusted.values())); }
    private static String key(class_1937 level, int x, int z) { return key(level.method_27983().method_29177().toString(), x, z); }
    /**
     * Example: dimension "dim", chunk 3, -2 gives "dim|3|-2"; open, rent and lookups must all
     * build keys this same way.
     */
    private static String key(String dimension, int x, int z) { return dimension + "|" + x + "|" + z; }
    /**
     * Looks the claim up again so the message can name its owner; when no active claim is found, a
     * fixed placeholder is shown instead.
     */
    private static void deny(class_3222 player, class_1937 level, class_2338 pos, ClaimPermission permission) {
        ClaimData c = activeClaim(key(level, pos.method_10263() >> 4, pos.method_10260() >> 4));
        String owner = c == null ? "bilinmiyor" : c.ownerName;
        player.method_7353(class_2561.method_43470("§cBu chunk §e" + owner + " §cadlı oyuncuya ait. Eksik yetki: §f" + permission.label()), true);
    }

    /**
     * Resets all state before reading, so a restart never keeps the claims of the last session; if
     * no file exists, the server starts with no claims and the clock at zero.
     */
    private static void open(MinecraftServer value) {
        server = value;
        file = value.method_27050(class_5218.field_24188).resolve("villera").resolve("claims.json");
        // Setting lastNano here gives the first tick a baseline, so it adds the time since open.
        CLAIMS.clear(); activeMillis = 0L; lastNano = System.nanoTime(); ticks = 0;
        if (!Files.exists(file)) return;
        try {
            Data data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
            if (data == null) return;
            // A negative stored clock is raised to zero.
            activeMillis = Math.max(0L, data.activeMillis);
            if (data.claims != null) for (ClaimData c : data.claims) {
                if (c.trusted == null) c.trusted = new LinkedHashMap<>();
                // Older data without permission sets grants every permission to trusted players
                if (c.permissionSets == null) { c.permissionSets = new LinkedHashMap<>(); for (String id : c.trusted.keySet()) { List<String> all = new ArrayList<>(); for (ClaimPermission p : ClaimPermission.values()) all.add(p.name()); c.permissionSets.put(id, all); } }
                CLAIMS.put(key(c.dimension, c.chunkX, c.chunkZ), c);
            }
            // Claims that expired on the stored clock are dropped without an announcement.
            purgeExpired(false);
        } catch (Exception exception) {
            VilleraLogger.error("Claim verisi okunamadı: {}", exception.getMessage());
            // The unreadable file is moved aside, so the next save does not overwrite the claims.
            try { Files.move(file, file.resolveSibling("claims.broken-" + System.currentTimeMillis() + ".json")); } catch (Exception ignored) {}
        }
    }

    /**
     * Saves before clearing; with file null, any later save call is ignored until the next open.
     */
    private static void close() { save(); CLAIMS.clear(); file = null; server = null; lastNano = 0L; }

    /**
     * Writes the whole table to a temporary file and then moves it over the real file, so a failed
     * write does not leave a half-written claims.json. Errors are only logged, and the claims in
     * memory are kept.
     */
    private static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(new Data(activeMillis, new ArrayList<>(CLAIMS.values()))), StandardCharsets.UTF_8);
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception exception) {
                // Fallback for file systems that refuse an atomic move; it still replaces the old
                // file.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception exception) {
            VilleraLogger.error("Claim verisi kaydedilemedi: {}", exception.getMessage());
        }
    }

    /**
     * Gson reads and writes these fields directly. trusted maps UUID string to name,
     * permissionSets maps UUID string to enum names, and expiresAt is on the activeMillis clock.
     */
    private static final class ClaimData {
        String dimension; int chunkX; int chunkZ; String owner; String ownerName; long expiresAt; Map<String, String> trusted; Map<String, List<String>> permissionSets;
    }

    /**
     * Captures a claim and a target player so a later call can find the claim again and check that
     * the caller still owns it.
     */
    public record PermissionContext(String dimension, int chunkX, int chunkZ, String targetId, String targetName) {}

    /**
     * Read-only view handed to callers outside this class, with the remaining time in place of the
     * raw expiry.
     */
    public record Snapshot(String dimension, int chunkX, int chunkZ, String ownerName, long remainingMillis, List<String> trusted) {}
    /**
     * fail always carries a null claim and a cost of 0; ok copies the claim into a Snapshot.
     */
    public record Result(boolean success, String reason, Snapshot claim, long cost) { static Result ok(ClaimData c, long cost){ return new Result(true, "ok", snapshot(c), cost);} static Result fail(String r){return new Result(false,r,null,0L);} }
    /**
     * Returns null unless the owner stands on their own active claim and names another player; a
     * target who is not yet trusted is refused when the trust limit is full.
     */
    public static PermissionContext preparePermissions(class_3222 owner, class_3222 target) {
        ClaimData c=current(owner); if(c==null||!isOwner(owner,c)||owner==target) return null;
        // The limit check matters here because togglePermission and setAllPermissions add the
        // target to trusted without checking it again.
        String id=target.method_5667().toString(); if(!c.trusted.containsKey(id)&&c.trusted.size()>=VilleraConfigLoader.get().claims.maximumTrustedPlayers) return null;
        return new PermissionContext(c.dimension,c.chunkX,c.chunkZ,id,target.method_7334().name());
    }

    /**
     * Like preparePermissions but without the trust limit, as a transfer clears the trust lists
     * anyway.
     */
    public static PermissionContext transferContext(class_3222 owner, class_3222 target) {
        ClaimData c=current(owner); if(c==null||!isOwner(owner,c)||owner==target) return null;
        return new PermissionContext(c.dimension,c.chunkX,c.chunkZ,target.method_5667().toString(),target.method_7334().name());
    }

    /**
     * Revalidates a context at use time: returns null if the claim has expired, was released, or
     * now belongs to someone else.
     */
    private static ClaimData contextClaim(class_3222 owner, PermissionContext context) {
        ClaimData c=activeClaim(key(context.dimension,context.chunkX,context.chunkZ)); return c!=null&&isOwner(owner,c)?c:null;
    }

    public static boolean contextValid(class_3222 owner, PermissionContext context) { return contextClaim(owner,context)!=null; }

    /**
     * Checks only the stored grant; it does not look at who owns the claim.
     */
    public static boolean hasPermission(PermissionContext context, ClaimPermission permission) {
        ClaimData c=activeClaim(key(context.dimension,context.chunkX,context.chunkZ));
        return c!=null&&c.permissionSets.getOrDefault(context.targetId,List.of()).contains(permission.name());
    }

    /**
     * Adds the target to trusted if needed, then flips one permission: List.remove returns false
     * when the name was absent, and then it is added.
     */
    public static void togglePermission(class_3222 owner, PermissionContext context, ClaimPermission permission) {
        ClaimData c=contextClaim(owner,context); if(c==null) return; c.trusted.putIfAbsent(context.targetId,context.targetName);
        List<String> set=c.permissionSets.computeIfAbsent(context.targetId,k->new ArrayList<>());
        if(!set.remove(permission.name())) set.add(permission.name()); save();
    }

    /**
     * Clearing first means "on" gives exactly one entry per enum value and "off" leaves an empty
     * list while the target stays trusted.
     */
    public static void setAllPermissions(class_3222 owner, PermissionContext context, boolean on) {
        ClaimData c=contextClaim(owner,context); if(c==null) return; c.trusted.putIfAbsent(context.targetId,context.targetName);
        List<String> set=c.permissionSets.computeIfAbsent(context.targetId,k->new ArrayList<>()); set.clear();
        if(on) for(ClaimPermission p:ClaimPermission.values()) set.add(p.name()); save();
    }

    /**
     * Does nothing if the context no longer points to a claim the caller owns.
     */
    public static void removeGrant(class_3222 owner, PermissionContext context) {
        ClaimData c=contextClaim(owner,context); if(c==null) return; c.trusted.remove(context.targetId); c.permissionSets.remove(context.targetId); save();
    }

    /**
     * The claim keeps its expiry, but its trusted players and permissions are cleared, so the new
     * owner starts with no grants.
     */
    public static Result transfer(class_3222 owner, class_3222 target, PermissionContext context) {
        ClaimData c=contextClaim(owner,context); if(c==null) return Result.fail("not_owner");
        // The receiver must be under the per-player claim limit, counting only unexpired claims.
        long count=CLAIMS.values().stream().filter(v->!expired(v)&&v.owner.equals(target.method_5667().toString())).count();
        if(count>=VilleraConfigLoader.get().claims.maximumClaimsPerPlayer) return Result.fail("claim_limit");
        c.owner=target.method_5667().toString(); c.ownerName=target.method_7334().name(); c.trusted.clear(); c.permissionSets.clear(); save();
        return Result.ok(c,0L);
    }

    /**
     * Example: 24 h at 10 per hour with 2 claims already owned: base 240, discount 10, surcharge
     * 16, so (240 × 90 × 116 + 9999) / 10000 = 251, rounding 250.56 up. The result is never below
     * 1.
     */
    private static long price(class_3222 player, int hours) {
        long base = Math.multiplyExact((long) hours, VilleraConfigLoader.get().claims.pricePerHour);
        // Longer rentals get a discount; each claim already owned adds 8 % (at most 40 %); result rounds up
        int discount = hours >= 168 ? 20 : hours >= 72 ? 15 : hours >= 24 ? 10 : hours >= 6 ? 5 : 0;
        long owned = CLAIMS.values().stream().filter(c -> !expired(c) && c.owner.equals(player.method_5667().toString())).count();
        long surcharge = Math.min(40L, owned * 8L);
        // Adding 9999 before dividing by 10000 rounds any remainder up.
        return Math.max(1L, (base * (100 - discount) * (100L + surcharge) + 9_999L) / 10_000L);
    }
    /**
     * Root object of claims.json: the clock and a flat list of claims, whose keys are rebuilt on
     * load.
     */
    private record Data(long activeMillis, List<ClaimData> claims) {}
}
