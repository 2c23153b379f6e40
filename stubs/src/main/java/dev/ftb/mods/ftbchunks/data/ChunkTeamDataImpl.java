// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl, used only by this headless build.
package dev.ftb.mods.ftbchunks.data;

import dev.architectury.event.CompoundEventResult;
import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;

/** One team's claims and its extra claim chunks. */
public class ChunkTeamDataImpl implements ChunkTeamData {
    private final ClaimedChunkManagerImpl manager;
    private final UUID teamId;
    // Kept after the team is deleted, so its leftover claims still name it; looked up by id after a restart.
    private Team team;
    private int extraClaimChunks;
    final Map<ChunkDimPos, ClaimedChunkImpl> chunks = new LinkedHashMap<>();

    ChunkTeamDataImpl(ClaimedChunkManagerImpl manager, UUID teamId, Team team) {
        this.manager = manager;
        this.teamId = teamId;
        this.team = team;
    }

    public UUID getTeamId() {
        return teamId;
    }

    @Override
    public Team getTeam() {
        if (team == null && TeamManagerImpl.INSTANCE != null) {
            team = TeamManagerImpl.INSTANCE.getTeamByID(teamId).orElse(null);
        }
        return team;
    }

    void setTeam(Team team) {
        this.team = team;
    }

    @Override
    public Collection<ClaimedChunkImpl> getClaimedChunks() {
        return new ArrayList<>(chunks.values());
    }

    /**
     * A player's own limit is the server's per-player limit plus their extra claim chunks; a party
     * team gets the largest limit among its members.
     */
    @Override
    public int getMaxClaimChunks() {
        Team owner = getTeam();
        int own = ClaimedChunkManagerImpl.maxClaimedChunksPerPlayer + extraClaimChunks;
        if (owner == null || !owner.isPartyTeam()) {
            return own;
        }
        int max = 0;
        for (UUID member : owner.getMembers()) {
            ChunkTeamData personal = manager.getPersonalData(member);
            if (personal != null) {
                max = Math.max(max, personal.getMaxClaimChunks());
            }
        }
        return max;
    }

    @Override
    public int getExtraClaimChunks() {
        return extraClaimChunks;
    }

    @Override
    public void setExtraClaimChunks(int extra) {
        extraClaimChunks = Math.max(0, extra);
    }

    /**
     * Before the event fires, this checks only for an existing claim and the team limit, unlike
     * FTB Chunks, which also refuses claims in dimensions its config forbids.
     */
    @Override
    public ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        if (manager.getChunk(pos) != null) {
            return ClaimResult.StandardProblem.ALREADY_CLAIMED;
        }
        if (chunks.size() >= getMaxClaimChunks()) {
            return ClaimResult.StandardProblem.NOT_ENOUGH_POWER;
        }
        ClaimedChunkImpl chunk = new ClaimedChunkImpl(this, pos);
        CompoundEventResult<ClaimResult> before = ClaimedChunkEvent.BEFORE_CLAIM.invoker().before(source, chunk);
        if (before.interruptsFurtherEvaluation()) {
            return before.object();
        }
        if (checkOnly) {
            return chunk;
        }
        add(chunk);
        ClaimedChunkEvent.AFTER_CLAIM.invoker().after(source, chunk);
        return chunk;
    }

    /** Only this team's own claims can be released; the last flag is accepted and has no further effect here. */
    @Override
    public ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly, boolean adminOverride) {
        ClaimedChunkImpl chunk = manager.chunks.get(pos);
        if (chunk == null) {
            return ClaimResult.StandardProblem.NOT_CLAIMED;
        }
        if (chunk.getTeamData() != this) {
            return ClaimResult.StandardProblem.NOT_OWNER;
        }
        CompoundEventResult<ClaimResult> before = ClaimedChunkEvent.BEFORE_UNCLAIM.invoker().before(source, chunk);
        if (before.interruptsFurtherEvaluation()) {
            return before.object();
        }
        if (checkOnly) {
            return chunk;
        }
        chunks.remove(pos);
        manager.chunks.remove(pos);
        ClaimedChunkEvent.AFTER_UNCLAIM.invoker().after(source, chunk);
        return chunk;
    }

    void add(ClaimedChunkImpl chunk) {
        chunks.put(chunk.getPos(), chunk);
        manager.chunks.put(chunk.getPos(), chunk);
    }
}
