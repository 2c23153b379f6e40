// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen, used only by this headless build.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable, GuiEventListener {
    private static final int KEY_ESCAPE = 256;
    private static final int KEY_TAB = 258;
    // Drawn over the whole screen by renderBackground, where the game blurs and darkens the world.
    private static final int MENU_BACKGROUND = 0xC0101010;

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    // Called by Minecraft.setScreen: lays the screen out, then lets mods add widgets.
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
        // Only Init.Post is posted, while NeoForge also posts a cancellable Init.Pre before the
        // widgets are cleared and rebuilt.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
    }

    protected void init() {
    }

    public void removed() {
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    private void addEventWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(widget);
    }

    // The background first, then the widgets, as the game does.
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, MENU_BACKGROUND);
    }

    // Moves keyboard focus to the given child (or nowhere).
    public void setFocused(GuiEventListener listener) {
        if (focused == listener) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    // The first child under the mouse that takes the click gets the focus.
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    // Escape closes; other keys go to the focused child; Tab moves focus to the next child.
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Tab always moves forward one child, wrapping after the last, even with Shift held, while
        // Minecraft moves back on Shift+Tab and also moves focus with the arrow keys.
        if (keyCode == KEY_TAB && !children.isEmpty()) {
            int next = (children.indexOf(focused) + 1) % children.size();
            setFocused(children.get(next));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        Minecraft mc = minecraft != null ? minecraft : Minecraft.getInstance();
        mc.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
