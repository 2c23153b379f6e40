// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor, used only by this headless build.
package net.neoforged.neoforge.network;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// One process holds the server and one local client. Every payload is encoded with its
// registered codec and decoded again; the copy waits in a queue until the receiving side's
// next tick runs it (runServerQueue / runClientQueue).
public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);

    // The local client's player, set by the console; null when no client is connected.
    public static UUID localPlayer;

    // A decoded payload waiting for its handler; player is the sender (to server) or the
    // receiver (to client).
    private record Pending<T extends CustomPacketPayload>(PayloadRegistrar.Registration<T> registration,
            T payload, UUID player) {
    }

    private static final Queue<Pending<?>> SERVER_BOUND = new ArrayDeque<>();
    private static final Queue<Pending<?>> CLIENT_BOUND = new ArrayDeque<>();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(false, player.getUUID(), payload);
        for (CustomPacketPayload p : payloads) {
            send(false, player.getUUID(), p);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        UUID sender = localPlayer;
        send(true, sender, payload);
        for (CustomPacketPayload p : payloads) {
            send(true, sender, p);
        }
    }

    // Runs the handlers of payloads sent to the server before this call, each with its sender.
    public static void runServerQueue() {
        for (int n = SERVER_BOUND.size(); n > 0; n--) {
            Pending<?> pending = SERVER_BOUND.poll();
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(pending.player());
            if (sender == null) {
                continue; // the sender is gone: the packet is lost
            }
            deliver(pending, sender);
        }
    }

    // Runs the client handlers of payloads sent to the local player before this call.
    public static void runClientQueue() {
        for (int n = CLIENT_BOUND.size(); n > 0; n--) {
            Pending<?> pending = CLIENT_BOUND.poll();
            if (!pending.player().equals(localPlayer)) {
                continue; // the client now belongs to someone else
            }
            deliver(pending, Minecraft.getInstance().player);
        }
    }

    private static void send(boolean toServer, UUID player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.lookup(payload.type(), toServer);
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toServer ? "server" : "client"));
        }
        Pending<?> copy = roundTrip(registration, payload, player);
        if (player == null || !toServer && !player.equals(localPlayer)) {
            return; // no client is connected on that end
        }
        (toServer ? SERVER_BOUND : CLIENT_BOUND).add(copy);
    }

    // Encodes the payload into a fresh buffer and decodes it again, as the wire would.
    private static <T extends CustomPacketPayload> Pending<T> roundTrip(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload, UUID player) {
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec().encode(buf, typed);
        T decoded = registration.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left " + buf.readableBytes()
                    + " bytes unread after decoding");
        }
        return new Pending<>(registration, decoded, player);
    }

    private static <T extends CustomPacketPayload> void deliver(Pending<T> pending, Player player) {
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
        try {
            pending.registration().handler().handle(pending.payload(), context);
        } catch (RuntimeException e) {
            LOGGER.error("Failed to handle payload {}", pending.registration().type().id(), e);
        }
    }
}
