/*
 * Mixin accessor that lets other code call method_8277 on a class_1917 instance by casting it to
 * this interface, passing a level, position and spawn data.
 */
package com.melvetia.villera.mixin;

import net.minecraft.class_1917;
import net.minecraft.class_1937;
import net.minecraft.class_1952;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1917.class)
public interface BaseSpawnerAccessor {
    @Invoker("method_8277")
    void villera$setNextSpawnData(class_1937 level, class_2338 pos, class_1952 spawnData);
}
