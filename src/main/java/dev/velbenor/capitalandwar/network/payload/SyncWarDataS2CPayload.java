/*
 * Sends the client the war overview: nation summaries, wars and justifications, plus the casus
 * belli settings (whether enabled, its cost, and a minimum and maximum in hours). The hand-written
 * STREAM_CODEC writes the three lists first and the four settings after them, and the reader
 * builds the record with reads in that same order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncWarDataS2CPayload(
	List<NationSummary> nations,
	List<WarInfo> wars,
	List<JustificationInfo> justifications,
	boolean casusBelliEnabled,
	double casusBelliCost,
	int casusBelliMinHours,
	int casusBelliMaxHours) implements CustomPacketPayload {

	public static final Type<SyncWarDataS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_war_data"));

	/**
	 * Each of the three list codecs writes a VarInt count, then the elements through the element's
	 * own codec; NationSummary is encoded with the same codec as in the economy payload.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, List<NationSummary>> NATION_LIST =
		ByteBufCodecs.collection(java.util.ArrayList::new, NationSummary.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<WarInfo>> WAR_LIST =
		ByteBufCodecs.collection(java.util.ArrayList::new, WarInfo.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<JustificationInfo>> JUSTIFICATION_LIST =
		ByteBufCodecs.collection(java.util.ArrayList::new, JustificationInfo.STREAM_CODEC);

	public static final StreamCodec<RegistryFriendlyByteBuf, SyncWarDataS2CPayload> STREAM_CODEC =
		StreamCodec.of(
			(buf, value) -> {
				NATION_LIST.encode(buf, value.nations);
				WAR_LIST.encode(buf, value.wars);
				JUSTIFICATION_LIST.encode(buf, value.justifications);
				buf.writeBoolean(value.casusBelliEnabled);
				buf.writeDouble(value.casusBelliCost);
				// The hour bounds are sent as VarInts, so values under 128, such as 24 or 72, take
				// one byte each.
				buf.writeVarInt(value.casusBelliMinHours);
				buf.writeVarInt(value.casusBelliMaxHours);
			},
			buf -> new SyncWarDataS2CPayload(
				NATION_LIST.decode(buf),
				WAR_LIST.decode(buf),
				JUSTIFICATION_LIST.decode(buf),
				buf.readBoolean(),
				buf.readDouble(),
				buf.readVarInt(),
				buf.readVarInt()
			)
		);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
