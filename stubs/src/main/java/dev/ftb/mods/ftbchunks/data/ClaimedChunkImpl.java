// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl, used only by this headless build.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

/**
 * Only team and position are kept, unlike FTB Chunks, whose claims also track force-loading.
 */
public class ClaimedChunkImpl implements ClaimedChunk {
    private final ChunkTeamDataImpl teamData;
    private final ChunkDimPos pos;

    ClaimedChunkImpl(ChunkTeamDataImpl teamData, ChunkDimPos pos) {
        this.teamData = teamData;
        this.pos = pos;
    }

    @Override
    public ChunkDimPos getPos() {
        return pos;
    }

    @Override
    public ChunkTeamDataImpl getTeamData() {
        return teamData;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public String getResultId() {
        return "ftbchunks.claimed";
    }
}
