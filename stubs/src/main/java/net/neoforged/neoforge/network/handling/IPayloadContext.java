// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext, used only by this headless build.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The sender on the server side, the local player on the client side.
    Player player();

    // Handlers already run on the receiving side's tick, so the work runs at once.
    CompletableFuture<Void> enqueueWork(Runnable task);
}
