// Stand-in for Minecraft's EntityArgumentType (class_2186): here only player(), a player's name looked up in the player list.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    private class_2186() {
    }

    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9211().method_3760().method_14566(context.getArgument(name, String.class));
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only a plain name of 1 to 16 characters parses here, while vanilla also accepts
        // selectors and UUIDs.
        String name = reader.readUnquotedString();
        if (name.isEmpty() || name.length() > 16) throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        return name;
    }
}
