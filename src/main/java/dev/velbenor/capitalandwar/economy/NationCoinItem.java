package dev.velbenor.capitalandwar.economy;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Right-clicking with this item deposits its whole stack's value directly into the player's
 * balance, where 1 coin = $1.
 */
public class NationCoinItem extends Item {

    public NationCoinItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

		// balance is only granted on the logical server
		if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
			// The whole held stack is deposited at once: 64 coins add $64.
			int amount = stack.getCount();
			// The count is read first because shrink(amount) leaves the stack empty.
			stack.shrink(amount);
			EconomyManager.addBalance(serverPlayer.getServer(), serverPlayer.getUUID(), amount);
			serverPlayer.sendSystemMessage(Component.literal(
					"[Capital & War] Deposited " + amount + " Nation Coin(s) - $" + amount + " added to your balance."));
			// Returns the now-empty stack, so the hand ends up cleared.
			return InteractionResultHolder.success(stack);
		}

		// client side: report success without doing any economy logic
		return InteractionResultHolder.success(stack);
	}
}
