/*
 * Handles player use and attacks on villagers that carry a tag starting with PREFIX. The role is
 * the tag text after PREFIX. On the server, a use must pass the claim check, and then the villager
 * is secured. After that it opens the mineral exchange screen for the exchanger role, sends a
 * failure message when MarketService has no offers for the role, or opens the market screen.
 * Attacks on market merchants get FAIL.
 */
package com.melvetia.villera.npc;

import com.melvetia.villera.bank.MineralExchangeScreen;
import com.melvetia.villera.claim.ClaimPermission;
import com.melvetia.villera.claim.ClaimService;
import com.melvetia.villera.market.MarketScreen;
import com.melvetia.villera.market.MarketService;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class MarketInteractionHandler {
    public static final String PREFIX = "villera_market_";

    private MarketInteractionHandler() {
    }

    public static void register() {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (!(entity instanceof class_1646 villager)) {
                return class_1269.field_5811;
            }
            String role = role(entity);
            if (role == null) {
                return class_1269.field_5811;
            }
            if (!level.method_8608() && player instanceof class_3222 serverPlayer) {
                if (!ClaimService.requireAccess(serverPlayer, level, entity.method_24515(), ClaimPermission.ENTITY_USE)) {
                    return class_1269.field_5814;
                }
                BankerProtectionService.secure(villager);
                // The comparison ignores case, so a role of Exchanger opens the exchange screen,
                // while secure gives it the generic name because marketNameKey matches exactly.
                if ("exchanger".equalsIgnoreCase(role)) {
                    MineralExchangeScreen.open(serverPlayer);
                } else if (MarketService.get().offers(role).isEmpty()) {
                    serverPlayer.method_64398(class_2561.method_43469("market.villera.failure.unknown_role", role));
                } else {
                    MarketScreen.open(serverPlayer, role);
                }
            }
            return class_1269.field_5812;
        });

        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                BankerProtectionService.isMarketMerchant(entity) ? class_1269.field_5814 : class_1269.field_5811);
    }

    /**
     * The first matching tag in the set's iteration order wins. A bare PREFIX tag is skipped, so
     * such a villager gets PASS on use but FAIL on attack.
     */
    private static String role(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (tag.startsWith(PREFIX) && tag.length() > PREFIX.length()) {
                return tag.substring(PREFIX.length());
            }
        }
        return null;
    }
}
