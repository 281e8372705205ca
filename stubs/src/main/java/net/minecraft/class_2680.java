// Stand-in for Minecraft's BlockState (class_2680): the block, air, replaceable, tags and fluid.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;
    private final boolean replaceable;
    private final class_3610 fluid;

    class_2680(class_2248 block, boolean replaceable, class_3610 fluid) {
        this.block = block;
        this.replaceable = replaceable;
        this.fluid = fluid;
    }

    public class_2248 method_26204() { return block; }

    public boolean method_27852(class_2248 other) { return block == other; }

    /**
     * Only minecraft:air counts as air here, while vanilla also counts cave air and void air.
     */
    public boolean method_26215() { return block == class_2246.field_10124; }

    public boolean method_45474() { return replaceable; }

    public boolean method_26164(class_6862<class_2248> tag) { return tag.contains(class_7923.field_41175.method_10221(block)); }

    /** Stand-in helper (BlockState.getFluidState). */
    public class_3610 getFluidState() { return fluid; }

    @Override public String toString() { return block.toString(); }
}
