// Stand-in for Minecraft's ScreenHandler (class_1703): slots, a cursor stack and slot clicks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> slots = new ArrayList<>();
    /** Stand-in helper: the sync id given by openHandledScreen. */
    public final int syncId;
    private final class_3917<?> type;
    private class_1799 cursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.syncId = syncId;
    }

    /** Stand-in helper (ScreenHandler.addSlot). */
    protected class_1735 addSlot(class_1735 slot) {
        slot.id = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Quick move goes to method_7601; any other click swaps the slot's stack with the cursor stack. */
    public void method_7593(int slot, int button, class_1713 actionType, class_1657 player) {
        if (slot < 0 || slot >= slots.size()) return;
        if (actionType == class_1713.field_7794) {
            method_7601(player, slot);
            return;
        }
        class_1735 target = slots.get(slot);
        class_1799 taken = target.getStack();
        target.setStack(cursor);
        cursor = taken;
    }

    public abstract class_1799 method_7601(class_1657 player, int slot);

    public abstract boolean method_7597(class_1657 player);

    public void method_7623() {}

    /** Stand-in helpers (ScreenHandler.getType / getCursorStack / setCursorStack). */
    public class_3917<?> getType() { return type; }

    public class_1799 getCursorStack() { return cursor; }

    public void setCursorStack(class_1799 stack) { cursor = stack; }
}
