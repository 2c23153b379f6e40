// Stand-in for Minecraft's net.minecraft.world.level.GameType, used only by this headless build.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, SPECTATOR
}
