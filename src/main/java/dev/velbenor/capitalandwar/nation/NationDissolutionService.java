package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.velbenor.capitalandwar.CapitalAndWar;
import dev.velbenor.capitalandwar.war.peace.TreatyObligationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Disbands a nation that has been fully annexed: its treaty ties, claims and capital are cleared
 * and its party team is force-disbanded.
 */
public final class NationDissolutionService {
    private NationDissolutionService() {}

    // Disband is deferred: pending nations get re-checked each tick until they hold no claims
    // (or the wait times out), then disbanded.
    private static final Map<UUID, Long> pendingDisbands = new HashMap<>();
    private static final long MAX_WAIT_TICKS = 300L; // safety valve: disband anyway after 300 ticks

    /** Schedules the nation to disband once its claims are gone. */
    public static void disbandWhenClaimsSettle(final MinecraftServer server, final UUID teamId) {
        // put() replaces any earlier deadline, so scheduling the same nation again restarts the
        // 300-tick wait.
        pendingDisbands.put(teamId, server.getTickCount() + MAX_WAIT_TICKS);
    }

    /** Per-tick: disband any pending nation that holds no claims (or timed out). */
    public static void tick(final MinecraftServer server) {
        if (pendingDisbands.isEmpty()) return;
        final long now = server.getTickCount();
        // Iterates over a copy because entries are removed inside the loop.
        for (final UUID teamId : new ArrayList<>(pendingDisbands.keySet())) {
            final Team team = FTBTeamsAPI.api().getManager().getTeamByID(teamId).orElse(null);
            // The team is already gone, so the entry is dropped without calling disband.
            if (team == null) { pendingDisbands.remove(teamId); continue; }
            final boolean timedOut = now >= pendingDisbands.get(teamId);
            // A nation that still holds claims is disbanded anyway once its deadline tick is
            // reached.
            if (timedOut || claimCount(team) == 0) {
                pendingDisbands.remove(teamId);
                disband(server, teamId);
            }
        }
    }

    private static int claimCount(final Team team) {
        // With no chunk manager loaded this reports zero, so a pending nation is disbanded on the
        // next tick instead of waiting for the timeout.
        if (!FTBChunksAPI.api().isManagerLoaded()) return 0;
        return FTBChunksAPI.api().getManager().getOrCreateData(team).getClaimedChunks().size();
    }

    /**
     * Disband the team if it exists and is a party team.
     *
     * @return {@code true} if the team was disbanded.
     */
    public static boolean disband(final MinecraftServer server, final UUID teamId) {
        final Team team = FTBTeamsAPI.api().getManager().getTeamByID(teamId).orElse(null);
        if (team == null || !team.isPartyTeam()) return false;

        // Treaties, claims and capital are cleared before the team is disbanded. They stay cleared
        // even if forceDisband fails and this returns false.
        TreatyObligationService.purgeNation(server, teamId);

        unclaimAll(server, team);

        NationData.clearCapital(team);

        // Sent before forceDisband so the members are still in the team to receive it.
        team.sendMessage(Util.NIL_UUID, Component.literal(
            "Your nation has been fully annexed and no longer exists. Your party has been disbanded."));

        if (team instanceof PartyTeam party) {
            try {
                party.forceDisband(server.createCommandSourceStack());
                // The capital broadcast only happens after a successful disband.
                CapitalSyncService.broadcastToAll(server);
                return true;
            } catch (Exception e) {
                CapitalAndWar.LOGGER.error("Failed to disband nation {}", teamId, e);
            }
        } else {
            CapitalAndWar.LOGGER.warn("Could not disband annexed nation {}: not a PartyTeam "
                + "implementation ({})", teamId, team.getClass().getName());
        }
        return false;
    }

    /** Deletes every claim the team holds. */
    public static void unclaimAll(final MinecraftServer server, final Team team) {
        if (!FTBChunksAPI.api().isManagerLoaded()) return;
        final ChunkTeamData data = FTBChunksAPI.api().getManager().getOrCreateData(team);
        // Positions are copied first so that unclaiming does not change the collection being read.
        final List<ChunkDimPos> positions = new ArrayList<>();
        for (final ClaimedChunk c : data.getClaimedChunks()) positions.add(c.getPos());
        if (positions.isEmpty()) return;
        final CommandSourceStack console = server.createCommandSourceStack();
        for (final ChunkDimPos pos : positions) {
            data.unclaim(console, pos, false, true);
        }
    }
}
