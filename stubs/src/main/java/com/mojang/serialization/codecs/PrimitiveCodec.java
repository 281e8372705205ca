// Stand-in for DataFixerUpper's PrimitiveCodec: the codec of one JSON primitive (string or number).
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.function.Predicate;

public interface PrimitiveCodec<A> extends Codec<A> {
    /** Stand-in helper: a codec that accepts the primitives the predicate accepts. */
    static <A> PrimitiveCodec<A> of(String kind, Predicate<JsonPrimitive> accepts, Function<JsonPrimitive, A> read, Function<A, JsonPrimitive> write) {
        return new PrimitiveCodec<>() {
            @Override
            public JsonElement encode(A value) {
                return write.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                if (json == null || !json.isJsonPrimitive() || !accepts.test(json.getAsJsonPrimitive())) {
                    throw new IllegalStateException("Not a " + kind + ": " + json);
                }
                return read.apply(json.getAsJsonPrimitive());
            }
        };
    }
}
