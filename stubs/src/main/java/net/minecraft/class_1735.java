// Stand-in for Minecraft's Slot (class_1735): one slot of an inventory shown in a screen handler.
package net.minecraft;

public class class_1735 {
    public final class_1263 inventory;
    public final int index;
    /** Stand-in helper: the slot's number in its screen handler. */
    public int id;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.inventory = inventory;
        this.index = index;
    }

    /** Stand-in helpers (Slot.getStack / setStack). */
    public class_1799 getStack() { return inventory.method_5438(index); }

    public void setStack(class_1799 stack) {
        inventory.method_5447(index, stack);
        inventory.method_5431();
    }
}
