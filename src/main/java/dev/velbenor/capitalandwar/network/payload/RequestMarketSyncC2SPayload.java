/*
 * Field-less client-to-server message distinguished only by its TYPE; encoding writes nothing, and
 * decoding returns the shared INSTANCE.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Asks the server to send the marketplace listing view. */
public record RequestMarketSyncC2SPayload() implements CustomPacketPayload {
    public static final Type<RequestMarketSyncC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("request_market_sync"));
    public static final RequestMarketSyncC2SPayload INSTANCE = new RequestMarketSyncC2SPayload();

    /**
     * With a unit codec the packet body is empty, so giving the record a component requires a
     * codec that writes and reads it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestMarketSyncC2SPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
