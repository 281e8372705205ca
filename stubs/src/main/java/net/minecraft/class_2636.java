// Stand-in for Minecraft's MobSpawnerBlockEntity (class_2636); never placed by the stand-in world.
package net.minecraft;

public class class_2636 extends class_2586 {
    private final class_1917 logic = new class_1917() {};

    public class_1917 method_11390() { return logic; }

    /** The vanilla spawner tick; the stand-in does not model spawning, so it does nothing. */
    public static void method_31697(class_1937 world, class_2338 pos, class_2680 state, class_2636 blockEntity) {}
}
