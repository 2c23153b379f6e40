/*
 * Keeps every alliance and its pending invites in a world's data storage, written as two flat NBT
 * lists. get returns the stored instance, building it through create for a new world or load for
 * saved data. Callers change the public list and map directly and must call setDirty afterwards,
 * because SavedData is only written when marked dirty.
 */
package dev.velbenor.capitalandwar.diplomacy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide persisted store of {@link Alliance}s and their pending nation invites.
 */
public class AllianceSavedData extends SavedData {
    /**
     * Storage key for this data; a different key would read and write a separate file and leave
     * existing alliances behind.
     */
    private static final String ID = "capital_and_war_alliances";

    /**
     * Alliances are found by linear scan over this list, in the order they were created or loaded.
     */
    public final List<Alliance> alliances = new ArrayList<>();
    /** allianceId -> team ids currently invited to join. */
    public final Map<UUID, List<UUID>> pendingInvites = new HashMap<>();

    public static AllianceSavedData create() {
        return new AllianceSavedData();
    }

    public static AllianceSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        AllianceSavedData data = new AllianceSavedData();

        ListTag list = tag.getList("alliances", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            data.alliances.add(Alliance.load(list.getCompound(i)));
        }

        // Each invite entry pairs one alliance id with one team id. Entries with the same alliance
        // id are regrouped into one list: two entries for alliance A with teams t1 and t2 give A
        // -> [t1, t2].
        ListTag invitesList = tag.getList("invites", Tag.TAG_COMPOUND);
        for (int i = 0; i < invitesList.size(); i++) {
            CompoundTag entry = invitesList.getCompound(i);
            UUID allianceId = entry.getUUID("allianceId");
            UUID teamId = entry.getUUID("teamId");
            data.pendingInvites.computeIfAbsent(allianceId, k -> new ArrayList<>()).add(teamId);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Alliance alliance : alliances) {
            list.add(alliance.save());
        }
        tag.put("alliances", list);

        ListTag invitesList = new ListTag();
        // The map is flattened to one compound per (alliance, team) pair. An alliance whose invite
        // list is empty writes nothing and has no map entry after reload.
        for (Map.Entry<UUID, List<UUID>> entry : pendingInvites.entrySet()) {
            for (UUID teamId : entry.getValue()) {
                CompoundTag e = new CompoundTag();
                e.putUUID("allianceId", entry.getKey());
                e.putUUID("teamId", teamId);
                invitesList.add(e);
            }
        }
        tag.put("invites", invitesList);
        return tag;
    }

    public static AllianceSavedData get(ServerLevel level) {
        // Uses the cached instance if one exists; otherwise the factory loads it from disk or
        // creates an empty one.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(AllianceSavedData::create, AllianceSavedData::load),
                ID
        );
    }
}
