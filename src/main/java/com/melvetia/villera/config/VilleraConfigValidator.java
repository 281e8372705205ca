/*
 * Repairs a loaded VilleraConfig in place and upgrades it to version 11. Null sections and maps
 * are filled from a fresh default VilleraConfig. Defaults are then merged in or forced, depending
 * on the configVersion that was read. After that, numeric settings are clamped into fixed ranges.
 * The migration blocks run in ascending order, and each one tests the version as it was loaded, so
 * a version-4 file passes through every block from 5 to 10. Clamping runs after migration, so
 * forced defaults are clamped too.
 */
package com.melvetia.villera.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VilleraConfigValidator {
    private VilleraConfigValidator() {
    }

    /**
     * Never returns null. A null argument is replaced by a default VilleraConfig, which is then
     * validated like a loaded one. The same instance is mutated and returned.
     */
    public static VilleraConfig validate(VilleraConfig c) {
        if (c == null) c = new VilleraConfig();
        // The version is captured before anything is written, so every migration block below
        // compares against the stored version. configVersion itself is only overwritten at the
        // very end.
        int loadedVersion = c.configVersion;
        if (c.general == null) c.general = new VilleraConfig.General();
        if (c.features == null) c.features = new VilleraConfig.Features();
        if (c.economy == null) c.economy = new VilleraConfig.Economy();
        if (c.bank == null) c.bank = new VilleraConfig.Bank();
        if (c.market == null) c.market = new VilleraConfig.Market();
        if (c.spawners == null) c.spawners = new VilleraConfig.Spawners();
        if (c.claims == null) c.claims = new VilleraConfig.Claims();
        if (c.limits == null) c.limits = new VilleraConfig.Limits();

        // The default instance is the source for every merged or forced value. Its maps are
        // dereferenced directly below, with no null checks.
        VilleraConfig defaults = new VilleraConfig();
        if (c.economy.physicalMoney == null) c.economy.physicalMoney = new LinkedHashMap<>();
        // putIfAbsent keeps the user's values and only adds missing default keys. This merge runs
        // for every version.
        defaults.economy.physicalMoney.forEach(c.economy.physicalMoney::putIfAbsent);
        if (c.bank.mineralValues == null) c.bank.mineralValues = new LinkedHashMap<>();
        if (c.market.offers == null) c.market.offers = new LinkedHashMap<>();
        if (c.spawners.types == null) c.spawners.types = new LinkedHashMap<>();
        if (c.spawners.tiers == null) c.spawners.tiers = new LinkedHashMap<>();
        // Files older than version 5 get card costs, spawner limits and all default minerals,
        // offers, spawner types and tiers written over their own entries. Keys that are absent
        // from the defaults survive. Newer files only gain keys they are missing.
        if (loadedVersion < 5) {
            c.bank.firstCardCost = defaults.bank.firstCardCost;
            c.bank.replacementCardCost = defaults.bank.replacementCardCost;
            c.bank.mineralValues.putAll(defaults.bank.mineralValues);
            c.market.offers.putAll(defaults.market.offers);
            c.spawners.types.putAll(defaults.spawners.types);
            c.spawners.tiers.putAll(defaults.spawners.tiers);
            c.spawners.minimumDistance = defaults.spawners.minimumDistance;
            c.spawners.maxPerChunk = defaults.spawners.maxPerChunk;
            c.spawners.releaseBatchSize = defaults.spawners.releaseBatchSize;
        } else {
            defaults.bank.mineralValues.forEach(c.bank.mineralValues::putIfAbsent);
            defaults.market.offers.forEach(c.market.offers::putIfAbsent);
            defaults.spawners.types.forEach(c.spawners.types::putIfAbsent);
            defaults.spawners.tiers.forEach(c.spawners.tiers::putIfAbsent);
        }
        // Both offers are copied from the defaults with get. If a key were absent from the
        // defaults, a null value would be stored, and the null-value removeIf further down would
        // then drop that entry.
        if (loadedVersion < 6) {
            c.spawners.maximumLevel = 10;
            c.spawners.tiers.putAll(defaults.spawners.tiers);
            c.market.offers.put("minecraft:rotten_flesh", defaults.market.offers.get("minecraft:rotten_flesh"));
            c.market.offers.put("minecraft:spider_eye", defaults.market.offers.get("minecraft:spider_eye"));
        }
        // Specific mineral and spawner-type keys are removed before the defaults are re-added. A
        // removed key therefore comes back only if the defaults still contain it.
        if (loadedVersion < 7) {
            c.bank.firstCardCost = defaults.bank.firstCardCost;
            c.bank.replacementCardCost = defaults.bank.replacementCardCost;
            c.bank.mineralValues.remove("minecraft:charcoal");
            c.bank.mineralValues.remove("minecraft:redstone");
            c.bank.mineralValues.remove("minecraft:redstone_block");
            c.bank.mineralValues.putAll(defaults.bank.mineralValues);
            c.market.offers.putAll(defaults.market.offers);
            c.spawners.types.remove("rabbit");
            c.spawners.types.remove("horse");
            c.spawners.types.putAll(defaults.spawners.types);
        }
        if (loadedVersion < 8) {
            c.market.offers.putAll(defaults.market.offers);
            c.spawners.types.putAll(defaults.spawners.types);
            c.spawners.minimumDistance = defaults.spawners.minimumDistance;
        }
        // A version-9 file enters only this migration block. A version-10 file enters none of
        // them.
        if (loadedVersion < 10) c.claims.pricePerHour = defaults.claims.pricePerHour;

        // maxBalance is clamped first, capped at Long.MAX_VALUE >> 2 (about 2.3e18), because the
        // next two bounds depend on it. For example, a maxBalance of 0 becomes 1, which limits
        // startingBalance to at most 1 and forces maxTransfer to exactly 1.
        c.economy.maxBalance = clamp(c.economy.maxBalance, 1L, Long.MAX_VALUE >> 2);
        c.economy.startingBalance = clamp(c.economy.startingBalance, 0L, c.economy.maxBalance);
        c.economy.maxTransfer = clamp(c.economy.maxTransfer, 1L, c.economy.maxBalance);
        c.bank.firstCardCost = Math.max(0L, c.bank.firstCardCost);
        c.bank.replacementCardCost = Math.max(0L, c.bank.replacementCardCost);

        // sanitize drops null keys and turns null or negative values into 0.
        sanitize(c.economy.physicalMoney);
        sanitize(c.bank.mineralValues);
        // Entries with a null key or value are removed first, so every offer dereferenced in the
        // loop is non-null.
        c.market.offers.entrySet().removeIf(e -> e.getKey() == null || e.getValue() == null);
        for (VilleraConfig.Offer offer : c.market.offers.values()) {
            // Trimming and lower-casing with Locale.ROOT makes " Farmer " become "farmer" whatever
            // the server locale is.
            offer.role = offer.role == null || offer.role.isBlank() ? "general" : offer.role.trim().toLowerCase(Locale.ROOT);
            offer.buyPrice = Math.max(0L, offer.buyPrice);
            offer.sellPrice = Math.max(0L, offer.sellPrice);
            offer.amount = (int) clamp(offer.amount, 1L, 4096L);
            // An offer with both prices at 0 is forced off. A positive price never switches an
            // offer back on.
            if (offer.buyPrice == 0L && offer.sellPrice == 0L) offer.enabled = false;
        }
        c.spawners.types.entrySet().removeIf(e -> e.getKey() == null || e.getValue() == null);
        for (VilleraConfig.SpawnerType type : c.spawners.types.values()) {
            type.entityId = type.entityId == null ? "minecraft:zombie" : type.entityId.trim();
            type.minY = (int) clamp(type.minY, -64L, 320L);
            // The lower bound here is the already-clamped minY. So minY 100 with maxY 50 yields
            // maxY 100.
            type.maxY = (int) clamp(type.maxY, type.minY, 320L);
            type.rarity = (int) clamp(type.rarity, 1L, 1_000_000L);
            if (type.biomes == null) type.biomes = List.of();
        }
        // Only a null list gets the two default dimensions. An empty list is kept as it is.
        if (c.spawners.disabledDimensions == null) c.spawners.disabledDimensions = List.of("minecraft:the_nether", "minecraft:the_end");
        c.spawners.maximumLevel = (int) clamp(c.spawners.maximumLevel, 1L, 10L);
        c.spawners.minimumDistance = (int) clamp(c.spawners.minimumDistance, 0L, 4096L);
        c.spawners.maxPerChunk = (int) clamp(c.spawners.maxPerChunk, 0L, 4L);
        c.spawners.tickInterval = (int) clamp(c.spawners.tickInterval, 1L, 1200L);
        c.spawners.releaseBatchSize = (int) clamp(c.spawners.releaseBatchSize, 1L, 32L);
        c.spawners.tiers.entrySet().removeIf(e -> e.getKey() == null || e.getValue() == null);
        for (VilleraConfig.Tier tier : c.spawners.tiers.values()) {
            tier.capacity = (int) clamp(tier.capacity, 1L, 1_000_000L);
            tier.amountPerCycle = (int) clamp(tier.amountPerCycle, 1L, 1_000_000L);
            tier.intervalTicks = (int) clamp(tier.intervalTicks, 1L, 72000L);
        }
        c.limits.maxStackSize = (int) clamp(c.limits.maxStackSize, 1L, 10000L);
        // After this line copper_coin always exists with a value of at least 1. For example, a
        // stored -5 becomes 0 in sanitize and is then lifted to 1 here.
        c.economy.physicalMoney.put("copper_coin", Math.max(1L, c.economy.physicalMoney.getOrDefault("copper_coin", 1L)));
        c.claims.pricePerHour = clamp(c.claims.pricePerHour, 1L, 1_000_000_000L);
        c.claims.minimumHours = (int) clamp(c.claims.minimumHours, 1L, 24L);
        // The hour limits form a chain, each bounded below by the previous one. Minimum 24,
        // per-purchase 10 and total 5 become 24, 24 and 24.
        c.claims.maximumHoursPerPurchase = (int) clamp(c.claims.maximumHoursPerPurchase, c.claims.minimumHours, 720L);
        c.claims.maximumTotalHours = (int) clamp(c.claims.maximumTotalHours, c.claims.maximumHoursPerPurchase, 8760L);
        c.claims.maximumClaimsPerPlayer = (int) clamp(c.claims.maximumClaimsPerPlayer, 1L, 256L);
        c.claims.maximumTrustedPlayers = (int) clamp(c.claims.maximumTrustedPlayers, 0L, 128L);
        // Stamping version 11 means the next validation skips every migration block.
        c.configVersion = 11;
        return c;
    }

    /**
     * The map is mutated in place, so it must support entry removal and replaceAll.
     */
    private static void sanitize(Map<String, Long> values) {
        values.entrySet().removeIf(e -> e.getKey() == null);
        values.replaceAll((k, v) -> v == null || v < 0L ? 0L : v);
    }

    /**
     * If min exceeds max the result is min. The chained lower bounds above rely on this behaviour.
     */
    private static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
