// Stand-in for Minecraft's Uuids (class_4844): the UUID codec (as its string form).
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.UUID;

public final class class_4844 {
    public static final Codec<UUID> field_25122 = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    private class_4844() {}
}
