// Stand-in for Minecraft's MutableText (class_5250): a literal or a translation key with arguments.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.jar.JarEntry;

/**
 * Unlike Minecraft's MutableText, this stub keeps no style and no siblings, so equals, hashCode
 * and getString cover only the literal or the key with its arguments.
 */
public final class class_5250 implements class_2561 {
    private static final Map<String, String> LANG = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();
    private static boolean scanned;
    private final String literal;
    private final String key;
    private final Object[] args;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    @Override
    public String getString() { return literal != null ? literal : format(translate(key), args); }

    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            if (pattern.charAt(i + 1) == '%') { out.append('%'); i++; continue; }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            int index = -1;
            if (j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$') index = Integer.parseInt(pattern.substring(i + 1, j++)) - 1;
            else j = i + 1;
            if (j >= pattern.length() || pattern.charAt(j) != 's') { out.append(c); continue; }
            if (index < 0) index = next++;
            if (index < args.length) out.append(args[index] instanceof class_2561 text ? text.getString() : String.valueOf(args[index]));
            i = j;
        }
        return out.toString();
    }

    // Looks in assets/<ns>/lang/en_us.json for the key's second dot-part first, then in every namespace found.
    private static synchronized String translate(String key) {
        // This stub reads keys straight from en_us.json files on the class path, whereas
        // Minecraft's translatable text asks the language instance the game has loaded.
        String[] parts = key.split("\\.");
        if (parts.length > 1) load(parts[1]);
        if (!LANG.containsKey(key) && !scanned) {
            scanned = true;
            for (String namespace : namespaces()) load(namespace);
        }
        return LANG.getOrDefault(key, key);
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : class_5250.class.getClassLoader();
    }

    private static void load(String namespace) {
        if (!namespace.matches("[a-z0-9_.-]+") || !LOADED.add(namespace)) return;
        try {
            Enumeration<URL> urls = loader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) LANG.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (Exception ignored) {
            // An unreadable language file leaves its keys untranslated.
        }
    }

    private static Set<String> namespaces() {
        Set<String> found = new HashSet<>();
        try {
            Enumeration<URL> roots = loader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    String[] names = new File(url.toURI()).list();
                    if (names != null) found.addAll(Arrays.asList(names));
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    for (JarEntry entry : java.util.Collections.list(jar.getJarFile().entries())) {
                        String[] path = entry.getName().split("/");
                        if (path.length > 1 && path[0].equals("assets")) found.add(path[1]);
                    }
                }
            }
        } catch (Exception ignored) {
            // Namespaces that cannot be listed are only found through their keys.
        }
        return found;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(t.literal, literal) && Objects.equals(t.key, key) && Arrays.deepEquals(t.args, args);
    }

    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.deepHashCode(args)); }

    @Override public String toString() { return literal != null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
