// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.math.ChunkDimPos, used only by this headless build.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A chunk (block coordinates >> 4) in a dimension. */
public record ChunkDimPos(ResourceKey<Level> dimension, int x, int z) {
    public ChunkDimPos(Level level, BlockPos pos) {
        this(level.dimension(), pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ChunkDimPos offset(int dx, int dz) {
        return new ChunkDimPos(dimension, x + dx, z + dz);
    }

    @Override
    public String toString() {
        return "[" + dimension.location() + ": " + x + ", " + z + "]";
    }
}
