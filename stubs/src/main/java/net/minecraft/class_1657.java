// Stand-in for Minecraft's PlayerEntity (class_1657): inventory, profile, messages, open screen and game mode flags.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    /** Stand-in helper: every chat (actionBar false) and action-bar message, in order. */
    public record SentMessage(class_2561 text, boolean actionBar) {}

    public final List<SentMessage> sentMessages = Collections.synchronizedList(new ArrayList<>());
    /** Stand-in helpers: the open screen handler and its title, null when none is open. */
    public class_1703 currentScreenHandler;
    public class_2561 currentScreenTitle;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private boolean creative, spectator;
    private int screenSyncId;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.of("player"), world);
        this.profile = profile;
        this.uuid = profile.id();
    }

    public GameProfile method_7334() { return profile; }

    public class_1661 method_31548() { return inventory; }

    @Override public class_1799 method_6047() { return inventory.method_67533().get(inventory.selectedSlot); }

    @Override public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : inventory.offHand; }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.method_67533().set(inventory.selectedSlot, stack);
        else inventory.offHand = stack;
    }

    public void method_7353(class_2561 message, boolean overlay) { sentMessages.add(new SentMessage(message, overlay)); }

    public boolean method_68878() { return creative; }

    /** Stand-in helpers: switch creative and spectator mode. */
    public void setCreative(boolean creative) { this.creative = creative; }

    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    @Override public boolean method_7325() { return spectator; }

    /** Closes any open screen, builds the handler through the factory and keeps it with the factory's title. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        if (currentScreenHandler != null) method_7346();
        screenSyncId = screenSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(screenSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        currentScreenHandler = handler;
        currentScreenTitle = factory.getDisplayName();
        return OptionalInt.of(screenSyncId);
    }

    /** Drops the open screen; a stack left on its cursor goes back to the inventory (or is dropped). */
    public void method_7346() {
        class_1703 handler = currentScreenHandler;
        currentScreenHandler = null;
        currentScreenTitle = null;
        if (handler != null && !handler.getCursorStack().method_7960()) {
            class_1799 cursor = handler.getCursorStack();
            handler.setCursorStack(class_1799.field_8037);
            if (!inventory.method_7394(cursor)) method_7328(cursor, false);
        }
    }

    /** Spawns an item entity holding the stack at the player's eyes; null for an empty stack. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(world, method_23317(), method_23318() + 1.32, method_23321(), stack);
        world.method_8649(item);
        return item;
    }
}
