package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.network.payload.SyncResourceNodesS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Draws a waypoint at the centre of every resource-node chunk. Each sync removes
 * the previously drawn markers and adds the new set.
 */
public final class ClientResourceNodeWaypoints {
    /** Positions we last rendered, so a refresh can remove them precisely. */
    private static List<ChunkDimPos> lastPositions = new ArrayList<>();

    private ClientResourceNodeWaypoints() {}

    public static void onSyncReceived(SyncResourceNodesS2CPayload payload) {
        // Old markers are removed before new ones are added, so nodes dropped from the sync
        // disappear.
        clearExisting();
        List<ChunkDimPos> positions = new ArrayList<>();
        for (String encoded : payload.encodedPositions()) {
            ChunkDimPos pos = PosCodec.decode(encoded);
            // Entries that fail to decode are skipped and are not tracked for removal.
            if (pos == null) continue;
            positions.add(pos);
            // Waypoint at the chunk centre (corner + 8), y 64.
            BlockPos blockPos = new BlockPos(pos.x() * 16 + 8, 64, pos.z() * 16 + 8);
            // Example: chunk x=3 gives block x 56; chunk x=-1 gives -8.
            FTBChunksAPI.clientApi().getWaypointManager(pos.dimension()).ifPresent(mgr -> {
                Waypoint wp = mgr.addWaypointAt(blockPos, "Resource Node");
                wp.setColor(0xFFD700); // gold
            });
        }
        // Positions are kept even when no waypoint manager existed, so removal is tried for them
        // later.
        lastPositions = positions;
    }

    private static void clearExisting() {
        for (ChunkDimPos pos : lastPositions) {
            // This must be the same block position used when adding, or removeWaypointAt misses
            // the marker.
            BlockPos blockPos = new BlockPos(pos.x() * 16 + 8, 64, pos.z() * 16 + 8);
            FTBChunksAPI.clientApi().getWaypointManager(pos.dimension())
                    .ifPresent(mgr -> mgr.removeWaypointAt(blockPos));
        }
        lastPositions = new ArrayList<>();
    }
}
