package dev.velbenor.capitalandwar.economy;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Optional;
import java.util.UUID;

/**
 * Read/write + price-adjustment helpers for the tariff system. {@link #quote} returns the
 * breakdown for a purchase: the raw base price, the tariff computed from {@link EconomyData}'s
 * stored rates, and the total (base + tariff).
 */
public final class TariffService {

    private TariffService() {}

    /**
     * Holds the three amounts of one priced purchase; totalPrice is always basePrice +
     * tariffAmount.
     */
    public record Quote(double basePrice, double tariffAmount, double totalPrice) {}

    /** The tariff fraction the buyer's nation applies to the seller's nation, or 0 when they are
     * the same nation or either side has no nation. */
    public static double rateFor(Optional<Team> buyerNation, Optional<Team> sellerNation) {
        if (buyerNation.isEmpty() || sellerNation.isEmpty()) return 0.0;
        if (buyerNation.get().getTeamId().equals(sellerNation.get().getTeamId())) return 0.0;
        return EconomyData.getTariffRate(buyerNation.get(), sellerNation.get().getTeamId());
    }

    public static Quote quote(double basePrice, Optional<Team> buyerNation, Optional<Team> sellerNation) {
        double rate = rateFor(buyerNation, sellerNation);
        // The tariff is proportional to the base price. For example, a base of 200 at rate 0.15
        // gives a tariff of 30 and a total of 230.
        double tariff = basePrice * rate;
        return new Quote(basePrice, tariff, basePrice + tariff);
    }

    /** Same as {@link #quote} but additionally folds in {@code buyerNation}'s per-item tariff for
     * {@code itemId} on top of the nation-vs-nation rate. */
    public static Quote quoteWithItem(double basePrice, Optional<Team> buyerNation,
            Optional<Team> sellerNation, String itemId) {
        // The two rates add rather than compound: 0.10 + 0.05 on a base of 100 gives 15. The item
        // rate depends only on the buyer, so it still applies within one nation or to a seller
        // with no nation.
        double rate = rateFor(buyerNation, sellerNation) + itemRateFor(buyerNation, itemId);
        double tariff = basePrice * rate;
        return new Quote(basePrice, tariff, basePrice + tariff);
    }

    /** The per-item tariff fraction {@code buyerNation} applies to {@code itemId}, or 0 when the
     * buyer has no nation. */
    public static double itemRateFor(Optional<Team> buyerNation, String itemId) {
        return buyerNation.map(team -> EconomyData.getItemTariffRate(team, itemId)).orElse(0.0);
    }

    public static void setTariffRate(Team nation, UUID otherNationId, double ratePercent) {
        // EconomyData stores fractions, so an input of 15 (percent) is stored as 0.15.
        EconomyData.setTariffRate(nation, otherNationId, ratePercent / 100.0);
    }

    public static double getTariffRatePercent(Team nation, UUID otherNationId) {
        // This is the inverse of setTariffRate: a stored 0.15 reads back as 15.
        return EconomyData.getTariffRate(nation, otherNationId) * 100.0;
    }

    public static void setItemTariffRate(Team nation, String itemId, double ratePercent) {
        EconomyData.setItemTariffRate(nation, itemId, ratePercent / 100.0);
    }

    public static double getItemTariffRatePercent(Team nation, String itemId) {
        return EconomyData.getItemTariffRate(nation, itemId) * 100.0;
    }
}
