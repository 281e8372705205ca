/*
 * Pure arithmetic for how many items fit into empty slots plus the spare room in partly filled
 * stacks, capped at the request.
 */
package com.melvetia.villera.util;

public final class InventoryCapacityMath {
    private InventoryCapacityMath() {
    }

    public static int maxFittable(int requested, int stackSize, int emptySlots, int[] partialRooms) {
        if (requested <= 0 || stackSize <= 0) return 0;
        // The room is summed as a long so it cannot overflow: 2 empty slots of 64 plus rooms {10,
        // 0} give 138, so a request of 100 returns 100.
        long room = Math.max(0L, (long) Math.max(0, emptySlots) * stackSize);
        if (partialRooms != null) for (int value : partialRooms) room += Math.max(0, value);
        return (int) Math.min(requested, Math.min(Integer.MAX_VALUE, room));
    }
}
