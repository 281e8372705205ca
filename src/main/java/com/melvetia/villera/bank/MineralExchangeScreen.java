package com.melvetia.villera.bank;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public final class MineralExchangeScreen {
    private MineralExchangeScreen() {}

    /**
     * Like BankScreen, the factory binds the menu to the given player, whatever its user argument.
     */
    public static void open(class_3222 player) {
        player.method_17355(new class_747((id, inventory, user) -> new MineralExchangeMenu(id, inventory, player), class_2561.method_43471("gui.villera.mineral.title")));
    }
}
