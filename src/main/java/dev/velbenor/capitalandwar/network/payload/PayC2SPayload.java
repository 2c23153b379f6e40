/*
 * Client-to-server payment request carrying a target name and an amount, serialized by a composite
 * codec as a length-prefixed UTF-8 string followed by an 8-byte double.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PayC2SPayload(String targetName, double amount) implements CustomPacketPayload {
    public static final Type<PayC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("pay"));

    /**
     * The codec passes any double through unchanged, including zero, negative or NaN values, so no
     * range check happens at this stage.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PayC2SPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, PayC2SPayload::targetName,
            ByteBufCodecs.DOUBLE, PayC2SPayload::amount,
            PayC2SPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
