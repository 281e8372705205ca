// Stand-in for Minecraft's ServerPlayerEntity (class_3222): op level, server world, chat, and interaction helpers firing the Fabric events.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** Stand-in helper: the op (permission) level, 0 by default. */
    public int permissionLevel;
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    /** Stand-in helper (Entity.getServer). */
    public MinecraftServer getServer() { return server; }

    public class_3218 method_51469() { return (class_3218) world; }

    public void method_64398(class_2561 message) { method_7353(message, false); }

    /** Stand-in helper: breaking a block; BEFORE decides, and if it allows, the block becomes air. */
    public boolean breakBlock(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, this, pos, state, world.method_8321(pos))) return false;
        world.method_8501(pos, class_2246.field_10124.method_9564());
        return true;
    }

    /** Stand-in helper: right click on a block face with the main hand; on PASS a held BlockItem places its block beside the face. */
    public class_1269 useBlock(class_2338 pos, class_2350 side) {
        class_243 hitPos = new class_243(pos.method_10263() + 0.5 + side.offsetX * 0.5, pos.method_10264() + 0.5 + side.offsetY * 0.5, pos.method_10260() + 0.5 + side.offsetZ * 0.5);
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(this, world, class_1268.field_5808, new class_3965(hitPos, side, pos, false));
        class_1799 held = method_6047();
        if (result != class_1269.field_5811 || !(held.method_7909() instanceof class_1747 blockItem)) return result;
        class_2338 target = pos.method_10093(side);
        if (!world.method_8320(target).method_45474()) return class_1269.field_5814;
        world.method_8501(target, blockItem.getBlock().method_9564());
        if (!method_68878()) held.method_7934(1);
        return class_1269.field_5812;
    }

    /** Stand-in helper: right click in the air with the main hand (UseItemCallback). */
    public class_1269 useItem() { return UseItemCallback.EVENT.invoker().interact(this, world, class_1268.field_5808); }

    /** Stand-in helper: right click on an entity (UseEntityCallback, no hit result). */
    public class_1269 interact(class_1297 entity) { return UseEntityCallback.EVENT.invoker().interact(this, world, class_1268.field_5808, entity, null); }

    /** Stand-in helper: left click on an entity (AttackEntityCallback, no hit result). */
    public class_1269 attack(class_1297 entity) { return AttackEntityCallback.EVENT.invoker().interact(this, world, class_1268.field_5808, entity, null); }
}
