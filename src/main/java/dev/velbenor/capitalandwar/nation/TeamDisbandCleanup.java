package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.CapitalAndWar;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.war.peace.TreatyObligationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * When a party team is deleted, release every chunk it owned and clear its nation state.
 */
public final class TeamDisbandCleanup {
    private TeamDisbandCleanup() {}

    /** Call with the party team being deleted. */
    public static void onTeamDeleted(final Team team) {
        // Deleting a personal team leaves all nation state untouched.
        if (!team.isPartyTeam()) return;
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server nothing is cleaned, including treaties and the capital.
        if (server == null) return;

        if (FTBChunksAPI.api().isManagerLoaded()) {
            final CommandSourceStack console = server.createCommandSourceStack();

            // Look up the claims keyed directly by the deleted team's id.
            final Map<UUID, Collection<ClaimedChunk>> byTeam =
                FTBChunksAPI.api().getManager().getClaimedChunksByTeam(c -> true);
            // Claims are found by the deleted team's id in the full claim map.
            final Collection<ClaimedChunk> mine = byTeam.get(team.getTeamId());
            int released = 0;
            if (mine != null) {
                for (final ClaimedChunk chunk : new ArrayList<>(mine)) {
                    try {
                        chunk.getTeamData().unclaim(console, chunk.getPos(), false, true);
                        released++;
                    } catch (final Exception e) {
                        CapitalAndWar.LOGGER.error("Failed to unclaim {} for disbanded nation {}", chunk.getPos(), team.getTeamId(), e);
                    }
                }
            }
            // This also warns when the team simply had no claims, or when every unclaim failed.
            if (released == 0) {
                CapitalAndWar.LOGGER.warn("Disbanded nation {} had no claims to release - if its"
                    + " chunks are still claimed, the post-deletion claim lookup is no longer"
                    + " returning them.", team.getTeamId());
            }
        }

        // A dissolved nation has no valid treaty: strip it from every peace obligation.
        TreatyObligationService.purgeNation(server, team.getTeamId());
        NationData.clearCapital(team);
        // Release any chunk still held by a non-party or deleted team.
        OrphanClaimSweeper.sweep(server);
        // The broadcast and map refresh come last, so they reflect the cleared capital and the
        // released claims.
        CapitalSyncService.broadcastToAll(server);
        BlueMapIntegration.markDirty();
    }
}
