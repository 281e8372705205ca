// Stand-in for Minecraft's VillagerData (class_3850): a villager's profession entry and level.
package net.minecraft;

public record class_3850(class_6880<class_3852> profession, int level) {
    public class_3850 method_16921(class_6880<class_3852> profession) { return new class_3850(profession, level); }

    public class_3850 method_16920(int level) { return new class_3850(profession, level); }
}
