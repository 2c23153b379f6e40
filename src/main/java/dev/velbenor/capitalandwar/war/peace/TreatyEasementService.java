package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * "Build rights in our land": the grantor lets the grantee team's players
 * build in a set of its chunks, or in all of its claims. The easements live
 * in {@link TreatySavedData#easements}; the grantor keeps ownership of the
 * claims.
 */
public final class TreatyEasementService {

    private TreatyEasementService() {
    }

    /** Whether the protection mixin has been applied. */
    public static volatile boolean mixinApplied = false;

    /**
     * Whether an easement currently lets this player edit at this block.
     * Returns early when there are no easements at all.
     */
    public static boolean allows(Entity entity, BlockPos pos) {
        // Outside a running server, or for any entity other than a server player, no easement
        // applies.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !(entity instanceof ServerPlayer player)) {
            return false;
        }
        // Saved data unavailable: no easement can apply.
        TreatySavedData data;
        // Any failure loading the saved data denies rather than propagating.
        try {
            data = TreatySavedData.get(server.overworld());
        } catch (Exception e) {
            return false;
        }
        // This fast path skips the team and chunk lookups when no easement exists.
        if (data.easements.isEmpty()) {
            return false;
        }
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) {
            return false;
        }
        Optional<Team> myTeam = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        if (myTeam.isEmpty()) {
            return false;
        }
        UUID myTeamId = myTeam.get().getTeamId();

        // The dimension comes from the player's level, so pos is taken to lie in that level.
        ChunkDimPos chunkPos = new ChunkDimPos(player.level(), pos);
        ClaimedChunk chunk = FTBChunksAPI.api().getManager().getChunk(chunkPos);
        if (chunk == null) {
            return false;
        }
        Team owner = chunk.getTeamData().getTeam();
        // Unclaimed chunks and chunks with no owning team are never covered.
        if (owner == null || owner.getTeamId().equals(myTeamId)) {
            return false; // your own land is never an "easement".
        }
        long now = System.currentTimeMillis();
        // The first matching, unexpired easement from this owner to the player's team grants
        // access.
        for (TreatySavedData.Easement easement : data.easements) {
            if (!easement.granteeTeamId().equals(myTeamId)
                    || !easement.grantorTeamId().equals(owner.getTeamId())) {
                continue;
            }
            // An expiry of 0 means no expiry. Otherwise an easement stops applying from its exact
            // expiry instant, even before it is pruned.
            if (easement.expiresAt() > 0 && easement.expiresAt() <= now) {
                continue;
            }
            if (easement.coversWholeClaim() || easement.chunks().contains(chunkPos)) {
                return true;
            }
        }
        return false;
    }

    public static void grant(MinecraftServer server, UUID grantorTeamId,
                             UUID granteeTeamId, List<ChunkDimPos> chunks, long expiresAt) {
        // The grant marks the data dirty so the saved state includes it.
        TreatySavedData data = TreatySavedData.get(server.overworld());
        // One easement per grantor-to-grantee pair: re-granting replaces.
        data.easements.removeIf(e -> e.grantorTeamId().equals(grantorTeamId)
                && e.granteeTeamId().equals(granteeTeamId));
        // List.copyOf stores an unmodifiable copy, so later changes to the caller's list have no
        // effect. A null element throws.
        data.easements.add(new TreatySavedData.Easement(grantorTeamId, granteeTeamId, List.copyOf(chunks), expiresAt));
        data.setDirty();
    }

    public static boolean revoke(MinecraftServer server, UUID grantorTeamId, UUID granteeTeamId) {
        TreatySavedData data = TreatySavedData.get(server.overworld());
        boolean removed = data.easements.removeIf(e -> e.grantorTeamId().equals(grantorTeamId)
                && e.granteeTeamId().equals(granteeTeamId));
        // The data is marked dirty even when nothing was removed.
        data.setDirty();
        return removed;
    }

    /** Prunes expired easements; returns whether anything changed. */
    public static boolean pruneExpired(MinecraftServer server) {
        TreatySavedData data = TreatySavedData.get(server.overworld());
        long now = System.currentTimeMillis();
        // This does not mark the data dirty; the return value tells the caller whether anything
        // was removed.
        return data.easements.removeIf(e -> e.expiresAt() > 0 && e.expiresAt() <= now);
    }
}
