// Stand-in for Minecraft's net.minecraft.core.HolderLookup, used only by this headless build.
package net.minecraft.core;

public interface HolderLookup<T> {
    // Registry access passed to SavedData and item NBT; nothing here needs to look anything up.
    interface Provider {
    }
}
