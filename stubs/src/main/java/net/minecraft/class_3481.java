// Stand-in for Minecraft's BlockTags (class_3481): LOGS and LEAVES, by id suffix.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = new class_6862<>(class_7924.BLOCK, class_2960.method_60655("minecraft", "logs"),
            id -> id.method_12832().endsWith("_log") || id.method_12832().endsWith("_wood"));
    public static final class_6862<class_2248> field_15503 = new class_6862<>(class_7924.BLOCK, class_2960.method_60655("minecraft", "leaves"),
            id -> id.method_12832().endsWith("_leaves"));

    private class_3481() {}
}
