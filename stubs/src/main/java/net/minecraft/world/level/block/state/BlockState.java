// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, used only by this headless build.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        // Unlike Minecraft, cave_air and void_air do not count as air here.
        return block == Block.byId("minecraft:air");
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
