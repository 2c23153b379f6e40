/*
 * Answers two war questions about a team that owns chunks, by scanning the wars WarManager lists
 * for it. isLiveWarTarget asks whether one chunk belongs to a current capture target on a front
 * the owner defends. isEnemyTerritoryAtWar asks only whether such a live front exists. Both skip
 * wars that are not ACTIVE or are in ceasefire, judged by wall-clock milliseconds.
 */
package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.nation.NationData;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Decides whether a chunk is currently a live war target.
 */
public final class LiveWarTargetService {
    private LiveWarTargetService() {}

    public static boolean isLiveWarTarget(MinecraftServer server, Team owner, ChunkDimPos pos) {
        for (War war : WarManager.warsInvolving(server, owner.getTeamId())) {
            if (war.state != WarState.ACTIVE) continue;
            // The ceasefire is checked against System.currentTimeMillis, so war ceasefire times
            // must be epoch milliseconds.
            if (war.isCeasefireActive(System.currentTimeMillis())) continue;

            WarFront front = war.frontDefendedBy(owner.getTeamId());
            if (front == null) continue;

            Optional<Team> invader = FTBTeamsAPI.api().getManager().getTeamByID(front.invaderTeamId);
            if (invader.isEmpty()) continue;
            ChunkTeamData invaderData = FTBChunksAPI.api().getManager().getOrCreateData(invader.get());
            // The defender's data is created if missing, so a team with no chunk data simply
            // yields no targets.
            ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(owner);
            ChunkDimPos capital = NationData.getCapital(owner);
            // Capture targets are recomputed on every call from both teams' current claims and the
            // capital; nothing is cached.
            var targets = RegionCaptureService.computeCaptureTargets(server, invaderData, defenderData, front, capital);
            for (RegionCaptureService.CaptureTarget t : targets.values()) {
                // The method returns on the first matching target in any qualifying war. Later
                // wars are not examined.
                if (t.members().contains(pos)) return true;
            }
        }
        return false;
    }

    /**
     * The same war filter as above, but true for any front owner defends, whichever chunk is
     * involved. A non-null actorTeamId must also stand on the other side of that war.
     */
    public static boolean isEnemyTerritoryAtWar(MinecraftServer server, Team owner, UUID actorTeamId) {
        for (War war : WarManager.warsInvolving(server, owner.getTeamId())) {
            if (war.state != WarState.ACTIVE) continue;
            if (war.isCeasefireActive(System.currentTimeMillis())) continue;
            if (war.frontDefendedBy(owner.getTeamId()) == null) continue;
            // If this war does not oppose the actor, the loop moves on to the owner's other wars,
            // so another war can still return true.
            if (actorTeamId == null || war.opposes(actorTeamId, owner.getTeamId())) return true;
        }
        return false;
    }
}
