/*
 * Lists the six buildable kinds, each paired with the tag string given to the villager spawned for
 * it.
 */
package com.melvetia.villera.village;

import java.util.Locale;

public enum VillageBuildingType {
    BANK("villera_banker"),
    MARKET_FARMER("villera_market_farmer"),
    MARKET_BUTCHER("villera_market_butcher"),
    MARKET_LUMBERJACK("villera_market_lumberjack"),
    MARKET_MASON("villera_market_mason"),
    MARKET_BLACKSMITH("villera_market_blacksmith");

    private final String npcTag;

    VillageBuildingType(String npcTag) {
        this.npcTag = npcTag;
    }

    public String npcTag() {
        return npcTag;
    }

    /**
     * Upper-cases with Locale.ROOT, so "bank" gives BANK under any default locale. An unknown name
     * returns null instead of throwing.
     */
    public static VillageBuildingType parse(String value) {
        try {
            return VillageBuildingType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
