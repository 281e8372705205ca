// Stand-in for Minecraft's TagKey (class_6862): a tag whose members are chosen by their ids.
package net.minecraft;

import java.util.function.Predicate;

public final class class_6862<T> {
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;
    private final Predicate<class_2960> members;

    /** Stand-in constructor: the members are the entries whose id passes the predicate. */
    public class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id, Predicate<class_2960> members) {
        this.registry = registry;
        this.id = id;
        this.members = members;
    }

    /** Stand-in helper: whether the entry with this id is in the tag. */
    public boolean contains(class_2960 entryId) { return entryId != null && members.test(entryId); }

    @Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}
