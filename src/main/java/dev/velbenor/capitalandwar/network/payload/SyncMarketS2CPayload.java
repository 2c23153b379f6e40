/*
 * Sends the full list of market entries from server to client in one packet, encoded as a VarInt
 * count followed by each entry through MarketEntryInfo's own codec.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: the market entries. */
public record SyncMarketS2CPayload(List<MarketEntryInfo> entries) implements CustomPacketPayload {

	public static final Type<SyncMarketS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_market"));

	/**
	 * This is a single-field composite: decoding reads the list and passes it straight to the
	 * record constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SyncMarketS2CPayload> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.collection(java.util.ArrayList::new, MarketEntryInfo.STREAM_CODEC),
			SyncMarketS2CPayload::entries,
			SyncMarketS2CPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
