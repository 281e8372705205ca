// Stand-in for Minecraft's BlockEntity (class_2586); the stand-in world keeps none.
package net.minecraft;

public abstract class class_2586 {
    public void method_5431() {}
}
