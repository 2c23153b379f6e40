/*
 * Checks warscore sources, admin warscore and credits, ceasefire and peace talks, the ways a war
 * ends, and status and map output, all on a Borduria versus Avalon war. Most tests begin from
 * activeWar, where Borduria holds two extra chunks west of its capital and fighting has already
 * begun. Some steps set fields on the live War object to move its clocks, then continue through
 * commands and War screen clicks. The nation and has helpers come from WarDeclareTest.
 */
package dev.velbenor.capitalandwar.war;

import static dev.velbenor.capitalandwar.war.WarDeclareTest.has;
import static dev.velbenor.capitalandwar.war.WarDeclareTest.nation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/** J16 warscore, J17 peace and ceasefire, J18 war end, J19 war information. */
class WarScoreAndPeaceTest {

    /** Two nations in an active war; Bob's Borduria also holds the two chunks west of its capital. */
    static Game activeWar() {
        // Bob claims the chunks holding -1016 and -1032 and then returns to his capital, so a test
        // that needs him out of the way has to move him.
        Game game = Game.twoNations();
        game.play("tp Bob -1016 64 -1000", "Bob /ftbchunks claim", "tp Bob -1032 64 -1000", "Bob /ftbchunks claim",
                "tp Bob -1000 64 -1000",
                "Alice /war declare Borduria", "/war admin skip-prep Avalon Borduria", "tick 5");
        return game;
    }

    /**
     * Takes the first active war, which is the only one these tests create.
     */
    static War war(Game game) {
        return WarManager.activeWars(game.console.server()).get(0);
    }

    @Test
    void warscoreComesFromKillsCannonHitsAndHeldLand() {
        Game game = activeWar();
        // A single attack is worth 10.0 warscore to Alice and leaves Bob 4 lives.
        String out = game.play("attack Alice Bob", "Alice /war warscore", "Bob /war warscore");
        has(out, "[Bob] You have 4 life/lives remaining in this war.",
                "[Alice] vs Borduria - your Warscore: 10.0, enemy coalition: 0.0",
                "[Bob] vs Avalon - your Warscore: 0.0, enemy coalition: 10.0");
        // Ten cannon hits on Borduria's chunk take Alice from 10.0 to 11.0, and the hit at 0 64 0
        // is expected to leave that 11.0 unchanged.
        for (int i = 0; i < 10; i++) {
            game.play("cannon -1016 64 -1000");
        }
        // Bob is sent far off so Alice, standing at -1032, can take the land; after the capture,
        // holding it for 1200 more ticks raises her score from 11.0 to 11.4.
        out = game.play("cannon 0 64 0", "Alice /war warscore", "tp Bob 3000 64 3000", "tp Alice -1032 64 -1000",
                "tick 600", "Alice /war status", "tick 1200", "Alice /war warscore");
        has(out, "[Alice] vs Borduria - your Warscore: 11.0", "has fallen to Avalon!",
                "[Alice] Avalon has captured 2 chunk(s) from Borduria", "[Alice] vs Borduria - your Warscore: 11.4");
    }

    @Test
    void adminWarscoreAndCredits() {
        Game game = activeWar();
        // Trace: set to 40, add -15 gives 25, and removing 5 credits leaves Avalon at 20 against
        // Borduria's 7; Nowhere is unknown, and Cathay exists but is in no war.
        String out = game.play("/war admin warscore Avalon Borduria set Avalon 40",
                "/war admin warscore Avalon Borduria add Avalon -15", "/war credits add Borduria 7",
                "/war credits remove Avalon 5", "/war admin warscore Avalon Borduria add Nowhere 3",
                "join Carol", "Carol /ftbteams party create Cathay", "/war credits add Cathay 3",
                "/war admin warscore Avalon Borduria add Cathay 3", "Alice /war warscore");
        has(out, "[server] Avalon's Warscore: 0.0 -> 40.0", "[server] Avalon's Warscore: 40.0 -> 25.0",
                "[server] Granted 7 Warscore to Borduria across 1 active war(s).",
                "[server] Removed 5 Warscore from Avalon across 1 active war(s).",
                "[server] Unknown nation: Nowhere", "[server] Cathay isn't currently at war.",
                "[server] Cathay isn't a participant in that war.",
                "[Alice] vs Borduria - your Warscore: 20.0, enemy coalition: 7.0");

        // With a conference open, a cut that the zero floor stops short moves the budget only as far.
        game.play("/war admin warscore Avalon Borduria set Avalon 300", "Alice /war conference propose Borduria",
                "Bob /war conference accept Avalon");
        // Avalon drops from 300 toward -500 but stops at 0, so the budget moves by 300; Borduria's
        // cut of 5 from 7 reaches 2 without hitting the floor, and no conference note is expected
        // for it.
        out = game.play("/war admin warscore Avalon Borduria add Avalon -500",
                "/war admin warscore Avalon Borduria add Borduria -5");
        has(out, "Avalon's Warscore: 300.0 -> 0.0 (conference budget adjusted to match)");
        assertFalse(out.contains("Borduria's Warscore: 7.0 -> 2.0 (conference"), out);
        assertEquals(0.0, war(game).conference.budget.get(nation("Avalon").getTeamId()), 1e-9);
    }

    @Test
    void ceasefireAndPeaceAreNegotiatedBetweenOfficers() {
        Game game = activeWar();
        // Dave joins Borduria as a plain member, so his accept is refused; Bob's counter-offer of
        // 5 hours against Alice's 2 still counts as both sides wanting a ceasefire.
        String out = game.play("join Dave", "Bob /ftbteams party invite Dave", "Dave /ftbteams party join Borduria",
                "client Bob", "Alice /war ceasefire offer Borduria 3", "tick 1", "Dave /war ceasefire accept Avalon",
                "Bob /war ceasefire deny Avalon", "Alice /war ceasefire offer Borduria 2",
                "Bob /war ceasefire offer Avalon 5", "Bob /war status", "restart");
        has(out, "[Alice] Ceasefire (3h) offered to Borduria.",
                "[Bob] [toast] Ceasefire Offered: Avalon has offered a 3-hour ceasefire.",
                "[Dave] Only nation officers or the owner may do that.", "[Bob] Denied the ceasefire proposal.",
                "[Bob] Ceasefire in effect! Both sides wanted it.", "[Bob] Status: active, but currently under a truce.");

        // Two hours of truce pass; cancelling credits them back to the war's clock, and that lasts.
        War war = war(game);
        // 7,200,000 ms is two hours, and the war's clock goes from 24 to the asserted 26 hours
        // once the ceasefire is cancelled.
        war.ceasefireStartedAt -= 7_200_000L;
        out = game.play("Alice /war ceasefire cancel Borduria", "restart", "Alice /war status");
        has(out, "[Alice] Ceasefire cancelled - hostilities may resume.",
                "[Alice] Status: active - 26 hour(s) remain before the war times out.");

        // The War screen: Alice proposes, withdraws and proposes again; Bob's screen denies it.
        out = game.play("client Alice", "inventory", "click War", "tick 2", "click Propose Peace", "tick 2",
                "click Withdraw Peace Offer", "tick 2", "click Propose Peace", "tick 2", "client Bob", "inventory",
                "click War", "tick 2", "click Deny Peace", "tick 2", "screen");
        // Bob's screen offers Propose Peace again after his deny, and no click in the sequence
        // missed its widget.
        has(out, "[Bob] [widget] Propose Peace @");
        assertFalse(out.contains("No widget labelled"), out);

        // Alice accepting her own proposal withdraws it, so Bob then finds nothing to deny; Bob's
        // new proposal and Alice's matching one end the war.
        out = game.play("client Bob", "Alice /war peace Borduria", "tick 1", "Alice /war peace accept Borduria",
                "Bob /war peace deny Avalon", "Bob /war peace Avalon", "Alice /war peace Borduria",
                "Alice /war status", "Alice /war peace Borduria");
        has(out, "[Bob] [toast] Peace Proposed: Avalon has proposed peace.",
                "[Alice] Your own pending peace proposal has been withdrawn.",
                "[Bob] There's no pending peace proposal for that war.", "[Bob] Peace proposed to Avalon.",
                "[Dave] Peace has been declared. The war is over; captured territory remains with its new owner.",
                "[Alice] Peace! Both sides wanted it.", "[Alice] Your nation is not currently at war.",
                "[Alice] Your nation isn't at war with Borduria.");
    }

    @Test
    void anAllyCannotAcceptItsOwnSidesPeaceOrCeasefire() {
        Game game = Game.twoNations();
        // Carol's Carcosa joins Borduria's side by accepting the call to arms, so the proposals
        // Bob makes come from her own side.
        game.play("join Carol", "Carol /ftbteams party create Carcosa", "Bob /alliance create North",
                "Bob /alliance invite Carcosa", "Carol /alliance accept North", "Alice /war declare Borduria",
                "Carol /alliance callarms accept", "/war admin skip-prep Avalon Borduria", "tick 5",
                "Bob /war peace Avalon", "Bob /war ceasefire offer Avalon 3", "client Carol", "inventory", "click War",
                "tick 2");
        // Neither accept click may end the war or remove Borduria's pending proposal.
        String out = game.play("click Accept Peace", "tick 2", "click Accept Ceasefire", "tick 2", "Alice /war status");
        has(out, "[Alice] Status: active - ", "[Alice] Borduria has proposed peace, awaiting a response.");
        assertFalse(out.contains("Peace has been declared"), out);
    }

    @Test
    void warsEndByTimeoutForceCapitalCaptureAndAnnihilation() {
        Game game = activeWar();
        // The time limit is moved 1 ms into the past, so the next tick ends the war and the later
        // force-end finds no war.
        war(game).warEndsAt = System.currentTimeMillis() - 1;
        String out = game.play("tick 5", "/war admin force-end Avalon Borduria");
        has(out, "[Bob] The war's time limit has been reached. The war is over;",
                "[server] No active war between those two nations.");

        game = activeWar();
        // The pair is given in the reverse order, Borduria then Avalon, and the force-end still
        // finds the war.
        has(game.play("/war admin force-end Borduria Avalon"), "[Bob] Peace has been declared.", "War force-ended.");

        game = activeWar();
        has(game.play("client Bob", "Alice /war peace Borduria", "tick 2", "inventory", "click War", "tick 2",
                "click Accept Peace", "tick 2"), "[Alice] Peace has been declared.");

        game = activeWar();
        // With Bob away, Alice holds the capital for 2400 ticks; its fall opens a conference with
        // Avalon bidding first.
        out = game.play("tp Bob 3000 64 3000", "tp Alice -1000 64 -1000", "tick 2400", "Alice /war warscore");
        has(out, "The Capital near block -1000, -1000 has fallen to Avalon!",
                "[Bob] A Peace Conference has begun. Avalon bids first with");

        game = activeWar();
        // The first four kills are played apart, so the fifth is the only one whose output is
        // checked for lives running out and the opening of a conference.
        game.play("kill Bob Alice", "kill Bob Alice", "kill Bob Alice", "kill Bob Alice");
        out = game.play("kill Bob Alice", "tick 5");
        has(out, "[Bob] You have run out of lives for this war",
                "[Bob] Borduria has no fighters left standing. A Peace Conference has opened");
    }

    @Test
    void warStatusAndMapHighlights() {
        Game game = activeWar();
        // After 600 ticks the map output is expected to highlight the chunks at both capitals,
        // -1000,-1000 and 1000,1000.
        String out = game.play("Alice /war status Borduria", "Alice /war status Nowhere", "join Carol",
                "Carol /ftbteams party create Cathay", "Carol /war status", "Alice /war status Cathay",
                "tick 600", "map");
        has(out, "[Alice] Avalon is at war with Borduria.", "[Alice] Status: active - 24 hour(s) remain",
                "[Alice] Unknown nation: Nowhere", "[Carol] Your nation is not currently at war.",
                "[Alice] Your nation isn't at war with Cathay.", "[Alice] [map] ChunkHighlightIcon at -1000,-1000",
                "[Alice] [map] ChunkHighlightIcon at 1000,1000");
    }

    @Test
    void anAttackerSideAllyIsSyncedAndSeesTheRealEnemy() {
        Game game = new Game();
        // Built from an empty Game, so justification is turned off by hand; Carol's Cathay, allied
        // to the attacker, joins from the Alliance screen and must see Borduria as her enemy in
        // warscore and on the Forts screen.
        String out = game.play("join Carol", "join Alice", "join Bob", "Alice /ftbteams party create Avalon",
                "Bob /ftbteams party create Borduria", "Carol /ftbteams party create Cathay",
                "tp Alice 1000 64 1000", "Alice /ftbchunks claim", "tp Bob -1000 64 -1000", "Bob /ftbchunks claim",
                "tp Carol 3000 64 3000", "Carol /ftbchunks claim", "Alice /alliance create North",
                "Alice /alliance invite Cathay", "Carol /alliance accept North", "/war admin justify toggle false",
                "Alice /war declare Borduria", "tick 2", "inventory", "click Nation", "tick 2", "click Alliance",
                "tick 2", "click Join ally", "tick 2", "Carol /war warscore", "close", "tick 600", "inventory",
                "click Forts", "tick 2", "screen");
        has(out, "[Carol] Your nation has joined the war alongside your alliance!",
                "[Carol] vs Borduria - your Warscore", "[Carol] [text] vs Borduria");
    }

    @Test
    void adminCommandsHonourTheRanksNode() {
        Game game = Game.twoNations();
        // Permission level 2 lets Alice run the admin commands, while Bob without it gets the
        // command refused as an unknown argument.
        game.console.server().getPlayerList().getPlayerByName("Alice").permissionLevel = 2;
        // Once FTB Ranks sets the node false for Alice, her level 2 no longer admits her.
        String out = game.play("Alice /war admin toggle false", "Bob /war admin toggle false",
                "/ftbranks set Alice capital_and_war.war.admin false", "Alice /war admin toggle true");
        has(out, "[Alice] Wars are now disabled.", "[Bob] Incorrect argument for command",
                "[Alice] Incorrect argument for command");
    }
}
