// Stand-in for Minecraft's EntityType (class_1299): makes and spawns entities of one type.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1646> field_6077 = of("villager");
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    /** Stand-in constructor: the factory makes an entity of this type in a world (null: cannot be made). */
    public class_1299(BiFunction<class_1299<T>, class_1937, T> factory) { this.factory = factory; }

    @SuppressWarnings("unchecked")
    static <T extends class_1297> class_1299<T> of(String path) {
        return (class_1299<T>) class_7923.field_41177.method_17966(class_2960.method_60655("minecraft", path)).orElseThrow();
    }

    /** The vanilla type made on first lookup of a minecraft: id: villagers, players (joined by the server only), else mobs. */
    static class_1299<?> forVanillaId(class_2960 id) {
        return switch (id.method_12832()) {
            case "villager" -> new class_1299<class_1646>(class_1646::new);
            case "player", "item" -> new class_1299<class_1297>(null);
            default -> new class_1299<class_1308>(class_1308::new);
        };
    }

    /** Stand-in helper (EntityType.create). */
    public T create(class_1937 world) { return factory == null ? null : factory.apply(this, world); }

    /** Makes an entity at the block centre and spawns it; null when the type cannot be made. */
    public T method_47821(class_3218 world, class_2338 pos, class_3730 reason) {
        T entity = create(world);
        if (entity == null) return null;
        entity.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world.method_8649(entity);
        return entity;
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41177.method_10221(this)); }
}
