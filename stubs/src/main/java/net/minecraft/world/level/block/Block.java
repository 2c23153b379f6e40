// Stand-in for Minecraft's net.minecraft.world.level.block.Block, used only by this headless build.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public Block() {}

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The block registered under this id (e.g. "minecraft:oak_planks"), registered on first use. */
    public static Block byId(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (BuiltInRegistries.BLOCK.containsKey(key)) {
            return BuiltInRegistries.BLOCK.get(key);
        }
        return BuiltInRegistries.BLOCK.register(key, new Block());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
