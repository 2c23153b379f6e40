package dev.velbenor.capitalandwar.war.peace;

import dev.velbenor.capitalandwar.economy.shop.MarketService;

import net.minecraft.server.MinecraftServer;

/**
 * Centralised treaty term pricing, in war-score.
 *
 * <ul>
 *   <li><b>Chunk terms</b> - base cost plus a per-chunk cost for every chunk named.</li>
 *   <li><b>Item terms</b> - {@link MarketService#unitPrice(MinecraftServer, String)} of the item ×
 *       amount, divided by {@link #CURRENCY_PER_WARSCORE}, never below the base cost.</li>
 *   <li><b>Percent terms</b> - base cost scaled by the percent / 10, never below the base cost.</li>
 *   <li>Everything else costs its flat base cost.</li>
 * </ul>
 */
public final class TreatyPricing {
    /** Currency units per war-score of benefit. */
    public static final double CURRENCY_PER_WARSCORE = 50.0;

    private TreatyPricing() {
    }

    /**
     * War-score cost of {@code term}. Item terms are priced by their market unit price and
     * {@link #CURRENCY_PER_WARSCORE}; chunk and percent terms build on {@link TreatyTermType#baseCost}.
     */
    public static int costOf(MinecraftServer server, TreatyTerm term) {
        TreatyTermType type = term.type;
        if (type.needsChunks()) {
            // Base 10 with a per-chunk cost of 2 and 5 chunks costs 10 + 2 × 5 = 20.
            return type.baseCost + type.perUnitCost * Math.max(0, term.chunks.size());
        }
        if (type.needsItem()) {
            double unit = MarketService.unitPrice(server, term.itemId);
            double scaled = unit * Math.max(0, term.amount) / CURRENCY_PER_WARSCORE;
            // A unit price of 12.5 × 100 items = 1250, ÷ 50 = 25 war-score. Rounded up, and a zero
            // price falls back to baseCost.
            return (int) Math.max(type.baseCost, Math.ceil(scaled));
        }
        if (type.needsPercent()) {
            // Base cost scaled by percent / 10; floors at baseCost so a small percentage is never cheaper.
            return (int) Math.max(type.baseCost, Math.ceil(type.baseCost * (term.percent / 10.0)));
        }
        return type.baseCost;
    }

}
