// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics, used only by this headless build.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

// Records every string drawn and the colour of each fill; shapes and items are not drawn.
public class GuiGraphics {
    // One string drawn at (x, y), its left edge.
    public record DrawnText(String text, int x, int y, int color) {}

    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();
    private final List<Integer> fills = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.width = Minecraft.GUI_WIDTH;
        this.height = Minecraft.GUI_HEIGHT;
    }

    // The strings drawn so far, in drawing order.
    public List<DrawnText> drawnText() {
        return drawn;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        if (text == null) {
            return x;
        }
        drawn.add(new DrawnText(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(color);
    }

    // The colours filled so far, in drawing order.
    public List<Integer> fills() {
        return fills;
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }
}
