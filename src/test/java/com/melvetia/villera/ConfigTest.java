/*
 * Checks the config loader and VilleraConfigValidator. The loader side covers permission-gated
 * reloads from disk, migration by configVersion, writing the upgraded file back and recovering
 * from unreadable files. The validator side covers default-filling and clamping, including bounds
 * that depend on other fields. Most tests parse JSON with Gson and run it through the validator
 * without a server; only the reload test starts a TestHost and writes to the real config path.
 */
package com.melvetia.villera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvetia.villera.config.VilleraConfig;
import com.melvetia.villera.config.VilleraConfigLoader;
import com.melvetia.villera.config.VilleraConfigValidator;
import com.melvetia.villera.economy.EconomyService;
import com.melvetia.villera.economy.TransactionType;

import java.io.File;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class ConfigTest {
    private static final String PATH = "config/villera/villera.json";

    private static VilleraConfig validate(String json) {
        // Gson maps the JSON straight onto VilleraConfig, so explicit nulls in the input reach the
        // validator as nulls.
        return VilleraConfigValidator.validate(new Gson().fromJson(json, VilleraConfig.class));
    }

    @Test
    void reloadReadsValidatesMigratesAndBacksUpABrokenFile() throws Exception {
        try (TestHost host = new TestHost()) {
            class_3222 op = host.join("Steve", 4), alex = host.join("Alex", 0);
            TestHost.write(PATH, """
                    {"configVersion": 9, "economy": {"maxTransfer": 50}, "claims": {"pricePerHour": 7},
                     "market": {"offers": {"minecraft:wheat": {"role": " Farmer ", "buyPrice": 3}}}}""");
            // A player without operator level gets no reload, so the running limit is still the
            // default 1_000_000_000.
            host.run(alex, "/villera reload");
            assertEquals(1_000_000_000L, VilleraConfigLoader.get().economy.maxTransfer);
            assertEquals("Villera config reloaded.", host.run(op, "/villera reload"));
            VilleraConfig c = VilleraConfigLoader.get();
            assertEquals(50L, c.economy.maxTransfer);
            // Version 9 comes before the migration that resets the hourly price, so 7 becomes 120
            // while maxTransfer keeps the file's 50.
            assertEquals(120L, c.claims.pricePerHour);
            assertEquals("farmer", c.market.offers.get("minecraft:wheat").role);
            // Offers missing from the file are filled back in from the defaults.
            assertEquals(new VilleraConfig().market.offers.size(), c.market.offers.size());
            JsonObject saved = JsonParser.parseString(TestHost.read(PATH)).getAsJsonObject();
            // The migrated config is written back at version 11 with the user's values kept.
            assertEquals(11, saved.get("configVersion").getAsInt());
            assertEquals(50L, saved.getAsJsonObject("economy").get("maxTransfer").getAsLong());
            EconomyService.get().credit(op.method_5667(), 100, TransactionType.ADMIN_ADD);
            // 60 exceeds the reloaded transfer limit of 50.
            assertEquals("Invalid amount (above 0 and within the transfer limit).", host.run(op, "/villera pay Alex 60"));
            // a file that can't be written back keeps its settings
            assertEquals(0, new ProcessBuilder("chattr", "+i", PATH).inheritIO().start().waitFor());
            try {
                host.run(op, "/villera reload");
                assertEquals(50L, VilleraConfigLoader.get().economy.maxTransfer);
            } finally {
                new ProcessBuilder("chattr", "-i", PATH).inheritIO().start().waitFor();
            }

            // An unparsable file is copied to a villera.broken- name, and the defaults are both
            // loaded and written to the config path.
            TestHost.write(PATH, "{ broken");
            host.run(op, "/villera reload");
            File[] backups = new File("config/villera").listFiles((d, n) -> n.startsWith("villera.broken-"));
            assertEquals(1, backups.length);
            assertEquals("{ broken", TestHost.read(backups[0].getPath()));
            assertEquals(1_000_000_000L, VilleraConfigLoader.get().economy.maxTransfer);
            assertEquals(1_000_000_000L, JsonParser.parseString(TestHost.read(PATH)).getAsJsonObject().getAsJsonObject("economy").get("maxTransfer").getAsLong());
        }
    }

    @Test
    void validatorFillsNullSectionsAndClampsWithDependentBounds() {
        VilleraConfig c = validate("""
                {"general": null, "features": null, "limits": null, "bank": {"mineralValues": null, "firstCardCost": -3},
                 "economy": {"maxBalance": 0, "startingBalance": 5, "maxTransfer": 0, "physicalMoney": {"copper_coin": -5, "silver_coin": -2, "x": null}},
                 "claims": {"minimumHours": 30, "maximumHoursPerPurchase": 10, "maximumTotalHours": 5},
                 "spawners": {"types": {"x": {"entityId": null, "minY": 100, "maxY": 50}, "y": {"minY": -100, "maxY": 999}},
                   "tiers": null, "disabledDimensions": []}}""");
        // Null sections are replaced with default instances.
        assertEquals("tr_tr", c.general.language);
        assertTrue(c.features.economy);
        assertEquals(1000, c.limits.transactionHistorySize);
        // maxBalance 0 rises to 1, and startingBalance and maxTransfer are then clamped to that
        // new maximum.
        assertEquals(1L, c.economy.maxBalance);
        assertEquals(1L, c.economy.startingBalance);
        assertEquals(1L, c.economy.maxTransfer);
        // Copper is held at 1 or more while other coins floor at 0. A null value becomes 0, and
        // gold_coin, absent from the input, comes back as 100.
        assertEquals(1L, c.economy.physicalMoney.get("copper_coin"));
        assertEquals(List.of(0L, 0L, 100L), List.of(c.economy.physicalMoney.get("silver_coin"), c.economy.physicalMoney.get("x"), c.economy.physicalMoney.get("gold_coin")));
        assertEquals(new VilleraConfig().bank.mineralValues, c.bank.mineralValues);
        assertEquals(0L, c.bank.firstCardCost);
        // All three hour limits settle at 24 despite their conflicting input.
        assertEquals(List.of(24, 24, 24), List.of(c.claims.minimumHours, c.claims.maximumHoursPerPurchase, c.claims.maximumTotalHours));
        VilleraConfig.SpawnerType x = c.spawners.types.get("x"), y = c.spawners.types.get("y");
        assertEquals("minecraft:zombie", x.entityId);
        // For x, minY 100 above maxY 50 lifts maxY to 100 and a null entityId becomes
        // minecraft:zombie. For y, the range is clamped to -64 and 320.
        assertEquals(List.of(100, 100, -64, 320), List.of(x.minY, x.maxY, y.minY, y.maxY));
        // Default spawner types are kept alongside the custom ones.
        assertTrue(c.spawners.types.containsKey("enderman"));
        assertEquals(10, c.spawners.tiers.size());
        assertEquals(List.of(), c.spawners.disabledDimensions);
        assertEquals(11, c.configVersion);

        VilleraConfig big = validate("{\"economy\": {\"maxBalance\": 9223372036854775807, \"startingBalance\": 9223372036854775807}}");
        // Long.MAX_VALUE is cut to Long.MAX_VALUE >> 2, a quarter of it, for both the maximum and
        // the starting balance.
        assertEquals(Long.MAX_VALUE >> 2, big.economy.maxBalance);
        assertEquals(Long.MAX_VALUE >> 2, big.economy.startingBalance);
    }

    @Test
    void migrationsRunOnlyForTheVersionsBeforeThem() {
        // Each row feeds the same customised JSON at a different configVersion, and a lower
        // version runs more migrations. At 4 every custom value is replaced and redstone and
        // rabbit are dropped. At 6 maximumLevel and maxPerChunk survive, at 9 only the hourly
        // price is reset, and at 10 everything is kept.
        VilleraConfig d = new VilleraConfig();
        // version: first card cost, coal value, redstone kept, wheat buy price, max level, min distance, max per chunk, hourly claim price
        Object[][] expected = {
                {4, 500L, 1L, false, 40L, 10, d.spawners.minimumDistance, d.spawners.maxPerChunk, 120L},
                {6, 500L, 1L, false, 40L, 3, d.spawners.minimumDistance, 3, 120L},
                {9, 9L, 99L, true, 1L, 3, 7, 3, 120L},
                {10, 9L, 99L, true, 1L, 3, 7, 3, 50L}};
        for (Object[] e : expected) {
            VilleraConfig c = validate(("""
                    {"configVersion": %d, "bank": {"firstCardCost": 9, "mineralValues": {"minecraft:coal": 99, "minecraft:redstone": 3}},
                     "market": {"offers": {"minecraft:wheat": {"role": "farmer", "buyPrice": 1, "sellPrice": 1, "amount": 2}}},
                     "spawners": {"maximumLevel": 3, "minimumDistance": 7, "maxPerChunk": 3, "types": {"rabbit": {"entityId": "minecraft:rabbit"}}},
                     "claims": {"pricePerHour": 50}}""").formatted(e[0]));
            String v = "version " + e[0];
            assertEquals(e[1], c.bank.firstCardCost, v);
            assertEquals(e[2], c.bank.mineralValues.get("minecraft:coal"), v);
            assertEquals(e[3], c.bank.mineralValues.containsKey("minecraft:redstone"), v);
            assertEquals(e[3], c.spawners.types.containsKey("rabbit"), v);
            assertEquals(e[4], c.market.offers.get("minecraft:wheat").buyPrice, v);
            assertEquals(e[5], c.spawners.maximumLevel, v);
            assertEquals(e[6], c.spawners.minimumDistance, v);
            assertEquals(e[7], c.spawners.maxPerChunk, v);
            assertEquals(e[8], c.claims.pricePerHour, v);
            assertEquals(d.market.offers.size(), c.market.offers.size(), v);
            // coal_block comes out as 9 at every version, though the input never sets it.
            assertEquals(9L, c.bank.mineralValues.get("minecraft:coal_block"), v);
            assertEquals(11, c.configVersion, v);
        }
    }

    @Test
    void offersAreNormalisedAndDisabledWithoutPrices() {
        VilleraConfig c = validate("""
                {"market": {"offers": {"a:zero": {"role": " Farmer ", "buyPrice": 0, "sellPrice": 0},
                 "a:neg": {"role": null, "buyPrice": -5, "sellPrice": 3, "amount": 0},
                 "a:blank": {"role": "  ", "buyPrice": 7, "amount": 5000}, "a:null": null}}}""");
        VilleraConfig.Offer zero = c.market.offers.get("a:zero"), neg = c.market.offers.get("a:neg"), blank = c.market.offers.get("a:blank");
        // The role is trimmed and lower-cased, and with both prices at 0 the offer is disabled.
        assertEquals("farmer", zero.role);
        assertFalse(zero.enabled);
        // A null role becomes general, a negative price becomes 0 and amount 0 becomes 1. The sell
        // price of 3 keeps the offer enabled.
        assertEquals(List.of("general", 0L, 3L, 1, true), List.of(neg.role, neg.buyPrice, neg.sellPrice, neg.amount, neg.enabled));
        // A blank role becomes general and an amount of 5000 is capped at 4096.
        assertEquals(List.of("general", 4096, true), List.of(blank.role, blank.amount, blank.enabled));
        // A null offer is removed rather than kept as an entry.
        assertFalse(c.market.offers.containsKey("a:null"));
        assertTrue(c.market.offers.get("minecraft:iron_sword").enabled);
        assertTrue(c.market.offers.get("minecraft:rotten_flesh").enabled);
    }
}
