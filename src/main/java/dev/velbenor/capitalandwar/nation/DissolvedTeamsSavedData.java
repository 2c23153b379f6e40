/*
 * Persists the ids of dissolved teams still awaiting cleanup in the level's saved-data storage
 * under a fixed id. get either returns the stored instance or builds one through load, or through
 * create when nothing is stored yet. save and load convert the set to and from an NBT list of
 * compounds, each holding one team id under "team".
 */
package dev.velbenor.capitalandwar.nation;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Ids of dissolved teams still awaiting cleanup. */
public class DissolvedTeamsSavedData extends SavedData {

    private static final String ID = "capital_and_war_dissolved_teams";

    /**
     * Insertion-ordered and free of duplicates, so ids come back in the order first added and a
     * repeated id is stored once.
     */
    public final Set<UUID> pendingCleanup = new LinkedHashSet<>();

    public static DissolvedTeamsSavedData create() {
        return new DissolvedTeamsSavedData();
    }

    public static DissolvedTeamsSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        DissolvedTeamsSavedData data = new DissolvedTeamsSavedData();
        // A tag without a "pending" list gives an empty list, so an empty tag loads as an empty
        // set.
        ListTag list = tag.getList("pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            data.pendingCleanup.add(list.getCompound(i).getUUID("team"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (UUID id : pendingCleanup) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("team", id);
            list.add(entry);
        }
        tag.put("pending", list);
        return tag;
    }

    /**
     * The factory pairs create for a brand-new world with load for existing data.
     */
    public static DissolvedTeamsSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DissolvedTeamsSavedData::create, DissolvedTeamsSavedData::load),
                ID);
    }
}
