// Stand-in for Brigadier's CommandDispatcher: the command tree; a line is split at spaces and walked down it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandDispatcher<S> {
    private static final Pattern WORD = Pattern.compile("\\S+");
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Stand-in helper: runs a line: literal children by exact name first, then argument children by parse. */
    public int execute(String line, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new LinkedHashMap<>();
        Matcher word = WORD.matcher(line);
        while (word.find()) node = next(node, line, word.start(), word.end(), source, arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command", line, line.length());
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> next(CommandNode<S> node, String line, int start, int end, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        String word = line.substring(start, end);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) return child;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            // The reader ends at the word, so no argument can span a space, as Brigadier's quoted
            // and greedy strings can.
            StringReader reader = new StringReader(line.substring(0, end));
            reader.setCursor(start);
            try {
                Object value = argument.getType().parse(reader);
                if (reader.canRead()) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", line, reader.getCursor());
                arguments.put(argument.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                if (failure == null) failure = e;
            }
        }
        if (failure != null) throw failure;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", line, start);
    }
}
