/*
 * Client-to-server request carrying only the amount to withdraw from the nation treasury, sent as
 * one eight-byte double.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Requests a withdrawal of {@code amount} from the nation treasury. */
public record TreasuryWithdrawC2SPayload(double amount) implements CustomPacketPayload {
    /**
     * The id from CapitalAndWar.rl is what tells this payload apart from the deposit one, which
     * has the same field layout.
     */
    public static final Type<TreasuryWithdrawC2SPayload> TYPE =
        new Type<>(CapitalAndWar.rl("treasury_withdraw"));

    /**
     * The codec passes any double exactly as written, zero and negative values included, with no
     * rounding to whole coins.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TreasuryWithdrawC2SPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.DOUBLE, TreasuryWithdrawC2SPayload::amount,
            TreasuryWithdrawC2SPayload::new
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
