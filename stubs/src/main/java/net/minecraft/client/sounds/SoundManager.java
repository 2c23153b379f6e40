// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager, used only by this headless build.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

// Plays nothing; keeps the sounds asked for.
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
