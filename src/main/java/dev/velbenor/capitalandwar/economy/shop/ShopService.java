package dev.velbenor.capitalandwar.economy.shop;

import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.economy.SanctionService;
import dev.velbenor.capitalandwar.economy.TariffService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ShopService {
    private ShopService() {
    }

    public static ShopSavedData data(MinecraftServer server) {
        return ShopSavedData.get(server.overworld());
    }

    public static List<ShopListing> listings(MinecraftServer server) {
        // Returns a copy, so callers can iterate it while buy or cancel modify the stored list.
        return new ArrayList<>(data(server).listings);
    }

    public static ShopListing list(MinecraftServer server, ServerPlayer seller, ItemStack item, double price) {
        return list(server, seller, item, price, false);
    }

    public static ShopListing list(MinecraftServer server, ServerPlayer seller, ItemStack item, double price,
                                   boolean allowPartial) {
        ShopSavedData d = data(server);
        // The stack is copied so later changes to the caller's stack do not alter the listing.
        ShopListing listing = new ShopListing(
                UUID.randomUUID(),
                seller.getUUID(),
                seller.getGameProfile().getName(),
                item.copy(),
                price,
                System.currentTimeMillis(),
                allowPartial);
        d.listings.add(listing);
        d.setDirty();
        return listing;
    }

    public enum BuyResult {
        SUCCESS, NOT_FOUND, INSUFFICIENT_FUNDS, SANCTIONED, SELF_PURCHASE, SELLER_IN_DEBT_BLOCKED,
        /** The buyer's nation is in debt and may not purchase anything. */
        BUYER_IN_DEBT_BLOCKED
    }

    /** Purchase an entire listing (the whole stock). */
    public static BuyResult buy(MinecraftServer server, ServerPlayer buyer, UUID listingId) {
        // A count of 0 means the whole stock.
        return buy(server, buyer, listingId, 0);
    }

    /**
     * Purchase {@code requestedCount} items from a listing. For listings that are not
     * {@link ShopListing#allowPartial}, or when the count is not positive, the whole stock is taken; otherwise the
     * count is capped at the stock. The charged price is scaled by quantity, so a part-purchase
     * leaves a reduced-priced remainder listed. Sanction/tariff rules apply to the total cost.
     */
    public static BuyResult buy(MinecraftServer server, ServerPlayer buyer, UUID listingId,
                                int requestedCount) {
        ShopSavedData d = data(server);
        ShopListing listing = d.listings.stream().filter(l -> l.id.equals(listingId)).findFirst().orElse(null);
        if (listing == null) return BuyResult.NOT_FOUND;

        int available = Math.max(1, listing.item.getCount());
        // Example: for a partial listing of 10, a request of 15 or of -3 both take 10, and a
        // request of 4 takes 4.
        int count = listing.allowPartial && requestedCount > 0
                ? Math.min(requestedCount, available)
                : available;

        // Rejected before any sanction or funds check, so no message is sent.
        if (listing.sellerId.equals(buyer.getUUID())) return BuyResult.SELF_PURCHASE;

        // Tariff / sanction check: a sanction blocks the trade outright; otherwise a customs tariff
        // may be levied by the buyer's state and routed to its treasury.
        Optional<Team> buyerNation =
                EconomyManager.nationOf(buyer.getUUID());
        Optional<Team> sellerNation =
                EconomyManager.nationOf(listing.sellerId);
        String itemId = BuiltInRegistries.ITEM
                .getKey(listing.item.getItem()).toString();
        // Sanctioned if the two nations or just the item is embargoed between the buyer and the seller.
        boolean nationSanctioned = buyerNation.isPresent() && sellerNation.isPresent()
                && SanctionService.isSanctioned(buyerNation.get(), sellerNation.get());
        boolean itemSanctioned = buyerNation.isPresent()
                && SanctionService.isItemSanctioned(buyerNation.get(), itemId);
        if (nationSanctioned || itemSanctioned) {
            buyer.sendSystemMessage(Component.literal(
                    "[Capital & War] Trade Blocked: Sanctions are in effect between your nation and the seller's nation!"));
            return BuyResult.SANCTIONED;
        }

        // A buyer nation in debt may not purchase anything.
        if (buyerNation.isPresent() && EconomyManager.isInDebt(buyerNation.get())) return BuyResult.BUYER_IN_DEBT_BLOCKED;

        // Charge for the quantity being bought: unit price × count.
        double chargeable = listing.unitPrice() * count;
        // Example: a unit price of 2.0 times 3 items gives a base price of 6.0, before any tariff.
        TariffService.Quote quote = TariffService.quoteWithItem(chargeable, buyerNation, sellerNation, itemId);
        // The buyer is charged before anyone is credited. On failure nothing has changed.
        if (!EconomyManager.withdraw(server, buyer.getUUID(), quote.totalPrice())) {
            return BuyResult.INSUFFICIENT_FUNDS;
        }
        // The seller receives only the base price. The tariff goes to the buyer's treasury.
        EconomyManager.addBalance(server, listing.sellerId, quote.basePrice());
        if (quote.tariffAmount() > 0 && buyerNation.isPresent()) {
            EconomyManager.addTreasury(buyerNation.get(), quote.tariffAmount());
            buyer.sendSystemMessage(Component.literal(String.format(
                    "This purchase incurred a tariff of $%.2f (total paid: $%.2f).",
                    quote.tariffAmount(), quote.totalPrice())));
        }

        // Remove the bought batch from the listing, keeping (and repricing) any remainder for partial listings.
        d.listings.remove(listing);
        // The remainder keeps the id and listedAt but moves to the end of the list. Example: 10
        // items for 20.0, buying 4 leaves 6 items for 12.0.
        if (count < available) {
            ItemStack remainder = listing.item.copy();
            remainder.setCount(available - count);
            d.listings.add(new ShopListing(listing.id, listing.sellerId, listing.sellerName, remainder,
                    listing.unitPrice() * (available - count), listing.listedAt, listing.allowPartial));
        }
        d.setDirty();
        // The delivered stack is copied from the listing, which has already been removed.
        var toGive = listing.item.copy();
        toGive.setCount(count);
        // If the inventory cannot take everything, the leftover is dropped at the player's feet.
        if (!buyer.getInventory().add(toGive)) {
            buyer.drop(toGive, false);
        }
        return BuyResult.SUCCESS;
    }

    public enum CancelResult {
        SUCCESS, NOT_FOUND, NOT_OWNER, INVENTORY_FULL
    }

    public static CancelResult cancel(MinecraftServer server, ServerPlayer seller, UUID listingId) {
        ShopSavedData d = data(server);

        ShopListing listing = d.listings.stream().filter(l -> l.id.equals(listingId)).findFirst().orElse(null);
        if (listing == null) return CancelResult.NOT_FOUND;
        // Only the seller can withdraw a listing.
        if (!listing.sellerId.equals(seller.getUUID())) return CancelResult.NOT_OWNER;

        // The whole stack goes back. Anything that does not fit in the inventory is dropped rather
        // than refused.
        ItemStack toReturn = listing.item.copy();
        if (!seller.getInventory().add(toReturn)) {
            seller.drop(toReturn, false);
        }

        d.listings.remove(listing);
        d.setDirty();
        return CancelResult.SUCCESS;
    }
}
