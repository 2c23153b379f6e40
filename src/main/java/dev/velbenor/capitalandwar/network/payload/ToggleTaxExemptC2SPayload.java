/*
 * Client-to-server request naming the rank whose tax exemption is to be flipped; its only content
 * is that rank name, sent as one UTF-8 string.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleTaxExemptC2SPayload(String rankName) implements CustomPacketPayload {
    /**
     * The id from CapitalAndWar.rl identifies this payload on the network, and type() hands back
     * this same instance.
     */
    public static final Type<ToggleTaxExemptC2SPayload> TYPE =
        new Type<>(CapitalAndWar.rl("toggle_tax_exempt"));

    /**
     * Encodes and decodes the single rankName field with the stock UTF-8 string codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleTaxExemptC2SPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ToggleTaxExemptC2SPayload::rankName,
            ToggleTaxExemptC2SPayload::new
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
