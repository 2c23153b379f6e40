/*
 * Empty payload, so receiving it is the request. INSTANCE is reused for sending and decoding, and
 * type() gives the TYPE key used for dispatch.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server request to deposit the player's coins. Carries no data. */
public record DepositCoinsC2SPayload() implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<DepositCoinsC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("deposit_coins"));

	public static final DepositCoinsC2SPayload INSTANCE = new DepositCoinsC2SPayload();

	/**
	 * Writes no bytes, and decoding always returns INSTANCE. Only TYPE tells this message apart
	 * from the daily-bonus payload, which is built the same way.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, DepositCoinsC2SPayload> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
