// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ChunkTeamData, used only by this headless build.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;

public interface ChunkTeamData {
    Team getTeam();

    Collection<? extends ClaimedChunk> getClaimedChunks();

    /** The team's claim limit, extra claim chunks included. */
    int getMaxClaimChunks();

    int getExtraClaimChunks();

    void setExtraClaimChunks(int extra);

    ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly);

    ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly, boolean adminOverride);
}
