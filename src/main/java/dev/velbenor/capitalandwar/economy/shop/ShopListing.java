/*
 * Holds one shop offer, a seller's item stack with a price for the whole stack, and converts it to
 * and from an NBT compound so the shop's saved data can persist it; unitPrice derives the per-item
 * price from that whole-stack price.
 */
package dev.velbenor.capitalandwar.economy.shop;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ShopListing {
    public final UUID id;
    public final UUID sellerId;
    public final String sellerName;
    public final ItemStack item;
    public final double price;
    public final long listedAt;
    /** When true a buyer may purchase any quantity from 1 to the full stock; otherwise the whole stock. */
    public final boolean allowPartial;

    /**
     * Listings built through this constructor are whole-stock only, since allowPartial is fixed to
     * false.
     */
    public ShopListing(UUID id, UUID sellerId, String sellerName, ItemStack item, double price, long listedAt) {
        this(id, sellerId, sellerName, item, price, listedAt, false);
    }

    public ShopListing(UUID id, UUID sellerId, String sellerName, ItemStack item, double price, long listedAt,
                       boolean allowPartial) {
        this.id = id;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.item = item;
        this.price = price;
        this.listedAt = listedAt;
        this.allowPartial = allowPartial;
    }

    /** Per-item price (listing price divided by stock). */
    public double unitPrice() {
        // The floor of 1 keeps an empty stack from dividing by zero: price 30 over a stack of 3
        // gives 10, while price 30 over an empty stack gives 30.
        return price / Math.max(1, item.getCount());
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putUUID("seller", sellerId);
        tag.putString("sellerName", sellerName);
        // saveOptional, as save throws on the empty stack a listing of an unknown item loads as.
        tag.put("item", item.saveOptional(provider));
        tag.putDouble("price", price);
        tag.putLong("listedAt", listedAt);
        tag.putBoolean("allowPartial", allowPartial);
        return tag;
    }

    /**
     * The keys read here must match those written by save; a compound with no allowPartial key
     * reads as false through getBoolean, the same as the short constructor.
     */
    public static ShopListing load(CompoundTag tag, HolderLookup.Provider provider) {
        ItemStack item = ItemStack.parseOptional(provider, tag.getCompound("item"));
        return new ShopListing(
                tag.getUUID("id"),
                tag.getUUID("seller"),
                tag.getString("sellerName"),
                item,
                tag.getDouble("price"),
                tag.getLong("listedAt"),
                tag.getBoolean("allowPartial"));
    }
}
