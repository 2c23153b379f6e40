// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener, used only by this headless build.
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    // The dimensions of the server the client plays on: the console's has these three.
    public Set<ResourceKey<Level>> levels() {
        return Set.of(Level.OVERWORLD, Level.NETHER, Level.END);
    }
}
