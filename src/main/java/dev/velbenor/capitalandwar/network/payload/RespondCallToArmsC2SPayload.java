/*
 * Client-to-server answer to a call to arms in a given war: a war UUID plus a yes-or-no flag,
 * written by a composite codec in that order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RespondCallToArmsC2SPayload(UUID warId, boolean accept) implements CustomPacketPayload {
    public static final Type<RespondCallToArmsC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("respond_call_to_arms"));

    /**
     * BOOL takes one byte, so the body is always 17 bytes: 16 for the UUID and 1 for accept.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RespondCallToArmsC2SPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RespondCallToArmsC2SPayload::warId,
            ByteBufCodecs.BOOL, RespondCallToArmsC2SPayload::accept,
            RespondCallToArmsC2SPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
