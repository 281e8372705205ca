/*
 * Player inventory helpers that count and remove items, snapshot and restore the main stacks plus
 * the off hand, and test or carry out insertion. addAllTransactional pairs snapshotMain with
 * restoreMain, so a batch is either added whole or rolled back. canFit runs a similar fill on a
 * snapshot copy and leaves the inventory as it was.
 */
package com.melvetia.villera.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

public final class InventoryUtil {
    private InventoryUtil() {
    }

    /**
     * Sums the stack sizes of every matching main stack; slot 40, which snapshotMain adds
     * separately, is not counted.
     */
    public static long count(class_1661 inventory, class_1792 item) {
        long total = 0L;
        for (class_1799 stack : inventory.method_67533()) {
            if (stack.method_31574(item)) total += stack.method_7947();
        }
        return total;
    }

    public static boolean removeExact(class_1661 inventory, class_1792 item, long amount) {
        // The count check runs first, so nothing is removed when the total is short. A negative
        // amount is refused, and zero succeeds with no change.
        if (amount < 0L || count(inventory, item) < amount) return false;
        long left = amount;
        class_2371<class_1799> main = inventory.method_67533();
        for (int i = 0; i < main.size() && left > 0; i++) {
            class_1799 stack = main.get(i);
            if (stack.method_31574(item)) {
                // Takes from stacks front to back: removing 70 from stacks of 64 and 20 empties
                // the first and leaves 14 in the second.
                int take = (int) Math.min(left, stack.method_7947());
                stack.method_7934(take);
                left -= take;
            }
        }
        inventory.method_5431();
        return left == 0L;
    }

    /**
     * The main stacks, then the off hand (slot 40), which insertStack also tops up.
     */
    public static List<class_1799> snapshotMain(class_1661 inventory) {
        List<class_1799> snapshot = new ArrayList<>(37);
        for (class_1799 stack : inventory.method_67533()) snapshot.add(stack.method_7972());
        snapshot.add(inventory.method_5438(40).method_7972());
        return snapshot;
    }

    public static void restoreMain(class_1661 inventory, List<class_1799> snapshot) {
        class_2371<class_1799> main = inventory.method_67533();
        // The snapshot must hold one entry per main slot plus the off hand, as snapshotMain builds
        // it; copies are written back, so the snapshot can be used again.
        if (snapshot.size() != main.size() + 1) throw new IllegalArgumentException("Invalid inventory snapshot");
        for (int i = 0; i < main.size(); i++) main.set(i, snapshot.get(i).method_7972());
        inventory.method_5447(40, snapshot.get(main.size()).method_7972());
        inventory.method_5431();
    }

    /**
     * This simulates insertion on a snapshot: it tops up matching stacks first, the off hand
     * included, then fills empty main slots. Additions are applied cumulatively, so earlier ones use
     * up room that later ones would need.
     */
    public static boolean canFit(class_1661 inventory, List<class_1799> additions) {
        // snapshotMain copies each stack, so the simulation below changes only these copies.
        List<class_1799> slots = snapshotMain(inventory);
        for (class_1799 addition : additions) {
            int left = addition.method_7947();
            for (class_1799 slot : slots) {
                if (left <= 0) break;
                // Room comes from the slot's own max stack size minus its count, and only
                // non-empty stacks that compare equal to the addition are topped up.
                if (!slot.method_7960() && class_1799.method_31577(slot, addition)) {
                    int room = slot.method_7914() - slot.method_7947();
                    int moved = Math.min(room, left);
                    slot.method_7933(moved);
                    left -= moved;
                }
            }
            // Only main slots are filled when empty, because the loop stops at the main size and
            // the off-hand copy sits after them. Each slot takes at most one full stack: adding
            // 100 of a 64-stack item with nothing to top up gives one slot 64 and the next 36.
            for (int i = 0; i < inventory.method_67533().size() && left > 0; i++) {
                if (slots.get(i).method_7960()) {
                    int moved = Math.min(addition.method_7914(), left);
                    class_1799 placed = addition.method_7972();
                    placed.method_7939(moved);
                    slots.set(i, placed);
                    left -= moved;
                }
            }
            if (left > 0) return false;
        }
        return true;
    }

    /**
     * Counts empty main slots and the free room in stacks that match a fresh stack of the item,
     * then defers to InventoryCapacityMath; unlike canFit, this does not count the off hand.
     */
    public static int maxFittable(class_1661 inventory, class_1792 item, int requested) {
        if (requested <= 0) return 0;
        class_1799 template = new class_1799(item);
        int stackSize = template.method_7914();
        int empty = 0;
        List<Integer> rooms = new ArrayList<>();
        for (class_1799 stack : inventory.method_67533()) {
            if (stack.method_7960()) empty++;
            else if (class_1799.method_31577(stack, template)) rooms.add(Math.max(0, stackSize - stack.method_7947()));
        }
        int[] partial = rooms.stream().mapToInt(Integer::intValue).toArray();
        return InventoryCapacityMath.maxFittable(requested, stackSize, empty, partial);
    }

    public static boolean addAllTransactional(class_1661 inventory, List<class_1799> stacks) {
        List<class_1799> before = snapshotMain(inventory);
        for (class_1799 source : stacks) {
            class_1799 remaining = source.method_7972();
            // insertStack shrinks the copy as it inserts, so the caller's stacks keep their
            // counts. A false result or any leftover means the stack did not fully fit, and the
            // whole inventory goes back to its state before the first stack.
            if (!inventory.method_7394(remaining) || !remaining.method_7960()) {
                restoreMain(inventory, before);
                return false;
            }
        }
        inventory.method_5431();
        return true;
    }
}
