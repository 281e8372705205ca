// Stand-in for Minecraft's MobSpawnerEntry (class_1952): the entity NBT plus optional spawn rules and equipment.
package net.minecraft;

import java.util.Optional;

public record class_1952(class_2487 entity, Optional<?> customSpawnRules, Optional<?> equipment) {
}
