/*
 * Payload carrying a nation name, a war goal string and a number of hours. The composite codec
 * writes and reads these three in declaration order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record StartJustificationC2SPayload(String nation, String warGoal, int hours)
        implements CustomPacketPayload {

    public static final Type<StartJustificationC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("start_justification"));

    /**
     * The wire order is nation, warGoal, hours, so "Rome", "conquest" and 48 encode as 1+4, then
     * 1+8, then one VarInt byte, 15 bytes in all; hours above 127 take two or more bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StartJustificationC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, StartJustificationC2SPayload::nation,
                    ByteBufCodecs.STRING_UTF8, StartJustificationC2SPayload::warGoal,
                    ByteBufCodecs.VAR_INT,     StartJustificationC2SPayload::hours,
                    StartJustificationC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
