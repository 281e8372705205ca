package com.melvetia.villera.item;

import net.minecraft.class_1792;

/**
 * Banka kartı eşyası. Sahiplik BANK_CARD_DATA bileşeninde tutulur; kartın tüm davranışı banka ve
 * pazar servislerindedir.
 */
public final class BankCardItem extends class_1792 {
    public BankCardItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
