// Stand-in for Minecraft's ServerCommandSource (class_2168): a command run by a player on a server.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        return player;
    }

    @Override
    public boolean method_9259(int level) {
        return player.permissionLevel >= level;
    }

    /**
     * broadcastToOps is ignored here, unlike vanilla, which can also echo the feedback to
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        player.method_64398(feedbackSupplier.get());
    }

    public void method_9213(class_2561 message) {
        player.method_64398(message);
    }

    public MinecraftServer method_9211() {
        return server;
    }
}
