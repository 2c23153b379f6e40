package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * World-spawn protection zone: chunks within a configurable radius of the overworld spawn point
 * are reported as protected.
 */
public final class SpawnProtectionService {
    private SpawnProtectionService() {}

    /** True if this chunk falls inside the protected spawn zone. */
    public static boolean isProtected(final MinecraftServer server, final ChunkDimPos pos) {
        final int radius = CapitalAndWarConfig.CONFIG.spawnProtectionRadiusBlocks.get();
        // A radius of zero or less turns protection off. Only overworld chunks are ever protected.
        if (radius <= 0 || !pos.dimension().equals(Level.OVERWORLD)) return false;

        final ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) return false;

        final BlockPos spawn = overworld.getSharedSpawnPos();
        // Distance is measured from the chunk centre. Chunk x=3 gives 3*16+8 = 56. With spawn at
        // 0,0 and a radius of 16, chunk (0,0) is about 11.3 blocks away and is protected, while
        // chunk (1,0) is about 25.3 away and is not.
        final double centerX = (pos.x() * 16) + 8;
        final double centerZ = (pos.z() * 16) + 8;
        final double dx = centerX - spawn.getX();
        final double dz = centerZ - spawn.getZ();
        // Squared distances avoid a square root, and the double casts keep radius*radius from
        // overflowing an int.
        return (dx * dx + dz * dz) <= ((double) radius * (double) radius);
    }
}
