// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object, required or with a default.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import java.util.function.Function;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of((object, json) -> write(getter.apply(object), json), this::read);
    }

    private void write(A value, JsonObject json) {
        // As in DataFixerUpper, an optional field equal to its default is left out.
        if (!optional || !Objects.equals(value, defaultValue)) json.add(name, codec.encode(value));
    }

    private A read(JsonObject json) {
        JsonElement value = json.get(name);
        if (value != null && !value.isJsonNull()) return codec.decode(value);
        if (optional) return defaultValue;
        throw new IllegalStateException("No key " + name + " in " + json);
    }
}
