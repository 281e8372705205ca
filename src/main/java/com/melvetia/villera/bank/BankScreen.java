/*
 * Opens the bank menu for a server player, titled by the gui.villera.bank.title key and bound to
 * that player.
 */
package com.melvetia.villera.bank;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public final class BankScreen {
    private BankScreen() {}

    public static void open(class_3222 player) {
        player.method_17355(new class_747((id, inventory, user) -> new BankMenu(id, inventory, player), class_2561.method_43471("gui.villera.bank.title")));
    }
}
