/*
 * Places village buildings, either a bank or one of five market stalls, by writing blocks into the
 * level around an origin and spawning tagged villagers. Each placement path follows the same
 * order: check that the volume is free, sometimes clear two tagged block groups and fill gaps
 * below, write the structure, spawn staff, then pass the footprint to VillageStructureProtection.
 * place starts from a player's position, placeAt and placeAdaptiveBuilding take a given origin,
 * and placeDistrict lays out all five stalls around a paved strip. districtPlacementScore and
 * findAdaptiveBuildingOrigin reuse the terrain scan that adaptive placement relies on. Every block
 * write goes through set, which skips writes that would change nothing.
 */
package com.melvetia.villera.village;

import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;

public final class VillageBuildingService {
    private VillageBuildingService() {
    }

    /**
     * The origin is the player's position shifted by +3 on x and z, with y kept at the player's
     * level. If the volume is blocked, nothing is changed and the Result carries "blocked".
     * Otherwise, support is filled below first, and protection is applied only after the blocks
     * and staff exist.
     */
    public static Result place(class_3222 player, VillageBuildingType type) {
        class_3218 level = player.method_51469();
        class_2338 origin = player.method_24515().method_10069(3, 0, 3);

        if (!isAreaSafe(level, origin, type)) {
            return new Result(false, "blocked", origin);
        }

        supportFootprint(level, origin, type);
        build(level, origin, type, false);
        spawnStaff(level, origin, type, false);
        VillageStructureProtection.protect(level, origin, type, false);
        return new Result(true, "ok", origin);
    }

    /**
     * With the bank's one-block margin, the scans cover x -1..9, z -1..7 and y 0..15. That matches
     * the bank's trim ring at x -1 and 9, z -1 and 7, and its sign board reaching y 15. Stalls use
     * 4 by 4 by 6 with no margin.
     */
    public static int sizeX(VillageBuildingType type) {
        return type == VillageBuildingType.BANK ? 10 : 4;
    }

    public static int sizeZ(VillageBuildingType type) {
        return type == VillageBuildingType.BANK ? 8 : 4;
    }

    public static int height(VillageBuildingType type) {
        return type == VillageBuildingType.BANK ? 16 : 6;
    }

    public static boolean canPlaceAt(class_3218 level, class_2338 origin, VillageBuildingType type) {
        return isAreaSafe(level, origin, type);
    }

    /**
     * Checks exactly the volume that clearNaturalVegetation and the bank builder touch. Unlike
     * isAdaptiveAreaSafe, it accepts no tagged blocks, so plants or similar in the volume block
     * placement.
     */
    private static boolean isAreaSafe(class_3218 level, class_2338 origin, VillageBuildingType type) {
        int marginX = type == VillageBuildingType.BANK ? 1 : 0;
        int marginZ = type == VillageBuildingType.BANK ? 1 : 0;
        for (int x = -marginX; x < sizeX(type); x++) {
            for (int z = -marginZ; z < sizeZ(type); z++) {
                for (int y = 0; y < height(type); y++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    class_2680 state = level.method_8320(pos);
                    // Each cell must be air or replaceable. The first other block rejects
                    // the whole volume.
                    if (!state.method_45474() && !state.method_26215()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static void repair(class_3218 level, class_2338 origin, VillageBuildingType type) {
        repair(level, origin, type, false);
    }

    /**
     * Rewrites only the blocks. There is no area check, no staff spawn and no protection call, so
     * every cell the builder writes is overwritten whatever occupies it.
     */
    public static void repair(class_3218 level, class_2338 origin, VillageBuildingType type, boolean rotated) {
        build(level, origin, type, rotated);
    }

    /**
     * Unlike place and placeAdaptiveBuilding, this path does not fill support below the footprint,
     * so the building can sit over air.
     */
    public static boolean placeAt(class_3218 level, class_2338 origin, VillageBuildingType type, boolean rotated) {
        if (!isAreaSafe(level, origin, type)) {
            return false;
        }
        build(level, origin, type, rotated);
        spawnStaff(level, origin, type, rotated);
        VillageStructureProtection.protect(level, origin, type, rotated);
        return true;
    }

    /**
     * Indexed in step with MARKET_TYPES. The first three stalls form a row at z 0, at x 0, 5 and
     * 10, and cover x 0..13. The last two form a row at z 10, at x 2 and 7. Each stall is 4 wide,
     * which leaves a one-block gap between neighbours and the z 4..9 strip between the rows.
     */
    private static final int[][] MARKET_OFFSETS = {
            {0, 0}, {5, 0}, {10, 0}, {2, 10}, {7, 10},
    };
    private static final VillageBuildingType[] MARKET_TYPES = {
            VillageBuildingType.MARKET_FARMER,
            VillageBuildingType.MARKET_BUTCHER,
            VillageBuildingType.MARKET_LUMBERJACK,
            VillageBuildingType.MARKET_MASON,
            VillageBuildingType.MARKET_BLACKSMITH
    };

    /**
     * Each stall gets its own height from districtPlan, so stalls may sit at different y levels.
     * All stalls are cleared and supported before paving, so the paving height query sees the
     * filled ground. Building comes last.
     */
    public static boolean placeDistrict(class_3218 level, class_2338 origin) {
        class_2338[] positions = districtPlan(level, origin);
        if (positions == null) {
            return false;
        }
        for (int i = 0; i < MARKET_TYPES.length; i++) {
            clearNaturalVegetation(level, positions[i], MARKET_TYPES[i]);
            supportFootprint(level, positions[i], MARKET_TYPES[i]);
        }
        // Pave the strip between the two rows of stalls
        for (int x = 0; x < 14; x++) {
            for (int z = 4; z < 10; z++) {
                // Paving goes one below the height that method_8624 reports for the column. Air
                // cells are left alone, and any other ground is swapped for the block that
                // marketPathState picks.
                int y = level.method_8624(class_2902.class_2903.field_13203, origin.method_10263() + x,
                        origin.method_10260() + z) - 1;
                class_2338 pos = new class_2338(origin.method_10263() + x, y, origin.method_10260() + z);
                if (!level.method_8320(pos).method_26215()) {
                    set(level, pos, marketPathState(level.method_8320(pos)));
                }
            }
        }
        for (int i = 0; i < MARKET_TYPES.length; i++) {
            // The z-0 row is turned 180 degrees through marketPos, and the far row is not, so the
            // two rows mirror each other across the strip.
            boolean rotated = i < 3;
            build(level, positions[i], MARKET_TYPES[i], rotated);
            // Calls spawnMerchant directly instead of spawnStaff. For stall types the two do the
            // same thing, but here rotated comes from the loop index.
            spawnMerchant(level, merchantPosition(positions[i], MARKET_TYPES[i], rotated), MARKET_TYPES[i]);
            VillageStructureProtection.protect(level, positions[i], MARKET_TYPES[i], rotated);
        }
        return true;
    }

    /**
     * Lower is better, and an unusable origin scores Integer.MAX_VALUE. The height spread between
     * stalls is weighted by 100, so it dominates the vertical distance between the origin and the
     * first stall. For example, with stall heights 64, 64, 65, 66, 64 and an origin at y 70:
     * (66-64)*100 + |70-64| = 206.
     */
    public static int districtPlacementScore(class_3218 level, class_2338 origin) {
        class_2338[] plan = districtPlan(level, origin);
        if (plan == null) {
            return Integer.MAX_VALUE;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (class_2338 pos : plan) {
            min = Math.min(min, pos.method_10264());
            max = Math.max(max, pos.method_10264());
        }
        return (max - min) * 100 + Math.abs(origin.method_10264() - plan[0].method_10264());
    }

    /**
     * All-or-nothing: if any one stall has no adaptive origin, the whole plan is null.
     */
    private static class_2338[] districtPlan(class_3218 level, class_2338 origin) {
        class_2338[] positions = new class_2338[MARKET_TYPES.length];
        for (int i = 0; i < MARKET_TYPES.length; i++) {
            positions[i] = adaptiveOrigin(level, origin.method_10263() + MARKET_OFFSETS[i][0],
                    origin.method_10260() + MARKET_OFFSETS[i][1], MARKET_TYPES[i]);
            if (positions[i] == null) {
                return null;
            }
        }
        return positions;
    }

    public static class_2338 findAdaptiveBuildingOrigin(class_3218 level, int baseX, int baseZ,
                                                        VillageBuildingType type) {
        return adaptiveOrigin(level, baseX, baseZ, type);
    }

    public static boolean placeAdaptiveBuilding(class_3218 level, class_2338 origin, VillageBuildingType type) {
        if (origin == null || !isAdaptiveAreaSafe(level, origin, type)) {
            return false;
        }
        clearNaturalVegetation(level, origin, type);
        supportFootprint(level, origin, type);
        build(level, origin, type, false);
        spawnStaff(level, origin, type, false);
        VillageStructureProtection.protect(level, origin, type, false);
        return true;
    }

    /**
     * Turns a ground block into a strip block. Four groups of ground blocks are checked in order,
     * and anything unmatched falls back to field_10255.
     */
    private static class_2680 marketPathState(class_2680 ground) {
        if (ground.method_27852(class_2246.field_10102)) {
            return class_2246.field_10361.method_9564();
        }
        if (ground.method_27852(class_2246.field_10534)) {
            return class_2246.field_10518.method_9564();
        }
        if (ground.method_27852(class_2246.field_10491) || ground.method_27852(class_2246.field_10477)) {
            return class_2246.field_9975.method_9564();
        }
        if (ground.method_27852(class_2246.field_10219) || ground.method_27852(class_2246.field_10566)
                || ground.method_27852(class_2246.field_10253) || ground.method_27852(class_2246.field_10520)) {
            return class_2246.field_10194.method_9564();
        }
        return class_2246.field_10255.method_9564();
    }

    // Finds a footprint on dry, roughly level ground; returns null if the terrain is unsuitable
    private static class_2338 adaptiveOrigin(class_3218 level, int baseX, int baseZ, VillageBuildingType type) {
        int marginX = type == VillageBuildingType.BANK ? 1 : 0;
        int marginZ = type == VillageBuildingType.BANK ? 1 : 0;
        int minGround = Integer.MAX_VALUE;
        int maxGround = Integer.MIN_VALUE;
        for (int x = -marginX; x < sizeX(type); x++) {
            for (int z = -marginZ; z < sizeZ(type); z++) {
                // A column fails if the cell below the reported surface is air, or if that cell or
                // the one above fails the method_15769 check. One failing column rejects the whole
                // footprint.
                int ground = level.method_8624(class_2902.class_2903.field_13203, baseX + x, baseZ + z);
                class_2338 support = new class_2338(baseX + x, ground - 1, baseZ + z);
                if (level.method_8320(support).method_26215()
                        || !level.method_8316(support).method_15769()
                        || !level.method_8316(support.method_10084()).method_15769()) {
                    return null;
                }
                minGround = Math.min(minGround, ground);
                maxGround = Math.max(maxGround, ground);
            }
        }
        // Allows at most 4 blocks of height difference. Surfaces spanning 63..67 pass, while
        // 63..68 is rejected.
        if (maxGround - minGround > 4) {
            return null;
        }
        // The origin is set at the highest surface. A column whose surface is 63 under an origin
        // at 67 then has cells 63..66 empty, and supportFootprint fills those four cells, which is
        // within its six-block reach.
        class_2338 result = new class_2338(baseX, maxGround, baseZ);
        return isAdaptiveAreaSafe(level, result, type) ? result : null;
    }

    /**
     * Accepts the same two tags, field_15475 and field_15503, that clearNaturalVegetation removes,
     * so a volume passes here only if clearing it leaves nothing but air or replaceable cells.
     */
    private static boolean isAdaptiveAreaSafe(class_3218 level, class_2338 origin, VillageBuildingType type) {
        int marginX = type == VillageBuildingType.BANK ? 1 : 0;
        int marginZ = type == VillageBuildingType.BANK ? 1 : 0;
        for (int x = -marginX; x < sizeX(type); x++) {
            for (int z = -marginZ; z < sizeZ(type); z++) {
                for (int y = 0; y < height(type); y++) {
                    class_2680 state = level.method_8320(origin.method_10069(x, y, z));
                    if (!state.method_45474() && !state.method_26215()
                            && !state.method_26164(class_3481.field_15475) && !state.method_26164(class_3481.field_15503)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Walks the same volume as the area checks and replaces every cell in either tag with the
     * default state of field_10124.
     */
    private static void clearNaturalVegetation(class_3218 level, class_2338 origin, VillageBuildingType type) {
        int marginX = type == VillageBuildingType.BANK ? 1 : 0;
        int marginZ = type == VillageBuildingType.BANK ? 1 : 0;
        for (int x = -marginX; x < sizeX(type); x++) {
            for (int z = -marginZ; z < sizeZ(type); z++) {
                for (int y = 0; y < height(type); y++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    class_2680 state = level.method_8320(pos);
                    if (state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15503)) {
                        set(level, pos, class_2246.field_10124.method_9564());
                    }
                }
            }
        }
    }

    // Fills up to six blocks of air below the footprint so the building does not float
    private static void supportFootprint(class_3218 level, class_2338 origin, VillageBuildingType type) {
        int marginX = type == VillageBuildingType.BANK ? 1 : 0;
        int marginZ = type == VillageBuildingType.BANK ? 1 : 0;
        for (int x = -marginX; x < sizeX(type); x++) {
            for (int z = -marginZ; z < sizeZ(type); z++) {
                for (int depth = 1; depth <= 6; depth++) {
                    class_2338 support = origin.method_10069(x, -depth, z);
                    if (!level.method_8320(support).method_26215()) {
                        break;
                    }
                    set(level, support, class_2246.field_10445.method_9564());
                }
            }
        }
    }

    /**
     * The rotated flag is ignored for the bank, which is always built unrotated.
     */
    private static void build(class_3218 level, class_2338 o, VillageBuildingType type, boolean rotated) {
        if (type == VillageBuildingType.BANK) {
            buildBank(level, o);
        } else {
            buildMarket(level, o, type, rotated);
        }
    }

    /**
     * Later writes overwrite earlier ones, so the order of the layers matters. The floor covers
     * the middle of the foundation, the roof accent covers the middle of the roof, and the
     * furnishings go inside the walls.
     */
    private static void buildBank(class_3218 level, class_2338 o) {
        BankPalette palette = bankPalette(level, o);
        class_2680 foundation = palette.foundation();
        class_2680 floor = palette.floor();
        class_2680 wall = palette.wall();
        class_2680 trim = palette.trim();
        class_2680 glass = class_2246.field_10193.method_9564();

        // Foundation, floor and trim ring
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 7; z++) {
                set(level, o.method_10069(x, 0, z), foundation);
            }
        }
        for (int x = 1; x < 8; x++) {
            for (int z = 1; z < 6; z++) {
                set(level, o.method_10069(x, 0, z), floor);
            }
        }
        for (int x = -1; x <= 9; x++) {
            set(level, o.method_10069(x, 0, -1), trim);
            set(level, o.method_10069(x, 0, 7), trim);
        }
        for (int z = 0; z < 7; z++) {
            set(level, o.method_10069(-1, 0, z), trim);
            set(level, o.method_10069(9, 0, z), trim);
        }

        // Main structure
        for (int y = 1; y <= 5; y++) {
            for (int x = 0; x < 9; x++) {
                for (int z = 0; z < 7; z++) {
                    // Only the perimeter of the 9 by 7 box becomes wall, and interior cells are
                    // never written at these heights.
                    boolean edge = x == 0 || x == 8 || z == 0 || z == 6;
                    if (!edge) {
                        continue;
                    }
                    // The doorway is three wide (x 3..5) and three tall (y 1..3) in the z-0 wall.
                    // Its cells are skipped rather than cleared, so whatever already occupies them
                    // stays.
                    boolean doorway = z == 0 && x >= 3 && x <= 5 && y <= 3;
                    boolean windowPosition = y >= 2 && y <= 3
                            && ((z == 0 && (x == 1 || x == 7))
                            || ((x == 0 || x == 8) && (z == 2 || z == 4))
                            || (z == 6 && (x == 2 || x == 6)));
                    if (doorway) {
                        continue;
                    }
                    boolean corner = (x == 0 || x == 8) && (z == 0 || z == 6);
                    // Block choice follows a priority: window glass first, then trim for the
                    // corners and for the pilasters at x 2 and 6 flanking the doorway, and plain
                    // wall otherwise. The top two wall layers at y 4..5 never get glass.
                    boolean pilaster = z == 0 && (x == 2 || x == 6);
                    set(level, o.method_10069(x, y, z), windowPosition ? glass : corner || pilaster ? trim : wall);
                }
            }
        }

        // Entablature and layered roof
        for (int x = -1; x <= 9; x++) {
            for (int z = -1; z <= 7; z++) {
                set(level, o.method_10069(x, 6, z), palette.roofEdge());
            }
        }
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 6; z++) {
                set(level, o.method_10069(x, 7, z), palette.roof());
            }
        }
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 4; z++) {
                set(level, o.method_10069(x, 7, z), palette.roofAccent());
            }
        }

        // Counter and furnishings
        for (int x = 1; x <= 7; x++) {
            set(level, o.method_10069(x, 1, 4), palette.counter());
        }
        set(level, o.method_10069(2, 1, 5), class_2246.field_16330.method_9564());
        set(level, o.method_10069(6, 1, 5), class_2246.field_16330.method_9564());
        set(level, o.method_10069(4, 1, 5), trim);
        set(level, o.method_10069(1, 1, 5), class_2246.field_16328.method_9564());
        set(level, o.method_10069(7, 1, 5), class_2246.field_10443.method_9564());
        set(level, o.method_10069(1, 1, 1), class_2246.field_10128.method_9564());
        set(level, o.method_10069(7, 1, 1), class_2246.field_10128.method_9564());
        set(level, o.method_10069(4, 5, 3), class_2246.field_10174.method_9564());

        // Entrance steps
        for (int x = 3; x <= 5; x++) {
            set(level, o.method_10069(x, 0, -1), palette.step());
        }

        // Dollar sign board above the entrance
        String[] dollar = {"..G..", ".GGG.", "G.G..", ".GGG.", "..G.G", ".GGG.", "..G.."};
        for (int x = 1; x <= 7; x++) {
            for (int y = 7; y <= 15; y++) {
                boolean border = x == 1 || x == 7 || y == 7 || y == 15;
                set(level, o.method_10069(x, y, -1), border ? palette.signBorder() : palette.signBackground());
            }
        }
        for (int sy = 0; sy < dollar.length; sy++) {
            for (int sx = 0; sx < 5; sx++) {
                if (dollar[sy].charAt(sx) != 'G') {
                    continue;
                }
                set(level, o.method_10069(2 + sx, 14 - sy, -1), class_2246.field_10205.method_9564());
            }
        }
    }

    /**
     * Matches by substring in a fixed order, and the first match wins. A biome key containing both
     * "snow" and "taiga" gets the snow palette, because that check comes first. When the biome has
     * no key, the empty string matches nothing and the default palette is used.
     */
    private static BankPalette bankPalette(class_3218 level, class_2338 origin) {
        String biome = level.method_23753(origin).method_40230()
                .map(key -> key.method_29177().toString())
                .orElse("");
        if (biome.contains("badlands")) {
            return new BankPalette(state(class_2246.field_10344), state(class_2246.field_10483),
                    state(class_2246.field_10344), state(class_2246.field_10518),
                    state(class_2246.field_10344), state(class_2246.field_10483), state(class_2246.field_10184),
                    state(class_2246.field_10413), state(class_2246.field_10483),
                    state(class_2246.field_10518), state(class_2246.field_10483));
        }
        if (biome.contains("desert")) {
            return new BankPalette(state(class_2246.field_9979), state(class_2246.field_10467),
                    state(class_2246.field_9979), state(class_2246.field_10361),
                    state(class_2246.field_10361), state(class_2246.field_10467), state(class_2246.field_10292),
                    state(class_2246.field_10630), state(class_2246.field_10467),
                    state(class_2246.field_10361), state(class_2246.field_10467));
        }
        if (biome.contains("savanna")) {
            return new BankPalette(state(class_2246.field_10056), state(class_2246.field_10360),
                    state(class_2246.field_10218), state(class_2246.field_10622),
                    state(class_2246.field_10056), state(class_2246.field_10218),
                    state(class_2246.field_10415), state(class_2246.field_10625),
                    state(class_2246.field_10360), state(class_2246.field_10622), state(class_2246.field_10218));
        }
        if (biome.contains("snow") || biome.contains("ice") || biome.contains("frozen")) {
            return new BankPalette(state(class_2246.field_10056), state(class_2246.field_10093),
                    state(class_2246.field_9975), state(class_2246.field_10436),
                    state(class_2246.field_10056), state(class_2246.field_9975),
                    state(class_2246.field_10491), state(class_2246.field_10625),
                    state(class_2246.field_10093), state(class_2246.field_10436), state(class_2246.field_9975));
        }
        if (biome.contains("taiga") || biome.contains("old_growth_pine") || biome.contains("old_growth_spruce")) {
            return new BankPalette(state(class_2246.field_10445), state(class_2246.field_10093),
                    state(class_2246.field_9975), state(class_2246.field_10436),
                    state(class_2246.field_10056), state(class_2246.field_9975),
                    state(class_2246.field_9989), state(class_2246.field_10625),
                    state(class_2246.field_10093), state(class_2246.field_10436), state(class_2246.field_9975));
        }
        if (biome.contains("swamp")) {
            return new BankPalette(state(class_2246.field_37557), state(class_2246.field_37556),
                    state(class_2246.field_37577), state(class_2246.field_37548),
                    state(class_2246.field_37557), state(class_2246.field_37577),
                    state(class_2246.field_10065), state(class_2246.field_37567),
                    state(class_2246.field_37556), state(class_2246.field_37548), state(class_2246.field_37577));
        }
        if (biome.contains("jungle") || biome.contains("bamboo")) {
            return new BankPalette(state(class_2246.field_10065), state(class_2246.field_10093),
                    state(class_2246.field_10334), state(class_2246.field_10254),
                    state(class_2246.field_10056), state(class_2246.field_10334),
                    state(class_2246.field_10065), state(class_2246.field_9990),
                    state(class_2246.field_10093), state(class_2246.field_10254), state(class_2246.field_10334));
        }
        return new BankPalette(state(class_2246.field_10056), state(class_2246.field_10093),
                state(class_2246.field_10161), state(class_2246.field_10519),
                state(class_2246.field_10056), state(class_2246.field_10161), state(class_2246.field_10445),
                state(class_2246.field_10625), state(class_2246.field_10093),
                state(class_2246.field_10519), state(class_2246.field_10161));
    }

    private static class_2680 state(class_2248 block) {
        return block.method_9564();
    }

    /**
     * The component order must match the argument order in every bankPalette constructor call,
     * because all eleven components share one type and a swap would still compile.
     */
    private record BankPalette(class_2680 foundation, class_2680 floor, class_2680 wall, class_2680 trim,
                               class_2680 roofEdge, class_2680 roof, class_2680 roofAccent, class_2680 counter,
                               class_2680 step, class_2680 signBorder, class_2680 signBackground) {
    }

    /**
     * The wool sets every other canopy cell, and the accent fills the cell at local (1,1,1). Both
     * depend only on the type.
     */
    private static void buildMarket(class_3218 level, class_2338 o, VillageBuildingType type, boolean rotated) {
        class_2248 wool = switch (type) {
            case MARKET_FARMER -> class_2246.field_10170;
            case MARKET_BUTCHER -> class_2246.field_10314;
            case MARKET_LUMBERJACK -> class_2246.field_10113;
            case MARKET_MASON -> class_2246.field_10222;
            case MARKET_BLACKSMITH -> class_2246.field_10095;
            default -> class_2246.field_10446;
        };
        class_2248 accent = switch (type) {
            case MARKET_FARMER -> class_2246.field_10359;
            case MARKET_BUTCHER -> class_2246.field_16334;
            case MARKET_LUMBERJACK -> class_2246.field_10431;
            case MARKET_MASON -> class_2246.field_10056;
            case MARKET_BLACKSMITH -> class_2246.field_10535;
            default -> class_2246.field_16328;
        };
        // The stall floor is 4 by 4 at y 0. Posts stand at the four corners for y 1..4, and a
        // one-high rail at y 1 fills the middle cells of all four sides, so at ground level the
        // stall is closed on every side.
        for (int x = 0; x < 4; x++) {
            for (int z = 0; z < 4; z++) {
                set(level, marketPos(o, rotated, x, 0, z), class_2246.field_9975.method_9564());
            }
        }
        for (int y = 1; y <= 4; y++) {
            for (int[] c : new int[][]{{0, 0}, {3, 0}, {0, 3}, {3, 3}}) {
                set(level, marketPos(o, rotated, c[0], y, c[1]), class_2246.field_10132.method_9564());
            }
        }
        for (int z = 1; z <= 2; z++) {
            set(level, marketPos(o, rotated, 0, 1, z), class_2246.field_10132.method_9564());
            set(level, marketPos(o, rotated, 3, 1, z), class_2246.field_10132.method_9564());
        }
        for (int x = 1; x <= 2; x++) {
            set(level, marketPos(o, rotated, x, 1, 3), class_2246.field_10132.method_9564());
        }
        for (int x = 1; x <= 2; x++) {
            set(level, marketPos(o, rotated, x, 1, 0), class_2246.field_10132.method_9564());
        }
        // Checkered canopy
        for (int x = 0; x < 4; x++) {
            for (int z = 0; z < 4; z++) {
                // Cells where x+z is even get the type's wool, and odd cells get field_10446,
                // giving a checkerboard.
                class_2248 canopy = (x + z) % 2 == 0 ? wool : class_2246.field_10446;
                set(level, marketPos(o, rotated, x, 5, z), canopy.method_9564());
            }
        }
        set(level, marketPos(o, rotated, 1, 1, 1), accent.method_9564());
        set(level, marketPos(o, rotated, 2, 1, 1), class_2246.field_16328.method_9564());
        set(level, marketPos(o, rotated, 2, 1, 2), class_2246.field_10034.method_9564());
        set(level, marketPos(o, rotated, 1, 4, 1), class_2246.field_16541.method_9564());
        set(level, marketPos(o, rotated, 2, 4, 1), class_2246.field_16541.method_9564());
    }

    // Rotated stalls are mirrored on both horizontal axes (turned 180 degrees)
    private static class_2338 marketPos(class_2338 origin, boolean rotated, int x, int y, int z) {
        return rotated ? origin.method_10069(3 - x, y, 3 - z) : origin.method_10069(x, y, z);
    }

    /**
     * Going through marketPos keeps the merchant in the same local cell. With rotated set, local
     * (1,2) lands at offset (2,1,1).
     */
    private static class_2338 merchantPosition(class_2338 origin, VillageBuildingType type, boolean rotated) {
        return type == VillageBuildingType.BANK ? origin.method_10069(4, 1, 5) : marketPos(origin, rotated, 1, 1, 2);
    }

    private static void spawnStaff(class_3218 level, class_2338 origin, VillageBuildingType type, boolean rotated) {
        if (type == VillageBuildingType.BANK) {
            // The two bank villagers stand at z 5, at x 3 and x 5, on either side of the trim
            // block at (4,1,5) and behind the counter row at z 4.
            spawnTaggedMerchant(level, origin.method_10069(3, 1, 5), "villera_banker");
            spawnTaggedMerchant(level, origin.method_10069(5, 1, 5), "villera_market_exchanger");
        } else {
            spawnMerchant(level, merchantPosition(origin, type, rotated), type);
        }
    }

    /**
     * The villager is placed at the centre of the cell (+0.5 on x and z). The same 180.0F values
     * go to three setters, followed by the same two true flags as in spawnMerchant. The only
     * difference is that the tag comes from the argument.
     */
    private static void spawnTaggedMerchant(class_3218 level, class_2338 pos, String tag) {
        class_1646 villager = new class_1646(class_1299.field_6077, level);
        villager.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        villager.method_5780(tag);
        villager.method_36456(180.0F);
        villager.method_5847(180.0F);
        villager.method_5636(180.0F);
        villager.method_5684(true);
        villager.method_5977(true);
        villager.method_5971();
        level.method_8649(villager);
    }

    /**
     * The tag comes from the building type, so BANK would carry "villera_banker", the same tag
     * spawnStaff gives the banker.
     */
    private static void spawnMerchant(class_3218 level, class_2338 pos, VillageBuildingType type) {
        class_1646 villager = new class_1646(class_1299.field_6077, level);
        villager.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        villager.method_5780(type.npcTag());
        villager.method_36456(180.0F);
        villager.method_5847(180.0F);
        villager.method_5636(180.0F);
        villager.method_5684(true);
        villager.method_5977(true);
        villager.method_5971();
        level.method_8649(villager);
    }

    /**
     * Reads the current state first and writes only on a difference, so rebuilding over an intact
     * structure issues no writes.
     */
    private static void set(class_3218 level, class_2338 pos, class_2680 state) {
        if (!level.method_8320(pos).equals(state)) {
            level.method_8501(pos, state);
        }
    }

    /**
     * reason is "blocked" on failure and "ok" on success. origin is the computed origin in both
     * cases.
     */
    public record Result(boolean success, String reason, class_2338 origin) {
    }
}
