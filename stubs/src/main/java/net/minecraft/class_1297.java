// Stand-in for Minecraft's Entity (class_1297): uuid, position, rotation, tags, name, velocity, world and type.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class class_1297 {
    private final class_1299<?> type;
    final class_1937 world;
    UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch, headYaw, bodyYaw;
    private final Set<String> commandTags = new HashSet<>();
    private class_2561 customName;
    private boolean customNameVisible, invulnerable, removed, sneaking;
    private class_243 velocity = new class_243(0, 0, 0);

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public UUID method_5667() { return uuid; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_73183() { return world; }

    /**
     * Only the coordinates are stored; Minecraft's Entity.setPosition also moves the bounding box
     * and the cached block position.
     */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); }
    public class_1923 method_31476() { return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }

    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_5847(float headYaw) { this.headYaw = headYaw; }
    public void method_5636(float bodyYaw) { this.bodyYaw = bodyYaw; }

    /** Stand-in helpers (getYaw / getPitch / setPitch / getHeadYaw / getBodyYaw). */
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public float getHeadYaw() { return headYaw; }
    public float getBodyYaw() { return bodyYaw; }

    public class_2350 method_5735() { return class_2350.fromYaw(yaw); }

    public Set<String> method_5752() { return commandTags; }
    public boolean method_5780(String tag) { return commandTags.size() < 1024 && commandTags.add(tag); }

    public void method_5665(class_2561 name) { customName = name; }
    public void method_5880(boolean visible) { customNameVisible = visible; }
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** Stand-in helpers (getCustomName / isCustomNameVisible / isInvulnerable). */
    public class_2561 getCustomName() { return customName; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public boolean isInvulnerable() { return invulnerable; }

    public class_243 method_18798() { return velocity; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }

    /**
     * Always false, and the next method does nothing: this stub has no vehicles, while Minecraft's
     * Entity tracks one.
     */
    public boolean method_5765() { return false; }
    public void method_5848() {}

    public boolean method_5715() { return sneaking; }
    /** Stand-in helper (Entity.setSneaking). */
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    public boolean method_7325() { return false; }

    public boolean method_31481() { return removed; }
    public boolean method_5805() { return !removed; }

    /** Marks the entity removed; its world drops it and fires ENTITY_UNLOAD. */
    public void method_31472() {
        if (removed) return;
        removed = true;
        world.removeEntity(this);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

    /** Steps along the look direction from eye height (1.62); a missed ray is a MISS BlockHitResult at its end, as in vanilla. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // tickDelta is ignored, the eye height is fixed and any non-air block counts as a
        // full-cube hit within 0.05 steps, where Minecraft traces block shapes exactly from the
        // entity's own interpolated eye position.
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        double dx = Math.sin(w) * Math.cos(p), dy = -Math.sin(p), dz = Math.cos(w) * Math.cos(p);
        double sx = x, sy = y + 1.62, sz = z;
        class_2338 previous = null;
        for (double t = 0; t <= maxDistance; t += 0.05) {
            class_2338 pos = class_2338.ofFloored(sx + dx * t, sy + dy * t, sz + dz * t);
            if (pos.equals(previous)) continue;
            class_2680 state = world.method_8320(pos);
            boolean fluid = !state.getFluidState().method_15769();
            if (fluid ? includeFluids : !state.method_26215()) {
                class_2350 side = previous == null ? class_2350.fromVector(-dx, -dy, -dz)
                        : pos.method_10263() != previous.method_10263() ? (pos.method_10263() > previous.method_10263() ? class_2350.field_11039 : class_2350.field_11034)
                        : pos.method_10264() != previous.method_10264() ? (pos.method_10264() > previous.method_10264() ? class_2350.field_11033 : class_2350.field_11036)
                        : pos.method_10260() > previous.method_10260() ? class_2350.field_11043 : class_2350.field_11035;
                return new class_3965(new class_243(sx + dx * t, sy + dy * t, sz + dz * t), side, pos, previous == null);
            }
            previous = pos;
        }
        class_243 end = new class_243(sx + dx * maxDistance, sy + dy * maxDistance, sz + dz * maxDistance);
        return class_3965.createMissed(end, class_2350.fromVector(-dx, -dy, -dz), class_2338.ofFloored(end.field_1352, end.field_1351, end.field_1350));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + class_7923.field_41177.method_10221(type) + ", " + uuid + ", " + x + ", " + y + ", " + z + "]";
    }
}
