// Stand-in for Minecraft's ServerWorld (class_3218): seed, biome setter, entity lookup and bells as occupied points of interest.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed) { super(server, key, seed); }

    public long method_8412() { return seed; }

    /** Stand-in helpers: set the world seed and its one biome (default minecraft:plains). */
    public void setSeed(long seed) { this.seed = seed; }

    public void setBiome(class_5321<class_1959> biome) { setBiomeKey(biome); }

    public boolean method_19500(class_2338 pos) { return method_8320(pos).method_27852(class_2246.field_16332); }

    public class_1297 method_66347(UUID id) { return entity(id); }
}
