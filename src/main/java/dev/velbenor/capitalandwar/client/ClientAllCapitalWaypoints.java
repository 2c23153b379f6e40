package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.network.payload.SyncCapitalsS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Manages waypoints for nation capitals.
 * Refreshed on every {@link SyncCapitalsS2CPayload}.
 */
public final class ClientAllCapitalWaypoints {
    private static List<ChunkDimPos> lastPositions = new ArrayList<>();

    private ClientAllCapitalWaypoints() {}

    public static void onSyncReceived(SyncCapitalsS2CPayload payload) {
        // Must run before the new entries are added: removal goes by block position, so waypoints
        // from the previous sync would otherwise stay on the map.
        clearExisting();
        List<ChunkDimPos> positions = new ArrayList<>();
        // Each entry is "<nation name>|<encoded chunk position>".
        for (String encoded : payload.encodedEntries()) {
            int sep = encoded.indexOf('|');
            // Entries without a separator or with an undecodable position are skipped and not
            // tracked for later removal.
            if (sep < 0)
                continue;
            String nationName = encoded.substring(0, sep);
            ChunkDimPos pos = PosCodec.decode(encoded.substring(sep + 1));
            if (pos == null)
                continue;
            positions.add(pos);
            // Chunk centre at y 64, e.g. chunk (2, -1) gives (40, 64, -8); clearExisting must
            // build the same position or removal will miss it.
            BlockPos blockPos = new BlockPos(pos.x() * 16 + 8, 64, pos.z() * 16 + 8);
            FTBChunksAPI.clientApi().getWaypointManager(pos.dimension()).ifPresent(manager -> {
                Waypoint wp = manager.addWaypointAt(blockPos, "Capital of " + nationName);
                wp.setColor(0x4C8DFF); // blue
            });
        }
        // Only successfully decoded positions are recorded, so the next clear touches exactly what
        // this sync tried to add.
        lastPositions = positions;
    }

    private static void clearExisting() {
        for (ChunkDimPos pos : lastPositions) {
            BlockPos blockPos = new BlockPos(pos.x() * 16 + 8, 64, pos.z() * 16 + 8);
            FTBChunksAPI.clientApi().getWaypointManager(pos.dimension())
                    .ifPresent(manager -> manager.removeWaypointAt(blockPos));
        }
        lastPositions = new ArrayList<>();
    }
}
