// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ClaimedChunk, used only by this headless build.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public interface ClaimedChunk extends ClaimResult {
    ChunkDimPos getPos();

    ChunkTeamData getTeamData();
}
