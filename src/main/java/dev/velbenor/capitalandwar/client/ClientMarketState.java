package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.MarketEntryInfo;
import dev.velbenor.capitalandwar.network.payload.SyncMarketS2CPayload;

import java.util.List;

/** Client-side cache of the server's market catalogue. Pure state — the Market tab
 *  reads it; the payload handler writes it. */
public final class ClientMarketState {
    /**
     * The whole list is replaced on each sync, so a reader sees either the old copy or the new
     * copy.
     */
    private static volatile List<MarketEntryInfo> entries = List.of();

    private ClientMarketState() {}

    public static void update(SyncMarketS2CPayload payload) {
        entries = List.copyOf(payload.entries());
    }

    public static List<MarketEntryInfo> entries() { return entries; }
}
