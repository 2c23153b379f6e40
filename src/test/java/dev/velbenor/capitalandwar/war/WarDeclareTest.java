/*
 * Drives war justification, declaration, its refusals and the prep phase through console commands
 * and the War screen, and checks the exact chat lines each step produces. Most tests start from
 * Game.twoNations, with Alice speaking for Avalon and Bob for Borduria, and add players, claims or
 * admin toggles before the step under test. Some steps reach into saved war, economy and treaty
 * data directly to move time forward or set up a state, then carry on through commands. Several
 * steps restart the server, so the asserted results also have to hold after the data is reloaded.
 */
package dev.velbenor.capitalandwar.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.command.WarCommand;
import dev.velbenor.capitalandwar.economy.EconomyData;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.peace.TreatySavedData;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

/** J8 justification, J9 declaring war and its gates, J10 forts during prep, J11 prep then active. */
class WarDeclareTest {

    /**
     * Looks a nation up by its display name and fails the test at once if no team matches;
     * WarScoreAndPeaceTest reuses it.
     */
    static Team nation(String name) {
        return NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), name).orElseThrow();
    }

    /**
     * Checks every part separately, so a failure names the missing line and prints the whole
     * output to read it against.
     */
    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), "missing \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    void justificationIsPaidFromTheTreasuryAndThenAllowsTheDeclaration() {
        Game game = Game.twoNations();
        String out = game.play("/war admin justify toggle true", "/economy admin set Alice 150",
                "Alice /economy pay Avalon 150", "Alice /war justify start Borduria CONQUEST 6",
                "Alice /war justify start Borduria CONQUEST 6", "Alice /war declare Borduria",
                "Alice /war justify status");
        has(out, "[Alice] Justifying CONQUEST against Borduria - ready to declare in 6 hour(s).",
                "[Bob] Avalon has begun justifying a CONQUEST war goal against your nation!",
                "[Alice] Your nation is already justifying a war goal against that nation.",
                "[Alice] You must justify a War Goal against this nation first",
                "[Alice] CONQUEST against Borduria: in progress (");
        // Alice pays 150 into the treasury and justifying costs $100.00, so 50.0 is left after the
        // first start; the refused second start charges nothing.
        assertEquals(50.0, EconomyManager.getTreasury(nation("Avalon")), 1e-9);

        // Six hours pass.
        var list = CasusBelliService.data(game.console.server()).justifications;
        Justification j = list.get(0);
        // Records are rebuilt rather than edited: the start is moved back 21,600,000 ms, which is
        // 6 hours, and the ready time is set to 1 ms ago, so the justification reads as ready to
        // declare.
        list.set(0, new Justification(j.id, j.attackerTeamId, j.targetTeamId, j.warGoal, j.startedAt - 21_600_000L,
                System.currentTimeMillis() - 1));
        out = game.play("Alice /war justify status", "Alice /war declare Borduria", "Alice /war justify status");
        has(out, "CONQUEST against Borduria: ready to declare", "[Alice] War declared on Borduria!",
                "[Alice] Your nation has no active War Goal justifications.");
    }

    /** On the War screen, picking a war goal and a sync arriving keep the typed target and hours. */
    @Test
    void warScreenKeepsTheTypedTargetAndHours() {
        Game game = Game.twoNations();
        // Runs entirely on Alice's client: a goal is picked and Refresh pulls a sync after the
        // Nation and Hours boxes are typed, and the start message must still name Borduria and 8
        // hours.
        String out = game.play("/war admin justify toggle true", "/economy admin set Alice 150",
                "Alice /economy pay Avalon 150", "client Alice", "tick 2", "inventory", "click War", "tick 2",
                "click Declare War", "tick 2", "click Nation", "type Borduria", "click Hours", "type 8",
                "click BORDER_RAID", "click Refresh", "tick 2", "click Start Justification", "tick 2");
        has(out, "[Alice] Justifying BORDER_RAID against Borduria - ready in 8 hour(s).");
    }

    @Test
    void justificationRulesAndAdminControls() {
        Game game = Game.twoNations();
        // The first start comes before justification is enabled, the second fails on an empty
        // treasury, and justify-time 2 narrows the allowed range to 2-2 hours, so a 6-hour start
        // is refused before the goal and nation checks run.
        String out = game.play("Alice /war justify start Borduria CONQUEST 6",
                "/war admin justify toggle true", "Alice /war justify start Borduria CONQUEST 6",
                "/war admin justify-time 2", "Alice /war justify start Borduria CONQUEST 6",
                "Alice /war justify start Borduria BANANAS 2", "Alice /war justify start Nowhere CONQUEST 2",
                "/war admin justify-time reset", "/war admin skip-justify Avalon Borduria");
        // After justify-time reset, the message is expected to quote the configured range of 6-48
        // hours.
        has(out, "[Alice] War Goal justification is currently disabled - you may declare directly.",
                "[Alice] Insufficient funds: justifying costs $100.00 and your treasury holds $0.00.",
                "[Alice] Justification time must be between 2 and 2 hours.",
                "[Alice] Unknown War Goal. Choose one of: [CONQUEST, BORDER_RAID, ANTI_TARIFF]",
                "[Alice] Unknown nation: Nowhere", "configured range (6-48 hours)",
                "[Bob] Avalon has declared war on Borduria!",
                "[server] Justification skipped - Avalon has declared war on Borduria and entered Prep Phase.");
    }

    @Test
    void declaringWarStartsThePrepPhaseForBothNations() {
        Game game = Game.twoNations();
        // With no admin change to prep time, the declaration reports the default prep of 60
        // minutes.
        String out = game.play("Alice /war declare Borduria", "Bob /war status");
        has(out, "[Bob] Avalon has declared war on Borduria! Prep phase ends in 60 minute(s).",
                "[Alice] War declared on Borduria!",
                "[Bob] Status: preparing (forts may be placed) - fighting begins in");
    }

    @Test
    void aTabCompletedNationNameParses() {
        Game game = Game.twoNations();
        // The name has a space and an apostrophe, so the tab completion offered for it has to
        // parse back as an argument.
        game.play("join Carol", "Carol /ftbteams party create Dragon's Reach", "tp Carol 3000 64 3000",
                "Carol /ftbchunks claim");
        // Bob types "/war declare " and presses tab; the completion offered for Carol's nation is taken.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        WarCommand.register(dispatcher);
        CommandSourceStack bob = game.console.server().getPlayerList().getPlayerByName("Bob").createCommandSourceStack();
        String completed = dispatcher.getCompletionSuggestions(dispatcher.parse("war declare ", bob)).join().getList()
                .stream().map(Suggestion::getText).filter(s -> s.contains("Dragon")).findFirst().orElseThrow();
        // The declared nation is echoed as Dragon's_Reach, with an underscore in place of the
        // space, which is the form the completion offered.
        has(game.play("Bob /war declare " + completed), "[Bob] War declared on Dragon's_Reach!");
    }

    @Test
    void declarationGates() {
        Game game = Game.twoNations();
        // Gates are tried one after another in a single run: wars off, self target, a target with
        // no claims, an unclaimed attacker, a non-officer member, the target offline, the attacker
        // offline, and then justification required.
        String out = game.play("join Carol", "join Dave", "Carol /ftbteams party create Cathay",
                "Alice /ftbteams party invite Dave", "Dave /ftbteams party join Avalon",
                "/war admin toggle false", "Alice /war declare Borduria", "/war admin toggle true",
                "Alice /war declare Avalon", "Alice /war declare Cathay", "Carol /war declare Avalon",
                "Dave /war declare Borduria", "leave Bob", "Alice /war declare Borduria", "join Bob",
                "/war admin justify toggle true", "Alice /war declare Borduria", "/war admin justify toggle false",
                "leave Alice", "leave Dave", "/war admin skip-justify Avalon Borduria", "join Alice");
        has(out, "[Alice] Wars are currently disabled on this server.",
                "[Alice] You can't declare war on your own nation.",
                "[Alice] The target nation holds no territory - there's nothing to fight over.",
                "[Carol] Your nation must claim at least one chunk (to establish a capital) before declaring war.",
                "[Dave] Only nation officers or the owner may do that.",
                "[Alice] The target nation needs at least 1 member(s) online to be declared on.",
                "Your nation needs at least 1 member(s) online to declare war.",
                "[Alice] You must justify a War Goal against this nation first");

        var server = game.console.server();
        Team avalon = nation("Avalon");
        Team borduria = nation("Borduria");
        game.play("join Erin");
        // Erin has joined but created no party, so the team found for her is not a party and
        // declare refuses it before any other check.
        Team solo = FTBTeamsAPI.api().getManager().getTeamForPlayerID(
                server.getPlayerList().getPlayerByName("Erin").getUUID()).orElseThrow();
        assertEquals("Both nations must be FTB Teams parties.", WarManager.declare(server, avalon, solo).message);

        // Bankrupt days are set straight in the economy data and put back to 0 after, so the
        // declarations below are not held up by debt.
        EconomyData.setBankruptDays(avalon, 1);
        has(game.play("Alice /war declare Borduria"), "[Alice] Your nation is in debt and cannot declare war.");
        EconomyData.setBankruptDays(avalon, 0);

        // The truce ends 7,000,000 ms from now, about 1.94 hours, and the message shows 2, so the
        // remaining hours are expected to round up.
        TreatySavedData.get(server.overworld()).truces.add(new TreatySavedData.Truce(
                borduria.getTeamId(), avalon.getTeamId(), System.currentTimeMillis() + 7_000_000L));
        has(game.play("Alice /war declare Borduria"),
                "[Alice] A peace treaty truce with that nation is still in effect for another 2 hour(s).");
        TreatySavedData.get(server.overworld()).truces.clear();

        // Once war is declared, Bob's counter-declaration is refused as a duplicate; after
        // force-end the same pair is held off by a cooldown.
        out = game.play("Alice /war declare Borduria", "Bob /war declare Avalon",
                "/war admin force-end Avalon Borduria", "Bob /war declare Avalon");
        has(out, "[Alice] War declared on Borduria!", "[Bob] Your nation is already at war with that nation.",
                "[Bob] Your nation must wait before declaring war on that nation again.");
    }

    /** Eight crafted blocks make a chunk count as built on. */
    static String[] planks(int x, int z) {
        String[] lines = new String[8];
        // Blocks run along x from x to x+7 at one z; planks(-1024, -1000) fills -1024 to -1017,
        // all inside chunk x -64, the chunk Bob stands in at -1016.
        for (int i = 0; i < 8; i++) {
            lines[i] = "setblock " + (x + i) + " 64 " + z + " minecraft:oak_planks";
        }
        return lines;
    }

    @Test
    void fortsArePlacedDuringPrepOnBuiltLandAndSurviveARestart() {
        Game game = Game.twoNations();
        // Borduria claims the chunks at -1016 and -1032 next to its capital, and the restart right
        // after declaring checks the prep phase survives a reload.
        game.play("tp Bob -1016 64 -1000", "Bob /ftbchunks claim", "tp Bob -1032 64 -1000", "Bob /ftbchunks claim",
                "Alice /war declare Borduria", "restart");
        // The three tries check the spawn radius at 0,0, unclaimed land at 2000,2000 and a claimed
        // chunk that has not been built on yet.
        String out = game.play("tp Bob 0 64 0", "Bob /war fort place Avalon", "tp Bob 2000 64 2000", "Bob /war fort place Avalon",
                "tp Bob -1016 64 -1000", "Bob /war fort place Avalon");
        game.play(planks(-1024, -1000));
        game.play(planks(-1040, -1000));
        // Two forts are placed, a duplicate is refused, and after skip-prep a further placement is
        // refused; standing in Fort 1 then shows its capture bar, and 1300 ticks later one chunk
        // has fallen and one fort still stands.
        out += "\n" + game.play("Bob /war fort place Avalon", "Bob /war fort place Avalon", "tp Bob -1032 64 -1000",
                "Bob /war fort place Avalon", "restart", "/war admin skip-prep Avalon Borduria", "tick 5",
                "Bob /war fort place Avalon", "Alice /war status", "tp Alice -1016 64 -1000", "tick 5", "bluemap",
                "tick 1300", "Alice /war status");
        has(out, "[Bob] This chunk is within the protected spawn radius and cannot be fortified.",
                "[Bob] This chunk needs player-built structures before it can be fortified.",
                "[Bob] You must be standing in a chunk your nation has claimed.",
                "[Bob] Fort established at this chunk.", "[Bob] This chunk is already a fort.",
                "[Bob] Forts can only be placed during the war's prep phase.",
                "[Alice] Avalon has captured 0 chunk(s) from Borduria (2 fort(s) standing)",
                "[Alice] [bossbar] Fort 1 [-1016, -1000] - CAPTURING", "\"Borduria - Fort 2\"",
                "[Alice] Avalon has captured 1 chunk(s) from Borduria (1 fort(s) standing)");
    }

    @Test
    void prepPhaseLastsTheAdminSetTimeUntilSkipped() {
        Game game = Game.twoNations();
        // Prep time 5 is in minutes, as the declaration's "5 minute(s)" shows; a second skip-prep
        // after the war is active is refused.
        String out = game.play("/war admin prep-time 5", "Alice /war declare Borduria", "Alice /war status",
                "/war admin prep-time reset", "/war admin skip-prep Avalon Nowhere",
                "/war admin skip-prep Avalon Borduria", "tick 5", "Bob /war status",
                "/war admin skip-prep Avalon Borduria");
        has(out, "[Bob] Avalon has declared war on Borduria! Prep phase ends in 5 minute(s).",
                "[Alice] Status: preparing (forts may be placed) - fighting begins in",
                "[server] War prep time reset to the configured 60 minutes.", "[server] Unknown nation: Nowhere",
                "[server] Prep phase skipped - the war is now active.",
                "[Bob] The prep phase has ended - the war is now active!",
                "[Bob] Status: active - 24 hour(s) remain before the war times out.",
                "[server] That war isn't in its prep phase.");
    }
}
