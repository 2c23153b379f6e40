// Stand-in for Minecraft's net.minecraft.ChatFormatting, used only by this headless build.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED
}
