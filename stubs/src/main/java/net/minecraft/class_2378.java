// Stand-in for Minecraft's Registry (class_2378): id <-> value lookups and the static register calls.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    Optional<T> method_17966(class_2960 id);

    class_2960 method_10221(T value);

    class_6880.class_6883<T> method_46747(class_5321<T> key);

    /** Stand-in helper: the key naming this registry. */
    class_5321<? extends class_2378<T>> registryKey();

    /** Stand-in helper: adds an entry; a duplicate id throws, as in vanilla. */
    <V extends T> V add(class_2960 id, V value);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        return registry.add(id, entry);
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
        return registry.add(key.method_29177(), entry);
    }
}
