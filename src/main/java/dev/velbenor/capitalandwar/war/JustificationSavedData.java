/*
 * Per-level saved data holding every justification plus two optional overrides. get fetches or
 * creates the instance through the level's data storage under a fixed ID, and load and save mirror
 * each other key by key. SavedData is only written when marked dirty, and nothing here marks it.
 * Callers that change the public fields must therefore call setDirty.
 */
package dev.velbenor.capitalandwar.war;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class JustificationSavedData extends SavedData {
    private static final String ID = "capital_and_war_justifications";
    public final List<Justification> justifications = new ArrayList<>();
    //optional overrides, stored only when set
    public Boolean enabledOverride = null;
    public Integer hoursOverride = null;

    public static JustificationSavedData create() { return new JustificationSavedData(); }

    public static JustificationSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        JustificationSavedData data = new JustificationSavedData();
        // A missing key yields an empty list, so an old or empty save loads with no justifications.
        ListTag list = tag.getList("justifications", Tag.TAG_COMPOUND);
        // Entries are loaded in stored order, which matches the order save writes them in.
        for (int i = 0; i < list.size(); i++) data.justifications.add(Justification.load(list.getCompound(i)));
        // The contains check keeps an absent key null, since getBoolean and getInt return false
        // and 0 for missing keys.
        if (tag.contains("enabledOverride")) data.enabledOverride = tag.getBoolean("enabledOverride");
        if (tag.contains("hoursOverride")) data.hoursOverride = tag.getInt("hoursOverride");
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Justification j : justifications) list.add(j.save());
        tag.put("justifications", list);
        if (enabledOverride != null) tag.putBoolean("enabledOverride", enabledOverride);
        if (hoursOverride != null) tag.putInt("hoursOverride", hoursOverride);
        return tag;
    }

    /**
     * The storage caches the instance per level under ID. Repeated calls on the same level return
     * the same object, but another level has its own separate copy.
     */
    public static JustificationSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(JustificationSavedData::create, JustificationSavedData::load),
                ID
        );
    }
}
