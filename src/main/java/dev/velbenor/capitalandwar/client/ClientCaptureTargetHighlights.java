/*
 * Decodes the server's capture-target sync into four chunk collections and serves them to the map
 * icon code. update replaces each volatile field with a fresh collection and then asks FTB Chunks
 * to redraw the minimap icons. The getters and contains checks only read whichever snapshot is
 * current and never change it.
 */
package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.network.payload.SyncCaptureTargetsS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Client-side cache of capture-target chunks plus the chunks flagged as under siege, DMZ or easement.
 * Drives the map highlights.
 */
public final class ClientCaptureTargetHighlights {
    private static volatile List<ChunkDimPos> chunks = List.of();
    private static volatile Set<ChunkDimPos> underSiege = Set.of();
    private static volatile Set<ChunkDimPos> dmz = Set.of();
    private static volatile Set<ChunkDimPos> easements = Set.of();

    private ClientCaptureTargetHighlights() {}

    public static void update(SyncCaptureTargetsS2CPayload payload) {
        chunks = decodeList(payload.encodedChunks());
        // The three flag lists become LinkedHashSets, which give fast contains lookups and keep
        // the decode order for iteration.
        underSiege = new LinkedHashSet<>(decodeList(payload.encodedUnderSiege()));
        dmz = new LinkedHashSet<>(decodeList(payload.encodedDmz()));
        easements = new LinkedHashSet<>(decodeList(payload.encodedEasements()));
        // Runs after all four fields are replaced, so the refreshed icons read the new state.
        FTBChunksAPI.clientApi().requestMinimapIconRefresh();
    }

    public static Set<ChunkDimPos> easementChunks() {
        return easements;
    }

    public static boolean isEasement(ChunkDimPos pos) {
        return easements.contains(pos);
    }

    public static Set<ChunkDimPos> dmzChunks() {
        return dmz;
    }

    public static boolean isDmz(ChunkDimPos pos) {
        return dmz.contains(pos);
    }

    /**
     * Entries that PosCodec cannot decode come back as null and are dropped, so one bad entry does
     * not lose the rest; empty input gives an empty list.
     */
    private static List<ChunkDimPos> decodeList(List<String> encoded) {
        List<ChunkDimPos> decoded = new ArrayList<>();
        for (String s : encoded) {
            ChunkDimPos pos = PosCodec.decode(s);
            if (pos != null)
                decoded.add(pos);
        }
        return decoded;
    }

    public static List<ChunkDimPos> chunks() {
        return chunks;
    }

    public static boolean isUnderSiege(ChunkDimPos pos) {
        return underSiege.contains(pos);
    }
}
