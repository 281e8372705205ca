// Stand-in for Minecraft's Registries (class_7923): the built-in registries Villera uses, plus a registry manager.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public final class class_7923 {
    // Item and entity-type registries answer any minecraft: id with a vanilla entry made on first use.
    public static final class_7922<class_2248> field_41175 = new Simple<>(class_7924.BLOCK, null, "air");
    public static final class_7922<class_1299<?>> field_41177 = new Simple<>(class_7924.ENTITY_TYPE, class_1299::forVanillaId, "pig");
    public static final class_7922<class_1792> field_41178 = new Simple<>(class_7924.field_41197, class_1792::forVanillaId, "air");
    public static final class_2378<class_9331<?>> field_49658 = new Simple<>(class_7924.DATA_COMPONENT_TYPE, null, null);
    /** Stand-in helper: the villager profession registry (a dynamic registry in vanilla). */
    public static final class_2378<class_3852> VILLAGER_PROFESSION = new Simple<>(class_7924.field_41234, null, null);
    private static final List<class_2378<?>> ALL = List.of(field_41175, field_41177, field_41178, field_49658, VILLAGER_PROFESSION);
    /** Stand-in helper: the registry manager every world returns from method_30349. */
    public static final class_5455 MANAGER = new class_5455() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
            for (class_2378<?> registry : ALL) if (registry.registryKey().equals(key)) return (class_2378<E>) registry;
            throw new IllegalStateException("Missing registry: " + key);
        }
    };

    static {
        for (class_5321<class_3852> key : class_3852.ALL) VILLAGER_PROFESSION.add(key.method_29177(), new class_3852(key.method_29177()));
    }

    private class_7923() {}

    private static final class Simple<T> implements class_7922<T> {
        private final class_5321<? extends class_2378<T>> key;
        private final Function<class_2960, T> vanilla;
        private final class_2960 defaultId;
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> ids = new IdentityHashMap<>();
        private final Map<class_2960, class_6880.class_6883<T>> references = new HashMap<>();

        Simple(class_5321<? extends class_2378<T>> key, Function<class_2960, T> vanilla, String defaultPath) {
            this.key = key;
            this.vanilla = vanilla;
            this.defaultId = defaultPath == null ? null : class_2960.method_60655("minecraft", defaultPath);
        }

        @Override
        public synchronized Optional<T> method_17966(class_2960 id) {
            if (id == null) return Optional.empty();
            T value = byId.get(id);
            if (value == null && vanilla != null && id.getNamespace().equals("minecraft")) value = add(id, vanilla.apply(id));
            return Optional.ofNullable(value);
        }

        @Override
        public synchronized class_2960 method_10221(T value) {
            class_2960 id = ids.get(value);
            return id != null ? id : defaultId;
        }

        @Override
        public synchronized class_6880.class_6883<T> method_46747(class_5321<T> entryKey) {
            T value = method_17966(entryKey.method_29177()).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + entryKey));
            // Minecraft makes an entry's reference when the entry is added; this stub makes it on
            // the first lookup and reuses it after that.
            return references.computeIfAbsent(entryKey.method_29177(), id -> new class_6880.class_6883<>(entryKey, value));
        }

        @Override
        public class_5321<? extends class_2378<T>> registryKey() { return key; }

        /**
         * Unlike Minecraft's registries, which freeze after bootstrap and then refuse new entries,
         * these stub registries accept add at any time.
         */
        @Override
        public synchronized <V extends T> V add(class_2960 id, V value) {
            if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key);
            byId.put(id, value);
            ids.put(value, id);
            return value;
        }

        @Override
        public String toString() { return "Registry[" + key.method_29177() + "]"; }
    }
}
