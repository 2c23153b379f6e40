package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.SyncEconomyDataS2CPayload;

import java.util.List;

/**
 * Client-side cache of the latest economy snapshot, replaced whole on each
 * {@link SyncEconomyDataS2CPayload}. Never null: before the first sync it holds the server's
 * "no nation" defaults.
 */
public final class ClientEconomyGuiState {
    /**
     * Same values the server sends a player without a nation: empty name, PERCENT tax at 0, a
     * 24-hour interval, and no lists.
     */
    private static final SyncEconomyDataS2CPayload EMPTY = new SyncEconomyDataS2CPayload(
            0, false, "", 0, false, "PERCENT", 0, 0, 24, List.of(),
            0, false, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(),
            false, 0, 0, 0L, 0, 0, 0L, 0, 0L);

    private static volatile SyncEconomyDataS2CPayload data = EMPTY;

    private ClientEconomyGuiState() {}

    public static void update(SyncEconomyDataS2CPayload payload) {
        data = payload;
    }

    public static SyncEconomyDataS2CPayload data() {
        return data;
    }
}
