/*
 * Client-to-server trigger with no fields; it is identified solely by its TYPE and puts no bytes
 * on the wire.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PayUpkeepC2SPayload() implements CustomPacketPayload {
    /**
     * INSTANCE is declared before STREAM_CODEC because static fields initialize in textual order.
     * Swapping them would hand the unit codec a null value.
     */
    public static final PayUpkeepC2SPayload INSTANCE = new PayUpkeepC2SPayload();
    public static final Type<PayUpkeepC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("pay_upkeep"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PayUpkeepC2SPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
