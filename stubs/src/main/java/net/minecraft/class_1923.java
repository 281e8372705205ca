// Stand-in for Minecraft's ChunkPos (class_1923): chunk x and z.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        field_9181 = x;
        field_9180 = z;
    }

    @Override public boolean equals(Object o) { return o instanceof class_1923 p && p.field_9181 == field_9181 && p.field_9180 == field_9180; }
    /**
     * This hash is simpler than the one vanilla ChunkPos uses, though equal positions still hash
     * alike.
     */
    @Override public int hashCode() { return 31 * field_9181 + field_9180; }
    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
