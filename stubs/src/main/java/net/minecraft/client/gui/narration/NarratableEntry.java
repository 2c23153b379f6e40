// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry, used only by this headless build.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
