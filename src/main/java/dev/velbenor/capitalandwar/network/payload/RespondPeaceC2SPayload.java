/*
 * Client-to-server reply about peace in one war, encoded as the war UUID followed by a single
 * accept flag.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RespondPeaceC2SPayload(UUID warId, boolean accept) implements CustomPacketPayload {
    public static final Type<RespondPeaceC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("respond_peace"));

    /**
     * Reordering the two codec entries would change the wire layout. If fewer than 17 bytes
     * remain, decoding throws before the record is built.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RespondPeaceC2SPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RespondPeaceC2SPayload::warId,
            ByteBufCodecs.BOOL, RespondPeaceC2SPayload::accept,
            RespondPeaceC2SPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
