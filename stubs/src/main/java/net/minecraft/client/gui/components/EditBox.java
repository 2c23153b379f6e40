// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox, used only by this headless build.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

// A one-line text field with a cursor; typing needs focus.
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange(value);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    // Inserts text at the cursor, dropping control characters and whatever exceeds the max length.
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') {
                clean.append(c);
            }
        }
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String insert = clean.length() > room ? clean.substring(0, room) : clean.toString();
        value = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        cursorPos += insert.length();
        onValueChange(value);
    }

    // Deletes count characters after the cursor (before it when negative).
    public void deleteChars(int count) {
        if (value.isEmpty()) {
            return;
        }
        int to = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(cursorPos, to);
        int end = Math.max(cursorPos, to);
        if (start == end) {
            return;
        }
        value = value.substring(0, start) + value.substring(end);
        cursorPos = start;
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    /**
     * No editable flag is checked here, unlike Minecraft, which also requires the box to be
     * editable.
     */
    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these six keys are handled, while Minecraft's box also handles selection, word
        // moves and deletes, and copy, cut and paste.
        switch (keyCode) {
            case KEY_BACKSPACE -> deleteChars(-1);
            case KEY_DELETE -> deleteChars(1);
            case KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case KEY_HOME -> cursorPos = 0;
            case KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // This returns true even for a character that insertText drops, such as a control
        // character, while Minecraft returns false for it.
        insertText(Character.toString(codePoint));
        return true;
    }

    // A click inside puts the cursor under the mouse.
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - getX() - 4;
        cursorPos = font.plainSubstrByWidth(value, offset).length();
    }

    @Override
    public void playDownSound(SoundManager soundManager) {
    }

    // Draws the part of the value that fits, or the hint when empty and unfocused.
    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        // Text is always drawn from its start, with no cursor, border or background, while
        // Minecraft scrolls it to keep the cursor in view.
        int textX = getX() + 4;
        int textY = getY() + (height - 8) / 2;
        if (!value.isEmpty()) {
            graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), textX, textY, textColor);
        } else if (hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, textColor);
        }
    }
}
