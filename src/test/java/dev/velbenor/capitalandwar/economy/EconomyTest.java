/*
 * Plays scripted console sessions on a two-nation game to check the economy: player and treasury
 * payments, coin items, periodic taxes, tariffs and sanctions, upkeep with debt and bankruptcy,
 * the daily bonus and resource nodes. Each test drives server and client through Game.play,
 * searches its returned text for chat and screen lines, and reads state back through
 * EconomyManager, EconomyData and the FTB team and chunk managers. Timed charges are forced by
 * moving a nation's last tax or upkeep timestamp back by whole hours or days and then ticking the
 * server. The daily-bonus test builds its own Console on a temporary directory so it can write a
 * server config first.
 */
package dev.velbenor.capitalandwar.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import dev.velbenor.capitalandwar.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** J32-J37 and J40: payments, coins, taxes, tariffs and sanctions, upkeep and debt, daily bonus, resource nodes. */
class EconomyTest {
    /**
     * One hour in milliseconds, the unit the stored last-tick timestamps are shifted by.
     */
    private static final long HOUR = 3_600_000L;
    /** Opens the Nation screen (on its Tariffs tab the second nation row, at 150,91, is Borduria). */
    private static final String[] NATION_SCREEN = {"tick 2", "inventory", "click Nation", "tick 3"};

    private static Team nation(String name) {
        return TeamManagerImpl.INSTANCE.findParty(name).orElseThrow();
    }

    /**
     * Resolves the online player by name to a UUID and returns that player's balance from the
     * economy manager.
     */
    private static double balance(Game game, String player) {
        UUID id = game.console.server().getPlayerList().getPlayerByName(player).getUUID();
        return EconomyManager.getBalance(game.console.server(), id);
    }

    /**
     * Returns the text after the last "Listing id: " in the output (12 characters, hence the
     * offset) up to the line end, so it picks the listing from the most recent sell command.
     */
    private static String listingId(String out) {
        return out.substring(out.lastIndexOf("Listing id: ") + 12).split("\n")[0];
    }

    /**
     * Copies the first array and appends the extra steps, so a screen-opening prefix such as
     * NATION_SCREEN can lead a longer script.
     */
    private static String[] join(String[] a, String... b) {
        List<String> all = new ArrayList<>(List.of(a));
        all.addAll(List.of(b));
        return all.toArray(String[]::new);
    }

    @Test
    void paymentsAndTreasuryFromCommandsAndTheEconomyScreen() {
        Game game = Game.twoNations();
        // Alice starts with $300; the zero payment is refused as an invalid amount, and Carol, who
        // was set no balance here, cannot pay $1.
        String out = game.play("join Carol", "/economy admin set Alice 300",
                "Alice /economy pay Bob 25", "Alice /economy pay Borduria 10.5", "Alice /economy pay Bob 0",
                "Alice /economy pay Nobody 5", "Carol /economy pay Alice 1");
        assertTrue(out.contains("[Bob] You received $25.00 from Alice."), out);
        assertTrue(out.contains("[Alice] Transfer complete: $10.50 to Borduria's treasury."), out);
        assertTrue(out.contains("[Alice] Invalid amount or target."), out);
        assertTrue(out.contains("[Alice] Unknown player or nation: Nobody"), out);
        assertTrue(out.contains("[Carol] Insufficient funds."), out);

        // The amount box keeps what was typed, so each new amount first erases the last one.
        out = game.play("inventory", "click Economy", "tick",
                "click Amount", "type 100", "click Deposit to Treasury", "tick 2",
                "click Amount", "key backspace", "key backspace", "key backspace", "type 30",
                "click Withdraw from Treasury", "tick 2",
                "click Amount", "key backspace", "key backspace", "type 500", "click Withdraw from Treasury", "tick 2",
                "screen");
        assertTrue(out.contains("[Alice] Your nation's treasury received $100.00 from Alice."), out);
        assertTrue(out.contains("[Alice] You received $30.00 from Avalon's treasury."), out);
        assertTrue(out.contains("[Alice] Insufficient funds."), out);
        // After paying $25 and $10.50, depositing $100 and withdrawing $30, Alice holds 300 - 25 -
        // 10.50 - 100 + 30 = $194.50; the $500 withdrawal is refused.
        assertTrue(out.contains("[Alice] [text] $194.50"), out);
        // A sync arriving while a target and amount are typed leaves both in their boxes.
        out = game.play("click Amount", "key backspace", "key backspace", "key backspace", "type 5", "click Target",
                "type Bob", "click Refresh", "tick 2", "click Pay", "tick 2");
        // The three backspaces cleared the 500 left in the Amount box, so exactly $5 reaches Bob
        // even though Refresh synced the screen in between.
        assertTrue(out.contains("[Bob] You received $5.00 from Alice."), out);

        // A plain member is offered no treasury withdrawal.
        out = game.play("Alice /ftbteams party invite Carol", "Carol /ftbteams party join Avalon",
                "client Carol", "inventory", "click Economy", "tick 2", "screen");
        // Carol has just joined Avalon without promotion and views the Economy screen from her own
        // client.
        assertTrue(out.contains("Deposit to Treasury"), out);
        assertFalse(out.contains("Withdraw from Treasury"), out);
    }

    @Test
    void coinsWithdrawnDepositedAndRightClicked() {
        Game game = Game.twoNations();
        // Alice withdraws 150 of her $200 as coins, leaving $50, so the 51-coin withdrawal is
        // refused; the first deposit returns all 150 coins and the second finds none.
        String out = game.play("/economy admin set Alice 200", "inventory", "click Economy", "tick",
                "click Coins", "type 150", "click Withdraw Coins", "tick 2",
                "click Coins", "key backspace", "key backspace", "key backspace", "type 51", "click Withdraw Coins", "tick 2",
                "click Deposit Coins", "tick 2", "click Deposit Coins", "tick 2",
                "give Bob capital_and_war:nation_coin 20", "use Bob", "Bob /economy pay Alice 20");
        assertTrue(out.contains("[Alice] [Capital & War] Withdrew $150 as 150 Nation Coin(s)."), out);
        assertTrue(out.contains("[Alice] [Capital & War] You don't have that much balance to withdraw."), out);
        assertTrue(out.contains("[Alice] [Capital & War] Deposited 150 Nation Coin(s) - $150 added to your balance."), out);
        assertTrue(out.contains("[Alice] [Capital & War] You have no Nation Coins to deposit."), out);
        assertTrue(out.contains("[Bob] [Capital & War] Deposited 20 Nation Coin(s) - $20 added to your balance."), out);
        assertTrue(out.contains("[Bob] Transfer complete: $20.00 to Alice."), out);
        // Bob's 20 coins become $20 of balance, which he pays to Alice, bringing her from $200
        // back to $220.
        assertEquals(220.0, balance(game, "Alice"));
    }

    @Test
    void taxesByPercentAndFlatSparingExemptRanks() {
        Game game = Game.twoNations();
        // Carol joins Avalon as a member and Dave is promoted, giving balances of 100, 200 and 400
        // to tax.
        game.play("join Carol", "join Dave", "Alice /ftbteams party invite Carol", "Carol /ftbteams party join Avalon",
                "Alice /ftbteams party invite Dave", "Dave /ftbteams party join Avalon", "Alice /ftbteams party promote Dave",
                "/economy admin set Alice 100", "/economy admin set Carol 200", "/economy admin set Dave 400", "tick 20");
        // 40% is above max_daily_tax_percent, so 25% applies; the officers' toggle shows its new state at once.
        String out = game.play(join(NATION_SCREEN, "click Taxation", "tick", "click Tax %",
                "key backspace", "key backspace", "key backspace", "key backspace", "type 40",
                "click Hours", "key backspace", "key backspace", "type 1", "click Apply %", "tick 2",
                "click Taxed: OFFICER", "tick 2", "screen"));
        assertTrue(out.contains("[Alice] [text] Current: PERCENT - 25.00% / $0.00 flat, every 1h"), out);
        assertTrue(out.contains("[Alice] [widget] Exempt: OFFICER"), out);

        Team avalon = nation("Avalon");
        // Moving the last tax tick back one hour makes the 1h interval due on the next ticks; 25%
        // of Alice's $100 and Carol's $200 is $25 + $50 = $75, while officer Dave keeps $400.
        EconomyData.setLastTaxTick(avalon, EconomyData.getLastTaxTick(avalon) - HOUR);
        out = game.play("tick 20");
        assertTrue(out.contains("[Carol] Daily tax collected: $75.00 added to the treasury."), out);
        assertEquals(400.0, balance(game, "Dave"));

        // Flat tax takes at most what a member holds.
        EconomyData.setTax(avalon, EconomyData.TaxMode.FLAT, 0, 100);
        // With $75 and $150 left, a $100 flat tax takes Alice's whole $75 and $100 from Carol,
        // $175 in all, lifting the treasury from $75 to $250.
        EconomyData.setLastTaxTick(avalon, EconomyData.getLastTaxTick(avalon) - HOUR);
        out = game.play("tick 20");
        assertTrue(out.contains("Daily tax collected: $175.00"), out);
        assertEquals(0.0, balance(game, "Alice"));
        assertEquals(50.0, balance(game, "Carol"));
        assertEquals(250.0, EconomyData.getTreasury(avalon));

        // "NaN" typed in the boxes is stored as no tax, and collects nothing.
        out = game.play("click Tax %", "key end", "key backspace", "key backspace", "key backspace", "key backspace",
                "key backspace", "key backspace", "type NaN", "click Apply %", "tick 2", "screen");
        assertTrue(out.contains("[Alice] [text] Current: PERCENT - 0.00% / $0.00 flat, every 1h"), out);
        // The same clearing is done in the Flat box, and applying it switches the mode to FLAT
        // with a zero amount.
        out = game.play("click Flat", "key end", "key backspace", "key backspace", "key backspace", "key backspace",
                "key backspace", "key backspace", "type NaN", "click Apply Flat", "tick 2", "screen");
        assertTrue(out.contains("[Alice] [text] Current: FLAT - 0.00% / $0.00 flat, every 1h"), out);
        // A further due tax period then leaves Carol's $50 untouched.
        EconomyData.setLastTaxTick(avalon, EconomyData.getLastTaxTick(avalon) - HOUR);
        game.play("tick 20");
        assertEquals(50.0, balance(game, "Carol"));

        // Without the node_economy_admin permission an officer cannot change taxation.
        out = game.play("/ftbranks set Alice capital_and_war.economy.admin false", "click Taxed: MEMBER", "tick 2", "screen");
        // The button still reads MEMBER and the exempt ranks are unchanged, so the refused click
        // changes nothing on the server or the screen.
        assertTrue(out.contains("[Alice] [widget] Taxed: MEMBER"), out);
        assertFalse(EconomyData.getTaxExemptRanks(avalon).toString().contains("MEMBER"));
        game.play("/ftbranks set Alice capital_and_war.economy.admin true"); // the stand-in keeps it across servers
    }

    @Test
    void tariffsAndSanctionsOnPurchasesAndTransfers() {
        Game game = Game.twoNations();
        game.play("join Carol", "/economy admin set Alice 500", "/economy admin set Bob 500");
        // Bob lists 10 gold ingots for $50 and 2 spyglasses for $10; Carol, who joins no party in
        // this test, lists clocks for $8.
        String gold = listingId(game.play("give Bob minecraft:gold_ingot 10", "Bob /shop sell 50"));
        String spyglass = listingId(game.play("give Bob minecraft:spyglass 2", "Bob /shop sell 10"));
        String clock = listingId(game.play("give Carol minecraft:clock 4", "Carol /shop sell 8"));
        // On the Tariffs tab the click at 150,91 selects Borduria, which gets a 20% tariff, and
        // the spyglass item gets 10%.
        String out = game.play(join(NATION_SCREEN, "click Tariffs", "tick", "clickat 150 91",
                "click Tariff %", "type 20", "click Set Tariff", "tick 2",
                "click Search Items", "type minecraft:spyglass", "click Item %", "type 10", "click Tariff Item", "tick 2",
                "Alice /shop buy " + gold, "Alice /shop buy " + spyglass, "Alice /economy tariff Borduria",
                "Alice /economy tariff item minecraft:spyglass", "Alice /economy quote Borduria 50",
                "Alice /economy tariff Nowhere"));
        assertTrue(out.contains("[Alice] Your nation's tariff on goods from Borduria: 20.0%\n"
                + "[Alice] Your nation's tariff on minecraft:spyglass: 10.0%\n"
                + "[Alice] Buying $50.00 from Borduria: tariff $10.00, total $60.00.\n"
                + "[Alice] Unknown nation: Nowhere"), out);
        // The $50 gold purchase bears 20% of 50 = $10.
        assertTrue(out.contains("[Alice] This purchase incurred a tariff of $10.00 (total paid: $60.00)."), out);
        // The nation rate and the item rate add up: 20% + 10% of $10.
        assertTrue(out.contains("[Alice] This purchase incurred a tariff of $3.00 (total paid: $13.00)."), out);
        // The treasury holds both tariffs, $10 + $3, while Bob receives the untaxed prices, 500 +
        // 50 + 10 = $560.
        assertEquals(13.0, EconomyData.getTreasury(nation("Avalon")));
        assertEquals(560.0, balance(game, "Bob"));

        // The search box still holds the spyglass; eight backspaces leave "minecraft:".
        String ingot = listingId(game.play("click Sanction", "tick 2", "click Search Items", "key end", "key backspace",
                "key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "key backspace", "type clock", "click Ban Item", "tick 2", "give Bob minecraft:gold_ingot 1", "Bob /shop sell 5"));
        // Each of the four steps meets the sanction or the item ban except Bob's own clock
        // purchase, which completes.
        out = game.play("Alice /shop buy " + ingot, "Bob /economy pay Alice 5", "Alice /shop buy " + clock,
                "Bob /shop buy " + clock);
        assertTrue(out.contains("[Alice] Trade is blocked - a sanction is in effect between these nations."), out);
        assertTrue(out.contains("[Bob] Trade is blocked - a sanction is in effect between these nations."), out);
        // The clock ban is Avalon's own: it stops Alice buying from a nationless seller, not Bob.
        assertEquals(2, out.split("Trade Blocked: Sanctions").length - 1, out);
        assertTrue(out.contains("[Bob] Purchase complete."), out);
    }

    /** On a client whose locale writes a decimal comma, a seeded rate applied unchanged keeps its value. */
    @Test
    void seededRatesApplyUnchangedUnderADecimalCommaLocale() {
        // The default locale is saved and restored in finally, so a failed assertion does not
        // leave later tests formatting numbers with a German decimal comma.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Game game = Game.twoNations();
            // Apply Flat and the second Set Tariff are pressed on values the screen filled in
            // itself, so those values must survive being shown and parsed back under a comma
            // locale.
            game.play(join(NATION_SCREEN, "click Taxation", "tick", "click Tax %", "key backspace", "key backspace",
                    "key backspace", "key backspace", "type 10", "click Apply %", "tick 2", "click Apply Flat", "tick 2",
                    "click Tariffs", "tick", "clickat 150 91", "click Tariff %", "type 20", "click Set Tariff", "tick 2",
                    "clickat 250 70", "click Set Tariff", "tick 2"));
            assertEquals(10.0, EconomyData.getTaxPercent(nation("Avalon")));
            // The 20% typed in the Tariff box is stored as the fraction 0.2.
            assertEquals(0.2, EconomyData.getTariffRate(nation("Avalon"), nation("Borduria").getTeamId()));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void upkeepDebtPayingItOffAndBorderUnclaim() {
        Game game = Game.twoNations();
        // Alice holds $10 and claims at x 1016 and 1032, which fall in chunks 63 and 64 since 1016
        // / 16 = 63.5 and 1032 / 16 = 64.5; z 1000 gives chunk 62.
        game.play("/economy admin set Alice 10", "tp Alice 1016 64 1000", "Alice /ftbchunks claim",
                "tp Alice 1032 64 1000", "Alice /ftbchunks claim", "tick 20");
        Team avalon = nation("Avalon");
        // Backdating the last upkeep tick by 24 hours makes one day of upkeep due, which the
        // treasury cannot cover.
        EconomyData.setLastUpkeepTick(avalon, EconomyData.getLastUpkeepTick(avalon) - 24 * HOUR);
        String out = game.play("tick 20");
        assertTrue(out.contains("[Alice] Your nation owes $3.00 in upkeep and cannot pay it. Deposit at least $3.01"), out);
        assertTrue(out.contains("[Alice] Your nation's treasury is empty - it has entered Debt"), out);

        String clock = listingId(game.play("give Bob minecraft:clock 2", "Bob /shop sell 4"));
        // While in debt the shop purchase and the war declaration are refused; paying off through
        // the Overview button clears the debt, after which that button is gone and the same
        // purchase completes.
        out = game.play(join(NATION_SCREEN, "Alice /shop buy " + clock, "Alice /war declare Borduria",
                "click Overview", "tick", "click Pay Off Debt ($3.00)", "tick 3", "screen", "Alice /shop buy " + clock));
        assertTrue(out.contains("[Alice] Your nation is in debt and can't buy on the shop."), out);
        assertTrue(out.contains("[Alice] Your nation is in debt and cannot declare war."), out);
        assertTrue(out.contains("[Alice] [Capital & War] Paid $3.01 - your nation is out of debt."), out);
        assertFalse(out.contains("[widget] Pay Off Debt"), out);
        assertTrue(out.contains("[Alice] Purchase complete."), out);

        // Five days short: on the fifth, the chunk farthest from the capital is given up.
        EconomyData.setLastUpkeepTick(avalon, EconomyData.getLastUpkeepTick(avalon) - 5 * 24 * HOUR);
        out = game.play("tick 20");
        assertTrue(out.contains("[Alice] Your nation has been bankrupt for 3 day(s)"), out);
        assertTrue(out.contains("[Alice] Your nation is deep in debt - a border chunk has been automatically unclaimed."), out);
        assertEquals(5, EconomyData.getBankruptDays(avalon));
        // Chunk 64, 62 from block 1032 is the one given up, leaving 62, 62 and 63, 62, sorted by
        // x.
        assertEquals(List.of(new ChunkDimPos(Level.OVERWORLD, 62, 62), new ChunkDimPos(Level.OVERWORLD, 63, 62)),
                FTBChunksAPI.api().getManager().getOrCreateData(avalon).getClaimedChunks().stream()
                        .map(c -> c.getPos()).sorted((a, b) -> Integer.compare(a.x(), b.x())).toList());

        // A server stopped for a hundred days charges at most 30 of them when it starts again.
        EconomyData.setLastUpkeepTick(avalon, EconomyData.getLastUpkeepTick(avalon) - 100 * 24 * HOUR);
        game.play("tick 100");
        // The 100 backdated days add only 30 bankrupt days to the earlier 5, giving 35.
        assertEquals(35, EconomyData.getBankruptDays(avalon));
    }

    @Test
    void dailyBonusAfterActivePlaytimeOncePerDay(@TempDir Path dir) throws Exception {
        // The config file in the temporary serverconfig folder cuts the active playtime needed for
        // the bonus to one minute, and it is written before the Console starts on that directory.
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/capital_and_war-server.toml"),
                "[economy_general]\ndaily_bonus_required_active_minutes = 1\n");
        Console console = new Console(dir);
        String[] claim = {"click Claim Daily Bonus", "tick 2"};
        // The first claim comes before any playtime and is refused; tick 1200 is one minute at 20
        // ticks a second, so the next claim succeeds and the one after it finds the bonus already
        // used.
        String out = String.join("\n", play(console, "join Erin", "inventory", "click Economy", "tick",
                "click Daily Bonus", "tick", claim[0], claim[1], "tick 1200", claim[0], claim[1], claim[0], claim[1]));
        assertTrue(out.contains("[Erin] You need more active playtime before claiming your daily bonus."), out);
        assertTrue(out.contains("[Erin] Daily bonus claimed!"), out);
        assertTrue(out.contains("[Erin] You've already claimed your daily bonus - try again later."), out);

        // A day later, and a minute more played, it can be claimed again.
        UUID erin = console.server().getPlayerList().getPlayerByName("Erin").getUUID();
        // merge adds -24 hours to Erin's stored claim time, so the last claim looks a day old.
        EconomyManager.data(console.server()).lastDailyBonusClaim.merge(erin, -24 * HOUR, Long::sum);
        out = String.join("\n", play(console, "tick 1200", claim[0], claim[1], "screen"));
        assertTrue(out.contains("[Erin] Daily bonus claimed!"), out);
        assertTrue(out.contains("[Erin] [text] $200.00"), out);
    }

    /**
     * Runs each line on the console in order and gathers all the output lines; used where the test
     * has its own Console rather than a Game.
     */
    private static List<String> play(Console console, String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(console.run(line));
        }
        return out;
    }

    @Test
    void resourceNodesMarkedClaimedPaidAndShownOnTheMap() {
        Game game = Game.twoNations();
        // Adding twice on one chunk reports a duplicate, removing at 1032 reports a chunk never
        // marked, and Bob marks a node at -1016, -1000; Alice then claims the chunk holding her
        // node.
        String out = game.play("/op Alice", "/op Bob", "tp Alice 1016 64 1000", "Alice /war admin resourcenode add",
                "Alice /war admin resourcenode add", "tp Alice 1032 64 1000", "Alice /war admin resourcenode remove",
                "tp Bob -1016 64 -1000", "Bob /war admin resourcenode add", "tp Alice 1016 64 1000",
                "Alice /ftbchunks claim", "Alice /war admin resourcenode list", "tick 20");
        assertTrue(out.contains("[Alice] This chunk is now a Resource Node."), out);
        assertTrue(out.contains("[Alice] This chunk is already a Resource Node."), out);
        assertTrue(out.contains("[Alice] This chunk wasn't a Resource Node."), out);
        assertTrue(out.contains("[Alice] Your nation has claimed a Resource Node! It will generate $50.00 for the treasury"), out);
        assertTrue(out.contains("[Alice] Block 1016, 1000 in minecraft:overworld\n[Alice] Block -1016, -1000 in minecraft:overworld"), out);
        // Both nodes appear as Resource Node waypoints on the client map, read back as x,z.
        assertEquals(List.of("1016,1000", "-1016,-1000"), nodeWaypoints());

        // Upkeep pays the node's income to the nation holding it, not to the one that left it unclaimed.
        Team avalon = nation("Avalon");
        Team borduria = nation("Borduria");
        // Both nations' upkeep is made due by a day so the node income is paid in the same ticks.
        EconomyData.setLastUpkeepTick(avalon, EconomyData.getLastUpkeepTick(avalon) - 24 * HOUR);
        EconomyData.setLastUpkeepTick(borduria, EconomyData.getLastUpkeepTick(borduria) - 24 * HOUR);
        game.play("tick 20");
        assertEquals(48.0, EconomyData.getTreasury(avalon));
        // Avalon's treasury ends positive while Borduria's falls to -1, so the node income went to
        // Avalon, which holds the claim.
        assertEquals(-1.0, EconomyData.getTreasury(borduria));

        out = game.play("Bob /war admin resourcenode remove", "tick 2");
        assertTrue(out.contains("[Bob] This chunk is no longer a Resource Node."), out);
        // Removing Bob's node drops its waypoint on the next ticks, leaving only Alice's.
        assertEquals(List.of("1016,1000"), nodeWaypoints());
    }

    /** J40: the node markers kept with a world's map follow its nodes when the player comes back from another server. */
    @Test
    void nodeMarkersFollowTheNodesAfterPlayingOnAnotherServer() {
        Game game = Game.twoNations();
        game.play("/op Alice", "client Alice", "tp Alice 1016 64 1000", "Alice /war admin resourcenode add",
                "tp Alice 1032 64 1000", "Alice /war admin resourcenode add", "tick 2");
        assertEquals(List.of("1016,1000", "1032,1000"), nodeWaypoints());
        // A fresh Game is a second server that Alice joins from her client, before she returns to
        // the first.
        new Game().play("join Alice", "client Alice", "tick 2");
        game.play("client Alice", "Alice /war admin resourcenode remove", "tick 2");
        // The removal made after returning must still clear the 1032 marker recorded before the
        // visit.
        assertEquals(List.of("1016,1000"), nodeWaypoints());
    }

    /**
     * Reads the client's overworld waypoints, keeps those named Resource Node and formats each as
     * x,z from its block position.
     */
    private static List<String> nodeWaypoints() {
        return FTBChunksAPI.clientApi().getWaypointManager(Level.OVERWORLD).orElseThrow().getAllWaypoints().stream()
                .filter(w -> w.getName().equals("Resource Node")).map(Waypoint::getPos)
                .map(p -> p.getX() + "," + p.getZ()).toList();
    }
}
