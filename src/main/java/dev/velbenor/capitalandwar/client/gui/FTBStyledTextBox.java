/*
 * Provides a text input that uses the mod's panel colours and adds a focus glow that fades in and
 * out. Each render call steps a counter toward full when the box is focused and back toward zero
 * when it is not. The counter sets the strength of the outer border. The background and borders
 * are drawn first, and the EditBox's own rendering is layered on top.
 */
package dev.velbenor.capitalandwar.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class FTBStyledTextBox extends EditBox {
    /**
     * This counts render calls, not game ticks, so the fade speed follows the frame rate. It stays
     * in 0..FOCUS_ANIM_DURATION.
     */
    private int focusAnimTicks = 0;
    private static final int FOCUS_ANIM_DURATION = 10;

    public FTBStyledTextBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
        this.setTextColor(FTBGuiConstants.TEXT_PRIMARY);
        // Text is limited to 256 characters.
        this.setMaxLength(256);
    }

    @Override
    public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Update focus animation
        if (this.isFocused()) {
            // Gaining focus moves the counter up by one each frame, so the glow reaches full after
            // 10 frames; losing focus brings it back down at the same rate.
            focusAnimTicks = Math.min(FOCUS_ANIM_DURATION, focusAnimTicks + 1);
        } else {
            focusAnimTicks = Math.max(0, focusAnimTicks - 1);
        }

        // Draw background
        int bgColor = this.isFocused() ? FTBGuiUtils.brighten(FTBGuiConstants.INNER_PANEL_BG, 0.15f) : FTBGuiConstants.INNER_PANEL_BG;
        g.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), bgColor);

        // Draw glowing border when focused
        if (focusAnimTicks > 0) {
            // The counter maps onto 0..200; for example, 5 of 10 frames gives 100.
            // drawGlowingBorder then fades brass toward zero by intensity / 255.
            float glowIntensity = (focusAnimTicks / (float)FOCUS_ANIM_DURATION) * 200;
            // drawGlowingBorder expands the rectangle by one more pixel, so the glow ends up two
            // pixels outside the box.
            FTBGuiUtils.drawGlowingBorder(g, this.getX() - 1, this.getY() - 1, 
                this.getWidth() + 2, this.getHeight() + 2, (int)glowIntensity);
        }

        // Draw border
        g.renderOutline(this.getX(), this.getY(), this.getWidth(), this.getHeight(), FTBGuiConstants.PANEL_BORDER);

        // Render text
        super.renderWidget(g, mouseX, mouseY, partialTick);
    }
}
