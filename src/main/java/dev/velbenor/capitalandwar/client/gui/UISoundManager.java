/*
 * Plays the mod's GUI feedback sounds through the client sound manager using vanilla sound events.
 * Each public method names an interface event and sends its sound to one of two private overloads,
 * one taking a SoundEvent and one taking a Holder of it. The compiler chooses the overload from
 * the type of the constant. Several events share the same sound.
 */
package dev.velbenor.capitalandwar.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class UISoundManager {
    private UISoundManager() {}

    /**
     * The button-click, tab-switch and list-select methods all play the same vanilla click sound.
     */
    public static void playButtonClick() { playSound(SoundEvents.UI_BUTTON_CLICK); }
    public static void playWarDeclare() { playSound(SoundEvents.ENDER_DRAGON_AMBIENT); }
    public static void playCeasefireAgreement() { playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE); }
    public static void playPeaceAgreement() { playSound(SoundEvents.EXPERIENCE_ORB_PICKUP); }
    public static void playPriceUp() { playSound(SoundEvents.FIRECHARGE_USE); }
    public static void playPriceDown() { playSound(SoundEvents.DISPENSER_FAIL); }
    public static void playError() { playSound(SoundEvents.NOTE_BLOCK_BASS); }
    public static void playSuccess() { playSound(SoundEvents.NOTE_BLOCK_CHIME); }
    public static void playTabSwitch() { playSound(SoundEvents.UI_BUTTON_CLICK); }
    public static void playListSelect() { playSound(SoundEvents.UI_BUTTON_CLICK); }

    // Some SoundEvents constants are plain events, others are registry holders.
    private static void playSound(SoundEvent sound) {
        Minecraft mc = Minecraft.getInstance();
        // forUI plays the sound as an interface sound with no position in the world, here at pitch
        // 1.0.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0f));
    }

    private static void playSound(Holder<SoundEvent> soundHolder) {
        Minecraft mc = Minecraft.getInstance();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(soundHolder, 1.0f));
    }
}
