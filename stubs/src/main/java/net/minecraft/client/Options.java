// Stand-in for Minecraft's net.minecraft.client.Options, used only by this headless build.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
