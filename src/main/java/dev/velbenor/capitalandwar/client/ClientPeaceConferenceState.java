package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.SyncPeaceConferenceS2CPayload;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache of the peace conference views, one per war, each replaced whole on its
 * {@link SyncPeaceConferenceS2CPayload}. The screens show the war selected in the War screen.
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
    private static final Map<UUID, SyncPeaceConferenceS2CPayload> byWar = new ConcurrentHashMap<>();
    private static volatile UUID selectedWarId;

    private ClientPeaceConferenceState() {}

    public static void update(SyncPeaceConferenceS2CPayload payload) {
        // The inactive view means no war at all, so every per-war view goes with it.
        if (payload.warId().equals(INACTIVE.warId())) byWar.clear();
        else byWar.put(payload.warId(), payload);
        data = payload;
    }

    /** Picks the war whose view {@link #data()} returns. */
    public static void select(UUID warId) {
        selectedWarId = warId;
    }

    /** The selected war's view, or the latest one received when that war has none. */
    public static SyncPeaceConferenceS2CPayload data() {
        UUID selected = selectedWarId;
        return selected == null ? data : byWar.getOrDefault(selected, data);
    }
}
