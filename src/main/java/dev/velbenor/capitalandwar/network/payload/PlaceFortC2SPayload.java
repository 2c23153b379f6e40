/*
 * Client-to-server request to place a fort in a war, carrying the war UUID and a chunk reference
 * as a string; a composite codec writes the two in that order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PlaceFortC2SPayload(UUID warId, String encodedChunk) implements CustomPacketPayload {
    public static final Type<PlaceFortC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("place_fort"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceFortC2SPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, PlaceFortC2SPayload::warId,
            ByteBufCodecs.STRING_UTF8, PlaceFortC2SPayload::encodedChunk,
            PlaceFortC2SPayload::new
    );

    /** Place without an encoded chunk, i.e. where the sender currently is. */
    public static PlaceFortC2SPayload here(UUID warId) {
        // An empty string is used rather than null because STRING_UTF8 writes a length prefix
        // followed by the bytes and has no encoding for null, so a null here would make sending
        // throw.
        return new PlaceFortC2SPayload(warId, "");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
