/*
 * Lets a defending team designate and withdraw forts while the war is still in PREP. Forts are
 * chunks on its own front that score at the fort rate once captured. Both place and remove look up
 * the front the team defends and edit its forts set, then flag the map overlay for redraw, and
 * place also marks war data dirty. Outcomes are returned as enum codes for the caller to report.
 */
package dev.velbenor.capitalandwar.war.fort;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.nation.SpawnProtectionService;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarState;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class FortManager {
    private FortManager() {
    }

    public enum PlaceResult {
        SUCCESS,
        NOT_PREP_PHASE,
        NOT_YOUR_CLAIM,
        NO_STRUCTURES,
        MAX_FORTS_REACHED,
        ALREADY_A_FORT,
        SPAWN_PROTECTED
    }

    public enum RemoveResult {
        SUCCESS,
        NOT_PREP_PHASE,
        NOT_A_FORT,
        ALREADY_CAPTURED
    }

    public static RemoveResult remove(War war, Team defender, ChunkDimPos pos) {
        if (war.state != WarState.PREP) return RemoveResult.NOT_PREP_PHASE;
        WarFront front = war.frontDefendedBy(defender.getTeamId());
        if (front == null || !front.forts.contains(pos)) return RemoveResult.NOT_A_FORT;
        // A fort that is already captured cannot be withdrawn, even during PREP.
        if (front.capturedChunks.contains(pos)) return RemoveResult.ALREADY_CAPTURED;
        front.forts.remove(pos);
        BlueMapIntegration.markDirty();
        return RemoveResult.SUCCESS;
    }

    public static boolean isFort(War war, Team defender, ChunkDimPos pos) {
        WarFront front = war.frontDefendedBy(defender.getTeamId());
        return front != null && front.forts.contains(pos);
    }

    public static PlaceResult place(War war, Team defender, ChunkDimPos pos, ServerLevel level) {
        if (war.state != WarState.PREP) return PlaceResult.NOT_PREP_PHASE;

        WarFront front = war.frontDefendedBy(defender.getTeamId());
        if (front == null) return PlaceResult.NOT_YOUR_CLAIM;
        if (front.forts.contains(pos)) return PlaceResult.ALREADY_A_FORT;
        // The cap counts forts already on this front: with a cap of 3 and 3 placed, a fourth is
        // refused even if the chunk is otherwise valid.
        if (front.forts.size() >= CapitalAndWarConfig.CONFIG.maxForts.get()) return PlaceResult.MAX_FORTS_REACHED;

        if (SpawnProtectionService.isProtected(level.getServer(), pos)) return PlaceResult.SPAWN_PROTECTED;

        ChunkTeamData data = FTBChunksAPI.api().getManager().getOrCreateData(defender);
        // Ownership matches on the full ChunkDimPos, so a claim with the same x and z in another
        // dimension does not count.
        boolean owned = data.getClaimedChunks().stream().anyMatch(c -> c.getPos().equals(pos));
        if (!owned) return PlaceResult.NOT_YOUR_CLAIM;

        // The structure check runs last, after the claim scan, on the chunk's x and z in the given
        // level.
        if (!FortStructureValidator.hasPlayerStructures(level, new ChunkPos(pos.x(), pos.z()))) {
            return PlaceResult.NO_STRUCTURES;
        }

        front.forts.add(pos);
        WarManager.markDirty(level.getServer());
        BlueMapIntegration.markDirty();
        return PlaceResult.SUCCESS;
    }
}
