/*
 * Holds the spawner state carried on an item (entity type id, level, stored count, progress ticks
 * and owner) together with a codec that reads and writes it under snake_case keys.
 */
package com.melvetia.villera.spawner;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record SpawnerItemData(String entityId, int level, long storedCount, int progressTicks, String ownerId) {
    /**
     * The first four fields are required when decoding; owner_id may be absent and then defaults
     * to "".
     */
    public static final Codec<SpawnerItemData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("entity_id").forGetter(SpawnerItemData::entityId),
            Codec.INT.fieldOf("level").forGetter(SpawnerItemData::level),
            Codec.LONG.fieldOf("stored_count").forGetter(SpawnerItemData::storedCount),
            Codec.INT.fieldOf("progress_ticks").forGetter(SpawnerItemData::progressTicks),
            Codec.STRING.optionalFieldOf("owner_id", "").forGetter(SpawnerItemData::ownerId)
    ).apply(instance, SpawnerItemData::new));
}
