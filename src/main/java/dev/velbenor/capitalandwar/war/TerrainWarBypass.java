package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Lets warring players alter terrain inside claimed chunks whose owner is enemy territory at war
 * (as decided by {@link LiveWarTargetService#isEnemyTerritoryAtWar}).
 *
 * <p>Two seams:
 * <ul>
 *   <li>Explosions: a HIGHEST-priority listener snapshots the affected blocks, and a LOWEST-priority
 *       listener adds back any snapshotted block that was removed in between but is bypass-eligible.</li>
 *   <li>Placing, breaking and left/right-clicking blocks: LOWEST-priority listeners that also receive
 *       cancelled events un-cancel them when the block is bypass-eligible.</li>
 * </ul>
 */
public final class TerrainWarBypass {
    private TerrainWarBypass() {}

    /** Affected blocks per in-flight explosion, removed again by the restore listener. */
    private static final Map<Explosion, List<BlockPos>> snapshots = new IdentityHashMap<>();

    public static void register() {
        // HIGHEST runs before other listeners and LOWEST after them, so the difference between the
        // two lists is what other listeners removed in between.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ExplosionEvent.Detonate.class, TerrainWarBypass::onDetonateSnapshot);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ExplosionEvent.Detonate.class, TerrainWarBypass::onDetonateRestore);
        // The true flag delivers events that are already cancelled. Without it these listeners
        // would never see the events they un-cancel.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, BlockEvent.EntityPlaceEvent.class, TerrainWarBypass::onEntityPlace);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, BlockEvent.BreakEvent.class, TerrainWarBypass::onBreak);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayerInteractEvent.RightClickBlock.class,
                TerrainWarBypass::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayerInteractEvent.LeftClickBlock.class,
                TerrainWarBypass::onLeftClickBlock);
    }

    private static void onDetonateSnapshot(ExplosionEvent.Detonate event) {
        snapshots.put(event.getExplosion(), new ArrayList<>(event.getAffectedBlocks()));
    }

    private static void onDetonateRestore(ExplosionEvent.Detonate event) {
        List<BlockPos> original = snapshots.remove(event.getExplosion());
        if (original == null || original.isEmpty()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Without both managers, ownership cannot be resolved, and nothing is added back.
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;

        List<BlockPos> current = event.getAffectedBlocks();
        for (BlockPos pos : original) {
            // Skips positions still present so the list gets no duplicates.
            if (current.contains(pos)) continue;
            if (!isBypassEligible(level, pos, null)) continue;
            // Adds back into the event's own list, which the explosion then uses.
            current.add(pos);
        }
    }

    private static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        // Only reverses a cancellation made earlier. This listener never cancels anything itself.
        if (!event.isCanceled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;
        if (isBypassEligible(level, event.getPos(), event.getEntity())) event.setCanceled(false);
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        if (!event.isCanceled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;
        if (isBypassEligible(level, event.getPos(), event.getPlayer())) event.setCanceled(false);
    }

    private static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.isCanceled() || !isInteractionBypassEligible(event)) return;
        event.setCanceled(false);
        // reset the block/item use results so the interaction proceeds normally
        event.setUseBlock(TriState.DEFAULT);
        event.setUseItem(TriState.DEFAULT);
    }

    private static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!event.isCanceled() || !isInteractionBypassEligible(event)) return;
        event.setCanceled(false);
        event.setUseBlock(TriState.DEFAULT);
        event.setUseItem(TriState.DEFAULT);
    }

    private static boolean isInteractionBypassEligible(PlayerInteractEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return false;
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return false;
        return isBypassEligible(level, event.getPos(), event.getEntity());
    }

    /** A null or non-player actor (an explosion) is judged by the owner's wars alone. */
    private static boolean isBypassEligible(ServerLevel level, BlockPos pos, Entity actor) {
        // Converts the block position to its chunk in this level's dimension.
        ChunkDimPos chunkPos = new ChunkDimPos(level, pos);
        ClaimedChunk chunk = FTBChunksAPI.api().getManager().getChunk(chunkPos);
        if (chunk == null) return false; // unclaimed wilderness needs no bypass
        Team owner = chunk.getTeamData().getTeam();
        if (!(actor instanceof Player player)) return LiveWarTargetService.isEnemyTerritoryAtWar(level.getServer(), owner, null);
        // A player must fight on the other side of the owner's war; anyone else keeps the claim's protection.
        UUID actorTeamId = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID()).map(Team::getTeamId).orElse(null);
        return actorTeamId != null && LiveWarTargetService.isEnemyTerritoryAtWar(level.getServer(), owner, actorTeamId);
    }
}
