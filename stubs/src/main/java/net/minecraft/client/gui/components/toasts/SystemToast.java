// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.SystemToast, used only by this headless build.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    private final Component title;
    private final Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.title = title;
        this.message = message;
    }

    public static void add(ToastComponent toasts, SystemToastId id, Component title, Component message) {
        toasts.addToast(new SystemToast(id, title, message));
    }

    @Override
    public String toString() {
        return title.getString() + (message == null ? "" : ": " + message.getString());
    }

    public static class SystemToastId {
        /**
         * displayTime is dropped, while in Minecraft it sets how long such a toast stays up.
         */
        public SystemToastId(long displayTime) {
        }
    }
}
