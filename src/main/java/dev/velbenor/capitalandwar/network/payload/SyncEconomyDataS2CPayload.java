/*
 * Packs the client's economy view into one server-to-client packet: scalars for balance, treasury,
 * tax and timers, and lists of nations, tariffs, sanctions and shop listings. The hand-written
 * STREAM_CODEC writes every field in a fixed order, and the reader calls the constructor with
 * reads in exactly that order, so both sides must change together. Shared list codecs turn each
 * List into a count followed by its elements.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: the player's balance, the nation's treasury and tax policy,
 * tariffs and sanctions, shop listings, daily-bonus state and claim/upkeep state.
 */
public record SyncEconomyDataS2CPayload(
	double balance,
	boolean hasNation,
	String nationName,
	double treasury,
	boolean isOfficer,
	String taxMode,
	double taxPercent,
	double taxFlat,
	int taxIntervalHours,
	List<String> taxExemptRanks,
	int bankruptDays,
	boolean inDebt,
	List<NationSummary> nations,
	List<String> onlinePlayers,
	List<TariffEntry> tariffs,
	List<String> sanctionedNations,
	List<TariffEntry> itemTariffs,
	List<String> itemSanctions,
	List<ShopListingInfo> shopListings,
	boolean dailyBonusReady,
	int dailyBonusActiveSeconds,
	int dailyBonusRequiredSeconds,
	long dailyBonusReadyAt,
	int claimedChunks,
	int maxClaims,
	long nextExpansionAt,
	double upkeepDue,
	long nextUpkeepAt
) implements CustomPacketPayload {

	public static final Type<SyncEconomyDataS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_economy_data"));

	/**
	 * Reused list codecs: each writes a VarInt element count, then the elements, and decodes into
	 * a new ArrayList.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, List<String>> STRING_LIST =
		ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<NationSummary>> NATION_LIST =
		ByteBufCodecs.collection(java.util.ArrayList::new, NationSummary.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<TariffEntry>> TARIFF_LIST =
		ByteBufCodecs.collection(java.util.ArrayList::new, TariffEntry.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<ShopListingInfo>> SHOP_LIST =
		ByteBufCodecs.collection(java.util.ArrayList::new, ShopListingInfo.STREAM_CODEC);

	/**
	 * Reads mirror writes one for one across all 28 components, so a new field must be inserted at
	 * the same position in both the writer and the constructor argument list.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SyncEconomyDataS2CPayload> STREAM_CODEC =
		StreamCodec.of(
			(buf, value) -> {
				buf.writeDouble(value.balance);
				buf.writeBoolean(value.hasNation);
				buf.writeUtf(value.nationName);
				buf.writeDouble(value.treasury);
				buf.writeBoolean(value.isOfficer);
				buf.writeUtf(value.taxMode);
				buf.writeDouble(value.taxPercent);
				buf.writeDouble(value.taxFlat);
				// Int counts and durations are written as VarInts at 7 value bits per byte, so a
				// taxIntervalHours of 24 costs one byte and 300 would cost two.
				buf.writeVarInt(value.taxIntervalHours);
				STRING_LIST.encode(buf, value.taxExemptRanks);
				buf.writeVarInt(value.bankruptDays);
				buf.writeBoolean(value.inDebt);
				// List elements go through NationSummary's and TariffEntry's own codecs, so a
				// layout change inside those records also moves every later byte in this packet.
				NATION_LIST.encode(buf, value.nations);
				STRING_LIST.encode(buf, value.onlinePlayers);
				TARIFF_LIST.encode(buf, value.tariffs);
				STRING_LIST.encode(buf, value.sanctionedNations);
				TARIFF_LIST.encode(buf, value.itemTariffs);
				STRING_LIST.encode(buf, value.itemSanctions);
				SHOP_LIST.encode(buf, value.shopListings);
				buf.writeBoolean(value.dailyBonusReady);
				buf.writeVarInt(value.dailyBonusActiveSeconds);
				buf.writeVarInt(value.dailyBonusRequiredSeconds);
				// dailyBonusReadyAt, nextExpansionAt and nextUpkeepAt are written as fixed 8-byte
				// longs, not as VarInts.
				buf.writeLong(value.dailyBonusReadyAt);
				buf.writeVarInt(value.claimedChunks);
				buf.writeVarInt(value.maxClaims);
				buf.writeLong(value.nextExpansionAt);
				buf.writeDouble(value.upkeepDue);
				buf.writeLong(value.nextUpkeepAt);
			},
			buf -> new SyncEconomyDataS2CPayload(
				buf.readDouble(),
				buf.readBoolean(),
				buf.readUtf(),
				buf.readDouble(),
				buf.readBoolean(),
				buf.readUtf(),
				buf.readDouble(),
				buf.readDouble(),
				buf.readVarInt(),
				STRING_LIST.decode(buf),
				buf.readVarInt(),
				buf.readBoolean(),
				NATION_LIST.decode(buf),
				STRING_LIST.decode(buf),
				TARIFF_LIST.decode(buf),
				STRING_LIST.decode(buf),
				TARIFF_LIST.decode(buf),
				STRING_LIST.decode(buf),
				SHOP_LIST.decode(buf),
				buf.readBoolean(),
				buf.readVarInt(),
				buf.readVarInt(),
				buf.readLong(),
				buf.readVarInt(),
				buf.readVarInt(),
				buf.readLong(),
				buf.readDouble(),
				buf.readLong()
			)
		);

	/**
	 * Returns TYPE, so the networking layer can pair this payload with its codec and handler under
	 * the sync_economy_data id.
	 */
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
