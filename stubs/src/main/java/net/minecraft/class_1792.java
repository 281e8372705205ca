// Stand-in for Minecraft's Item (class_1792) and Item.Settings (class_1793): max stack size and registry key.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final class_5321<class_1792> key;

    public class_1792(class_1793 settings) {
        if (settings.key == null) throw new NullPointerException("Item id not set");
        this.maxCount = settings.maxCount;
        this.key = settings.key;
    }

    public int method_7882() { return maxCount; }

    @Override public class_1792 method_8389() { return this; }

    /** Stand-in helper (Item.getTranslationKey): item.namespace.path. */
    public String getTranslationKey() {
        return "item." + key.method_29177().getNamespace() + "." + key.method_29177().method_12832().replace('/', '.');
    }

    @Override public String toString() { return key.method_29177().toString(); }

    /** The vanilla item made on first lookup of a minecraft: id: a BlockItem for a known block, a BucketItem for *_bucket. */
    static class_1792 forVanillaId(class_2960 id) {
        class_1793 settings = new class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, id));
        String path = id.method_12832();
        class_2248 block = path.equals("air") ? null : class_2246.byId(id);
        if (block != null) return new class_1747(block, settings);
        return path.endsWith("_bucket") ? new class_1755(settings) : new class_1792(settings);
    }

    public static class class_1793 {
        int maxCount = 64;
        class_5321<class_1792> key;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }
    }
}
