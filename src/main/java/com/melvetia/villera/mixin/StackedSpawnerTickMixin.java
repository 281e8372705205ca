package com.melvetia.villera.mixin;

import com.melvetia.villera.spawner.StackedSpawnerService;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2636;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2636.class)
public abstract class StackedSpawnerTickMixin {
    // Server-side spawners managed by the stacked spawner service skip the vanilla tick.
    @Inject(method = "method_31697", at = @At("HEAD"), cancellable = true)
    private static void villera$virtualSpawner(class_1937 level, class_2338 pos, class_2680 state,
                                               class_2636 blockEntity, CallbackInfo callbackInfo) {
        // The client-side check runs first, so isManaged is never consulted on the client.
        if (!level.method_8608() && StackedSpawnerService.isManaged(level, pos)) {
            // Cancelling at HEAD skips the whole vanilla tick body for this call.
            callbackInfo.cancel();
        }
    }
}
