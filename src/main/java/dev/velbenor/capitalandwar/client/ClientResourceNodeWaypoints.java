package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.network.payload.SyncResourceNodesS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Draws a waypoint at the centre of every resource-node chunk. Each sync removes
 * the previously drawn markers and adds the new set.
 */
public final class ClientResourceNodeWaypoints {
    private ClientResourceNodeWaypoints() {}

    public static void onSyncReceived(SyncResourceNodesS2CPayload payload) {
        // Old markers are removed before new ones are added, so nodes dropped from the sync
        // disappear.
        clearExisting();
        for (String encoded : payload.encodedPositions()) {
            ChunkDimPos pos = PosCodec.decode(encoded);
            // Entries that fail to decode are skipped.
            if (pos == null) continue;
            // Waypoint at the chunk centre (corner + 8), y 64.
            BlockPos blockPos = new BlockPos(pos.x() * 16 + 8, 64, pos.z() * 16 + 8);
            // Example: chunk x=3 gives block x 56; chunk x=-1 gives -8.
            FTBChunksAPI.clientApi().getWaypointManager(pos.dimension()).ifPresent(mgr -> {
                Waypoint wp = mgr.addWaypointAt(blockPos, "Resource Node");
                wp.setColor(0xFFD700); // gold
            });
        }
    }

    private static void clearExisting() {
        // The markers are saved with the map and outlast the client, so they are recognised by
        // name and colour in every dimension, not by a list kept in memory.
        for (ResourceKey<Level> dimension : Minecraft.getInstance().getConnection().levels()) {
            FTBChunksAPI.clientApi().getWaypointManager(dimension).ifPresent(mgr -> mgr
                    .getAllWaypoints().stream()
                    .filter(wp -> wp.getName().equals("Resource Node") && (wp.getColor() & 0xFFFFFF) == 0xFFD700)
                    .toList().forEach(mgr::removeWaypoint));
        }
    }
}
