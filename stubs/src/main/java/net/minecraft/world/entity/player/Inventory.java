// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, used only by this headless build.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int SIZE = 36;

    // Index of the hotbar slot held in the main hand.
    public int selected;
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory(Player player) {
        for (int i = 0; i < SIZE; i++) {
            items.add(ItemStack.EMPTY);
        }
    }

    public int getContainerSize() {
        return SIZE;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SIZE ? items.get(slot) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }

    /**
     * Moves the stack in: first onto stacks of the same item up to their max size, then into empty
     * slots. The given stack shrinks by what was taken; true only if all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int max = stack.getMaxStackSize();
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && slot.is(stack.getItem()) && slot.getCount() < max) {
                int moved = Math.min(max - slot.getCount(), stack.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(max, stack.getCount());
                items.set(i, new ItemStack(stack.getItem(), moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
