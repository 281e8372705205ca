// Stand-in for Minecraft's VillagerProfession (class_3852): the profession keys Villera uses.
package net.minecraft;

import java.util.List;

public final class class_3852 {
    public static final class_5321<class_3852> field_17051 = key("none");
    public static final class_5321<class_3852> field_17053 = key("butcher");
    public static final class_5321<class_3852> field_17055 = key("cleric");
    public static final class_5321<class_3852> field_17056 = key("farmer");
    public static final class_5321<class_3852> field_17058 = key("fletcher");
    public static final class_5321<class_3852> field_17060 = key("librarian");
    public static final class_5321<class_3852> field_17061 = key("mason");
    public static final class_5321<class_3852> field_17064 = key("toolsmith");
    /**
     * Only these eight of vanilla's professions exist here, so armorer, cartographer, shepherd and
     * the rest have no key.
     */
    static final List<class_5321<class_3852>> ALL = List.of(field_17051, field_17053, field_17055, field_17056, field_17058, field_17060, field_17061, field_17064);
    private final class_2960 id;

    class_3852(class_2960 id) { this.id = id; }

    private static class_5321<class_3852> key(String path) {
        return class_5321.method_29179(class_7924.field_41234, class_2960.method_60655("minecraft", path));
    }

    @Override public String toString() { return id.toString(); }
}
