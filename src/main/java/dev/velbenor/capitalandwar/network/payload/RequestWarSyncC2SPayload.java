/*
 * Empty client-to-server message recognized only by its TYPE; no bytes follow the type id.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestWarSyncC2SPayload() implements CustomPacketPayload {
    public static final Type<RequestWarSyncC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("request_war_sync"));
    public static final RequestWarSyncC2SPayload INSTANCE = new RequestWarSyncC2SPayload();

    /**
     * Decoding always yields the shared INSTANCE, so every received message of this type is the
     * same object.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestWarSyncC2SPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
