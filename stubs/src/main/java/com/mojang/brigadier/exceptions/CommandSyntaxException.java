// Stand-in for Brigadier's CommandSyntaxException: a command line that cannot be parsed or run, with where it failed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** Stand-in helper: an error without a position. */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** Stand-in helper: an error at cursor in input. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (input == null || cursor < 0) return message;
        int end = Math.min(input.length(), cursor);
        return message + " at position " + cursor + ": " + (end > 10 ? "..." : "") + input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
    }
}
