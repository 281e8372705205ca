// Stand-in for Minecraft's DataComponentTypes (class_9334): CUSTOM_NAME.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9334 {
    /**
     * Encodes plain strings and decodes literals, unlike Minecraft's text codec.
     */
    public static final class_9331<class_2561> field_49631 = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60655("minecraft", "custom_name"),
            class_9331.<class_2561>method_57873().method_57881(Codec.STRING.<class_2561>xmap(class_2561::method_43470, class_2561::getString)).method_57880());

    private class_9334() {}
}
