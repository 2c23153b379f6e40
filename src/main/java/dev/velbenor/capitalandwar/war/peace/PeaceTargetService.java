package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Resolves the chunks and capital that a nation has at stake in a war.
 */
public final class PeaceTargetService {
    private PeaceTargetService() {
    }

    /**
     * Every chunk the target nation still owns plus every chunk of theirs
     * occupied in this war.
     */
    public static Set<ChunkDimPos> contestedChunks(War war, UUID targetId) {
        Set<ChunkDimPos> result = new LinkedHashSet<>();
        // If the team no longer exists, only the occupied chunks are returned.
        FTBTeamsAPI.api().getManager().getTeamByID(targetId).ifPresent(t -> result.addAll(ownedChunks(t)));
        // A chunk both owned and occupied appears once; owned chunks come first in iteration
        // order.
        result.addAll(occupiedChunks(war, targetId));
        return result;
    }

    /**
     * Chunks captured on the fronts where the target is the defender.
     */
    public static Set<ChunkDimPos> occupiedChunks(War war, UUID targetId) {
        Set<ChunkDimPos> result = new LinkedHashSet<>();
        for (WarFront front : new WarFront[]{war.attackerFront, war.defenderFront}) {
            // Both fronts are checked because the target may defend either one.
            if (front.defenderTeamId.equals(targetId)) result.addAll(front.capturedChunks);
        }
        return result;
    }

    private static Set<ChunkDimPos> ownedChunks(Team team) {
        // Uses getOrCreateData, so a team with no claim data still yields an empty set.
        ChunkTeamData data = FTBChunksAPI.api().getManager().getOrCreateData(team);
        Set<ChunkDimPos> owned = new LinkedHashSet<>();
        for (ClaimedChunk chunk : data.getClaimedChunks()) owned.add(chunk.getPos());
        return owned;
    }

    /**
     * The nation's saved capital, or, when none is saved, the capital
     * captured on the front the nation defends.
     */
    public static ChunkDimPos capitalOf(War war, Team target) {
        // A saved capital takes precedence over a captured one. The result is null when neither
        // exists.
        ChunkDimPos fixed = NationData.getCapital(target);
        if (fixed != null) return fixed;

        WarFront front = war.frontDefendedBy(target.getTeamId());
        return front == null ? null : front.capturedCapital;
    }
}
