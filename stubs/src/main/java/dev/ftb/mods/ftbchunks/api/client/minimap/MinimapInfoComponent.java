// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.client.minimap.MinimapInfoComponent, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.client.minimap;

import net.minecraft.resources.ResourceLocation;

public interface MinimapInfoComponent {
    ResourceLocation id();
}
