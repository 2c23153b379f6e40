/*
 * Payload with no fields, so receiving it is the whole message. One shared INSTANCE is what
 * senders use and what decoding returns.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server request to claim the daily bonus. Carries no data.
 */
public record ClaimDailyBonusC2SPayload() implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<ClaimDailyBonusC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("claim_daily_bonus"));

	/**
	 * Reused for every send and receive, because a record with no components holds no per-message
	 * state.
	 */
	public static final ClaimDailyBonusC2SPayload INSTANCE = new ClaimDailyBonusC2SPayload();

	/**
	 * The unit codec writes zero bytes and decodes to INSTANCE. Encoding only accepts a value
	 * equal to INSTANCE, and every instance of this empty record is equal to it.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ClaimDailyBonusC2SPayload> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
