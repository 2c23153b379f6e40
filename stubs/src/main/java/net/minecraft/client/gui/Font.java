// Stand-in for Minecraft's net.minecraft.client.gui.Font, used only by this headless build.
package net.minecraft.client.gui;

public class Font {
    // Every glyph is taken as 6 px wide (5 px plus 1 px spacing).
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    // Longest prefix of text that fits in maxWidth.
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth) / CHAR_WIDTH;
        return chars >= text.length() ? text : text.substring(0, chars);
    }
}
