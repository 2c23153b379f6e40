/*
 * Drives a scripted two-nation game through the player shop's commands and its Auction House and
 * Market screens, checking the chat and screen lines each step prints. Each test builds a fresh
 * Game and feeds it command strings with play, then searches the returned transcript. Later play
 * calls in the same test continue on the same game, so a listing made in one call is bought or
 * cancelled in the next. listingId carries a listing's id from one transcript into later commands.
 * One test also rewrites stored price candles directly before the chart is read, so that the chart
 * has an earlier period.
 */
package dev.velbenor.capitalandwar.economy.shop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/** J38 and J39: the player shop, the market view and its price chart. */
class ShopTest {

    /**
     * Returns the text after the last "Listing id: " marker (12 characters, hence +12) up to the
     * next newline. When a transcript holds two listings, the later one wins, which is why it
     * yields the spyglass here. The transcript must contain the marker, or the start offset
     * becomes 11 and unrelated text comes back.
     */
    private static String listingId(String out) {
        return out.substring(out.lastIndexOf("Listing id: ") + 12).split("\n")[0];
    }

    @Test
    void sellBuyWholeAndPartCancelAndList() {
        Game game = Game.twoNations();
        // Carol gets only $5 so that her later buy of the $9 spyglass fails. After the screen
        // sells the whole ingot stack, Bob's hand is empty, so the first "/shop sell 9" is
        // refused. The -1 price is refused before the spyglass is listed at 9.
        String out = game.play("join Carol", "/economy admin set Alice 500", "/economy admin set Bob 500",
                "/economy admin set Carol 5", "give Bob minecraft:gold_ingot 10", "client Bob", "inventory",
                "click Economy", "tick 2", "click Auction House", "tick 2", "click Selling: whole stack",
                "click Price", "type 20", "click Sell Held Item", "tick 2", "Bob /shop sell 9",
                "give Bob minecraft:spyglass 3", "Bob /shop sell -1", "Bob /shop sell 9");
        assertTrue(out.contains("[Bob] Listed on the shop.\n"), out);
        assertTrue(out.contains("[Bob] You must be holding the item you want to sell."), out);
        assertTrue(out.contains("[Bob] Price must be positive."), out);
        String spyglass = listingId(out);

        // Alice buys 8 of the 10 ingots from the screen (rows by name: gold_ingot, spyglass), then tries
        // to cancel Bob's spyglass listing.
        out = game.play("client Alice", "inventory", "click Economy", "tick 2", "click Auction House", "tick 2",
                "clickat 100 77", "click Buy: all", "click Buy: 1", "click Buy Selected", "tick 2",
                "clickat 100 95", "click Cancel Selected", "tick 2", "screen");
        // The 10 ingots were listed at $20, which is $2 each. Buying 8 leaves 2, and the remaining
        // listing shows 2 x $2 = $4.00.
        assertTrue(out.contains("[Alice] Purchase complete."), out);
        assertTrue(out.contains("[Alice] [text] 2x gold_ingot - $4.00 (seller: Bob)"), out);
        assertTrue(out.contains("[Alice] You can only cancel your own listings."), out);

        // Bob's second cancel and Alice's buy both hit the spyglass listing Bob has already
        // cancelled. Bob can pay 516 only if his balance is his starting 500 plus the 16 from the
        // ingots.
        out = game.play("Carol /shop buy " + spyglass, "Bob /shop buy " + spyglass, "Alice /shop list",
                "Bob /shop cancel " + spyglass, "Bob /shop cancel " + spyglass, "Alice /shop buy " + spyglass,
                "Alice /shop cancel 123", "Bob /economy pay Carol 516");
        assertTrue(out.contains("[Carol] You don't have enough money (tariffs may apply)."), out);
        assertTrue(out.contains("[Bob] You can't buy your own listing."), out);
        assertTrue(out.contains("[Alice]   - " + spyglass + ": 3x spyglass for $9.00 (seller: Bob)"), out);
        assertTrue(out.contains("x gold_ingot for $4.00 (seller: Bob)"), out);
        assertTrue(out.contains("[Bob] Listing cancelled - the items were returned to you."), out);
        assertTrue(out.contains("[Bob] That listing is no longer available."), out);
        assertTrue(out.contains("[Alice] That listing is no longer available."), out);
        assertTrue(out.contains("[Alice] Invalid listing id: 123"), out);
        // Bob was paid $16 for the 8 ingots.
        assertTrue(out.contains("[Bob] Transfer complete: $516.00 to Carol."), out);
    }

    /** A price typed before the sell mode is switched is still there when the held item is listed. */
    @Test
    void priceTypedBeforeSwitchingTheSellModeIsKept() {
        Game game = Game.twoNations();
        // Here the price is typed before "Selling: whole stack" is clicked, which is the reverse
        // of the first test's order.
        String out = game.play("give Bob minecraft:gold_ingot 10", "client Bob", "inventory", "click Economy", "tick 2",
                "click Auction House", "tick 2", "click Price", "type 20", "click Selling: whole stack",
                "click Sell Held Item", "tick 2");
        assertTrue(out.contains("[Bob] Listed on the shop."), out);
    }

    @Test
    void marketViewSamplesPricesIntoTheChart() {
        Game game = Game.twoNations();
        // This leaves two listings: 10 gold at $20 ($2 each) and 3 spyglasses at $9. The twenty
        // ticks let the market view take its first price sample.
        game.play("join Carol", "give Bob minecraft:gold_ingot 10", "Bob /shop sell 20",
                "give Bob minecraft:spyglass 3", "Bob /shop sell 9", "tick 20");
        // The first sample is taken back into an earlier ten-minute candle.
        MarketService.history(game.console.server(), "minecraft:gold_ingot").replaceAll(c -> new PriceHistorySavedData.Candle(
                c.timestamp() - 600_000L, c.open(), c.high(), c.low(), c.close(), c.volume()));
        String out = game.play("give Carol minecraft:gold_ingot 10", "Carol /shop sell 40", "tick 20",
                "inventory", "click Economy", "tick 2", "click Market", "tick 2", "screen");
        // gold_ingot: 2 sellers, 20 in stock, $60 / 20 = $3.00 each, exported by Borduria.
        assertTrue(out.replaceAll(" @\\d+,\\d+", "").contains("[text] gold_ingot\n[Alice] [text] 2\n[Alice] [text] 20\n[Alice] [text] $3.00\n"
                + "[Alice] [text] Borduria\n[Alice] [text] spyglass"), out);

        // This clicks the gold_ingot row, the first row in the market list.
        out = game.play("clickat 100 81", "tick 2", "screen");
        assertTrue(out.contains("[Alice] [screen] MarketChartScreen \"gold_ingot - Price History\""), out);
        // The axis runs from $2.0, the per-unit price of Bob's listing alone, to $3.0, the price
        // after Carol's listing is added. Shifting the first candle 600000 ms back is what turns
        // these into two periods. The replaceAll strips the " @x,y" position suffixes so that only
        // the text order is compared.
        assertTrue(out.replaceAll(" @\\d+,\\d+", "").contains("[Alice] [text] $3.0\n[Alice] [text] $2.0\n[Alice] [text] Latest $3.00   Stock 20   2 periods"), out);

        // The search box keeps its focus while the market tab stays open.
        out = game.play("click Back", "click Market", "tick 2", "click Search", "type spy", "tick 3", "type glass",
                "tick 3", "screen");
        // The filter is typed in two pieces with ticks in between, which shows the box still takes
        // input after a refresh. The assertions then expect only the spyglass row to be left.
        assertTrue(out.contains("[Alice] [widget] [spyglass]"), out);
        assertFalse(out.contains("[text] gold_ingot"), out);
    }
}
