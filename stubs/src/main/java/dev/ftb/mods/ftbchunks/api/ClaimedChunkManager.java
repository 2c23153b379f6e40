// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ClaimedChunkManager, used only by this headless build.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public interface ClaimedChunkManager {
    /** The claim at that chunk, or null when it is not claimed. */
    ClaimedChunk getChunk(ChunkDimPos pos);

    ChunkTeamData getOrCreateData(Team team);

    /** The claim data of the player's own team, or null for an unknown player. */
    ChunkTeamData getPersonalData(UUID playerId);

    /** The claims passing the filter, grouped by the id of the owning team. */
    Map<UUID, Collection<ClaimedChunk>> getClaimedChunksByTeam(Predicate<ClaimedChunk> filter);
}
