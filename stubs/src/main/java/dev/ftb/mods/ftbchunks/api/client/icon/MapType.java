// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.client.icon.MapType, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.client.icon;

public enum MapType {
    LARGE_MAP,
    MINIMAP;

    public boolean isMinimap() {
        return this == MINIMAP;
    }
}
