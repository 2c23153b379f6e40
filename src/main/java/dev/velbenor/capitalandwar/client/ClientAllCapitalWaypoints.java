package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.network.payload.SyncCapitalsS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Manages waypoints for nation capitals.
 * Refreshed on every {@link SyncCapitalsS2CPayload}.
 */
public final class ClientAllCapitalWaypoints {
    private ClientAllCapitalWaypoints() {}

    public static void onSyncReceived(SyncCapitalsS2CPayload payload) {
        // Must run before the new entries are added, or waypoints from the previous sync would stay
        // on the map.
        clearExisting();
        // Each entry is "<nation name>|<encoded chunk position>".
        for (String encoded : payload.encodedEntries()) {
            int sep = encoded.indexOf('|');
            // Entries without a separator or with an undecodable position are skipped.
            if (sep < 0)
                continue;
            String nationName = encoded.substring(0, sep);
            ChunkDimPos pos = PosCodec.decode(encoded.substring(sep + 1));
            if (pos == null)
                continue;
            // Chunk centre at y 64, e.g. chunk (2, -1) gives (40, 64, -8).
            BlockPos blockPos = new BlockPos(pos.x() * 16 + 8, 64, pos.z() * 16 + 8);
            FTBChunksAPI.clientApi().getWaypointManager(pos.dimension()).ifPresent(manager -> {
                Waypoint wp = manager.addWaypointAt(blockPos, "Capital of " + nationName);
                wp.setColor(0x4C8DFF); // blue
            });
        }
    }

    private static void clearExisting() {
        // The waypoints are saved with the map and outlast the client, so they are recognised by
        // name and colour in every dimension, not by a list kept in memory.
        for (ResourceKey<Level> dimension : Minecraft.getInstance().getConnection().levels()) {
            FTBChunksAPI.clientApi().getWaypointManager(dimension).ifPresent(manager -> manager
                    .getAllWaypoints().stream()
                    .filter(wp -> wp.getName().startsWith("Capital of ") && (wp.getColor() & 0xFFFFFF) == 0x4C8DFF)
                    .toList().forEach(manager::removeWaypoint));
        }
    }
}
