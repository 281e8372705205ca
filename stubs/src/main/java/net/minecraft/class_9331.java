// Stand-in for Minecraft's ComponentType (class_9331) and its Builder (class_9332): a data component kind with its codec.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_9331<T> {
    /** Stand-in helper (ComponentType.getCodec); null when built without one. */
    Codec<T> codec();

    static <T> class_9332<T> method_57873() { return new class_9332<>(); }

    final class class_9332<T> {
        private Codec<T> codec;

        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public class_9331<T> method_57880() {
            Codec<T> built = codec;
            return new class_9331<T>() {
                @Override public Codec<T> codec() { return built; }
                @Override public String toString() { return String.valueOf(class_7923.field_49658.method_10221(this)); }
            };
        }
    }
}
