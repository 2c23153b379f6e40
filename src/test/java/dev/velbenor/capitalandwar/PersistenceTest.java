/*
 * Builds up wars, treaties, balances, shop listings, price history, alliances, justifications and
 * resource nodes through console lines and direct saved-data edits. It records what a fixed set of
 * commands (VIEW) and client screen visits (SCREENS) print, restarts the server, and requires the
 * same text again. Because the two outputs are compared with assertEquals, any line that changes
 * across a restart fails the test, not just the asserted ones. A second test saves a shop listing
 * whose item id is not registered and checks that the restart still loads the other listings.
 */
package dev.velbenor.capitalandwar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.velbenor.capitalandwar.economy.shop.PriceHistorySavedData;
import dev.velbenor.capitalandwar.economy.shop.PriceHistorySavedData.Candle;
import dev.velbenor.capitalandwar.economy.shop.ShopListing;
import dev.velbenor.capitalandwar.economy.shop.ShopSavedData;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.peace.TermExecutor;
import dev.velbenor.capitalandwar.war.peace.TreatyTerm;
import dev.velbenor.capitalandwar.war.peace.TreatyTermType;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** J48: wars, treaties, economy, shop, market history, alliances, justifications and nodes survive a restart. */
class PersistenceTest {

    /** What players ask about the saved state; the same lines must answer the same after a restart. */
    private static final String[] VIEW = {"/op Alice", "Alice /war status", "Bob /war warscore", "Alice /alliance status",
            "Cara /war justify status", "Alice /war admin resourcenode list", "Alice /shop list"};

    /** The local client's (Alice's) Economy balance, obligations, treaties and the gold price chart. */
    private static final String[] SCREENS = {"client Alice", "inventory", "click Economy", "tick 3", "screen",
            "click Market", "tick 3", "clickat 30 95", "tick 3", "screen", "close", "inventory", "click Nation", "tick 3",
            "click Obligations", "tick 2", "screen", "click Treaties", "tick 2", "screen", "close"};

    /**
     * Resolves a nation's display name to its FTBTeams team id; orElseThrow fails the test at once
     * if no nation has that name.
     */
    private static UUID id(String nation) {
        return NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), nation).orElseThrow().getTeamId();
    }

    /**
     * Checks every expected line as a substring and prints the whole output on failure, so a
     * missing line is shown in context.
     */
    private static void assertShows(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), "missing \"" + line + "\" in:\n" + out);
        }
    }

    @Test
    void savedStateIsTheSameAfterARestart() {
        Game game = new Game();
        // Avalon: capital chunk 62,62 with 63,62 / 64,62 east and 62,64 / 62,65 south; Borduria borders it at 65-67.
        game.play("join Alice", "join Bob", "join Cara", "join Dan", "Alice /ftbteams party create Avalon",
                "Bob /ftbteams party create Borduria", "Cara /ftbteams party create Carthia",
                "Dan /ftbteams party create Dacia", "tp Cara 3000 64 3000", "Cara /ftbchunks claim",
                "tp Dan -3000 64 3000", "Dan /ftbchunks claim");
        // Block x 1000, 1016 and 1032 fall in chunks 62, 63 and 64, giving Avalon a row east of
        // its capital, plus two chunks further south.
        for (String at : new String[] {"1000 64 1000", "1016 64 1000", "1032 64 1000", "1000 64 1040", "1000 64 1056"}) {
            game.play("tp Alice " + at, "Alice /ftbchunks claim");
        }
        for (String at : new String[] {"1080 64 1000", "1064 64 1000", "1048 64 1000"}) {
            game.play("tp Bob " + at, "Bob /ftbchunks claim");
        }
        // Each pass places one plank at x 1010 to 1019, z 1000 (all inside chunk x 63, blocks 1008
        // to 1023) and one at x 1000 to 1009, z 1056. That gives each future fort chunk ten
        // oak_planks at y 64, above FortStructureValidator's threshold of eight built blocks, so
        // both fort placements below are allowed.
        for (int i = 0; i < 10; i++) {
            game.play("setblock " + (1010 + i) + " 64 1000 oak_planks", "setblock " + (1000 + i) + " 64 1056 oak_planks");
        }
        // Alice's wallet ends at 500 - 120 - 7 = 373, which the Economy screen shows as $373.00.
        // Avalon's treasury gets $120 and Bob $7, both checked after the restart. The 40 ticks let
        // the gold listing be sampled into the price history before the first candle is edited.
        game.play("/op Alice", "/economy admin set Alice 500", "/economy admin set Cara 200",
                "Alice /economy pay Avalon 120", "Alice /economy pay Bob 7", "Cara /economy pay Carthia 150",
                "Cara /war justify start Dacia CONQUEST 24", "Alice /alliance create Pact",
                "Alice /alliance invite Carthia", "Alice /alliance invite Dacia", "Cara /alliance accept Pact",
                "tp Alice 3112 64 1000", "Alice /war admin resourcenode add",
                "give Alice gold_ingot 5", "Alice /shop sell 40", "give Bob chest 3", "Bob /shop sell 12", "tick 40");
        // The first price sample is moved a day back, so the gold chart has two periods once sampled again.
        List<Candle> gold = PriceHistorySavedData.get(game.console.server().overworld()).byItem.get("minecraft:gold_ingot");
        Candle first = gold.get(0);
        // The new candle's timestamp is one day (86,400,000 ms) earlier and its volume is kept. A
        // later sample then falls in a second period, so the chart reads "2 periods" after the
        // restart.
        gold.set(0, new Candle(first.timestamp() - 86_400_000L, 5, 8, 5, 8, first.volume()));
        // What a signed treaty clause demanding goods executes.
        TreatyTerm demand = new TreatyTerm(TreatyTermType.DEMAND_GOODS, id("Borduria"), id("Avalon"));
        demand.itemId = "minecraft:gold_ingot";
        demand.amount = 64;
        // Runs the term as a signed treaty would, leaving Avalon owing Borduria 64 gold ingots.
        // The Obligations and Treaties screens show this as "0/64 paid" and "Demand Goods".
        TermExecutor.execute(game.console.server(), null, demand, true);

        // A war: two forts laid in prep, one falls (captures), Alice loses a life.
        game.play("/war admin justify toggle false", "Bob /war declare Avalon", "tp Alice 1016 64 1000",
                "Alice /war fort place Borduria", "tp Alice 1000 64 1056", "Alice /war fort place Borduria",
                "/war admin skip-prep Borduria Avalon", "tick 20", "tp Alice 1000 64 3000", "tp Bob 1030 64 1000",
                "tick 1300", "kill Alice Bob");

        // Snapshot of the command answers before the restart; the same VIEW lines after the
        // restart must print exactly this text.
        String before = game.play(VIEW);
        assertShows(before, "[Alice] Borduria has captured 2 chunk(s) from Avalon (1 fort(s) standing)",
                "[Bob] vs Avalon - your Warscore:", "[Alice]   - Carthia", "[Cara] CONQUEST against Dacia: in progress",
                "[Alice] Block 3112, 1000 in minecraft:overworld", "5x gold_ingot for $40.00 (seller: Alice)",
                "3x chest for $12.00 (seller: Bob)");
        // The screens are captured before the restart too, so client-side state synced from saved
        // data is compared as well as command output.
        String screens = game.play(SCREENS);
        game.play("restart");
        assertEquals(before, game.play(VIEW));
        assertEquals(screens, game.play(SCREENS));
        // $373.00 is Alice's wallet traced above; "Latest $8.00" and "Stock 5" match the five
        // ingots listed for $40, which is $8 each.
        assertShows(screens, "[Alice] [text] $373.00", "[Alice] [text] Latest $8.00   Stock 5   2 periods", "[Alice] [text] You owe Borduria",
                "[Alice] [text] 64x gold_ingot  (0/64 paid)", "[Alice] [text] Demand Goods: 64x gold_ingot");

        // After the restart the saved state must still drive new actions: Dan's invite from before
        // the restart can be accepted, and a second kill counts down from the saved life count.
        String out = game.play("inventory", "click Nation", "tick 3", "click Overview", "tick 2", "screen", "close",
                "Dan /alliance accept Pact", "kill Alice Bob", "client Bob", "inventory", "click Economy", "tick 3", "screen");
        assertShows(out, "[Alice] [text] Treasury: $120.00", "[Dan] Your nation has joined the Pact alliance.",
                "[Alice] You have 3 life/lives remaining in this war.", "[Bob] [text] $7.00");
    }

    @Test
    void aListingWhoseItemIsGoneStillSaves() {
        Game game = new Game();
        // Bob's chest listing is made through the normal command so there is a valid listing to
        // look for after the restart.
        game.play("join Bob", "give Bob chest 3", "Bob /shop sell 12");
        // A listing saved while another mod's item existed, loaded after that mod was removed.
        CompoundTag item = new CompoundTag();
        item.putString("id", "removedmod:widget");
        item.putInt("count", 4);
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", UUID.randomUUID());
        tag.putUUID("seller", UUID.randomUUID());
        tag.putString("sellerName", "Cara");
        tag.put("item", item);
        tag.putDouble("price", 30);
        ShopSavedData shop = ShopSavedData.get(game.console.server().overworld());
        // The tag is built by hand because no item with this id is registered. Loading it with
        // ShopListing.load and then setDirty makes the next save write the shop data with this
        // listing in it.
        shop.listings.add(ShopListing.load(tag, null));
        shop.setDirty();
        // The restart saves and reloads the shop; Bob's listing still appearing shows that the
        // listing whose item is gone does not stop the shop data from loading.
        assertShows(game.play("restart", "Bob /shop list"), "3x chest for $12.00 (seller: Bob)");
    }
}
