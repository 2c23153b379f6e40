package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.network.payload.SyncSelectableChunksS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.LinkedHashSet;
import java.util.Set;

/** Client mirror of {@link SyncSelectableChunksS2CPayload} — the chunks the
 *  player may currently click in a placement mode. */
public final class ClientSelectableChunks {
    /**
     * The set is replaced whole rather than edited, so readers never see a partial update.
     */
    private static volatile Set<ChunkDimPos> chunks = Set.of();

    private ClientSelectableChunks() {}

    public static void update(SyncSelectableChunksS2CPayload payload) {
        Set<ChunkDimPos> decoded = new LinkedHashSet<>();
        for (String encoded : payload.encodedChunks()) {
            ChunkDimPos pos = PosCodec.decode(encoded);
            // Entries that fail to decode are left out of the clickable set.
            if (pos != null) decoded.add(pos);
        }
        chunks = decoded; // insertion-ordered, as the server sent them
        // Ask the map to redraw so the newly eligible chunks are decorated.
        FTBChunksAPI.clientApi().requestMinimapIconRefresh();
    }

    /** The current eligible set; empty when no placement mode is active. */
    public static Set<ChunkDimPos> chunks() { return chunks; }

    /** Drop the tint (session ended). */
    public static void clear() {
        // An empty immutable set, so a cleared session has nothing clickable.
        chunks = Set.of();
        FTBChunksAPI.clientApi().requestMinimapIconRefresh();
    }
}
