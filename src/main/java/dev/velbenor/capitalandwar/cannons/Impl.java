/*
 * Hooks Create Big Cannons projectile damage so that cannon fire only harms claimed land while it
 * is under siege. register adds a listener on the NeoForge game bus. Each event looks up the claim
 * on the hit chunk and cancels the damage unless that chunk is a live war target for its owner.
 * Otherwise it credits one siege block to the invader of the first active war, outside a
 * ceasefire, in which the owner defends a front. Unclaimed chunks and non-server levels are left
 * unaffected.
 */
package dev.velbenor.capitalandwar.cannons;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.war.LiveWarTargetService;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarState;
import dev.velbenor.capitalandwar.war.WarscoreService;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;

import rbasamoyai.createbigcannons.events.ProjectileDamageEvent;

/**
 * All CBC-touching code. This class is only loaded when Create Big Cannons
 * is present — guarded by {@link BigCannonsIntegration}.
 */
final class Impl {
    private Impl() {}

    static void register() {
        NeoForge.EVENT_BUS.addListener(ProjectileDamageEvent.class, Impl::onProjectileDamage);
    }

    private static void onProjectileDamage(ProjectileDamageEvent event) {
        // Only server levels are handled; other events pass through unchanged.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;

        ChunkDimPos pos = new ChunkDimPos(level, event.getPos());
        ClaimedChunk chunk = FTBChunksAPI.api().getManager().getChunk(pos);
        // Unclaimed land has no protection, so the damage goes ahead and no score is given.
        if (chunk == null) return;

        // Claimed chunks only take projectile damage while they are a live war target.
        Team owner = chunk.getTeamData().getTeam();
        if (!LiveWarTargetService.isLiveWarTarget(level.getServer(), owner, pos)) {
            event.setCanceled(true);
            return;
        }

        awardSiegeScore(level, owner, pos);
    }

    private static void awardSiegeScore(ServerLevel level, Team owner, ChunkDimPos pos) {
        // Wall-clock milliseconds, used for the ceasefire check on each war.
        long now = System.currentTimeMillis();
        for (War war : WarManager.warsInvolving(level.getServer(), owner.getTeamId())) {
            if (war.state != WarState.ACTIVE) continue;
            if (war.isCeasefireActive(now)) continue;
            WarFront front = war.frontDefendedBy(owner.getTeamId());
            if (front == null) continue;
            // Exactly one block is credited per damage event, and the return below means only the
            // first qualifying war scores, even when several would qualify.
            WarscoreService.awardSiegeBlocks(war, front.invaderTeamId, 1);
            WarManager.markDirty(level.getServer());
            return;
        }
    }
}
