package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.war.WarManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Manual capital relocation. Validates that the team claims the target chunk; result by enum.
 */
public final class CapitalRelocationService {

    private CapitalRelocationService() {
    }

    public enum Result { SUCCESS, AT_WAR, NOT_YOUR_CLAIM }

    public static Result relocate(MinecraftServer server, Team team, ServerPlayer player) {
        // Uses the chunk the player stands in, in the player's current dimension.
        return relocate(server, team, new ChunkDimPos(player.level(), player.blockPosition()));
    }

    /**
     * Validate the team holds the chunk named by {@code pos}, then move the capital there.
     * Refuses with {@code AT_WAR} while the team is involved in any war.
     */
    public static Result relocate(MinecraftServer server, Team team, ChunkDimPos pos) {
        // Checked before the claim lookup, so a team at war gets AT_WAR even for a chunk it does
        // not own.
        if (!WarManager.warsInvolving(server, team.getTeamId()).isEmpty()) {
            return Result.AT_WAR;
        }

        ClaimedChunk chunk = FTBChunksAPI.api().getManager().getChunk(pos);
        // An unclaimed chunk (null) and a chunk held by any other team both give NOT_YOUR_CLAIM.
        if (chunk == null || !chunk.getTeamData().getTeam().getTeamId().equals(team.getTeamId())) {
            return Result.NOT_YOUR_CLAIM;
        }

        NationData.setCapital(team, pos);
        CapitalSyncService.broadcastToAll(server);
        BlueMapIntegration.markDirty();
        return Result.SUCCESS;
    }
}
