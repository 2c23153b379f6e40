package dev.velbenor.capitalandwar.diplomacy;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Vassalage: after a conquest war, the winner may vassalize a nation from that war —
 * becoming its overlord. The vassal gets its captured territory back, and only its
 * overlord can end the state, by releasing it.
 */
public final class VassalageService {
    private VassalageService() {
    }

    public enum VassalizeResult {
        SUCCESS,
        NOT_A_CONQUEST_WINNER,
        ALREADY_A_VASSAL
    }

    /**
     * Makes {@code overlord} the overlord of {@code vassal}. Requires a total-victory war
     * won by {@code overlord} that involved {@code vassal}. Captured chunks are handed back immediately.
     */
    public static VassalizeResult vassalize(MinecraftServer server, Team overlord, Team vassal) {
        // A nation has at most one overlord. This is checked before any war lookup.
        if (NationData.getOverlord(vassal) != null) {
            return VassalizeResult.ALREADY_A_VASSAL;
        }
        War conquestWar = findConquestWar(server, overlord.getTeamId(), vassal.getTeamId());
        if (conquestWar == null) {
            return VassalizeResult.NOT_A_CONQUEST_WINNER;
        }

        // Only chunks captured on the overlord's own front are returned. A missing front or an
        // empty capture set skips the transfer.
        WarFront winningFront = conquestWar.frontFor(overlord.getTeamId());
        if (winningFront != null && !winningFront.capturedChunks.isEmpty()) {
            returnCapturedChunks(server, overlord, vassal, winningFront.capturedChunks);
        }

        // The overlord is recorded only after the chunk transfer has been attempted; a failed
        // claim does not stop vassalization.
        NationData.setOverlord(vassal, overlord.getTeamId());
        Component msg = Component.literal(
                NationNames.displayName(vassal) + " has become a vassal of "
                        + NationNames.displayName(overlord) + ", paying tribute from its daily tax income.");
        overlord.sendMessage(Util.NIL_UUID, msg);
        vassal.sendMessage(Util.NIL_UUID, msg);
        return VassalizeResult.SUCCESS;
    }

    public enum ReleaseResult { SUCCESS, NOT_YOUR_VASSAL }

    /** Ends vassalage — only callable by the current overlord. */
    public static ReleaseResult release(Team overlord, Team vassal) {
        UUID currentOverlord = NationData.getOverlord(vassal);
        if (currentOverlord == null || !currentOverlord.equals(overlord.getTeamId())) {
            return ReleaseResult.NOT_YOUR_VASSAL;
        }
        // Only the vassal is told about the release.
        NationData.setOverlord(vassal, null);
        vassal.sendMessage(Util.NIL_UUID, Component.literal("Your nation has been released from vassalage."));
        return ReleaseResult.SUCCESS;
    }

    /**
     * The most recently ended total-victory war won by {@code overlordId} that involved {@code vassalId}: a
     * conquest or annihilation, or a treaty after the vassal's capital fell on the overlord's front or the
     * vassal was annihilated.
     */
    private static War findConquestWar(MinecraftServer server, UUID overlordId, UUID vassalId) {
        War latest = null;
        for (War war : WarManager.data(server).wars) {
            WarFront front = war.frontFor(overlordId);
            boolean conquered = war.result.isTotalVictory() || war.result == WarResult.TREATY
                    && (front != null && vassalId.equals(front.defenderTeamId) && front.capturedCapital != null
                            || war.annihilatedTeamIds.contains(vassalId));
            // Only total victories won by the overlord count. On equal endedAt values the strict
            // comparison keeps the first war found.
            if (conquered
                    && overlordId.equals(war.winnerTeamId)
                    && war.involves(vassalId)
                    && (latest == null || war.endedAt > latest.endedAt)) {
                latest = war;
            }
        }
        return latest;
    }

    private static void returnCapturedChunks(MinecraftServer server, Team overlord, Team vassal, Iterable<ChunkDimPos> chunks) {
        var console = server.createCommandSourceStack();
        var overlordData = FTBChunksAPI.api().getManager().getOrCreateData(overlord);
        var vassalData = FTBChunksAPI.api().getManager().getOrCreateData(vassal);
        // The positions are copied into a list before any claim is changed.
        List<ChunkDimPos> toReturn = new ArrayList<>();
        for (ChunkDimPos pos : chunks) {
            toReturn.add(pos);
        }
        for (ChunkDimPos pos : toReturn) {
            // Chunks the overlord has since lost or unclaimed are skipped rather than handed over.
            boolean stillOwnedByOverlord = overlordData.getClaimedChunks().stream()
                    .anyMatch(c -> c.getPos().equals(pos));
            if (!stillOwnedByOverlord) {
                continue; // no longer held by the overlord
            }
            // The overlord's claim is released first, so the vassal's claim attempts a chunk no
            // longer held by the overlord.
            overlordData.unclaim(console, pos, false, true);
            ClaimResult result = vassalData.claim(console, pos, false);
            // A null result counts as success; only a non-null failed result leads to the extra
            // slot below.
            if (result != null && !result.isSuccess()) {
                // Grant the vassal's owner an extra claim slot and retry
                ChunkTeamData ownerData = FTBChunksAPI.api().getManager().getPersonalData(vassal.getOwner());
                if (ownerData != null) {
                    // Each failed chunk adds one permanent slot to the owner's personal data. For
                    // example, three failures give +3.
                    ownerData.setExtraClaimChunks(ownerData.getExtraClaimChunks() + 1);
                    vassalData.claim(console, pos, false);
                }
            }
        }
    }
}
