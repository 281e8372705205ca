package com.melvetia.villera.market;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public final class MarketScreen {
    private MarketScreen() {}

    /**
     * Like BankScreen, the factory binds the menu to the given player, whatever its user argument.
     */
    public static void open(class_3222 player, String role) {
        player.method_17355(new class_747((id, inventory, user) -> new MarketMenu(id, inventory, player, role), class_2561.method_43469("gui.villera.market.title", role)));
    }
}
