package dev.velbenor.capitalandwar.economy.shop;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;

/**
 * Black-market view: for every listed item, the number of sellers, the exporting nations and the total exposed
 * quantity / average price, so players can watch conflict and war shape the market.
 */
public final class MarketService {
    /**
     * averagePrice is the quantity-weighted price per item. lowestPrice is the cheapest per-item
     * price of any single listing. exportingNations lists each nation once, in the order it was
     * first seen.
     */
    public record MarketEntry(String itemId, String displayName, int sellerCount, int totalQuantity,
                              double averagePrice, double lowestPrice, List<String> exportingNations) {}

    private MarketService() {
    }

    /** Aggregates all non-empty listings by item id, sorted by display name. */
    public static List<MarketEntry> snapshot(MinecraftServer server) {
        record Accumulator(List<ShopListing> listings) {}
        // A TreeMap keys the groups by registry id, so groups come out in id order before the
        // final sort.
        Map<String, List<ShopListing>> byItem = new TreeMap<>();
        for (ShopListing listing : ShopService.listings(server)) {
            // Empty stacks are skipped so that no entry is ever built for an empty item.
            if (listing.item.isEmpty()) continue;
            String itemId = BuiltInRegistries.ITEM.getKey(listing.item.getItem()).toString();
            byItem.computeIfAbsent(itemId, k -> new ArrayList<>()).add(listing);
        }
        List<MarketEntry> out = new ArrayList<>();
        for (Map.Entry<String, List<ShopListing>> e : byItem.entrySet()) {
            List<ShopListing> ls = e.getValue();
            // A seller with several listings of the same item counts once toward sellerCount.
            Set<UUID> sellers = new LinkedHashSet<>();
            Set<String> nations = new LinkedHashSet<>();
            int quantity = 0;
            double totalValue = 0.0;
            double lowest = Double.MAX_VALUE;
            for (ShopListing l : ls) {
                sellers.add(l.sellerId);
                // A count of 0 is treated as 1, so the per-item division below never divides by
                // zero.
                int count = Math.max(1, l.item.getCount());
                quantity += count;
                totalValue += l.price; // price paid for the whole listing
                // Example: 16 items for 32.0 plus 4 items for 12.0 gives quantity 20, totalValue
                // 44.0, average 2.2 and lowest min(2.0, 3.0) = 2.0.
                lowest = Math.min(lowest, l.price / count);
                nationOf(l.sellerId).ifPresent(nations::add);
            }
            // The display name comes from the first listing in the group, which follows the order
            // of the stored listings.
            String displayName = ls.get(0).item.getHoverName().getString();
            // Each group holds at least one listing, so the 0.0 fallbacks only apply if that ever
            // stops being true.
            out.add(new MarketEntry(e.getKey(), displayName, sellers.size(), quantity,
                    quantity > 0 ? (totalValue / quantity) : 0.0, lowest == Double.MAX_VALUE ? 0.0 : lowest,
                    new ArrayList<>(nations)));
        }
        // List.sort is stable, so names that are equal ignoring case keep their item-id order.
        out.sort(Comparator.comparing(MarketEntry::displayName, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    public static final double FALLBACK_UNIT_PRICE = 10.0;

    /** Current average per-item price for an item; falls back to a flat {@link #FALLBACK_UNIT_PRICE} if it isn't listed. */
    public static double unitPrice(MinecraftServer server, String itemId) {
        // Every call builds a full snapshot, so the cost grows with the total number of listings.
        for (MarketEntry entry : snapshot(server)) {
            if (entry.itemId().equals(itemId) && entry.averagePrice() > 0) return entry.averagePrice();
        }
        return FALLBACK_UNIT_PRICE;
    }

    /** Length of one candle in real time. Samples taken inside the same window are merged into one candle. */
    private static final long CANDLE_MINUTES = 10L;

    /**
     * Record the current average price for every listed item into its candle. The bucket is the
     * 10-minute window containing "now": if it's the newest candle, update O/H/L/C in place; otherwise open a
     * new candle (rolling old windows out of the buffer). Results are persisted in {@link PriceHistorySavedData}.
     */
    public static void recordSample(MinecraftServer server) {
        PriceHistorySavedData history = PriceHistorySavedData.get(server.overworld());
        long now = System.currentTimeMillis();
        // This is the bucket index. Each bucket lasts 600_000 ms, and every sample in the same
        // window shares the index.
        long period = now / (CANDLE_MINUTES * 60_000L);
        boolean changed = false;
        for (MarketEntry entry : snapshot(server)) {
            double price = entry.averagePrice();
            // Items whose average is zero or negative are never recorded.
            if (price <= 0) continue;
            List<PriceHistorySavedData.Candle> candles =
                    history.byItem.computeIfAbsent(entry.itemId(), k -> new ArrayList<>());
            PriceHistorySavedData.Candle last = candles.isEmpty() ? null : candles.get(candles.size() - 1);
            // A candle's timestamp is the moment it was opened, not the start of its window. It
            // still falls inside that window, so its bucket index matches.
            if (last != null && last.timestamp() / (CANDLE_MINUTES * 60_000L) == period) {
                // When merging, the open and timestamp stay the same, high and low widen, and
                // close and volume take the latest sample.
                candles.set(candles.size() - 1,
                        new PriceHistorySavedData.Candle(last.timestamp(), last.open(),
                                Math.max(last.high(), price), Math.min(last.low(), price), price,
                                entry.totalQuantity()));
            } else {
                // A new candle opens at the previous close, so gaps do not break the line.
                // Example: previous close 5.0, new price 6.0 gives O 5.0, H 6.0, L 5.0, C 6.0.
                double open = last == null ? price : last.close();
                candles.add(new PriceHistorySavedData.Candle(now, open, Math.max(open, price),
                        Math.min(open, price), price, entry.totalQuantity()));
                while (candles.size() > PriceHistorySavedData.MAX_CANDLES) candles.remove(0);
            }
            changed = true;
        }
        // Nothing is written to disk unless at least one item was sampled.
        if (changed) history.setDirty();
    }

    public static List<PriceHistorySavedData.Candle> history(MinecraftServer server, String itemId) {
        // This returns the stored list itself, so changes made by a caller alter the saved
        // history. The List.of() returned for unknown items cannot be modified.
        return PriceHistorySavedData.get(server.overworld()).byItem.getOrDefault(itemId, List.of());
    }

    private static Optional<String> nationOf(UUID playerId) {
        // Without a loaded FTB Teams manager, no seller has a nation.
        if (!FTBTeamsAPI.api().isManagerLoaded()) {
            return Optional.empty();
        }
        var teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(playerId);
        // Only party teams count as nations. A player's own solo team yields none.
        return teamOpt.filter(Team::isPartyTeam).map(NationNames::displayName);
    }
}
