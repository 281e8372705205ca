// Stand-in for Minecraft's LivingEntity (class_1309): the two hands and death.
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 {
    private class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) { super(type, world); }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : offHand; }

    public class_1799 method_6047() { return mainHand; }

    /** Stand-in helper (LivingEntity.setStackInHand). */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack;
        else offHand = stack;
    }

    /** Fires AFTER_DEATH on a server world, then discards the entity. */
    public void method_6078(class_1282 source) {
        if (method_31481()) return;
        if (world instanceof class_3218) ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        method_31472();
    }
}
