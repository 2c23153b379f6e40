/*
 * Empty client-to-server message that carries no fields; only its TYPE distinguishes it on the
 * wire.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestEconomySyncC2SPayload() implements CustomPacketPayload {
    /**
     * Only INSTANCE has to precede STREAM_CODEC, because the unit codec captures its value during
     * static initialization; TYPE can sit anywhere.
     */
    public static final Type<RequestEconomySyncC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("request_economy_sync"));
    public static final RequestEconomySyncC2SPayload INSTANCE = new RequestEconomySyncC2SPayload();

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEconomySyncC2SPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
