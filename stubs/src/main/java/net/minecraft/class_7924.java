// Stand-in for Minecraft's RegistryKeys (class_7924): the keys of the registries the stand-in keeps.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = of("item");
    public static final class_5321<class_2378<class_3852>> field_41234 = of("villager_profession");
    // Stand-in helpers: keys the mod never names (readable names).
    public static final class_5321<class_2378<class_2248>> BLOCK = of("block");
    public static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = of("entity_type");
    public static final class_5321<class_2378<class_9331<?>>> DATA_COMPONENT_TYPE = of("data_component_type");
    public static final class_5321<class_2378<class_1959>> BIOME = of("worldgen/biome");
    public static final class_5321<class_2378<class_1937>> WORLD = of("dimension");
    public static final class_5321<class_2378<class_1761>> ITEM_GROUP = of("item_group");

    private class_7924() {}

    private static <T> class_5321<class_2378<T>> of(String path) {
        return class_5321.ofRegistry(class_2960.method_60655("minecraft", path));
    }
}
