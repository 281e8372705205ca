// Stand-in for Minecraft's WorldSavePath (class_5218): ROOT, the world directory itself.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    private final String relativePath;

    private class_5218(String relativePath) { this.relativePath = relativePath; }

    /** Stand-in helper (WorldSavePath.getRelativePath): the path under the world directory. */
    public String getRelativePath() { return relativePath; }
}
