// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.client.waypoint;

import net.minecraft.core.BlockPos;

public interface Waypoint {
    BlockPos getPos();

    String getName();

    int getColor();

    Waypoint setColor(int color);

    boolean isTransient();
}
