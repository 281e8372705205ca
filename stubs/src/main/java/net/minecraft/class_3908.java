// Stand-in for Minecraft's NamedScreenHandlerFactory (class_3908): a factory with a title.
package net.minecraft;

public interface class_3908 extends class_1270 {
    /** Stand-in helper (NamedScreenHandlerFactory.getDisplayName). */
    class_2561 getDisplayName();
}
