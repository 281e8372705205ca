// Stand-in for DataFixerUpper's Codec: encodes a value to, and decodes it from, Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.PrimitiveCodec;
import java.util.function.Function;

public interface Codec<A> {
    PrimitiveCodec<String> STRING = PrimitiveCodec.of("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);
    PrimitiveCodec<Integer> INT = PrimitiveCodec.of("int", JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
    PrimitiveCodec<Long> LONG = PrimitiveCodec.of("long", JsonPrimitive::isNumber, JsonPrimitive::getAsLong, JsonPrimitive::new);

    /** Stand-in helper: the value as JSON. */
    JsonElement encode(A value);

    /** Stand-in helper: the value read from JSON; IllegalStateException on a missing field or a wrong type. */
    A decode(JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public JsonElement encode(S value) {
                return self.encode(from.apply(value));
            }

            @Override
            public S decode(JsonElement json) {
                return to.apply(self.decode(json));
            }
        };
    }
}
