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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Player-versus-player damage rules between opposing sides of active wars.
 *
 * <p>Damage is cancelled when either combatant is incapacitated in an active war between their
 * teams. Damage that was already cancelled elsewhere is re-allowed when either player stands in
 * a chunk that is currently a capture target on one of the war's fronts.
 */
public final class PvpGate {
    private PvpGate() {}

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer attacker)) return;
        // Self-inflicted damage is left alone.
        if (attacker.getUUID().equals(victim.getUUID())) return;

        MinecraftServer server = victim.getServer();
        if (server == null) return;

        Optional<Team> victimTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(victim);
        Optional<Team> attackerTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(attacker);
        // Players without a team are left to other damage rules.
        if (victimTeamOpt.isEmpty() || attackerTeamOpt.isEmpty()) return;
        UUID victimTeamId = victimTeamOpt.get().getTeamId();
        UUID attackerTeamId = attackerTeamOpt.get().getTeamId();
        long now = System.currentTimeMillis();

        // Incapacitated combatants are protected both ways.
        for (War war : WarManager.warsInvolving(server, victimTeamId)) {
            // Only active wars outside a ceasefire, with the two teams on opposite sides, apply.
            if (war.state == WarState.ACTIVE && !war.isCeasefireActive(now)
                    && war.opposes(victimTeamId, attackerTeamId)
                    && (war.incapacitated.contains(victim.getUUID())
                    || war.incapacitated.contains(attacker.getUUID()))) {
                event.setCanceled(true);
                return;
            }
        }
        // Only damage already cancelled before this handler gets past here. The incapacitation
        // branch returns first, so re-allowing never undoes it.
        if (!event.isCanceled()) return;

        // Damage cancelled by another handler: allow it again if either player is on a contested chunk.
        ChunkDimPos victimPos = new ChunkDimPos(victim.level(), victim.blockPosition());
        ChunkDimPos attackerPos = new ChunkDimPos(attacker.level(), attacker.blockPosition());
        for (War war : WarManager.warsInvolving(server, victimTeamId)) {
            if (war.state == WarState.ACTIVE && !war.isCeasefireActive(now)
                    && war.opposes(victimTeamId, attackerTeamId)
                    && (isContested(server, war.attackerFront, victimPos)
                    || isContested(server, war.defenderFront, victimPos)
                    || isContested(server, war.attackerFront, attackerPos)
                    || isContested(server, war.defenderFront, attackerPos))) {
                // Re-enables damage another handler cancelled, in any matching war where either
                // player stands in a capture target, whether or not attackers occupy it.
                event.setCanceled(false);
                return;
            }
        }
    }

    /** Whether {@code pos} belongs to any current capture target of the front. */
    private static boolean isContested(MinecraftServer server, WarFront front, ChunkDimPos pos) {
        // Recomputes the front's capture targets on every call, up to four calls per war for a
        // single hit.
        Optional<Team> invaderOpt = FTBTeamsAPI.api().getManager().getTeamByID(front.invaderTeamId);
        Optional<Team> defenderOpt = FTBTeamsAPI.api().getManager().getTeamByID(front.defenderTeamId);
        // A front with a team that no longer resolves has nothing contested.
        if (invaderOpt.isEmpty() || defenderOpt.isEmpty()) return false;
        ChunkTeamData invaderData = FTBChunksAPI.api().getManager().getOrCreateData(invaderOpt.get());
        ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(defenderOpt.get());
        ChunkDimPos capital = NationData.getCapital(defenderOpt.get());
        for (RegionCaptureService.CaptureTarget target : RegionCaptureService.computeCaptureTargets(server,
                invaderData, defenderData, front, capital).values()) {
            if (target.members().contains(pos)) {
                return true;
            }
        }
        return false;
    }

}
