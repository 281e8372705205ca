// Stand-in for Minecraft's Biome (class_1959); worlds name their biome by key only.
package net.minecraft;

public final class class_1959 {
}
