package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.SyncPeaceConferenceS2CPayload;

import java.util.List;
import java.util.UUID;

/**
 * Client-side cache of the latest peace conference view, replaced whole on each
 * {@link SyncPeaceConferenceS2CPayload}.
 */
public final class ClientPeaceConferenceState {
    /**
     * Same as the server's inactive payload. warId is the zero UUID, never null, because the war
     * screen compares it against real war ids.
     */
    private static final SyncPeaceConferenceS2CPayload INACTIVE = new SyncPeaceConferenceS2CPayload(
            false, new UUID(0, 0), false, 0, false, false, false, false, false, false,
            List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), false, List.of(),
            List.of(), false, false, false, false, List.of());

    /**
     * Volatile because the map icon callback reads it as well as the screens.
     */
    private static volatile SyncPeaceConferenceS2CPayload data = INACTIVE;

    private ClientPeaceConferenceState() {}

    public static void update(SyncPeaceConferenceS2CPayload payload) {
        data = payload;
    }

    public static SyncPeaceConferenceS2CPayload data() {
        return data;
    }
}
