// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.client.waypoint.WaypointManager, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.client.waypoint;

import java.util.Collection;

import net.minecraft.core.BlockPos;

public interface WaypointManager {
    Waypoint addWaypointAt(BlockPos pos, String name);

    Waypoint addTransientWaypointAt(BlockPos pos, String name);

    boolean removeWaypointAt(BlockPos pos);

    boolean removeWaypoint(Waypoint waypoint);

    Collection<Waypoint> getAllWaypoints();
}
