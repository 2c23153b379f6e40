// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastComponent, used only by this headless build.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import standin.Host;

// Keeps every toast shown and prints it for the local player.
public class ToastComponent {
    private final Minecraft minecraft;
    private final List<Toast> shown = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        shown.add(toast);
        String who = minecraft.player != null ? minecraft.player.getGameProfile().getName() : "client";
        Host.say(who, "[toast] " + toast);
    }
}
