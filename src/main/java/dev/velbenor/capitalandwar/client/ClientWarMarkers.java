/*
 * Mirrors the forts from each war-data sync as transient FTB Chunks waypoints on the client.
 * onSyncReceived first removes the waypoints placed by the previous sync, found through the
 * dimension and block position stored in lastMarkers. It then decodes every fort position and
 * places a waypoint labelled with the owning side's name. Finally it stores the new marker list so
 * the next sync can clear it.
 */
package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.network.payload.SyncWarDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.WarInfo;
import dev.velbenor.capitalandwar.network.payload.WarMarkerInfo;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Renders fort locations as FTB Chunks waypoints (client transient), refreshed on war-data sync.
 */
public final class ClientWarMarkers {

    /**
     * Dimension and block position of one placed waypoint, kept so the next sync can find and
     * remove it.
     */
    private record Marker(ResourceKey<Level> dimension, BlockPos pos) {}

    private static List<Marker> lastMarkers = new ArrayList<>();

    private ClientWarMarkers() {}

    public static void onSyncReceived(SyncWarDataS2CPayload payload) {
        clearExisting();
        List<Marker> markers = new ArrayList<>();
        for (WarInfo war : payload.wars()) {
            for (WarMarkerInfo fort : war.forts()) {
                String owner = fort.ownedByAttacker() ? war.attackerName() : war.defenderName();
                addMarker(fort.encodedPos(), owner + " - " + fort.label(), 0x8B4513, markers);
            }
        }
        lastMarkers = markers;
    }

    private static void addMarker(String encoded, String label, int color, List<Marker> out) {
        ChunkDimPos pos = PosCodec.decode(encoded);
        if (pos == null) return;
        // The waypoint goes at the chunk's centre column at height 64: chunk x 3, z -2 gives block
        // (56, 64, -24).
        BlockPos blockPos = new BlockPos(pos.x() * 16 + 8, 64, pos.z() * 16 + 8);
        FTBChunksAPI.clientApi().getWaypointManager(pos.dimension()).ifPresent(manager -> {
            Waypoint wp = manager.addTransientWaypointAt(blockPos, label);
            wp.setColor(color);
        });
        // Recorded even when the dimension has no waypoint manager; clearing then simply finds
        // nothing for it.
        out.add(new Marker(pos.dimension(), blockPos));
    }

    private static void clearExisting() {
        for (Marker marker : lastMarkers) {
            FTBChunksAPI.clientApi().getWaypointManager(marker.dimension()).ifPresent(manager -> {
                for (Waypoint wp : manager.getAllWaypoints()) {
                    // Matching on both position and the transient flag leaves non-transient
                    // waypoints at the same spot alone. Only the first match per marker is
                    // removed.
                    if (wp.getPos().equals(marker.pos()) && wp.isTransient()) {
                        manager.removeWaypoint(wp);
                        break;
                    }
                }
            });
        }
        lastMarkers = new ArrayList<>();
    }
}
