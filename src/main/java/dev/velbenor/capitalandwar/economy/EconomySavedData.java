/*
 * Holds every player's balance and last daily-bonus claim time as one SavedData object in the
 * overworld's data storage. get returns the stored instance, creating an empty one through create
 * or reading an existing one through load, and save writes both maps back as lists of compound
 * entries keyed by UUID string. Callers such as EconomyManager mutate the public maps directly and
 * call setDirty so the change is written on the next save.
 */
package dev.velbenor.capitalandwar.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Player balances and daily bonus claim times in one NBT blob.
 * Stored in the Overworld's data storage.
 */
public class EconomySavedData extends SavedData {

	/**
	 * Storage key the data is saved and looked up under; changing it makes the game start from
	 * empty data instead of the existing file.
	 */
	private static final String ID = "capital_and_war_economy";

	public final Map<UUID, Double> balances = new HashMap<>();
	public final Map<UUID, Long> lastDailyBonusClaim = new HashMap<>();

	public static EconomySavedData create() {
		return new EconomySavedData();
	}

	public static EconomySavedData load(CompoundTag tag, HolderLookup.Provider provider) {
		EconomySavedData data = new EconomySavedData();

		// A missing list reads as empty, so a world with no saved entries loads with empty maps.
		ListTag balancesList = tag.getList("balances", Tag.TAG_COMPOUND);
		for (int i = 0; i < balancesList.size(); i++) {
			CompoundTag entry = balancesList.getCompound(i);
			try {
				data.balances.put(UUID.fromString(entry.getString("id")), entry.getDouble("amount"));
			} catch (IllegalArgumentException ignored) {
				// malformed entry, skip instead of crashing on world load
			}
		}

        ListTag claimsList = tag.getList("dailyBonusClaims", Tag.TAG_COMPOUND);
        for (int i = 0; i < claimsList.size(); i++) {
            CompoundTag entry = claimsList.getCompound(i);
            try {
                // Entries whose id does not parse as a UUID are skipped, the same as malformed
                // balance entries.
                data.lastDailyBonusClaim.put(UUID.fromString(entry.getString("id")), entry.getLong("at"));
            } catch (IllegalArgumentException ignored) {
            }
        }

        return data;
	}

	public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
		// Both lists are rebuilt from the maps on each save, so removing a map entry removes it
		// from the saved data.
		ListTag balancesList = new ListTag();
		for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
			CompoundTag e = new CompoundTag();
			e.putString("id", entry.getKey().toString());
			e.putDouble("amount", entry.getValue());
			balancesList.add(e);
		}
		tag.put("balances", balancesList);

        ListTag claimsList = new ListTag();
        for (Map.Entry<UUID, Long> entry : lastDailyBonusClaim.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.putString("id", entry.getKey().toString());
            e.putLong("at", entry.getValue());
            claimsList.add(e);
        }
        tag.put("dailyBonusClaims", claimsList);

		return tag;
	}

	public static EconomySavedData get(ServerLevel level) {
		// The factory pair is used only when no instance is cached yet: create when no saved file
		// exists, load when one does.
		return level.getDataStorage().computeIfAbsent(new Factory<>(EconomySavedData::create, EconomySavedData::load), ID);
	}
}
