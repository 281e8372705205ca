package com.melvetia.villera.market;

import net.minecraft.class_1792;

/**
 * Config'deki bir teklifin çözülmüş hali. Fiyatlar amount adetlik bir paket içindir; 0 fiyat o
 * yönün kapalı olduğunu gösterir.
 */
public record MarketOffer(String itemId, class_1792 item, String role, long buyPrice, long sellPrice, int amount) {}
