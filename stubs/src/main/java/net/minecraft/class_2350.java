// Stand-in for Minecraft's Direction (class_2350): the six faces in vanilla order.
package net.minecraft;

public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1), field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);

    /** Stand-in helpers: the unit offset of the direction. */
    public final int offsetX, offsetY, offsetZ;

    class_2350(int x, int y, int z) {
        offsetX = x;
        offsetY = y;
        offsetZ = z;
    }

    /** Stand-in helper (Direction.fromHorizontalDegrees): yaw 0 is SOUTH, 90 WEST, 180 NORTH, 270 EAST. */
    public static class_2350 fromYaw(double yaw) {
        return new class_2350[]{field_11035, field_11039, field_11043, field_11034}[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }

    /** Stand-in helper (Direction.getFacing): the direction nearest to the vector. */
    public static class_2350 fromVector(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y < 0 ? field_11033 : field_11036;
        if (ax >= az) return x < 0 ? field_11039 : field_11034;
        return z < 0 ? field_11043 : field_11035;
    }
}
