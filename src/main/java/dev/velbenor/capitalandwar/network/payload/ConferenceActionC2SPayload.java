/*
 * Carries a conference action as a war UUID, a free-form action string and an integer row index.
 * Because the action is a string, one payload type covers several actions instead of needing one
 * payload per action.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C→S: a peace conference action for the given war and row index. */
public record ConferenceActionC2SPayload(UUID warId, String action, int index)
		implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<ConferenceActionC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("conference_action"));

	/**
	 * Wire order is the UUID (16 bytes), the length-prefixed action text, then the index as a
	 * VarInt. Index 3 costs one byte and index -1 costs five, and the codec limits neither the
	 * action text nor the index range.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ConferenceActionC2SPayload> STREAM_CODEC =
			StreamCodec.composite(UUIDUtil.STREAM_CODEC, ConferenceActionC2SPayload::warId,
					ByteBufCodecs.STRING_UTF8, ConferenceActionC2SPayload::action,
					ByteBufCodecs.VAR_INT, ConferenceActionC2SPayload::index,
					ConferenceActionC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
