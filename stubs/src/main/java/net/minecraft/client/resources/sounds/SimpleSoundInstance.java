// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance, used only by this headless build.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    /**
     * No volume is kept, while Minecraft's forUI gives UI sounds a volume of 0.25.
     */
    private final float pitch;

    private SimpleSoundInstance(SoundEvent sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, pitch);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value(), pitch);
    }

    @Override
    public String toString() {
        return sound + " pitch " + pitch;
    }
}
