/*
 * Payload carrying a tax mode string, a percent, a flat amount and an interval in hours. Unlike
 * the composite-based payloads it uses a hand-written StreamCodec.of writer and reader, so the
 * field order is kept by hand in two places and both must change together.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetTaxConfigC2SPayload(String mode, double percent, double flat, int intervalHours)
        implements CustomPacketPayload {

    public static final Type<SetTaxConfigC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("set_tax_config"));

    /**
     * Java evaluates the reader's constructor arguments left to right, so the reads run in the
     * exact write order: mode, percent, flat, intervalHours.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetTaxConfigC2SPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, value) -> {
                        buf.writeUtf(value.mode);
                        buf.writeDouble(value.percent);
                        buf.writeDouble(value.flat);
                        // A VarInt takes one byte for 0 to 127, so 24 hours is a single byte, but
                        // any negative value takes five bytes.
                        buf.writeVarInt(value.intervalHours);
                    },
                    buf -> new SetTaxConfigC2SPayload(
                            buf.readUtf(), buf.readDouble(), buf.readDouble(), buf.readVarInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
