// Stand-in for Minecraft's VillagerEntity (class_1646): a mob with VillagerData.
package net.minecraft;

/**
 * Setting data here only stores it, whereas vanilla's villager also drops its cached trade offers
 * when the profession changes.
 */
public class class_1646 extends class_1308 {
    private class_3850 villagerData;

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
        villagerData = new class_3850(world.method_30349().method_30530(class_7924.field_41234).method_46747(class_3852.field_17051), 1);
    }

    public class_3850 method_7231() { return villagerData; }

    public void method_7195(class_3850 data) { villagerData = data; }
}
