// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): rows x 9 slots of an inventory, then the player's 36.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        if (inventory.size() < rows * 9) throw new IllegalArgumentException("Container size " + inventory.size() + " is smaller than expected " + rows * 9);
        this.inventory = inventory;
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) addSlot(new class_1735(inventory, i, 0, 0));
        // Vanilla order: the three main rows (inventory 9..35), then the hotbar (0..8).
        for (int i = 0; i < 36; i++) addSlot(new class_1735(playerInventory, i < 27 ? i + 9 : i - 27, 0, 0));
    }

    /** Moves a stack between the container and the player's part; returns the moved stack's former copy, or EMPTY. */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        if (index < 0 || index >= slots.size() || slots.get(index).getStack().method_7960()) return class_1799.field_8037;
        class_1735 source = slots.get(index);
        class_1799 stack = source.getStack();
        class_1799 before = stack.method_7972();
        boolean fromTop = index < rows * 9;
        int from = fromTop ? rows * 9 : 0, to = fromTop ? slots.size() : rows * 9;
        // Both passes walk the target slots upward, whereas vanilla, when moving out of the
        // container, fills the player's part backward from the hotbar end.
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = from; i < to && !stack.method_7960(); i++) {
                class_1735 slot = slots.get(i);
                class_1799 there = slot.getStack();
                if (pass == 0 && !there.method_7960() && class_1799.method_31577(there, stack)) {
                    int moved = Math.min(there.method_7914() - there.method_7947(), stack.method_7947());
                    there.method_7933(moved);
                    stack.method_7934(moved);
                } else if (pass == 1 && there.method_7960()) {
                    slot.setStack(stack.method_7972());
                    stack.method_7939(0);
                }
            }
        }
        source.setStack(stack.method_7960() ? class_1799.field_8037 : stack);
        return stack.method_7947() == before.method_7947() ? class_1799.field_8037 : before;
    }

    /**
     * This is always true here, whereas vanilla asks the container inventory whether the player
     * may still use it.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }

    /** Stand-in helpers (getInventory / getRows). */
    public class_1263 getInventory() { return inventory; }

    public int getRows() { return rows; }
}
