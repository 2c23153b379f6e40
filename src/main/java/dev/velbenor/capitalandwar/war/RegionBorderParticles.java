package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3f;

/**
 * Draws the outer border edges of a target's chunk with dust particles, sent only to the given
 * player. Edges shared with another chunk of the same target are skipped, leaving only the outline
 * of the target area.
 */
final class RegionBorderParticles {
    private static final int[][] NEIGHBOUR_DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private static final Vector3f COLOR = new Vector3f(1f, 0.2f, 0.15f);

    private RegionBorderParticles() {}

    static void show(ServerPlayer player, ChunkDimPos chunkPos, List<ChunkDimPos> targetMembers) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        DustParticleOptions dust = new DustParticleOptions(COLOR, 1.1f);
        // Block coordinate of the chunk's west/north edge. For example, chunk x = 3 gives 48, so
        // its east edge is at 64.
        double baseX = chunkPos.x() * 16;
        double baseZ = chunkPos.z() * 16;
        double playerY = player.getY();

        for (int[] dir : NEIGHBOUR_DIRS) {
            ChunkDimPos neighbour = chunkPos.offset(dir[0], dir[1]);
            // An edge shared with another chunk of the same target is interior, so it is not
            // drawn.
            if (targetMembers.contains(neighbour)) {
                continue;
            }
            // Nine points per edge (0, 2, ..., 16), both corners included, so a corner where two
            // drawn edges meet gets particles twice.
            for (int i = 0; i <= 16; i += 2) {
                double x = dir[0] != 0 ? (dir[0] > 0 ? baseX + 16 : baseX) : baseX + i;
                double z = dir[1] != 0 ? (dir[1] > 0 ? baseZ + 16 : baseZ) : baseZ + i;
                // Four heights, from one block below the player's feet to two above, so the border
                // shows at eye level.
                for (int dy = -1; dy <= 2; dy++) {
                    level.sendParticles(player, dust, true, x, playerY + dy, z, 1, 0, 0, 0, 0);
                }
            }
        }
    }
}
