package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.client.gui.EconomyScreen;
import dev.velbenor.capitalandwar.client.gui.FortsSupplyLinesScreen;
import dev.velbenor.capitalandwar.client.gui.MarketChartScreen;
import dev.velbenor.capitalandwar.client.gui.NationScreen;
import dev.velbenor.capitalandwar.client.gui.PeaceConferenceScreen;
import dev.velbenor.capitalandwar.client.gui.WarScreen;
import dev.velbenor.capitalandwar.network.payload.ShowToastS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncActiveAttacksS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncAllianceDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncCapitalsS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncCaptureTargetsS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncEconomyDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncMarketS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncObligationsS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncPeaceConferenceS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncPriceHistoryS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncResourceNodesS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncSelectableChunksS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncWarDataS2CPayload;

import net.minecraft.client.Minecraft;

/**
 * Client-only facade for packet handlers. Handlers must not import
 * {@code dev.velbenor.capitalandwar.client.*} directly (they are registered on
 * both sides); they call these methods instead, and every body runs only on the
 * client — so referencing a client class here is safe.
 */
public final class ClientNetworkBridge {
    private ClientNetworkBridge() {}

    /**
     * Each handler updates the cached state before refreshing the screen, so onDataUpdated() reads
     * the new data.
     */
    public static void onEconomySyncReceived(SyncEconomyDataS2CPayload payload) {
        ClientEconomyGuiState.update(payload);
        if (Minecraft.getInstance().screen instanceof EconomyScreen screen) {
            screen.onDataUpdated();
        }
        if (Minecraft.getInstance().screen instanceof NationScreen screen) {
            screen.onDataUpdated();
        }
    }

    public static void onWarSyncReceived(SyncWarDataS2CPayload payload) {
        ClientWarGuiState.update(payload);
        // Wars changed → update the wartime waypoint markers.
        ClientWarMarkers.onSyncReceived(payload);
        // Each check reads the current screen again. Only the screen that is open at that moment
        // is refreshed.
        if (Minecraft.getInstance().screen instanceof WarScreen screen) {
            screen.onDataUpdated();
        }
        // Ownership may have changed → refresh the forts screen if it's open.
        if (Minecraft.getInstance().screen instanceof FortsSupplyLinesScreen screen) {
            screen.onDataUpdated();
        }
    }

    public static void onAllianceSyncReceived(SyncAllianceDataS2CPayload payload) {
        ClientAllianceGuiState.update(payload);
        // Hand any call-to-arms on to the prompt handler.
        ClientCallToArmsPrompts.onSyncReceived(payload.callToArms());
        // Alliance data is shown on three screens, so each of them gets refreshed.
        if (Minecraft.getInstance().screen instanceof EconomyScreen screen) {
            screen.onDataUpdated();
        }
        if (Minecraft.getInstance().screen instanceof WarScreen screen) {
            screen.onDataUpdated();
        }
        if (Minecraft.getInstance().screen instanceof NationScreen screen) {
            screen.onDataUpdated();
        }
    }

    public static void onCapitalSyncReceived(SyncCapitalsS2CPayload payload) {
        ClientAllCapitalWaypoints.onSyncReceived(payload);
    }

    public static void onResourceNodesSyncReceived(SyncResourceNodesS2CPayload payload) {
        ClientResourceNodeWaypoints.onSyncReceived(payload);
    }

    public static void onShowToastReceived(ShowToastS2CPayload payload) {
        ClientToasts.show(payload.title(), payload.message());
    }

    public static void onCaptureTargetsReceived(SyncCaptureTargetsS2CPayload payload) {
        ClientCaptureTargetHighlights.update(payload);
    }

    public static void onActiveAttacksReceived(SyncActiveAttacksS2CPayload payload) {
        ClientActiveAttacks.update(payload);
    }

    public static void onSelectableChunksReceived(SyncSelectableChunksS2CPayload payload) {
        ClientSelectableChunks.update(payload);
    }

    /**
     * Nothing is cached. A reply that arrives after the chart screen has closed is dropped.
     */
    public static void onPriceHistoryReceived(SyncPriceHistoryS2CPayload payload) {
        // A history reply only matters to the line-graph screen; harmless otherwise.
        if (Minecraft.getInstance().screen instanceof MarketChartScreen screen) {
            screen.onHistoryReceived(payload);
        }
    }

    /**
     * The catalogue copy is stored first, so the repaint shows the new prices.
     */
    public static void onMarketSyncReceived(SyncMarketS2CPayload payload) {
        ClientMarketState.update(payload);
        // Prices just changed — repaint the Economy screen if it's open.
        if (Minecraft.getInstance().screen instanceof EconomyScreen screen) {
            screen.onDataUpdated();
        }
    }

    public static void onObligationsReceived(SyncObligationsS2CPayload payload) {
        ClientObligations.update(payload);
        // Obligations changed — refresh the Nation screen if open.
        if (Minecraft.getInstance().screen instanceof NationScreen screen) {
            screen.onDataUpdated();
        }
    }

    public static void onPeaceConferenceSyncReceived(SyncPeaceConferenceS2CPayload payload) {
        ClientPeaceConferenceState.update(payload);
        // The peace conference state is updated above before either screen refreshes.
        if (Minecraft.getInstance().screen instanceof PeaceConferenceScreen screen) {
            screen.onDataUpdated();
        }
        // A treaty can alter the war's chunk control — refresh the War screen too.
        if (Minecraft.getInstance().screen instanceof WarScreen warScreen) {
            warScreen.onDataUpdated();
        }
    }
}
