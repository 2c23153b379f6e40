/*
 * Palette of packed ARGB colour ints and pixel layout sizes shared by the mod's GUI screens and
 * widgets, passed to drawing calls such as GuiGraphics.fill and drawString.
 */
package dev.velbenor.capitalandwar.client.gui;

/**
 * Shared GUI colors and layout constants.
 */
public final class FTBGuiConstants {

    private FTBGuiConstants() {}

    // === COLOR PALETTE ===
    // Base backgrounds
    public static final int PANEL_BG = 0xE81C1714;
    public static final int HEADER_BG = 0xF4292019;
    public static final int PANEL_BORDER = 0xFF5B4632;
    public static final int INNER_PANEL_BG = 0xC0110D0A;

    // Text colors
    public static final int TEXT_PRIMARY = 0xFFEDE3D2;
    public static final int TEXT_SECONDARY = 0xFFA9997F;
    public static final int TEXT_DISABLED = 0xFF6B6152;

    // Accent colors
    public static final int ACCENT_BRASS = 0xFFD9A441;
    public static final int ACCENT_COPPER = 0xFFB4713A;

    // War status
    public static final int STATUS_ACTIVE = 0xFF7A9A5B;
    /**
     * Same value as ACCENT_BRASS and BTN_BORDER_SELECTED, so these read as one colour.
     */
    public static final int STATUS_PREP = 0xFFD9A441;
    public static final int STATUS_WAR = 0xFFB2453A;
    public static final int STATUS_CEASEFIRE = 0xFF8C8578;
    public static final int STATUS_ERROR = 0xFFC96A55;
    public static final int STATUS_PROPOSAL = 0xFFC98A3E;

    // Widget backgrounds
    public static final int BTN_BG_DEFAULT = 0xAA221B16;
    public static final int BTN_BG_HOVER = 0xCC3A2E24;
    public static final int BTN_BG_SELECTED = 0xFF5B4023;

    // Widget borders
    public static final int BTN_BORDER_DEFAULT = 0xFF4A3A2B;
    public static final int BTN_BORDER_HOVER = 0xFF7D6A50;
    public static final int BTN_BORDER_SELECTED = 0xFFD9A441;

    // Effects
    public static final int HOVER_LIGHT = 0x22F0DEC0;
    public static final int SELECTION_HIGHLIGHT = 0x55D9A441;
    public static final int HIGHLIGHT_TOP = 0x2EF0DEC0;

    // === LAYOUT CONSTANTS ===
    public static final int HEADER_HEIGHT = 26;
    public static final int ICON_SIZE = 20;
    /**
     * AllianceTabPanel uses its own 14-pixel text row height instead of this one.
     */
    public static final int ROW_HEIGHT = 18;
    public static final int ACTION_BAR_HEIGHT = 24;
    public static final int PADDING_SMALL = 2;
    public static final int PADDING_NORMAL = 6;
    public static final int PADDING_LARGE = 8;
    public static final int SPACING = 4;
    /**
     * Minimum panel size in pixels.
     */
    public static final int PANEL_MIN_WIDTH = 460;
    public static final int PANEL_MIN_HEIGHT = 320;
    public static final int PANEL_MARGIN = 20;
}
