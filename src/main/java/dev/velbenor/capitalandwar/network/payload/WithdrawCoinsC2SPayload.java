/*
 * Client-to-server request to withdraw a whole number of coins, carried as a single int.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client-to-server request to withdraw {@code amount} coins. */
public record WithdrawCoinsC2SPayload(int amount) implements CustomPacketPayload {

    /**
     * The id from CapitalAndWar.rl identifies this payload on the network, and type() hands back
     * this same instance.
     */
    public static final Type<WithdrawCoinsC2SPayload> TYPE =
        new Type<>(CapitalAndWar.rl("withdraw_coins"));

    /**
     * The amount is a VarInt, so 0 to 127 fit in one byte and any negative amount takes five; the
     * codec itself accepts any int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WithdrawCoinsC2SPayload> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WithdrawCoinsC2SPayload::amount,
            WithdrawCoinsC2SPayload::new
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
