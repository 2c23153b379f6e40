/*
 * Keeps the shop's listings in one list that Minecraft's saved-data storage writes as an NBT list
 * and reads back in the same order, one ShopListing compound per entry.
 */
package dev.velbenor.capitalandwar.economy.shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ShopSavedData extends SavedData {
    private static final String ID = "capital_and_war_shop";

    /**
     * The list is public and mutable; whoever changes it must call setDirty, as ShopService does,
     * or the change is not saved.
     */
    public final List<ShopListing> listings = new ArrayList<>();

    public static ShopSavedData create() {
        return new ShopSavedData();
    }

    public static ShopSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        ShopSavedData data = new ShopSavedData();
        ListTag list = tag.getList("listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            data.listings.add(ShopListing.load(list.getCompound(i), provider));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (ShopListing listing : listings) {
            list.add(listing.save(provider));
        }
        tag.put("listings", list);
        return tag;
    }

    public static ShopSavedData get(ServerLevel level) {
        // The world's data storage returns its cached instance under ID, loading from disk or
        // calling create only when none exists yet.
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(ShopSavedData::create, ShopSavedData::load),
                ID);
    }
}
