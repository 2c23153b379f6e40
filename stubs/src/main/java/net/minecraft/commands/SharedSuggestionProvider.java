// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider, used only by this headless build.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
