/*
 * Client-to-server request naming a single war by UUID; the composite codec writes only that UUID
 * and rebuilds the record from it on decode.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PeaceC2SPayload(UUID warId) implements CustomPacketPayload {
    public static final Type<PeaceC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("peace"));

    /**
     * UUIDUtil.STREAM_CODEC writes the UUID as two longs, so the body is a fixed 16 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PeaceC2SPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, PeaceC2SPayload::warId,
            PeaceC2SPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
