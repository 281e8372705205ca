// Stand-in for Minecraft's Text (class_2561): literal and translatable texts rendered by getString.
package net.minecraft;

public interface class_2561 {
    /** Renders the text; a translatable text uses the en_us.json files on the classpath, else shows its key. */
    String getString();

    static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }

    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }
}
