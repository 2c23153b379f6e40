package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.SyncAllianceDataS2CPayload;

import java.util.List;

/**
 * Client-side cache of the latest alliance snapshot, replaced whole on each
 * {@link SyncAllianceDataS2CPayload}. Never null: until the first sync it reads as "no alliance".
 */
public final class ClientAllianceGuiState {
    /**
     * Matches the server's defaults for a teamless player: empty strings and lists.
     */
    private static volatile SyncAllianceDataS2CPayload data = new SyncAllianceDataS2CPayload(
            false, "", "", false, List.of(), List.of(), List.of(), List.of(), List.of(), List.of());

    private ClientAllianceGuiState() {}

    public static void update(SyncAllianceDataS2CPayload payload) {
        data = payload;
    }

    public static SyncAllianceDataS2CPayload data() {
        return data;
    }
}
