package dev.velbenor.capitalandwar.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Ticks {@link ClientMapPlacement} every client tick, unconditionally, so the
 * "close the map to finish" detection fires even if no screen is up.
 */
@EventBusSubscriber(modid = "capital_and_war", value = Dist.CLIENT)
public final class ClientPlacementTicker {
    private ClientPlacementTicker() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // This runs on every post-tick, even with no screen open, so map-close detection and the
        // open delay keep counting.
        ClientMapPlacement.tick();
    }
}
