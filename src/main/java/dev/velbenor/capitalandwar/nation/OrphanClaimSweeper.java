/*
 * Releases every claimed chunk whose owning team is missing or is not a party team, and leaves
 * party-team claims alone. sweep wraps sweepInner so any failure becomes a log entry. sweepInner
 * groups all claims by owning team id, checks each owner, and unclaims the offending chunks as the
 * server console. A chunk that fails to unclaim is logged and skipped, and each team with at least
 * one released chunk gets a summary line.
 */
package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

/**
 * Enforces "land ownership belongs to nations (party teams) only": any claimed chunk whose
 * owning team is not a PartyTeam, or whose team no longer exists, is released.
 */
public final class OrphanClaimSweeper {
    private OrphanClaimSweeper() {}

    /**
     * Catches every exception, so the caller carries on after a failed sweep.
     */
    public static void sweep(final MinecraftServer server) {
        try { sweepInner(server); }
        catch (final Exception e) { CapitalAndWar.LOGGER.error("Orphaned-claim sweep failed", e); }
    }

    private static void sweepInner(final MinecraftServer server) {
        // Both managers are needed: teams to check owners, and chunks to list and release claims.
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;

        final Map<UUID, Collection<ClaimedChunk>> byTeam =
            FTBChunksAPI.api().getManager().getClaimedChunksByTeam(c -> true);
        if (byTeam.isEmpty()) return;

        final CommandSourceStack console = server.createCommandSourceStack();
        for (final Map.Entry<UUID, Collection<ClaimedChunk>> entry : byTeam.entrySet()) {
            final Optional<Team> owner = FTBTeamsAPI.api().getManager().getTeamByID(entry.getKey());
            // Properly-owned chunks belong to a nation (party team) - leave those alone.
            if (owner.isPresent() && owner.get().isPartyTeam()) continue;

            int released = 0;
            // Iterates a copy, since each unclaim may change the claim data the list came from.
            for (final ClaimedChunk chunk : new ArrayList<>(entry.getValue())) {
                try {
                    chunk.getTeamData().unclaim(console, chunk.getPos(), false, true);
                    released++;
                } catch (final Exception e) {
                    CapitalAndWar.LOGGER.error("Failed to release orphaned claim {}", chunk.getPos(), e);
                }
            }
            if (released > 0) {
                // An owner that is present here is never a party team, so it is reported as a
                // personal team; a missing owner is named by its id.
                CapitalAndWar.LOGGER.info("Released {} chunk(s) held by {} - land belongs to nations only.",
                    released, owner.isPresent() ? "a personal team" : ("deleted team " + entry.getKey()));
            }
        }
    }
}
