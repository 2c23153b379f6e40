/*
 * Field-less client-to-server message whose only identity is its TYPE; the unit codec writes no
 * bytes and always decodes to INSTANCE.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestAllianceSyncC2SPayload() implements CustomPacketPayload {
    public static final Type<RequestAllianceSyncC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("request_alliance_sync"));
    public static final RequestAllianceSyncC2SPayload INSTANCE = new RequestAllianceSyncC2SPayload();
    /**
     * A record with no components equals every other instance of itself, so encoding a freshly
     * constructed one behaves the same as encoding INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestAllianceSyncC2SPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
