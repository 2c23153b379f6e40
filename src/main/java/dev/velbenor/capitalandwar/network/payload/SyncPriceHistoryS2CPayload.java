/*
 * Sends one item's price history to the client as a list of OHLC candles. The codec writes the
 * list by hand: a VarInt count, then for each candle a long timestamp, four doubles and a VarInt
 * volume. The reader rebuilds each CandleInfo with the fields in that same order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: an item's candle history for the price chart. */
public record SyncPriceHistoryS2CPayload(String itemId, List<CandleInfo> candles)
	implements CustomPacketPayload {

	public static final Type<SyncPriceHistoryS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_price_history"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SyncPriceHistoryS2CPayload> STREAM_CODEC =
		StreamCodec.of(
			(buf, value) -> {
				buf.writeUtf(value.itemId);
				buf.writeVarInt(value.candles.size());
				for (CandleInfo candle : value.candles) {
					// Each candle takes 40 fixed bytes plus its VarInt volume; for example, a
					// volume of 150 needs 2 bytes, for 42 in total.
					buf.writeLong(candle.timestamp());
					buf.writeDouble(candle.open());
					buf.writeDouble(candle.high());
					buf.writeDouble(candle.low());
					buf.writeDouble(candle.close());
					buf.writeVarInt(candle.volume());
				}
			},
			buf -> {
				String itemId = buf.readUtf();
				int count = buf.readVarInt();
				// The count sizes the ArrayList up front; a count of 0 gives an empty list and the
				// loop does not run.
				List<CandleInfo> candles = new java.util.ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					candles.add(new CandleInfo(
						buf.readLong(),
						buf.readDouble(),
						buf.readDouble(),
						buf.readDouble(),
						buf.readDouble(),
						buf.readVarInt()));
				}
				return new SyncPriceHistoryS2CPayload(itemId, candles);
			}
		);

	/** One OHLC candle. */
	public record CandleInfo(long timestamp, double open, double high, double low, double close, int volume) {
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
