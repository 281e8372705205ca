// Stand-in for Minecraft's MobEntity (class_1308): AI switch and persistence (concrete here; any mob type makes one).
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled, persistent;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) { super(type, world); }

    public void method_5977(boolean aiDisabled) { this.aiDisabled = aiDisabled; }

    public void method_5971() { persistent = true; }

    /** Stand-in helpers (isAiDisabled / isPersistent). */
    public boolean isAiDisabled() { return aiDisabled; }

    public boolean isPersistent() { return persistent; }
}
