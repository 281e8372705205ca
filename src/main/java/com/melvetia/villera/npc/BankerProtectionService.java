/*
 * Keeps villagers tagged as bankers or market merchants secured on the server. An entity-load
 * listener records each protected villager's UUID in MERCHANTS and secures it, and an unload
 * listener drops the UUID. A server-tick counter runs maintain every 10 ticks and passes
 * refreshSecurity true on every other run, which is each 20 ticks. maintain finds each villager
 * again by UUID, re-secures it when asked and turns it toward the nearest player within 12 blocks.
 * The interaction handlers also use secure and the tag tests from here.
 */
package com.melvetia.villera.npc;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3852;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class BankerProtectionService {
    /**
     * UUIDs of loaded protected villagers. Because this is a set, a villager that loads twice is
     * stored once, and maintain prunes entries that no longer resolve.
     */
    private static final Set<UUID> MERCHANTS = new HashSet<>();
    /**
     * Counts server ticks since the tick listener was registered. Ticks 10, 20 and 30 give
     * maintain runs with refresh false, true and false.
     */
    private static int ticks;

    private BankerProtectionService() {
    }

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // A villager is added only if it already has its tag when it loads. A tag added later
            // is not tracked until the next load, even though the use handlers call secure
            // directly.
            if (isProtectedMerchant(entity)) {
                MERCHANTS.add(entity.method_5667());
                secure((class_1646) entity);
            }
        });
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> MERCHANTS.remove(entity.method_5667()));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            if (ticks % 10 == 0) {
                maintain(server, ticks % 20 == 0);
            }
        });
    }

    public static boolean isBanker(class_1297 entity) {
        // The villager type check comes first, so a non-villager carrying TAG is never a banker.
        return entity instanceof class_1646 && entity.method_5752().contains(BankerInteractionHandler.TAG);
    }

    /**
     * Any tag starting with PREFIX counts, including a tag equal to PREFIX alone, which marketRole
     * rejects. Such a villager is protected but gets no name and falls back to field_17051.
     */
    public static boolean isMarketMerchant(class_1297 entity) {
        if (!(entity instanceof class_1646)) {
            return false;
        }
        for (String tag : entity.method_5752()) {
            if (tag.startsWith(MarketInteractionHandler.PREFIX)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isProtectedMerchant(class_1297 entity) {
        return isBanker(entity) || isMarketMerchant(entity);
    }

    private static String marketRole(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (tag.startsWith(MarketInteractionHandler.PREFIX)
                    && tag.length() > MarketInteractionHandler.PREFIX.length()) {
                return tag.substring(MarketInteractionHandler.PREFIX.length());
            }
        }
        return null;
    }

    /**
     * Matching is case-sensitive, and exchanger maps to a key outside the market group. Any other
     * role gets the generic key.
     */
    private static String marketNameKey(String role) {
        return switch (role) {
            case "farmer" -> "entity.villera.market.farmer";
            case "butcher" -> "entity.villera.market.butcher";
            case "lumberjack" -> "entity.villera.market.lumberjack";
            case "mason" -> "entity.villera.market.mason";
            case "blacksmith" -> "entity.villera.market.blacksmith";
            case "exchanger" -> "entity.villera.exchanger";
            default -> "entity.villera.market.generic";
        };
    }

    /**
     * Entries whose UUID is not found in any level, or whose merchant has been removed, are
     * dropped through the iterator so removal during the loop is allowed. They come back on the
     * next ENTITY_LOAD.
     */
    private static void maintain(MinecraftServer server, boolean refreshSecurity) {
        var iterator = MERCHANTS.iterator();
        while (iterator.hasNext()) {
            UUID id = iterator.next();
            class_1646 merchant = null;
            for (class_3218 level : server.method_3738()) {
                // Each level is searched until one returns a villager. A non-villager entity with
                // this UUID is ignored and the search goes on.
                var entity = level.method_66347(id);
                if (entity instanceof class_1646 villager) {
                    merchant = villager;
                    break;
                }
            }
            if (merchant == null || merchant.method_31481()) {
                iterator.remove();
                continue;
            }
            if (refreshSecurity) {
                secure(merchant);
            }
            faceNearestPlayer(server, merchant);
        }
    }

    private static void faceNearestPlayer(MinecraftServer server, class_1646 merchant) {
        class_3222 nearest = null;
        // The start value is 144, or 12 squared, so only players with a squared distance below 144 can be
        // chosen.
        double nearestDistance = 12.0 * 12.0;
        for (class_3222 player : server.method_3760().method_14571()) {
            // Only players in the merchant's own level are considered, and players for which
            // method_7325 is true are skipped.
            if (player.method_51469() == merchant.method_73183() && !player.method_7325()) {
                double distance = merchant.method_5858(player);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = player;
                }
            }
        }
        if (nearest == null) {
            return;
        }
        double dx = nearest.method_23317() - merchant.method_23317();
        double dz = nearest.method_23321() - merchant.method_23321();
        // atan2 measures the angle from +x, and subtracting 90 shifts it. A player at dx 0, dz 5
        // gives 90 - 90 = 0, and one at dx 5, dz 0 gives -90.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        // The same yaw is written through three setters so every rotation value on the merchant
        // agrees.
        merchant.method_36456(yaw);
        merchant.method_5847(yaw);
        merchant.method_5636(yaw);
    }

    public static void secure(class_1646 villager) {
        villager.method_5684(true);
        villager.method_5977(true);
        villager.method_5971();
        applyProfessionAppearance(villager);
        // The banker test comes first, so a villager with both tags gets the banker name and the
        // banker profession.
        if (isBanker(villager)) {
            villager.method_5665(class_2561.method_43471("entity.villera.banker"));
            villager.method_5880(true);
        } else {
            String role = marketRole(villager);
            if (role != null) {
                villager.method_5665(class_2561.method_43471(marketNameKey(role)));
                villager.method_5880(true);
            }
        }
        if (villager.method_5765()) {
            villager.method_5848();
        }
        // Only the first and third velocity components are zeroed; field_1351 of the current
        // velocity is kept.
        villager.method_18800(0, villager.method_18798().field_1351, 0);
    }

    private static void applyProfessionAppearance(class_1646 villager) {
        class_5321<class_3852> key;
        if (isBanker(villager)) {
            key = class_3852.field_17060;
        } else {
            String role = marketRole(villager);
            // A null role and an unknown role both fall back to no profession.
            key = role == null ? class_3852.field_17051 : switch (role) {
                case "farmer" -> class_3852.field_17056;
                case "butcher" -> class_3852.field_17053;
                case "lumberjack" -> class_3852.field_17058;
                case "mason" -> class_3852.field_17061;
                case "blacksmith" -> class_3852.field_17064;
                case "exchanger" -> class_3852.field_17055;
                default -> class_3852.field_17051;
            };
        }
        // The profession entry is looked up by key in the level's registry for
        // class_7924.field_41234.
        class_6880.class_6883<class_3852> profession = villager.method_73183().method_30349()
                .method_30530(class_7924.field_41234).method_46747(key);
        // A new value is built from the current one with only the profession and the level (2) replaced.
        villager.method_7195(villager.method_7231().method_16921(profession).method_16920(2));
    }
}
