/*
 * Registers two Fabric callbacks for villagers tagged with TAG. The use callback checks claim
 * access on the server, re-secures the villager through BankerProtectionService and opens the bank
 * screen. The attack callback rejects hits on any banker.
 */
package com.melvetia.villera.npc;

import com.melvetia.villera.bank.BankScreen;
import com.melvetia.villera.claim.ClaimPermission;
import com.melvetia.villera.claim.ClaimService;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_3222;

public final class BankerInteractionHandler {
    public static final String TAG = "villera_banker";

    private BankerInteractionHandler() {
    }

    public static void register() {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Only an exact TAG match counts; any other entity is passed through with PASS.
            if (!(entity instanceof class_1646 villager) || !entity.method_5752().contains(TAG)) {
                return class_1269.field_5811;
            }
            // The claim check and the screen run only on the server with a server player. The
            // client skips them and returns the same field_5812 result, so both sides give that
            // result for a tagged villager.
            if (!level.method_8608() && player instanceof class_3222 serverPlayer) {
                // A denied claim check returns FAIL before the villager is secured or the screen
                // is opened.
                if (!ClaimService.requireAccess(serverPlayer, level, entity.method_24515(), ClaimPermission.ENTITY_USE)) {
                    return class_1269.field_5814;
                }
                BankerProtectionService.secure(villager);
                BankScreen.open(serverPlayer);
            }
            return class_1269.field_5812;
        });
        // Registered without a side check, so banker attacks get FAIL wherever this callback
        // fires.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                BankerProtectionService.isBanker(entity) ? class_1269.field_5814 : class_1269.field_5811);
    }
}
