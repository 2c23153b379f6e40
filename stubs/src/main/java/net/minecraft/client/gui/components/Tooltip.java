// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip, used only by this headless build.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    // The tooltip's text, for the console.
    public Component getMessage() {
        return message;
    }
}
