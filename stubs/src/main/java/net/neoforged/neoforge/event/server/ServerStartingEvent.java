// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartingEvent, used only by this headless build.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
