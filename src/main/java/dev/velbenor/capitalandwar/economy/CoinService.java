package dev.velbenor.capitalandwar.economy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Converts between a player's balance and physical Nation Coins, at 1 coin = $1.
 */
public final class CoinService {

    private CoinService() {}

    /**
     * Takes {@code amount} dollars from the balance and hands out as many coins. Coins that do not
     * fit in the inventory are dropped at the player's feet. Returns false, with nothing changed,
     * for a non-positive amount or when the balance is too low.
     */
    public static boolean withdraw(ServerPlayer player, int amount) {
        // The amount comes straight from a client packet. A negative amount would pass the
        // balance check and then raise the balance, so it is refused here.
        if (amount <= 0) return false;
        if (!EconomyManager.withdraw(player.getServer(), player.getUUID(), amount)) return false;

        Item coin = ModItems.NATION_COIN.get();
        int remaining = amount;
        // Handed out one full stack at a time, e.g. 150 coins go as 64, 64, 22.
        while (remaining > 0) {
            int give = Math.min(remaining, coin.getDefaultMaxStackSize());
            ItemStack stack = new ItemStack(coin, give);
            // add() leaves whatever did not fit in the stack.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
            remaining -= give;
        }
        return true;
    }

    /**
     * Removes every Nation Coin from the inventory and credits $1 per coin. Returns the number of
     * coins taken, 0 when there were none.
     */
    public static int depositAll(ServerPlayer player) {
        Item coin = ModItems.NATION_COIN.get();
        Inventory inventory = player.getInventory();
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || !stack.is(coin)) continue;
            // The count is read before shrink empties the stack.
            int n = stack.getCount();
            stack.shrink(n);
            count += n;
        }
        if (count > 0) {
            EconomyManager.addBalance(player.getServer(), player.getUUID(), count);
        }
        return count;
    }
}
