package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Client-side picked-chunk set for peace demands and treaty clauses. Populated by
 * picking chunks on the live map (via {@link ClientMapPlacement}'s
 * {@code PEACE_DEMAND} / {@code TREATY_CHUNKS} modes); the builder reads it when
 * building the clause. Cleared when the demand or clause being picked for changes.
 */
public final class ClientTreatySelection {
    private static final Set<ChunkDimPos> selected = new LinkedHashSet<>();

    private ClientTreatySelection() {}

    /** Toggle a chunk in/out of the selection (a re-pick removes it). */
    public static void toggle(ChunkDimPos pos) {
        // remove() returns false when the chunk was absent; only then is the chunk added, so a
        // re-pick removes it.
        if (!selected.remove(pos)) selected.add(pos);
        // Redraw so the map's highlight matches the new selection.
        FTBChunksAPI.clientApi().requestMinimapIconRefresh();
    }

    public static boolean contains(ChunkDimPos pos) { return selected.contains(pos); }

    /**
     * This returns a snapshot. Later toggles don't show up in it, and callers can't change the
     * selection through it.
     */
    public static List<ChunkDimPos> chunks() { return List.copyOf(selected); }

    public static int size() { return selected.size(); }

    /** Drop the whole selection. */
    public static void clear() {
        selected.clear();
        FTBChunksAPI.clientApi().requestMinimapIconRefresh();
    }
}
