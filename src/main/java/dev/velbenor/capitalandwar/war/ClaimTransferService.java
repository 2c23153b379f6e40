package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

// wrapper for safe claim transfer
public final class ClaimTransferService {
    private ClaimTransferService() {}

    // a null result counts as success
    private static boolean isOk(ClaimResult result) {
        return result == null || result.isSuccess();
    }


    /**
     * The capture is recorded and its progress dropped before any claim changes. That way it is
     * kept even if either team no longer exists and the method returns early. The defender's claim
     * is removed first so the invader can claim the freed chunk.
     */
    public static void captureChunk(MinecraftServer server, War war, WarFront front, ChunkDimPos pos) {
        WarFront other = war.frontDefendedBy(front.invaderTeamId);
        // Land retaken by the nation it was captured from is not a capture on this front.
        if (!other.capturedChunks.contains(pos)) front.capturedChunks.add(pos);
        front.progress.remove(pos);
        WarManager.markDirty(server);

        Optional<Team> invader = FTBTeamsAPI.api().getManager().getTeamByID(front.invaderTeamId);
        Optional<Team> defender = FTBTeamsAPI.api().getManager().getTeamByID(front.defenderTeamId);
        if (invader.isEmpty() || defender.isEmpty()) return;

        // use console source for this
        CommandSourceStack console = server.createCommandSourceStack();

        ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(defender.get());
        defenderData.unclaim(console, pos, false, true);
        // Dropped only after the unclaim, so a retaken fort stays on the other front's forts.
        other.capturedChunks.remove(pos);

        attemptClaim(server, invader.get(), pos, front);
    }


    /**
     * On success pos leaves pendingClaims. On failure pos is queued at most once, and when the
     * invader was out of claim slots its owner's extra claim allowance goes up by one.
     */
    public static void attemptClaim(MinecraftServer server, Team invader, ChunkDimPos pos, WarFront front) {
        CommandSourceStack console = server.createCommandSourceStack();
        ChunkTeamData invaderData = FTBChunksAPI.api().getManager().getOrCreateData(invader);
        ClaimResult result = invaderData.claim(console, pos, false);
        if (isOk(result)) {
            front.pendingClaims.remove(pos);
            return;
        }

        // failed claim, grant one extra claim chunk and queue the chunk for retry
        ChunkTeamData ownerData = FTBChunksAPI.api().getManager().getPersonalData(invader.getOwner());
        if (ownerData != null && result == ClaimResult.StandardProblem.NOT_ENOUGH_POWER) ownerData.setExtraClaimChunks(ownerData.getExtraClaimChunks() + 1);
        if (!front.pendingClaims.contains(pos)) front.pendingClaims.add(pos);
    }

    // re-attempt all Pending claims for a front
    public static void retryPending(MinecraftServer server, UUID invaderTeamId, WarFront front) {
        if (front.pendingClaims.isEmpty()) return;
        Optional<Team> invader = FTBTeamsAPI.api().getManager().getTeamByID(invaderTeamId);
        if (invader.isEmpty()) return;
        // iterate over a snapshot
        for (ChunkDimPos pos : new ArrayList<>(front.pendingClaims)) {
            attemptClaim(server, invader.get(), pos, front);
        }
    }

    // return a chunk to the defender; on claim failure grant the owner one extra claim chunk and retry once
    public static boolean returnChunk(MinecraftServer server, WarFront front, ChunkDimPos pos) {
        // Returns false and changes nothing if either team is gone or the invader no longer holds
        // pos. Once pos is unclaimed it returns true, whatever the defender's claim result.
        Optional<Team> invader = FTBTeamsAPI.api().getManager().getTeamByID(front.invaderTeamId);
        Optional<Team> defender = FTBTeamsAPI.api().getManager().getTeamByID(front.defenderTeamId);
        if (invader.isEmpty() || defender.isEmpty()) return false;

        ChunkTeamData invaderData = FTBChunksAPI.api().getManager().getOrCreateData(invader.get());
        boolean stillHeld = invaderData.getClaimedChunks().stream().anyMatch(c -> c.getPos().equals(pos));
        if (!stillHeld) return false;

        CommandSourceStack console = server.createCommandSourceStack();
        invaderData.unclaim(console, pos, false, true);

        ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(defender.get());
        ClaimResult result = defenderData.claim(console, pos, false);
        if (!isOk(result)) {
            // There is one extra claim attempt, made only when the defender owner's personal data
            // exists.
            ChunkTeamData ownerData = FTBChunksAPI.api().getManager().getPersonalData(defender.get().getOwner());
            if (ownerData != null) {
                ownerData.setExtraClaimChunks(ownerData.getExtraClaimChunks() + 1);
                defenderData.claim(console, pos, false);
            }
        }

        // Dropping pos here stops a later retryPending from handing the chunk back to the invader.
        front.pendingClaims.remove(pos);
        return true;
    }

    /** Captures every chunk the defender still holds. */
    public static void transferAllRemaining(MinecraftServer server, War war, WarFront front) {
        Optional<Team> defender = FTBTeamsAPI.api().getManager().getTeamByID(front.defenderTeamId);
        if (defender.isEmpty()) return;

        ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(defender.get());
        // Positions are copied first because captureChunk unclaims from defenderData, which would
        // change the collection being looped over.
        List<ChunkDimPos> remaining = new ArrayList<>();
        for (ClaimedChunk chunk : defenderData.getClaimedChunks()) remaining.add(chunk.getPos());

        for (ChunkDimPos pos : remaining) {
            captureChunk(server, war, front, pos);
        }
    }
}
