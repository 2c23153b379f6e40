/*
 * Keeps the latest active-attack list from the server; update swaps the whole reference, so
 * readers see one complete snapshot.
 */
package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.ActiveAttackInfo;
import dev.velbenor.capitalandwar.network.payload.SyncActiveAttacksS2CPayload;

import java.util.List;

/**
 * Client-side cache of the active attacks, replaced wholesale on each {@link SyncActiveAttacksS2CPayload}.
 */
public final class ClientActiveAttacks {
    private static volatile List<ActiveAttackInfo> attacks = List.of();

    private ClientActiveAttacks() {}

    public static void update(SyncActiveAttacksS2CPayload payload) {
        // List.copyOf makes the snapshot unmodifiable and throws on null elements.
        attacks = List.copyOf(payload.attacks());
    }

    public static List<ActiveAttackInfo> attacks() {
        return attacks;
    }
}
