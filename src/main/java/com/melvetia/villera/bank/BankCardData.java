/*
 * Immutable bank-card payload holding the owner's UUID and name, a per-card UUID and the issue
 * time, with a codec that stores each value under a fixed snake_case key.
 */
package com.melvetia.villera.bank;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_4844;

public record BankCardData(UUID ownerId, String ownerName, UUID cardId, long issuedAt) {
    /**
     * All four keys are required, and both ids use the same UUID codec; BankService fills
     * issued_at with epoch milliseconds.
     */
    public static final Codec<BankCardData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        class_4844.field_25122.fieldOf("owner_id").forGetter(BankCardData::ownerId),
        Codec.STRING.fieldOf("owner_name").forGetter(BankCardData::ownerName),
        class_4844.field_25122.fieldOf("card_id").forGetter(BankCardData::cardId),
        Codec.LONG.fieldOf("issued_at").forGetter(BankCardData::issuedAt))
        .apply(instance, BankCardData::new));
}
