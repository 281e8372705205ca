// Stand-in for Minecraft's NbtCompound (class_2487): named values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10582(String key, String value) { values.put(key, value); }

    /** Stand-in helper: the value stored under the key, or null. */
    public Object value(String key) { return values.get(key); }

    @Override public String toString() { return values.toString(); }
}
