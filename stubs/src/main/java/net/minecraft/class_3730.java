// Stand-in for Minecraft's SpawnReason (class_3730): SPAWNER.
package net.minecraft;

public enum class_3730 { field_16469 }
