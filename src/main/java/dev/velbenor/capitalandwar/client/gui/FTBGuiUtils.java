/*
 * Static drawing and colour helpers shared by the GUI widgets and screens. The drawing methods
 * take a GuiGraphics plus a position and size, and fill or outline rectangles using colours from
 * FTBGuiConstants. The colour methods work on packed ARGB ints, and brighten, darken and
 * drawGlowingBorder all go through lerpColor, so a change to its channel maths affects all of
 * them. The class keeps no state, so the methods can be called in any order during a render pass.
 */
package dev.velbenor.capitalandwar.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared drawing helpers so every screen stays consistent: translucent
 * panels, 1px outlines, gold accents, status chips, and inset scrollbars.
 */
public final class FTBGuiUtils {
    /**
     * The private constructor means the class is only used through its static methods.
     */
    private FTBGuiUtils() {}

    /** A dark, slightly translucent rectangular panel with a subtle 1px border. */
    public static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // The fill covers the whole rectangle first so the outline and highlight drawn after it
        // stay visible on top.
        g.fill(x, y, x + w, y + h, FTBGuiConstants.INNER_PANEL_BG);
        g.renderOutline(x, y, w, h, FTBGuiConstants.PANEL_BORDER);
        // Subtle top inner highlight
        g.fill(x + 1, y + 1, x + w - 1, y + 2, brighten(FTBGuiConstants.INNER_PANEL_BG, 0.15f));
    }

    /** A flat header band with a darker background and a 1px gold bottom edge. */
    public static void drawHeader(GuiGraphics g, int x, int y, int w, int h, String title, Font font) {
        // The gold edge sits one pixel below the band (y + h), so the header takes up h + 1 pixels
        // in total.
        g.fill(x, y, x + w, y + h, FTBGuiConstants.HEADER_BG);
        g.fill(x, y + h, x + w, y + h + 1, FTBGuiConstants.ACCENT_BRASS);
        int tw = font.width(title);
        // The title is centred horizontally by measured width, and vertically on the assumption
        // that the text is 9 pixels tall.
        g.drawString(font, title, x + (w - tw) / 2, y + (h - 9) / 2, FTBGuiConstants.TEXT_PRIMARY);
    }

    /** A glowing border for focused sections. */
    public static void drawGlowingBorder(GuiGraphics g, int x, int y, int w, int h, int glowIntensity) {
        // t is glowIntensity / 255 and the colour fades toward 0, so 0 draws plain ACCENT_BRASS
        // and 255 gives 0, which has all channels and alpha at zero; 200 keeps about 22% of each
        // brass channel.
        int glowColor = lerpColor(FTBGuiConstants.ACCENT_BRASS, 0, glowIntensity / 255f);
        // The outline is grown by one pixel on each side so it sits just outside the given
        // rectangle.
        g.renderOutline(x - 1, y - 1, w + 2, h + 2, glowColor);
    }

    public static void drawStatusChip(GuiGraphics g, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + size, color);
    }

    /**
     * The label starts 4 pixels right of the chip and is centred on the chip's height, assuming
     * text 9 pixels tall.
     */
    public static void drawStatusWithLabel(GuiGraphics g, int x, int y, int size, int color, String label, Font font) {
        drawStatusChip(g, x, y, size, color);
        g.drawString(font, label, x + size + 4, y + (size - 9) / 2, FTBGuiConstants.TEXT_PRIMARY);
    }

    public static void drawDivider(GuiGraphics g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, FTBGuiConstants.PANEL_BORDER);
    }

    /** A slim 3px scrollbar inset on the right edge. */
    public static void drawScrollbar(GuiGraphics g, int panelX, int panelY, int panelW, int panelH, int contentHeight, int scroll) {
        // When the content fits, no track or thumb is drawn; this check also keeps maxScroll above
        // zero for the division below.
        if (contentHeight <= panelH) return;
        int barW = 3;
        int barX = panelX + panelW - barW - 1;
        int maxScroll = contentHeight - panelH;
        // The thumb is sized by how much of the content is visible, with a minimum of 10 pixels;
        // panelH 100 and contentHeight 400 gives 25.
        int barH = Math.max(10, panelH * panelH / contentHeight);
        // Continuing that example, scroll 150 of maxScroll 300 places the thumb at panelY + 75 *
        // 0.5, which truncates to panelY + 37.
        int barY = panelY + (int)((panelH - barH) * ((float)scroll / maxScroll));
        g.fill(barX, panelY, barX + barW, panelY + panelH, FTBGuiConstants.INNER_PANEL_BG);
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF7D6A50);
    }

    /**
     * Each ARGB channel is interpolated separately and truncated toward zero. Going from
     * 0xFF000000 to 0xFFFFFFFF at t = 0.5 gives 127 per RGB channel, so the result is 0xFF7F7F7F.
     * Callers pass t in 0..1, and nothing clamps it.
     */
    public static int lerpColor(int c1, int c2, float t) {
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        int a = (int)(a1 + (a2 - a1) * t);
        int r = (int)(r1 + (r2 - r1) * t);
        int gr = (int)(g1 + (g2 - g1) * t);
        int bl = (int)(b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (gr << 8) | bl;
    }

    public static int brighten(int c, float factor) {
        // Since white has full alpha, brightening also moves a translucent colour's alpha toward
        // 255.
        return lerpColor(c, 0xFFFFFFFF, factor);
    }

    public static int darken(int c, float factor) {
        // Since the target has full alpha, darkening also moves a translucent colour's alpha
        // toward 255.
        return lerpColor(c, 0xFF000000, factor);
    }

    public static int withAlpha(int c, float a) {
        // The 0..1 fraction is truncated to a byte, so 0.5 becomes 127; the RGB bits of c are kept
        // unchanged.
        int alpha = (int)(a * 255);
        return (alpha << 24) | (c & 0x00FFFFFF);
    }
}
