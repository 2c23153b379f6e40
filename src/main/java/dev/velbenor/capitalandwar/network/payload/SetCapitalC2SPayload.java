/*
 * Payload holding one string, encodedChunk, which its composite codec writes as length-prefixed
 * UTF-8 and reads back into a new record. type() returns the shared TYPE tag, which lets the
 * network layer match this payload to STREAM_CODEC.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetCapitalC2SPayload(String encodedChunk) implements CustomPacketPayload {

    // Shared instance carrying an empty chunk string
    public static final SetCapitalC2SPayload INSTANCE = new SetCapitalC2SPayload("");

    public static final Type<SetCapitalC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("set_capital"));

    /**
     * composite encodes the field through the getter and decodes it straight into the canonical
     * constructor; a string over 32767 characters fails to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCapitalC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetCapitalC2SPayload::encodedChunk,
                    SetCapitalC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
