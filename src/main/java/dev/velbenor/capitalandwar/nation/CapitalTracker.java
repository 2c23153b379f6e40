package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;
import dev.velbenor.capitalandwar.war.WarManager;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Tracks each team's capital chunk, set automatically when the team's first chunk is claimed
 * while it has no capital.
 */
public final class CapitalTracker {

    private CapitalTracker() {
    }

    /**
     * Fire-and-forget callback after a chunk has been successfully claimed; this observes the result.
     */
    public static void onChunkClaimed(CommandSourceStack source, ClaimedChunk chunk) {
        Team team = chunk.getTeamData().getTeam();
        if (!team.isPartyTeam()) return; // Don't apply capital rules to personal/server teams.

        // Only a claim made while no capital exists sets one; later claims leave the capital where
        // it is.
        if (!NationData.hasCapital(team)) {
            NationData.setCapital(team, chunk.getPos());
            // Chunk coordinate times 16 plus 8 is the block at the chunk's centre; chunk x=3, z=-2
            // reports block 56, -24.
            team.sendMessage(Util.NIL_UUID, Component.literal("Your nation's capital has been established at block "
                    + (chunk.getPos().x() * 16 + 8) + ", " + (chunk.getPos().z() * 16 + 8) + " in "
                    + chunk.getPos().dimension().location() + "."));
            BlueMapIntegration.markDirty();
            CapitalSyncService.broadcastToAll(source.getServer());
        }
    }

    /**
     * Fire-and-forget callback after a chunk has been unclaimed. If it was the capital,
     * clear the record and notify the team.
     */
    public static void onChunkUnclaimed(MinecraftServer server, Team team, ChunkDimPos pos) {
        if (!team.isPartyTeam()) return;

        // A team with no capital has a null capital, and equals against null is false, so nothing
        // happens here.
        if (pos.equals(NationData.getCapital(team))) {
            NationData.clearCapital(team);
            // The record is cleared either way; only the unclaim message is skipped when the chunk
            // was captured in a war.
            if (!lostToWar(server, team, pos)) {
                team.sendMessage(Util.NIL_UUID,
                        Component.literal("Your nation's capital chunk has been unclaimed - your nation currently has no capital. Claim a chunk or use Relocate Capital to establish a new one."));
            }
            BlueMapIntegration.markDirty();
            CapitalSyncService.broadcastToAll(server);
        }
    }

    /**
     * Whether the chunk was captured on a front the team defends in one of its current wars.
     */
    private static boolean lostToWar(MinecraftServer server, Team team, ChunkDimPos pos) {
        for (War war : WarManager.warsInvolving(server, team.getTeamId())) {
            WarFront front = war.frontDefendedBy(team.getTeamId());
            // Only fronts this team defends count, so a chunk this team captured as an attacker is
            // not treated as a loss.
            if (front != null && front.capturedChunks.contains(pos)) {
                return true;
            }
        }
        return false;
    }
}
