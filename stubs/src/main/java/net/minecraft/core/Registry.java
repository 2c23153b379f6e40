// Stand-in for Minecraft's net.minecraft.core.Registry, used only by this headless build.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** The value under this id, or null. */
    T get(ResourceLocation id);

    /** The id of this value, or null when it is not registered. */
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();
}
