/*
 * Creates and registers five items: four plain items that stack to 64 and a bank card item limited
 * to one per stack. Each one goes through register, which builds a registry key from its path via
 * VilleraConstants.id, attaches the key to the properties, constructs the item and registers it
 * under that key. initialize then adds the items to a creative tab.
 */
package com.melvetia.villera.registry;

import com.melvetia.villera.core.VilleraConstants;
import com.melvetia.villera.item.BankCardItem;

import java.util.function.Function;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class VilleraItems {
    /**
     * Static fields run top to bottom when the class loads, so the items register in declaration
     * order.
     */
    public static final class_1792 COPPER_COIN = register("copper_coin", class_1792::new, new class_1792.class_1793().method_7889(64));
    public static final class_1792 SILVER_COIN = register("silver_coin", class_1792::new, new class_1792.class_1793().method_7889(64));
    public static final class_1792 GOLD_COIN = register("gold_coin", class_1792::new, new class_1792.class_1793().method_7889(64));
    public static final class_1792 BANKNOTE = register("banknote", class_1792::new, new class_1792.class_1793().method_7889(64));
    /**
     * The bank card is built by BankCardItem's constructor and is limited to one per stack.
     */
    public static final class_1792 BANK_CARD = register("bank_card", BankCardItem::new, new class_1792.class_1793().method_7889(1));

    private VilleraItems() {
    }

    private static class_1792 register(
            String path,
            Function<class_1792.class_1793, class_1792> constructor,
            class_1792.class_1793 properties
    ) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, VilleraConstants.id(path));
        // The key is set on the properties before the constructor runs, so the item is built with
        // properties that already carry its registry key.
        class_1792 item = constructor.apply(properties.method_63686(key));
        // The same key is used for registration, so the item's own key and its registry entry
        // match.
        return class_2378.method_39197(class_7923.field_41178, key, item);
    }

    /**
     * Entries are appended to the tools and utilities tab in this order. Calling this also triggers the static
     * registrations.
     */
    public static void initialize() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(entries -> {
            entries.method_45421(COPPER_COIN);
            entries.method_45421(SILVER_COIN);
            entries.method_45421(GOLD_COIN);
            entries.method_45421(BANKNOTE);
            entries.method_45421(BANK_CARD);
        });
    }
}
