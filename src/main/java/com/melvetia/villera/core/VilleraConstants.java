/*
 * Holds the mod's fixed identifiers. MOD_VERSION is read once, when the class initialises, from
 * the Fabric loader metadata for MOD_ID, and it falls back to "development" when no container has
 * that id. id passes MOD_ID and the given path to class_2960.method_60655.
 */
package com.melvetia.villera.core;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

public final class VilleraConstants {
    public static final String MOD_ID = "villera";
    public static final String MOD_NAME = "Villera";
    public static final String MOD_VERSION = FabricLoader.getInstance()
            .getModContainer(MOD_ID)
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("development");

    private VilleraConstants() {
    }

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
