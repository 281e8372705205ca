/*
 * Opens the info menu for one player. It passes a factory that builds an InfoMenu bound to that
 * player, together with a fixed title.
 */
package com.melvetia.villera.info;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

/**
 * Has no instances; `open` is the only entry point.
 */
public final class InfoScreen { private InfoScreen(){}
    /**
     * The factory ignores its third argument and binds the menu to the captured player, so
     * InfoMenu's owner checks compare against this same player.
     */
    public static void open(class_3222 player) { player.method_17355(new class_747((id,inv,ignored)->new InfoMenu(id,inv,player), class_2561.method_43470("Villera Mod Bilgileri"))); }
}
