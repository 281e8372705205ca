// Stand-in for Minecraft's Blocks (class_2246): the blocks Villera names, registered under their vanilla ids.
package net.minecraft;

public final class class_2246 {
    /**
     * Only these blocks are registered in this stub, so any other vanilla id is missing from the
     * registry. Each block keeps just a replaceable flag and a fluid, not vanilla's full block
     * settings.
     */
    public static final class_2248 field_9975 = reg("spruce_planks"),
            field_9979 = reg("sandstone"),
            field_9989 = reg("mossy_cobblestone"),
            field_9990 = reg("mossy_cobblestone_wall"),
            field_10034 = reg("chest"),
            field_10056 = reg("stone_bricks"),
            field_10065 = reg("mossy_stone_bricks"),
            field_10093 = reg("polished_andesite"),
            field_10095 = reg("orange_wool"),
            field_10102 = reg("sand"),
            field_10113 = reg("brown_wool"),
            field_10115 = reg("andesite"),
            field_10124 = reg("air"),
            field_10128 = reg("potted_fern"),
            field_10132 = reg("dark_oak_fence"),
            field_10161 = reg("oak_planks"),
            field_10170 = reg("green_wool"),
            field_10174 = reg("sea_lantern"),
            field_10184 = reg("orange_terracotta"),
            field_10193 = reg("light_blue_stained_glass_pane"),
            field_10194 = reg("dirt_path"),
            field_10205 = reg("gold_block"),
            field_10218 = reg("acacia_planks"),
            field_10219 = reg("grass_block"),
            field_10222 = reg("light_gray_wool"),
            field_10253 = reg("coarse_dirt"),
            field_10254 = reg("stripped_jungle_log"),
            field_10255 = reg("gravel"),
            field_10260 = reg("spawner"),
            field_10292 = reg("chiseled_sandstone"),
            field_10314 = reg("red_wool"),
            field_10334 = reg("jungle_planks"),
            field_10340 = reg("stone"),
            field_10344 = reg("red_sandstone"),
            field_10359 = reg("hay_block"),
            field_10360 = reg("smooth_stone"),
            field_10361 = reg("cut_sandstone"),
            field_10402 = reg("mycelium"),
            field_10413 = reg("red_sandstone_wall"),
            field_10415 = reg("terracotta"),
            field_10431 = reg("oak_log"),
            field_10436 = reg("stripped_spruce_log"),
            field_10443 = reg("ender_chest"),
            field_10445 = reg("cobblestone"),
            field_10446 = reg("white_wool"),
            field_10460 = reg("clay"),
            field_10467 = reg("smooth_sandstone"),
            field_10474 = reg("granite"),
            field_10477 = reg("snow"),
            field_10483 = reg("smooth_red_sandstone"),
            field_10491 = reg("snow_block"),
            field_10508 = reg("diorite"),
            field_10518 = reg("cut_red_sandstone"),
            field_10519 = reg("stripped_oak_log"),
            field_10520 = reg("podzol"),
            field_10534 = reg("red_sand"),
            field_10535 = reg("anvil"),
            field_10566 = reg("dirt"),
            field_10622 = reg("stripped_acacia_log"),
            field_10625 = reg("cobblestone_wall"),
            field_10630 = reg("sandstone_wall"),
            field_16328 = reg("barrel"),
            field_16330 = reg("lectern"),
            field_16332 = reg("bell"),
            field_16334 = reg("smoker"),
            field_16541 = reg("lantern"),
            field_27114 = reg("calcite"),
            field_27165 = reg("tuff"),
            field_28681 = reg("moss_block"),
            field_28685 = reg("rooted_dirt"),
            field_28888 = reg("deepslate"),
            field_37548 = reg("stripped_mangrove_log"),
            field_37556 = reg("packed_mud"),
            field_37557 = reg("mud_bricks"),
            field_37567 = reg("mud_brick_wall"),
            field_37576 = reg("mud"),
            field_37577 = reg("mangrove_planks"),
            field_10382 = reg("water");

    private class_2246() {}

    private static class_2248 reg(String path) {
        // Air, water and the snow layer can be replaced by placement; water carries a water fluid state.
        boolean water = path.equals("water");
        // Just air, water and the snow layer are replaceable here, whereas vanilla also marks
        // plants such as short grass as replaceable.
        class_2248 block = new class_2248(water || path.equals("air") || path.equals("snow"), water ? class_3610.WATER : class_3610.EMPTY);
        return class_7923.field_41175.add(class_2960.method_60655("minecraft", path), block);
    }

    /** Stand-in helper: the registered block with this id, or null; also makes sure the fields above are registered. */
    static class_2248 byId(class_2960 id) {
        return class_7923.field_41175.method_17966(id).orElse(null);
    }
}
