/*
 * Implements a square button that draws an item sprite in place of a text label, with the label
 * shown as a tooltip. It picks one of three colour sets: selected, then hovered, then default. It
 * draws the fill, outline and top highlight, and then centres the sprite. The selected flag is
 * fixed when the button is built, so a screen has to create a new button to show a different
 * selection. The click sound is replaced with the mod's tab-switch sound.
 */
package dev.velbenor.capitalandwar.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A fixed-size square button that shows a small ItemStack sprite instead of a
 * text label, with the label as its tooltip.
 */
public class IconButton extends Button {
    private final ItemStack icon;
    private final boolean selected;

    public IconButton(int x, int y, int size, ItemStack icon, boolean selected, Component tooltip, OnPress onPress) {
        // Width and height are both set to size, and the tooltip text also becomes the button's
        // message, which is used for narration.
        super(x, y, size, size, tooltip, onPress, Button.DEFAULT_NARRATION);
        this.icon = icon;
        this.selected = selected;
        // The same component is shown as the hover tooltip, since the button shows no text.
        this.setTooltip(Tooltip.create(tooltip));
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int bg;
        int border;
        // Selected takes priority, so a selected button keeps its look even while it is hovered.
        if (selected) {
            bg = FTBGuiConstants.BTN_BG_SELECTED;      // selected
            border = FTBGuiConstants.BTN_BORDER_SELECTED;
        } else if (isHovered()) {
            bg = FTBGuiConstants.BTN_BG_HOVER;      // hover
            border = FTBGuiConstants.BTN_BORDER_HOVER;
        } else {
            bg = FTBGuiConstants.BTN_BG_DEFAULT;      // normal
            border = FTBGuiConstants.BTN_BORDER_DEFAULT;
        }
        g.fill(getX(), getY(), getX() + width, getY() + height, bg);
        g.renderOutline(getX(), getY(), width, height, border);
        // Subtle top highlight.
        g.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + 2,
                FTBGuiUtils.brighten(bg, 0.1f));

        // Center a 16x16 item sprite in the square.
        int iconOffset = (width - 16) / 2;
        // Item sprites are 16 pixels, so a 20-pixel button gives an offset of 2 on each side.
        g.renderItem(icon, getX() + iconOffset, getY() + iconOffset);
    }

    @Override
    public void playDownSound(SoundManager soundManager) {
        UISoundManager.playTabSwitch();
    }
}
