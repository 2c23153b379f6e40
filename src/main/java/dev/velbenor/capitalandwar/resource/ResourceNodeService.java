/*
 * Keeps the server-wide set of resource-node chunks, held in the overworld's saved data whatever
 * dimension each chunk is in. add and remove change the set. Only when something actually changed
 * do they mark the data dirty, push the full node list to every online player and flag BlueMap for
 * redraw. isNode and countOwnedBy only read the set. sendToPlayer sends the same full list to a
 * single player.
 */
package dev.velbenor.capitalandwar.resource;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.network.payload.SyncResourceNodesS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ResourceNodeService {

    private ResourceNodeService() {}

    public static ResourceNodeSavedData data(MinecraftServer server) {
        // Always the overworld, so nodes from all dimensions share one set.
        return ResourceNodeSavedData.get(server.overworld());
    }

    public static boolean add(MinecraftServer server, ChunkDimPos pos) {
        ResourceNodeSavedData d = data(server);
        // Set.add returns false for a node already present, which skips saving, broadcasting and
        // the map update and is returned to the caller.
        boolean added = d.nodes.add(pos);
        if (added) {
            d.setDirty();
            broadcastToAll(server);
            BlueMapIntegration.markDirty();
        }
        return added;
    }

    public static boolean remove(MinecraftServer server, ChunkDimPos pos) {
        ResourceNodeSavedData d = data(server);
        boolean removed = d.nodes.remove(pos);
        if (removed) {
            d.setDirty();
            broadcastToAll(server);
            BlueMapIntegration.markDirty();
        }
        return removed;
    }

    public static boolean isNode(MinecraftServer server, ChunkDimPos pos) {
        return data(server).nodes.contains(pos);
    }

    public static int countOwnedBy(MinecraftServer server, ChunkTeamData teamData) {
        ResourceNodeSavedData d = data(server);
        // Skips walking the team's claims when there are no nodes at all.
        if (d.nodes.isEmpty()) return 0;
        int count = 0;
        for (ClaimedChunk chunk : teamData.getClaimedChunks()) {
            // Counts claims that are nodes. For example, a team with claims A, B and C where A and
            // C are nodes gives 2.
            if (d.nodes.contains(chunk.getPos())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a full snapshot rather than a change: every node encoded as "dim;x;z", in set order.
     */
    private static SyncResourceNodesS2CPayload buildPayload(MinecraftServer server) {
        List<String> encoded = new ArrayList<>();
        for (ChunkDimPos pos : data(server).nodes) {
            encoded.add(PosCodec.encode(pos));
        }
        return new SyncResourceNodesS2CPayload(encoded);
    }

    public static void broadcastToAll(MinecraftServer server) {
        SyncResourceNodesS2CPayload payload = buildPayload(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Every player receives the same payload instance.
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    public static void sendToPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, buildPayload(player.getServer()));
    }
}
