// Stand-in for Minecraft's net.minecraft.world.item.Items, used only by this headless build.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item CHEST = register("chest", 64);
    public static final Item CLOCK = register("clock", 64);
    public static final Item COMPASS = register("compass", 64);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item FILLED_MAP = register("filled_map", 64);
    public static final Item GOLD_BLOCK = register("gold_block", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item GOLD_NUGGET = register("gold_nugget", 64);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item NETHERITE_SWORD = register("netherite_sword", 1);
    public static final Item SHIELD = register("shield", 1);
    /**
     * Stacks to 64 here; the game's spyglass stacks to 1.
     */
    public static final Item SPYGLASS = register("spyglass", 64);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1);

    private Items() {}

    private static Item register(String name, int maxStack) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name),
                new Item(new Item.Properties().stacksTo(maxStack)));
    }
}
