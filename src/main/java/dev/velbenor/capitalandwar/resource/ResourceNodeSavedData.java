/*
 * Persists the set of chunks marked as resource nodes in a world's saved data, storing each chunk
 * as a PosCodec string in a list under "nodes". get returns the one instance registered under ID,
 * building it with create for a world that has none yet or with load from stored NBT. save writes
 * the set back in its current order. Callers change nodes directly and must call setDirty for the
 * change to be written.
 */
package dev.velbenor.capitalandwar.resource;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ResourceNodeSavedData extends SavedData {

    private static final String ID = "capital_and_war_resource_nodes";

    /**
     * The LinkedHashSet ignores duplicates and keeps insertion order, so saves and sync payloads
     * list nodes in the order they were added.
     */
    public final Set<ChunkDimPos> nodes = new LinkedHashSet<>();

    public static ResourceNodeSavedData create() {
        return new ResourceNodeSavedData();
    }

    public static ResourceNodeSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        var data = new ResourceNodeSavedData();
        // getList returns an empty list when "nodes" is absent or holds another tag type, so a
        // fresh or foreign tag loads with no nodes.
        ListTag list = tag.getList("nodes", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ChunkDimPos pos = PosCodec.decode(list.getString(i));
            // Strings that PosCodec.decode rejects come back as null and are skipped, so malformed
            // entries are dropped and are not written out again on the next save.
            if (pos != null) {
                data.nodes.add(pos);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (ChunkDimPos pos : nodes) {
            list.add(StringTag.valueOf(PosCodec.encode(pos)));
        }
        tag.put("nodes", list);
        return tag;
    }

    public static ResourceNodeSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ResourceNodeSavedData::create, ResourceNodeSavedData::load),
                ID
        );
    }
}
