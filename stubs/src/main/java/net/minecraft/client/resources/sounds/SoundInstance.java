// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SoundInstance, used only by this headless build.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
