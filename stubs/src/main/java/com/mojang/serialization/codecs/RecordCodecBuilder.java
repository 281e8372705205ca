// Stand-in for DataFixerUpper's RecordCodecBuilder: a Codec of a record built from its fields, as a JSON object.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final BiConsumer<O, JsonObject> encoder;
    private final Function<JsonObject, F> decoder;

    private RecordCodecBuilder(BiConsumer<O, JsonObject> encoder, Function<JsonObject, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /** Stand-in helper: writes part of O into a JSON object and reads an F back from it. */
    public static <O, F> RecordCodecBuilder<O, F> of(BiConsumer<O, JsonObject> encoder, Function<JsonObject, F> decoder) {
        return new RecordCodecBuilder<>(encoder, decoder);
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new Codec<>() {
            @Override
            public JsonElement encode(O value) {
                JsonObject json = new JsonObject();
                record.encoder.accept(value, json);
                return json;
            }

            @Override
            public O decode(JsonElement json) {
                // A value that is not a JSON object throws IllegalStateException in this stub,
                // where DataFixerUpper's record codec returns an error DataResult instead of
                // throwing.
                if (json == null || !json.isJsonObject()) throw new IllegalStateException("Not a JSON object: " + json);
                return record.decoder.apply(json.getAsJsonObject());
            }
        };
    }

    public static final class Mu<O> {
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {
        /**
         * Only four- and five-field groups exist in this stub, unlike DataFixerUpper's Instance,
         * whose group overloads cover records of one to sixteen fields.
         */
        public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4, App<Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        @Override
        public <R> App<Mu<O>, R> apN(List<? extends App<Mu<O>, ?>> values, Function<Object[], R> function) {
            List<RecordCodecBuilder<O, ?>> fields = values.stream().<RecordCodecBuilder<O, ?>>map(v -> (RecordCodecBuilder<O, ?>) v).toList();
            return of((object, json) -> fields.forEach(field -> field.encoder.accept(object, json)), json -> {
                Object[] decoded = new Object[fields.size()];
                for (int i = 0; i < decoded.length; i++) decoded[i] = fields.get(i).decoder.apply(json);
                return function.apply(decoded);
            });
        }
    }
}
