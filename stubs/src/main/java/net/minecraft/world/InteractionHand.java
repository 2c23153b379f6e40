// Stand-in for Minecraft's net.minecraft.world.InteractionHand, used only by this headless build.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
