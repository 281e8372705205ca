// Stand-in for Minecraft's Block (class_2248): one default state per block.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;

    /** Stand-in constructor: whether placement may replace the block, and its fluid. */
    public class_2248(boolean replaceable, class_3610 fluid) {
        this.defaultState = new class_2680(this, replaceable, fluid);
    }

    public final class_2680 method_9564() { return defaultState; }

    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
