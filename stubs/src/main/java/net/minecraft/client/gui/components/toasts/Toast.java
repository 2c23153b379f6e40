// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.Toast, used only by this headless build.
package net.minecraft.client.gui.components.toasts;

public interface Toast {
}
