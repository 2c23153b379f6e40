// Stand-in for Minecraft's net.minecraft.world.InteractionResult, used only by this headless build.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS
}
