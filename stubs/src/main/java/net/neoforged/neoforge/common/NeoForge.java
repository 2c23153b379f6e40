// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge, used only by this headless build.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    // The game event bus: the real event bus library.
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
