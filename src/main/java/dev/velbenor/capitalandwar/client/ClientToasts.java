/*
 * Shows a server-sent title and message as a vanilla system toast.
 */
package dev.velbenor.capitalandwar.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Client: pops a system toast. */
public final class ClientToasts {
    private ClientToasts() {}

    public static void show(String title, String message) {
        Minecraft mc = Minecraft.getInstance();
        // 5000L is the display time in milliseconds for this toast id.
        SystemToast.SystemToastId id = new SystemToast.SystemToastId(5000L);
        SystemToast.add(mc.getToasts(), id, Component.literal(title), Component.literal(message));
    }
}
