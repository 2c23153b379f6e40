package dev.velbenor.capitalandwar.economy.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-item OHLC candle series for the black-market trend chart. Each {@link Candle} aggregates
 * all snapshots inside its time bucket into Open/High/Low/Close. Only the most recent
 * {@link #MAX_CANDLES} buckets are kept per item, so the chart covers a fixed, rolling window.
 */
public class PriceHistorySavedData extends SavedData {
    /**
     * This is the storage key for the file. Renaming it makes existing worlds start with an empty
     * history.
     */
    private static final String ID = "capital_and_war_price_history";

    /** Number of candles retained per item. */
    public static final int MAX_CANDLES = 144;

    /** One OHLC bucket: the Open/High/Low/Close of the price inside a single candle window. */
    public record Candle(long timestamp, double open, double high, double low, double close, int volume) {}

    /**
     * MarketService mutates this map directly, and every change needs setDirty() to be saved.
     */
    public final Map<String, List<Candle>> byItem = new HashMap<>();

    public static PriceHistorySavedData create() {
        return new PriceHistorySavedData();
    }

    /**
     * The keys t/o/h/l/c/v must match save(). Missing keys read back as 0, and lists are not
     * trimmed to MAX_CANDLES here.
     */
    public static PriceHistorySavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        PriceHistorySavedData data = new PriceHistorySavedData();
        ListTag items = tag.getList("items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag it = items.getCompound(i);
            String itemId = it.getString("item");
            List<Candle> candles = new ArrayList<>();
            ListTag samples = it.getList("candles", Tag.TAG_COMPOUND);
            for (int j = 0; j < samples.size(); j++) {
                CompoundTag s = samples.getCompound(j);
                candles.add(new Candle(s.getLong("t"), s.getDouble("o"), s.getDouble("h"), s.getDouble("l"),
                        s.getDouble("c"), s.getInt("v")));
            }

            // If an item id appears twice in the tag, the later list replaces the earlier one.
            data.byItem.put(itemId, candles);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag items = new ListTag();
        for (Map.Entry<String, List<Candle>> e : byItem.entrySet()) {
            CompoundTag it = new CompoundTag();
            it.putString("item", e.getKey());
            ListTag samples = new ListTag();
            for (Candle c : e.getValue()) {
                CompoundTag s = new CompoundTag();
                s.putLong("t", c.timestamp());
                s.putDouble("o", c.open());
                s.putDouble("h", c.high());
                s.putDouble("l", c.low());
                s.putDouble("c", c.close());
                s.putInt("v", c.volume());
                samples.add(s);
            }

            it.put("candles", samples);
            items.add(it);
        }
        tag.put("items", items);
        return tag;
    }

    /**
     * There is one shared instance, held in the overworld's data storage. It is created empty when
     * the world has no saved file.
     */
    public static PriceHistorySavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(PriceHistorySavedData::create, PriceHistorySavedData::load), ID);
    }
}
