// Stand-in for Minecraft's HitResult (class_239) and HitResult.Type (class_240).
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) { this.pos = pos; }

    /** Stand-in helpers (HitResult.getPos / getType). */
    public class_243 getPos() { return pos; }

    public abstract class_240 getType();

    public enum class_240 { MISS, BLOCK, ENTITY }
}
