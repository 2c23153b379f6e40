// Stand-in for Minecraft's net.minecraft.world.level.Level, used only by this headless build.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    // Blocks set in this level; a position that is not here is air.
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    private BlockState air;

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unlike Minecraft's Level, there is no build-height limit here, so any unset position
        // reads as air.
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        if (air == null) {
            air = Block.byId("minecraft:air").defaultBlockState();
        }
        return air;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and the result is always true, whereas Minecraft's Level returns false
        // outside the build height and runs block updates.
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
        }
        return true;
    }
}
