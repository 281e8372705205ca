// Stand-in for Minecraft's ItemTags (class_3489): PICKAXES, by id suffix.
package net.minecraft;

public final class class_3489 {
    public static final class_6862<class_1792> field_42614 = new class_6862<>(class_7924.field_41197, class_2960.method_60655("minecraft", "pickaxes"),
            id -> id.method_12832().endsWith("_pickaxe"));

    private class_3489() {}
}
