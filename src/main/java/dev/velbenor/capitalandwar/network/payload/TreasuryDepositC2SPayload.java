/*
 * Client-to-server request carrying only the amount to deposit into the nation treasury, sent as
 * one eight-byte double.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Requests a deposit of {@code amount} into the nation treasury. */
public record TreasuryDepositC2SPayload(double amount) implements CustomPacketPayload {
    /**
     * The id from CapitalAndWar.rl tells this payload apart from the withdrawal one, which has the
     * same shape.
     */
    public static final Type<TreasuryDepositC2SPayload> TYPE =
        new Type<>(CapitalAndWar.rl("treasury_deposit"));

    /**
     * The codec passes any double exactly as written, zero and negative values included, with no
     * rounding to whole coins.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TreasuryDepositC2SPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.DOUBLE, TreasuryDepositC2SPayload::amount,
            TreasuryDepositC2SPayload::new
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
