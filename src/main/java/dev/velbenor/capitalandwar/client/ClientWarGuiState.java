/*
 * Caches the last war sync for the war screens: nations, wars, justifications and the casus belli
 * settings. update overwrites every field from one payload, and the getters return the current
 * values.
 */
package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.JustificationInfo;
import dev.velbenor.capitalandwar.network.payload.NationSummary;
import dev.velbenor.capitalandwar.network.payload.SyncWarDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.WarInfo;

import java.util.List;

/**
 * Local client cache for war GUI data, populated by sync payloads from the server.
 * All writes go through {@link #update(SyncWarDataS2CPayload)}.
 */
public final class ClientWarGuiState {

    private static List<NationSummary> nations = List.of();
    private static List<WarInfo> wars = List.of();
    private static List<JustificationInfo> justifications = List.of();
    /**
     * These defaults hold until the first sync arrives: enabled, cost 0, and a 6 to 48 hour range.
     */
    private static boolean casusBelliEnabled = true;
    private static double casusBelliCost = 0;
    private static int casusBelliMinHours = 6;
    private static int casusBelliMaxHours = 48;

    private ClientWarGuiState() {}

    /**
     * Lists are stored as the payload returns them, without the List.copyOf used in the other
     * client mirrors. The fields are not volatile, so update and the getters are meant to run on
     * one thread.
     */
    public static void update(SyncWarDataS2CPayload payload) {
        nations = payload.nations();
        wars = payload.wars();
        justifications = payload.justifications();
        casusBelliEnabled = payload.casusBelliEnabled();
        casusBelliCost = payload.casusBelliCost();
        casusBelliMinHours = payload.casusBelliMinHours();
        casusBelliMaxHours = payload.casusBelliMaxHours();
    }

    public static double casusBelliCost() { return casusBelliCost; }
    public static int casusBelliMinHours() { return casusBelliMinHours; }
    public static int casusBelliMaxHours() { return casusBelliMaxHours; }

    public static List<NationSummary> nations() { return nations; }
    public static List<WarInfo> wars() { return wars; }
    public static List<JustificationInfo> justifications() { return justifications; }
    public static boolean casusBelliEnabled() { return casusBelliEnabled; }
}
