/*
 * Registers two data component types in the data component type registry, one for bank card data
 * and one for spawner item data, each built with its data type's CODEC.
 */
package com.melvetia.villera.registry;

import com.melvetia.villera.bank.BankCardData;
import com.melvetia.villera.core.VilleraConstants;
import com.melvetia.villera.spawner.SpawnerItemData;

import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

public final class VilleraDataComponents {
    /**
     * Static fields register when the class is initialized, so each id must stay unique in
     * the data component type registry.
     */
    public static final class_9331<BankCardData> BANK_CARD_DATA = class_2378.method_10230(
            class_7923.field_49658,
            VilleraConstants.id("bank_card_data"),
            class_9331.<BankCardData>method_57873().method_57881(BankCardData.CODEC).method_57880()
    );

    public static final class_9331<SpawnerItemData> SPAWNER_ITEM_DATA = class_2378.method_10230(
            class_7923.field_49658,
            VilleraConstants.id("spawner_item_data"),
            class_9331.<SpawnerItemData>method_57873().method_57881(SpawnerItemData.CODEC).method_57880()
    );

    private VilleraDataComponents() {
    }

    /**
     * The body is empty. Calling it loads the class, which runs the static field registrations
     * above.
     */
    public static void initialize() {
    }
}
