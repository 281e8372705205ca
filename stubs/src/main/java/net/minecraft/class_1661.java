// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main stacks, the selected hotbar slot and the off hand.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 implements class_1263 {
    private final class_2371<class_1799> main = class_2371.ofSize(36, class_1799.field_8037);
    private final class_1657 player;
    /** Stand-in helpers: the selected hotbar slot (0..8, the main hand) and the off-hand stack. */
    public int selectedSlot;
    public class_1799 offHand = class_1799.field_8037;

    public class_1661(class_1657 player) { this.player = player; }

    public class_2371<class_1799> method_67533() { return main; }

    /**
     * Tops up equal stacks (the selected slot, then the off hand, then the main slots), then fills empty main
     * slots; shrinks the given stack and is true when all of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        List<class_1799> order = new ArrayList<>(List.of(main.get(selectedSlot), offHand));
        order.addAll(main);
        for (class_1799 slot : order) {
            if (stack.method_7960()) break;
            if (!slot.method_7960() && class_1799.method_31577(slot, stack)) {
                int moved = Math.min(slot.method_7914() - slot.method_7947(), stack.method_7947());
                if (moved > 0) {
                    slot.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
        }
        for (int i = 0; i < main.size() && !stack.method_7960(); i++) {
            if (!main.get(i).method_7960()) continue;
            class_1799 placed = stack.method_7972();
            placed.method_7939(Math.min(stack.method_7914(), stack.method_7947()));
            main.set(i, placed);
            stack.method_7934(placed.method_7947());
        }
        return stack.method_7960();
    }

    /** Stand-in helper: the owning player. */
    public class_1657 getPlayer() { return player; }

    @Override public int size() { return main.size(); }
    /** Slots 0..35 are the main stacks and 40 is the off hand. */
    @Override public class_1799 method_5438(int slot) { return slot == 40 ? offHand : slot >= 0 && slot < main.size() ? main.get(slot) : class_1799.field_8037; }
    @Override public void method_5447(int slot, class_1799 stack) { if (slot == 40) offHand = stack; else main.set(slot, stack); }
    @Override public void method_5431() {}

    @Override
    public void method_5448() {
        main.clear();
        offHand = class_1799.field_8037;
    }
}
