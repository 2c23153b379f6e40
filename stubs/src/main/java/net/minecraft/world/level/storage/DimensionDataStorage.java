// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage, used only by this headless build.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// One per level. The map of saved NBT (by data id) stands in for the level's data folder.
public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private final Map<String, CompoundTag> saved;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> saved) {
        this.saved = saved;
    }

    // The cached instance; else loaded from the saved NBT; else a new one.
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        SavedData existing = cache.get(id);
        if (existing != null) {
            return (T) existing;
        }
        CompoundTag tag = saved.get(id);
        T data = tag != null
                ? factory.deserializer().apply(tag.copy(), REGISTRIES)
                : factory.constructor().get();
        cache.put(id, data);
        return data;
    }

    // Writes the NBT of every cached data marked dirty into the map and marks it clean, as the game does.
    public void save() {
        cache.forEach((id, data) -> {
            if (data.isDirty()) {
                saved.put(id, data.save(new CompoundTag(), REGISTRIES));
                data.setDirty(false);
            }
        });
    }
}
