package dev.velbenor.capitalandwar.economy;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers items for this mod through NeoForge's DeferredRegister.
 */
public final class ModItems {

	private ModItems() {}

	/**
	 * Registered under the capital_and_war namespace, giving the item id
	 * capital_and_war:nation_coin.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("capital_and_war");

	/**
	 * 1 Nation Coin = $1 added to the player's balance when right-clicked (see NationCoinItem).
	 * Stack size 64 so a full stack of coins is worth $64 per right-click.
	 */
	public static final DeferredItem<NationCoinItem> NATION_COIN =
			ITEMS.registerItem("nation_coin", NationCoinItem::new,
					new Item.Properties().stacksTo(64));
}
