// Stand-in for Minecraft's MobSpawnerLogic (class_1917): keeps the next spawn entry.
package net.minecraft;

public abstract class class_1917 {
    private class_1952 spawnEntry;

    protected void method_8277(class_1937 world, class_2338 pos, class_1952 entry) { spawnEntry = entry; }

    /** Stand-in helper: the entry set last. */
    public class_1952 getSpawnEntry() { return spawnEntry; }
}
