/*
 * Client-to-server reply about a ceasefire in one war, carrying the war UUID and whether it is
 * accepted.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RespondCeasefireC2SPayload(UUID warId, boolean accept) implements CustomPacketPayload {
    public static final Type<RespondCeasefireC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("respond_ceasefire"));

    /**
     * Same layout as the other response payloads, UUID then boolean, but its own TYPE keeps the
     * receiver from confusing a ceasefire answer with a peace or call-to-arms answer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RespondCeasefireC2SPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, RespondCeasefireC2SPayload::warId,
            ByteBufCodecs.BOOL, RespondCeasefireC2SPayload::accept,
            RespondCeasefireC2SPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
