/*
 * Payload pairing a nation name with a percent. The composite codec writes the name as
 * length-prefixed UTF-8 and then an 8-byte double, and decodes them in that order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetTariffC2SPayload(String nationName, double percent) implements CustomPacketPayload {

    public static final Type<SetTariffC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("set_tariff"));

    /**
     * The encoded size is the name's length prefix and bytes plus a fixed 8 bytes for the double,
     * so "Rome" with 5.0 takes 1+4+8 = 13 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetTariffC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetTariffC2SPayload::nationName,
                    ByteBufCodecs.DOUBLE, SetTariffC2SPayload::percent,
                    SetTariffC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
