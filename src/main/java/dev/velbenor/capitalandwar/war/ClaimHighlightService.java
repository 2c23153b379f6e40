package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.network.payload.SyncCaptureTargetsS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;
import dev.velbenor.capitalandwar.war.peace.TreatySavedData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives the client-side chunk highlight. The highlight list is the
 * region-capture targets of every active war, the chunks under siege,
 * every unexpired DMZ chunk, and the easement chunks relevant to each player.
 * The client just renders whatever the server gives it.
 */
public final class ClaimHighlightService {

    private ClaimHighlightService() {}

    /** Compute the union of every capture-target chunk's members across
     *  all fronts of ACTIVE wars that are not in an active ceasefire. Returns
     *  ChunkDimPos; encode at the payload boundary. */
    public static List<ChunkDimPos> computeAllHighlightedChunks(MinecraftServer server) {
        // LinkedHashSet removes chunks shared between fronts or wars and keeps first-seen order.
        Set<ChunkDimPos> result = new LinkedHashSet<>();
        long now = System.currentTimeMillis();
        for (War war : WarManager.activeWars(server)) {
            // Only ACTIVE wars contribute, whatever activeWars returns.
            if (war.state != WarState.ACTIVE) continue;
            if (war.isCeasefireActive(now)) continue;
            // Both fronts are scanned, each with its own invader and defender team.
            for (WarFront front : new WarFront[]{war.attackerFront, war.defenderFront}) {
                Optional<Team> invaderOpt = FTBTeamsAPI.api().getManager().getTeamByID(front.invaderTeamId);
                Optional<Team> defenderOpt = FTBTeamsAPI.api().getManager().getTeamByID(front.defenderTeamId);
                // A front whose invader or defender team no longer resolves is skipped instead of
                // failing the whole list.
                if (invaderOpt.isEmpty() || defenderOpt.isEmpty()) continue;
                // getOrCreateData may create chunk data for a team that has none yet.
                ChunkTeamData invaderData = FTBChunksAPI.api().getManager().getOrCreateData(invaderOpt.get());
                ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(defenderOpt.get());
                ChunkDimPos capital = NationData.getCapital(defenderOpt.get());
                for (var target : RegionCaptureService.computeCaptureTargets(
                        server, invaderData, defenderData, front, capital).values()) {
                    for (ChunkDimPos m : target.members()) result.add(m);
                }
            }
        }
        return new ArrayList<>(result);
    }

    /** Push the current target list (combat targets, under-siege chunks,
     *  DMZ chunks and per-player easements) to every online player. */
    public static void broadcast(MinecraftServer server) {
        // Nothing is sent while the team manager is not loaded, so clients keep their last
        // highlight.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        List<String> encoded = new ArrayList<>();
        // Combat targets (contested chunks).
        for (ChunkDimPos p : computeAllHighlightedChunks(server)) encoded.add(PosCodec.encode(p));

        // Chunks currently under siege.
        List<String> underSiege = new ArrayList<>();
        for (ChunkDimPos p : PresenceTracker.chunksUnderSiege()) underSiege.add(PosCodec.encode(p));

        // Unexpired DMZ chunks.
        List<String> dmz = new ArrayList<>();
        TreatySavedData treaties = TreatySavedData.get(server.overworld());
        for (TreatySavedData.Dmz z : treaties.dmzZones) {
            // A zone whose expiresAt equals now already counts as expired. DMZs have no
            // never-expiring value here.
            if (z.expiresAt() <= System.currentTimeMillis()) continue;
            for (ChunkDimPos p : z.chunks()) dmz.add(PosCodec.encode(p));
        }

        // Easement chunks are computed per player; the other sets are global.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The three global lists are shared by every payload. Only the easement list differs
            // per player.
            PacketDistributor.sendToPlayer(player,
                    new SyncCaptureTargetsS2CPayload(encoded, underSiege, dmz,
                            easementsFor(server, player)));
        }
    }

    /**
     * Easement chunks this player may see on the client overlay: those of
     * unexpired easements where the player's team is the grantee or the
     * grantor. Whole-claim easements are not listed here. Players not on a
     * team get none.
     */
    private static List<String> easementsFor(MinecraftServer server, ServerPlayer player) {
        if (!FTBTeamsAPI.api().isManagerLoaded()) return List.of();
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        if (teamOpt.isEmpty()) return List.of();
        UUID myTeamId = teamOpt.get().getTeamId();
        long now = System.currentTimeMillis();

        List<String> result = new ArrayList<>();
        for (TreatySavedData.Easement e : TreatySavedData.get(server.overworld()).easements) {
            // An expiresAt of zero or less never expires. Otherwise the easement is expired from
            // expiresAt onward.
            if (e.expiresAt() > 0 && e.expiresAt() <= now) continue; // expired
            boolean mine = e.granteeTeamId().equals(myTeamId)
                    || e.grantorTeamId().equals(myTeamId);
            // Whole-claim easements are skipped even when this player's team is a party to them.
            if (!mine || e.coversWholeClaim()) continue;
            for (ChunkDimPos p : e.chunks()) result.add(PosCodec.encode(p));
        }
        return result;
    }
}
