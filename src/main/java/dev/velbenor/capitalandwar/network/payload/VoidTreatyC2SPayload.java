/*
 * Client-to-server request to void the treaty of one nation, named by a single UTF-8 string
 * holding the losing nation's name.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Requests voiding the treaty of {@code loserNation}. */
public record VoidTreatyC2SPayload(String loserNation) implements CustomPacketPayload {
    /**
     * The id from CapitalAndWar.rl identifies this payload on the network, and type() hands back
     * this same instance.
     */
    public static final Type<VoidTreatyC2SPayload> TYPE =
        new Type<>(CapitalAndWar.rl("void_treaty"));

    /**
     * Encodes and decodes the single loserNation field with the stock UTF-8 string codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VoidTreatyC2SPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, VoidTreatyC2SPayload::loserNation,
            VoidTreatyC2SPayload::new
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
