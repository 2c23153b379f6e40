/*
 * Keeps every war and two admin overrides in one per-level saved-data record under a fixed storage
 * id. get resolves it through the level's data storage, which calls create when nothing is stored
 * yet and load when a saved tag exists. save writes the same keys back. A null override means none
 * is set, and such a field is left out of the tag so that it loads as null again.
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

public class WarSavedData extends SavedData {
    private static final String ID = "capital_and_war_wars";

    /**
     * Order is kept through save and load, since both walk the list in index order.
     */
    public final List<War> wars = new ArrayList<>();
    public Boolean warsEnabledOverride = null;
    public Integer prepMinutesOverride = null;

    public static WarSavedData create() {
        return new WarSavedData();
    }

    public static WarSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        WarSavedData d = new WarSavedData();
        ListTag list = tag.getList("wars", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            d.wars.add(War.load(list.getCompound(i)));
        }
        // Absent keys leave the fields null, so an override that was never set does not come back
        // as false or 0.
        if (tag.contains("warsEnabledOverride")) d.warsEnabledOverride = tag.getBoolean("warsEnabledOverride");
        if (tag.contains("prepMinutesOverride")) d.prepMinutesOverride = tag.getInt("prepMinutesOverride");
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (War w : wars) list.add(w.save());
        tag.put("wars", list);
        if (warsEnabledOverride != null) tag.putBoolean("warsEnabledOverride", warsEnabledOverride);
        if (prepMinutesOverride != null) tag.putInt("prepMinutesOverride", prepMinutesOverride);
        return tag;
    }

    public static WarSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(WarSavedData::create, WarSavedData::load),
                ID);
    }
}
