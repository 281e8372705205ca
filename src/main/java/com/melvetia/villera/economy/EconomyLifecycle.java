package com.melvetia.villera.economy;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class EconomyLifecycle {
    private EconomyLifecycle() {
    }

    /**
     * Ties the economy service to server start and stop and to every tick. On join, ensureAccount
     * receives the joining player's UUID, so an account exists from the first join.
     */
    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> EconomyService.get().open(server));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> EconomyService.get().close());
        ServerTickEvents.END_SERVER_TICK.register(server -> EconomyService.get().tick());
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                EconomyService.get().ensureAccount(handler.method_32311().method_5667()));
    }
}
