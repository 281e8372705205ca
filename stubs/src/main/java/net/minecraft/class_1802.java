// Stand-in for Minecraft's Items (class_1802): the items Villera names, looked up under their vanilla ids.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8076 = get("iron_bars"),
            field_8077 = get("barrier"),
            field_8086 = get("villager_spawn_egg"),
            field_8106 = get("chest"),
            field_8162 = get("air"),
            field_8176 = get("cooked_beef"),
            field_8204 = get("filled_map"),
            field_8239 = get("hopper"),
            field_8251 = get("compass"),
            field_8270 = get("grass_block"),
            field_8281 = get("obsidian"),
            field_8288 = get("totem_of_undying"),
            field_8361 = get("knowledge_book"),
            field_8397 = get("gold_nugget"),
            field_8407 = get("paper"),
            field_8448 = get("name_tag"),
            field_8477 = get("diamond"),
            field_8529 = get("book"),
            field_8530 = get("redstone_torch"),
            field_8557 = get("clock"),
            field_8620 = get("iron_ingot"),
            field_8634 = get("ender_pearl"),
            field_8674 = get("writable_book"),
            field_8687 = get("emerald"),
            field_8695 = get("gold_ingot"),
            field_8733 = get("emerald_block"),
            field_8849 = get("spawner"),
            field_8871 = get("gray_stained_glass_pane"),
            field_8895 = get("map"),
            field_16307 = get("barrel"),
            field_20390 = get("bricks");

    private class_1802() {}

    /**
     * Items are looked up in the registry here, whereas vanilla's Items class creates and
     * registers each one.
     */
    private static class_1792 get(String path) {
        return class_7923.field_41178.method_17966(class_2960.method_60655("minecraft", path)).orElseThrow();
    }
}
