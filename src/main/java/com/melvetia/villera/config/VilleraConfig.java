/*
 * Holds every setting of the mod as a tree of public mutable fields whose initializers are the
 * defaults, so a bare new VilleraConfig() is already a full default configuration. The loader
 * reads one with Gson, which runs the no-arg constructors first and then overwrites only the
 * fields present in the JSON, so absent keys keep the values set here. The result is passed
 * through VilleraConfigValidator.validate before the loader stores it. Most map defaults are built
 * in LinkedHashMaps, so the written file lists their entries in the insertion order shown here.
 * The bank's mineral values and the market's exchanger offers are two separate tables whose
 * defaults agree but are not linked to each other.
 */
package com.melvetia.villera.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VilleraConfig {
    public int configVersion = 11;
    /**
     * Each section is created eagerly, so a file that leaves out a whole section still yields that
     * section with its defaults rather than null.
     */
    public General general = new General();
    public Features features = new Features();
    public Economy economy = new Economy();
    public Bank bank = new Bank();
    public Market market = new Market();
    public Spawners spawners = new Spawners();
    public Claims claims = new Claims();
    public Limits limits = new Limits();

    public static final class General { public boolean debugLog = false; public String language = "tr_tr"; }
    public static final class Features {
        public boolean economy = true, bank = true, market = true, villageWorldgen = true, stackedSpawners = true, claims = true;
    }
    public static final class Claims {
        public long pricePerHour = 120L;
        /**
         * In hours, 168 is seven days and 720 is thirty days, so the per-purchase cap sits below
         * the total cap.
         */
        public int minimumHours = 1, maximumHoursPerPurchase = 168, maximumTotalHours = 720;
        public int maximumClaimsPerPlayer = 32, maximumTrustedPlayers = 16;
    }
    public static final class Economy {
        public long startingBalance = 0L;
        /**
         * 9 × 10^12 is far inside the range of long (about 9.22 × 10^18), so even adding two
         * maximum balances, 1.8 × 10^13, cannot overflow.
         */
        public long maxBalance = 9_000_000_000_000L;
        public long maxTransfer = 1_000_000_000L;
        /**
         * Copied from Map.of into a LinkedHashMap so the map is mutable. Its order, and therefore
         * the order written to the file, is the unspecified iteration order of Map.of, not the
         * order written here. Each denomination is worth ten times the one before it: 1, 10, 100,
         * 1000.
         */
        public Map<String, Long> physicalMoney = new LinkedHashMap<>(Map.of(
                "copper_coin", 1L, "silver_coin", 10L, "gold_coin", 100L, "banknote", 1000L));
    }
    public static final class Bank {
        public long firstCardCost = 500L;
        public long replacementCardCost = 1000L;
        /**
         * Keyed by full namespaced item id. Block entries are nine times their item: iron_block 45
         * = 9 × iron_ingot 5, and diamond_block 315 = 9 × diamond 35.
         */
        public Map<String, Long> mineralValues = defaultMinerals();
        /**
         * Builds a new map on every call, so each Bank instance owns its own mutable map and
         * changes to one config never reach another.
         */
        private static Map<String, Long> defaultMinerals() {
            LinkedHashMap<String, Long> m = new LinkedHashMap<>();
            m.put("minecraft:coal", 1L); m.put("minecraft:coal_block", 9L);
            m.put("minecraft:raw_copper", 1L); m.put("minecraft:copper_ingot", 1L); m.put("minecraft:raw_copper_block", 9L); m.put("minecraft:copper_block", 9L);
            m.put("minecraft:raw_iron", 4L); m.put("minecraft:iron_ingot", 5L); m.put("minecraft:raw_iron_block", 36L); m.put("minecraft:iron_block", 45L);
            m.put("minecraft:raw_gold", 8L); m.put("minecraft:gold_ingot", 10L); m.put("minecraft:raw_gold_block", 72L); m.put("minecraft:gold_block", 90L);
            m.put("minecraft:lapis_lazuli", 1L); m.put("minecraft:lapis_block", 9L);
            m.put("minecraft:quartz", 1L); m.put("minecraft:amethyst_shard", 1L);
            m.put("minecraft:emerald", 8L); m.put("minecraft:emerald_block", 72L);
            m.put("minecraft:diamond", 35L); m.put("minecraft:diamond_block", 315L);
            m.put("minecraft:ancient_debris", 150L); m.put("minecraft:netherite_scrap", 180L);
            return m;
        }
    }
    /**
     * One market entry. The no-arg constructor leaves these field defaults in place for any key
     * the file omits, so an offer written without role gets farmer and one written without enabled
     * stays enabled.
     */
    public static final class Offer {
        public String role = "farmer";
        public long buyPrice = 0L;
        public long sellPrice = 0L;
        public int amount = 1;
        public boolean enabled = true;

        public Offer() {}
        /**
         * Takes the buy price before the sell price and always leaves enabled at true.
         */
        public Offer(String role, long buy, long sell, int amount) {
            this.role = role; this.buyPrice = buy; this.sellPrice = sell; this.amount = amount;
        }
    }
    /**
     * Each Market instance gets its own map, because defaultOffers builds a new one on every call.
     */
    public static final class Market { public Map<String, Offer> offers = defaultOffers(); }
    /**
     * Keyed by item id, so each id has at most one offer whatever its role. Insertion order groups
     * the offers by role (farmer, butcher, lumberjack, mason, blacksmith, exchanger), and that
     * grouping carries into the written file.
     */
    private static Map<String, Offer> defaultOffers() {
        LinkedHashMap<String, Offer> o = new LinkedHashMap<>();
        // Arguments are id, role, buy price, sell price, amount; wheat, for example, gets buyPrice
        // 40, sellPrice 8 and amount 16.
        add(o, "minecraft:wheat", "farmer", 40, 8, 16); add(o, "minecraft:carrot", "farmer", 36, 8, 16);
        add(o, "minecraft:potato", "farmer", 36, 8, 16); add(o, "minecraft:beetroot", "farmer", 32, 6, 16);
        add(o, "minecraft:bread", "farmer", 44, 10, 8); add(o, "minecraft:baked_potato", "farmer", 40, 10, 8);
        add(o, "minecraft:pumpkin", "farmer", 36, 8, 8); add(o, "minecraft:melon_slice", "farmer", 28, 6, 16);
        add(o, "minecraft:apple", "farmer", 44, 12, 8); add(o, "minecraft:sugar_cane", "farmer", 40, 8, 16);
        add(o, "minecraft:golden_carrot", "farmer", 140, 24, 4); add(o, "minecraft:cookie", "farmer", 40, 8, 16);
        add(o, "minecraft:wheat_seeds", "farmer", 24, 4, 32); add(o, "minecraft:beetroot_seeds", "farmer", 24, 4, 32);
        add(o, "minecraft:melon_seeds", "farmer", 28, 6, 16); add(o, "minecraft:pumpkin_seeds", "farmer", 28, 6, 16);
        add(o, "minecraft:sweet_berries", "farmer", 36, 8, 16); add(o, "minecraft:glow_berries", "farmer", 48, 10, 16);
        add(o, "minecraft:cocoa_beans", "farmer", 48, 10, 16); add(o, "minecraft:kelp", "farmer", 32, 6, 32);
        add(o, "minecraft:dried_kelp", "farmer", 36, 8, 16); add(o, "minecraft:honey_bottle", "farmer", 64, 16, 4);
        add(o, "minecraft:honeycomb", "farmer", 56, 12, 8); add(o, "minecraft:cactus", "farmer", 40, 8, 16);
        add(o, "minecraft:brown_mushroom", "farmer", 48, 10, 8); add(o, "minecraft:red_mushroom", "farmer", 48, 10, 8);

        add(o, "minecraft:beef", "butcher", 72, 16, 8); add(o, "minecraft:cooked_beef", "butcher", 96, 24, 8);
        add(o, "minecraft:porkchop", "butcher", 72, 16, 8); add(o, "minecraft:cooked_porkchop", "butcher", 96, 24, 8);
        add(o, "minecraft:chicken", "butcher", 56, 12, 8); add(o, "minecraft:cooked_chicken", "butcher", 80, 20, 8);
        add(o, "minecraft:mutton", "butcher", 64, 14, 8); add(o, "minecraft:cooked_mutton", "butcher", 88, 22, 8);
        add(o, "minecraft:rabbit", "butcher", 44, 8, 4); add(o, "minecraft:cooked_rabbit", "butcher", 60, 12, 4);
        add(o, "minecraft:leather", "butcher", 88, 20, 8); add(o, "minecraft:feather", "butcher", 48, 8, 16);
        add(o, "minecraft:egg", "butcher", 48, 8, 16); add(o, "minecraft:bone", "butcher", 56, 10, 16); add(o, "minecraft:string", "butcher", 72, 12, 16);
        // These three drops get a buyPrice of 0 but keep a nonzero sell price.
        add(o, "minecraft:rotten_flesh", "butcher", 0, 4, 16); add(o, "minecraft:spider_eye", "butcher", 0, 6, 8); add(o, "minecraft:gunpowder", "butcher", 0, 10, 8);
        add(o, "minecraft:cod", "butcher", 48, 10, 8); add(o, "minecraft:cooked_cod", "butcher", 64, 16, 8);
        add(o, "minecraft:salmon", "butcher", 56, 12, 8); add(o, "minecraft:cooked_salmon", "butcher", 72, 18, 8);
        add(o, "minecraft:pufferfish", "butcher", 48, 8, 4); add(o, "minecraft:tropical_fish", "butcher", 64, 10, 4);
        add(o, "minecraft:ink_sac", "butcher", 56, 10, 16); add(o, "minecraft:glow_ink_sac", "butcher", 64, 12, 8);

        // Adds three offers per wood type, 24 in all, with ids built as minecraft:<type>_log,
        // _planks and _sapling (mangrove's sapling is the mangrove_propagule).
        String[] trees = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};
        for (String t : trees) {
            add(o, "minecraft:" + t + "_log", "lumberjack", 96, 16, 16);
            add(o, "minecraft:" + t + "_planks", "lumberjack", 80, 6, 32);
            add(o, "minecraft:" + (t.equals("mangrove") ? "mangrove_propagule" : t + "_sapling"), "lumberjack", 48, 4, 8);
        }
        add(o, "minecraft:bamboo", "lumberjack", 64, 6, 32); add(o, "minecraft:stick", "lumberjack", 36, 2, 32);
        add(o, "minecraft:paper", "lumberjack", 48, 6, 16); add(o, "minecraft:book", "lumberjack", 80, 10, 8);

        add(o, "minecraft:cobblestone", "mason", 48, 2, 64); add(o, "minecraft:stone", "mason", 72, 6, 64);
        add(o, "minecraft:smooth_stone", "mason", 64, 6, 32); add(o, "minecraft:stone_bricks", "mason", 72, 6, 32);
        add(o, "minecraft:bricks", "mason", 96, 12, 16); add(o, "minecraft:sand", "mason", 56, 6, 32);
        add(o, "minecraft:gravel", "mason", 56, 6, 32); add(o, "minecraft:glass", "mason", 96, 10, 16);
        add(o, "minecraft:clay_ball", "mason", 72, 10, 16); add(o, "minecraft:terracotta", "mason", 80, 10, 16);
        add(o, "minecraft:quartz_block", "mason", 160, 16, 8); add(o, "minecraft:obsidian", "mason", 160, 16, 8);
        add(o, "minecraft:cobbled_deepslate", "mason", 56, 2, 64); add(o, "minecraft:deepslate", "mason", 80, 6, 64);
        add(o, "minecraft:polished_deepslate", "mason", 72, 6, 32); add(o, "minecraft:deepslate_bricks", "mason", 88, 8, 32);
        add(o, "minecraft:granite", "mason", 56, 4, 32); add(o, "minecraft:diorite", "mason", 56, 4, 32); add(o, "minecraft:andesite", "mason", 56, 4, 32);
        add(o, "minecraft:calcite", "mason", 72, 6, 16); add(o, "minecraft:tuff", "mason", 48, 4, 32);
        add(o, "minecraft:mud", "mason", 40, 4, 32); add(o, "minecraft:packed_mud", "mason", 72, 6, 16);
        add(o, "minecraft:sandstone", "mason", 72, 6, 16); add(o, "minecraft:red_sandstone", "mason", 88, 8, 16);
        add(o, "minecraft:prismarine", "mason", 120, 12, 16);

        // Tools, armour and other single items use amount 1 and a sellPrice of 0. Arrow, torch,
        // lantern, lead, saddle and ender pearl are the only blacksmith offers with a sell price.
        add(o, "minecraft:iron_sword", "blacksmith", 110, 0, 1); add(o, "minecraft:iron_pickaxe", "blacksmith", 135, 0, 1);
        add(o, "minecraft:iron_axe", "blacksmith", 135, 0, 1); add(o, "minecraft:iron_shovel", "blacksmith", 65, 0, 1);
        add(o, "minecraft:iron_hoe", "blacksmith", 110, 0, 1); add(o, "minecraft:shield", "blacksmith", 100, 0, 1);
        add(o, "minecraft:bucket", "blacksmith", 72, 0, 1); add(o, "minecraft:shears", "blacksmith", 56, 0, 1);
        add(o, "minecraft:flint_and_steel", "blacksmith", 56, 0, 1);
        add(o, "minecraft:iron_helmet", "blacksmith", 200, 0, 1); add(o, "minecraft:iron_chestplate", "blacksmith", 310, 0, 1);
        add(o, "minecraft:iron_leggings", "blacksmith", 270, 0, 1); add(o, "minecraft:iron_boots", "blacksmith", 170, 0, 1);
        add(o, "minecraft:bow", "blacksmith", 110, 0, 1); add(o, "minecraft:crossbow", "blacksmith", 200, 0, 1);
        add(o, "minecraft:arrow", "blacksmith", 72, 4, 32); add(o, "minecraft:torch", "blacksmith", 36, 2, 32);
        add(o, "minecraft:lantern", "blacksmith", 80, 4, 4); add(o, "minecraft:compass", "blacksmith", 90, 0, 1);
        add(o, "minecraft:clock", "blacksmith", 120, 0, 1); add(o, "minecraft:fishing_rod", "blacksmith", 80, 0, 1);
        add(o, "minecraft:lead", "blacksmith", 72, 4, 4); add(o, "minecraft:saddle", "blacksmith", 240, 20, 1);
        add(o, "minecraft:ender_pearl", "blacksmith", 120, 8, 4);

        // The sell prices here equal Bank.mineralValues for the same 24 ids. Buy prices sit about
        // 10% above them, rounded up: diamond 35 gives 39, netherite_scrap 180 gives 198, and coal
        // 1 gives 2. Editing one table leaves the other unchanged.
        add(o, "minecraft:coal", "exchanger", 2, 1, 1); add(o, "minecraft:coal_block", "exchanger", 10, 9, 1);
        add(o, "minecraft:raw_copper", "exchanger", 2, 1, 1); add(o, "minecraft:copper_ingot", "exchanger", 2, 1, 1); add(o, "minecraft:raw_copper_block", "exchanger", 10, 9, 1); add(o, "minecraft:copper_block", "exchanger", 10, 9, 1);
        add(o, "minecraft:raw_iron", "exchanger", 5, 4, 1); add(o, "minecraft:iron_ingot", "exchanger", 6, 5, 1); add(o, "minecraft:raw_iron_block", "exchanger", 40, 36, 1); add(o, "minecraft:iron_block", "exchanger", 50, 45, 1);
        add(o, "minecraft:raw_gold", "exchanger", 9, 8, 1); add(o, "minecraft:gold_ingot", "exchanger", 11, 10, 1); add(o, "minecraft:raw_gold_block", "exchanger", 80, 72, 1); add(o, "minecraft:gold_block", "exchanger", 99, 90, 1);
        add(o, "minecraft:lapis_lazuli", "exchanger", 2, 1, 1); add(o, "minecraft:lapis_block", "exchanger", 10, 9, 1);
        add(o, "minecraft:quartz", "exchanger", 2, 1, 1); add(o, "minecraft:amethyst_shard", "exchanger", 2, 1, 1);
        add(o, "minecraft:emerald", "exchanger", 9, 8, 1); add(o, "minecraft:emerald_block", "exchanger", 80, 72, 1);
        add(o, "minecraft:diamond", "exchanger", 39, 35, 1); add(o, "minecraft:diamond_block", "exchanger", 347, 315, 1);
        add(o, "minecraft:ancient_debris", "exchanger", 165, 150, 1); add(o, "minecraft:netherite_scrap", "exchanger", 198, 180, 1);
        return o;
    }
    /**
     * put replaces an existing key in place, so a repeated id would keep its first position in the
     * LinkedHashMap but take the later values.
     */
    private static void add(Map<String, Offer> offers, String id, String role, long buy, long sell, int amount) {
        offers.put(id, new Offer(role, buy, sell, amount));
    }

    /**
     * Per-level settings. The no-arg constructor leaves all three values at 0, and a tier read
     * from a file entry that lacks them keeps those zeros.
     */
    public static final class Tier {
        public int capacity;
        public int amountPerCycle;
        public int intervalTicks;
        public Tier() {}
        public Tier(int capacity, int amountPerCycle, int intervalTicks) {
            this.capacity = capacity; this.amountPerCycle = amountPerCycle; this.intervalTicks = intervalTicks;
        }
    }
    /**
     * The field defaults (Y from 20 to 100, rarity 1200) only reach entries read from a file that
     * omits those keys; every built-in type passes its own values.
     */
    public static final class SpawnerType {
        public String entityId = "minecraft:cow";
        public boolean enabled = true;
        public int minY = 20, maxY = 100, rarity = 1200;
        /**
         * List.of() is immutable. A biome list read from the file replaces this one rather than
         * being added into it.
         */
        public List<String> biomes = List.of();
        public SpawnerType() {}
        public SpawnerType(String id, int minY, int maxY, int rarity, List<String> biomes) {
            this.entityId = id; this.minY = minY; this.maxY = maxY; this.rarity = rarity; this.biomes = biomes;
        }
    }
    public static final class Spawners {
        public int maximumLevel = 10;
        public int minimumDistance = 96;
        public int maxPerChunk = 1;
        public int tickInterval = 20;
        public int releaseBatchSize = 4;
        /**
         * Immutable, like the biome lists. Gson reads the file's list into a new list instead of
         * modifying this one.
         */
        public List<String> disabledDimensions = List.of("minecraft:the_nether", "minecraft:the_end");
        public Map<String, Tier> tiers = defaultTiers();
        public Map<String, SpawnerType> types = defaultTypes();
        /**
         * Ten tiers keyed "1" to "10", as many as the default maximumLevel. Capacity grows and the
         * interval shrinks at each level, while amountPerCycle stays 1. At Minecraft's 20 ticks
         * per second, level 1's 600 ticks are 30 seconds and level 10's 40 ticks are 2 seconds.
         */
        private static Map<String, Tier> defaultTiers() {
            LinkedHashMap<String, Tier> m = new LinkedHashMap<>();
            m.put("1", new Tier(6, 1, 600));
            m.put("2", new Tier(13, 1, 273));
            m.put("3", new Tier(21, 1, 174));
            m.put("4", new Tier(29, 1, 125));
            m.put("5", new Tier(38, 1, 96));
            m.put("6", new Tier(47, 1, 77));
            m.put("7", new Tier(57, 1, 63));
            m.put("8", new Tier(67, 1, 54));
            m.put("9", new Tier(78, 1, 46));
            m.put("10", new Tier(90, 1, 40));
            return m;
        }
        /**
         * Keys are short names, separate from entityId. Rarity rises from 192 for zombie to 4096
         * for enderman, and pig and chicken share 512. Only enderman's minimum Y, 30, lies below
         * the hostile mobs' 40.
         */
        private static Map<String, SpawnerType> defaultTypes() {
            LinkedHashMap<String, SpawnerType> m = new LinkedHashMap<>();
            m.put("zombie", new SpawnerType("minecraft:zombie", 40, 200, 192, List.of()));
            m.put("skeleton", new SpawnerType("minecraft:skeleton", 40, 200, 256, List.of()));
            m.put("spider", new SpawnerType("minecraft:spider", 40, 200, 320, List.of()));
            m.put("cow", new SpawnerType("minecraft:cow", 55, 200, 384, List.of()));
            m.put("sheep", new SpawnerType("minecraft:sheep", 55, 200, 448, List.of()));
            m.put("pig", new SpawnerType("minecraft:pig", 55, 200, 512, List.of()));
            m.put("chicken", new SpawnerType("minecraft:chicken", 55, 200, 512, List.of()));
            m.put("enderman", new SpawnerType("minecraft:enderman", 30, 200, 4096, List.of()));
            return m;
        }
    }
    public static final class Limits { public int maxStackSize = 500; public int transactionHistorySize = 1000; }
}
