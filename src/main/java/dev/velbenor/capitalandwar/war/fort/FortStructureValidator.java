package dev.velbenor.capitalandwar.war.fort;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decides whether a chunk has been built on by players, so forts cannot be dropped on bare
 * terrain.
 */
public final class FortStructureValidator {

    private FortStructureValidator() {}

    /**
     * How many crafted blocks a chunk needs before it counts as built on.
     */
    private static final int MIN_BUILT_BLOCKS = 8;

    /**
     * Only this band is scanned: 16 x 16 x 128 = 32,768 lookups at most, with an early exit once
     * the threshold is met. It covers basements below sea level (63) and builds on hills, but not
     * sky bases or deep mines.
     */
    private static final int MIN_Y = 32;
    private static final int MAX_Y = 159;

    /**
     * Words in a block id's path that world generation does not place as terrain. They are matched
     * as whole "_"-separated parts, so "bed" matches "red_bed" but not "bedrock", and "torch" does
     * not match "torchflower". Generated structures (villages, mineshafts) contain some of these
     * too; this is a cheap check, not a proof.
     */
    private static final Set<String> BUILT_WORDS = Set.of(
            "planks", "brick", "bricks", "glass", "door", "trapdoor", "fence", "slab", "stairs",
            "wool", "concrete", "crafting_table", "furnace", "chest", "torch", "bed", "ladder");

    /**
     * True once at least MIN_BUILT_BLOCKS player-made blocks are found in the chunk.
     */
    public static boolean hasPlayerStructures(ServerLevel level, ChunkPos chunkPos) {
        int minX = chunkPos.getMinBlockX();
        int minZ = chunkPos.getMinBlockZ();
        int found = 0;
        for (int y = MIN_Y; y <= MAX_Y; y++) {
            for (int x = minX; x < minX + 16; x++) {
                for (int z = minZ; z < minZ + 16; z++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (!state.isAir() && isBuiltBlock(state) && ++found >= MIN_BUILT_BLOCKS) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isBuiltBlock(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return false;
        // Padding with "_" lets one contains() match a word at the start, middle or end of the
        // path, e.g. "_oak_planks_" contains "_planks_".
        String path = "_" + id.getPath() + "_";
        for (String word : BUILT_WORDS) {
            if (path.contains("_" + word + "_")) return true;
        }
        return false;
    }
}
