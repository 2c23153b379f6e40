// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries, used only by this headless build.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>();

    static {
        // Loading Items registers every vanilla item constant under minecraft:<name>.
        Object unused = Items.AIR;
    }

    private BuiltInRegistries() {}
}
