package dev.velbenor.capitalandwar.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * A text button in the shared dark style. The accent colour is its border, so a gold accent
 * marks a selected tab or primary action and the default brown blends into the background.
 */
public class FTBStyledButton extends Button {
    private final int accentColor;

    public FTBStyledButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        // A plain button gets the neutral default border.
        this(x, y, width, height, message, onPress, FTBGuiConstants.BTN_BORDER_DEFAULT);
    }

    public FTBStyledButton(int x, int y, int width, int height, Component message, OnPress onPress, int accentColor) {
        super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
        this.accentColor = accentColor;
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hovered = isHovered();
        int bg = hovered ? FTBGuiConstants.BTN_BG_HOVER : FTBGuiConstants.BTN_BG_DEFAULT;
        // Hover brightens the accent, so even a selected (gold) button reacts to the mouse.
        int border = hovered ? FTBGuiUtils.brighten(accentColor, 0.2f) : accentColor;
        g.fill(getX(), getY(), getX() + width, getY() + height, bg);
        g.renderOutline(getX(), getY(), width, height, border);
        // Subtle top highlight.
        g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + 2,
                FTBGuiUtils.brighten(bg, 0.1f));

        // Long labels are cut with "..." to fit inside the border, 4px in from each side.
        Font font = Minecraft.getInstance().font;
        String label = getMessage().getString();
        int maxWidth = width - 8;
        if (font.width(label) > maxWidth) {
            label = font.plainSubstrByWidth(label, maxWidth - font.width("...")) + "...";
        }
        int textColor = active ? FTBGuiConstants.TEXT_PRIMARY : FTBGuiConstants.TEXT_DISABLED;
        // Centred on an 8px glyph height: a 20px button puts the text at y + 6, a 12px one at y + 2.
        g.drawString(font, label, getX() + (width - font.width(label)) / 2, getY() + (height - 8) / 2, textColor);
    }

    @Override
    public void playDownSound(SoundManager soundManager) {
        // Silent: most handlers play their own UISoundManager sound (error, success, war
        // declare...), which the default click would overlap.
    }
}
