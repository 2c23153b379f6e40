/*
 * Covers alliances from creation to deletion, both by command and through the Nation screen's
 * Alliance tab. It also covers how Calls to Arms are raised, answered, refused as stale, declined
 * or left to expire with the war, and separate peace. A last test checks alliance upkeep against
 * plain upkeep. fourNations adds Carthia and Dacia to the two nations of twoNations, and nationTab
 * returns the line sequence used to open a tab, so the local client has to be chosen before it is
 * played.
 */
package dev.velbenor.capitalandwar.diplomacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.FTBChunksProperties;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.economy.EconomyData;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.WarManager;

import org.junit.jupiter.api.Test;

/** J29 alliance lifecycle and the Alliance tab, J30 Calls to Arms and separate peace, J31 alliance upkeep. */
class AllianceTest {

    /** Avalon (Alice) and Borduria (Bob) of {@link Game#twoNations()}, plus Carthia (Cara) and Dacia (Dan). */
    private static Game fourNations() {
        // Cara's and Dan's capitals are claimed far from Avalon and Borduria at 3000,3000 and
        // -3000,3000.
        Game game = Game.twoNations();
        game.play("join Cara", "join Dan", "Cara /ftbteams party create Carthia", "Dan /ftbteams party create Dacia",
                "tp Cara 3000 64 3000", "Cara /ftbchunks claim", "tp Dan -3000 64 3000", "Dan /ftbchunks claim");
        return game;
    }

    /**
     * Checks each expected line as a substring and prints the full output when one is missing.
     */
    private static void assertShows(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), "missing \"" + line + "\" in:\n" + out);
        }
    }

    /**
     * Opens the local client's Nation screen on the given tab. The Economy screen comes first: its
     * sync tells a client just switched to another player that this player is an officer.
     */
    private static String[] nationTab(String tab) {
        // The returned lines are passed to Game.play, and the trailing "screen" makes the result
        // include the opened tab's text and widgets.
        return new String[] {"inventory", "click Economy", "tick 3", "close", "inventory", "click Nation", "tick 3",
                "click " + tab, "tick 2", "screen"};
    }

    @Test
    void alliancesAreCreatedJoinedLeftKickedAndDeletedByCommand() {
        Game game = fourNations();
        // The quoted name is stored as North_Pact, with the space turned into an underscore, and
        // later commands use that form. Invites to an unknown nation and an accept naming the
        // wrong alliance are refused. Cara, a member but not the leader, is refused both invite
        // and kick.
        String out = game.play("Alice /alliance create \"North Pact\"", "Alice /alliance invite Carthia",
                "Alice /alliance invite Dacia", "Alice /alliance invite Nowhere", "Cara /alliance accept North_Pact",
                "Dan /alliance accept Wrong", "Dan /alliance accept North_Pact", "Cara /alliance invite Borduria",
                "Cara /alliance kick Dacia", "Alice /alliance status");
        assertShows(out, "[Alice] Alliance \"North_Pact\" created - your nation leads it.",
                "[Alice] Unknown nation: Nowhere", "[Cara] Your nation has joined the North_Pact alliance.",
                "[Dan] No pending invite from that alliance.",
                "[Cara] Only your alliance's leader nation may invite others.",
                "[Cara] Only your alliance's leader nation may kick others.",
                "[Alice] Alliance: North_Pact (leader: Avalon)", "[Alice]   - Carthia", "[Alice]   - Dacia");

        // When the leader nation leaves, leadership passes to Dacia, the only member left after
        // Carthia was kicked, hence "1 members". The admin delete then releases that one member,
        // and the list is empty.
        out = game.play("Alice /alliance kick Carthia", "Alice /alliance leave", "Dan /alliance status",
                "/alliance admin list", "/alliance admin delete Nope", "/alliance admin delete North_Pact",
                "Dan /alliance status", "/alliance admin list");
        assertShows(out, "[Alice] Removed Carthia from your alliance.",
                "[Dan] Avalon has left the alliance; leadership passes to Dacia.",
                "[Dan] Alliance: North_Pact (leader: Dacia)", "[server]   - North_Pact (leader: Dacia, 1 members)",
                "[server] No alliance called \"Nope\".",
                "[server] Deleted alliance \"North_Pact\" (1 member nation(s) released).",
                "[Dan] Your nation isn't in an alliance.", "[server] No alliances exist.");
    }

    @Test
    void allianceTabCreatesInvitesAndAccepts() {
        Game game = Game.twoNations();
        game.play("join Cara", "Cara /ftbteams party create Carthia", "tp Cara 3000 64 3000", "Cara /ftbchunks claim");
        game.play(nationTab("Alliance"));
        // The same point is clicked before each typing to focus the tab's text field. "type C"
        // narrows the nation list so Carthia can be clicked before Invite.
        String out = game.play("clickat 120 55", "type Pact", "click Create Alliance", "tick 3",
                "clickat 120 55", "type C", "tick 1", "click Carthia", "click Invite", "tick 3", "screen");
        assertShows(out, "[Alice] Alliance \"Pact\" created.", "[Alice] Invited Carthia to your alliance.",
                "[Alice] [text] Alliance: Pact (leader: Avalon)");

        // Switching the local client to Cara shows the invite as her own accept button in the tab.
        game.play("client Cara");
        assertShows(game.play(nationTab("Alliance")), "[Cara] [widget] Accept invite: Pact");
        out = game.play("click Accept invite: Pact", "tick 3", "screen");
        assertShows(out, "[Cara] Your nation has joined the Pact alliance.", "[Cara] [text] Members: Avalon, Carthia",
                "[Cara] [widget] Leave Alliance");
    }

    @Test
    void callToArmsIsAnsweredFromThePromptTheTabAndByCommand() {
        Game game = fourNations();
        game.play("Alice /alliance create Pact", "Alice /alliance invite Carthia", "Alice /alliance invite Dacia",
                "Cara /alliance accept Pact", "Dan /alliance accept Pact");
        // Declining before any war exists is refused, which shows that a Call to Arms only appears
        // once a member is attacked.
        assertShows(game.play("Cara /alliance callarms decline"), "[Cara] Your nation has no pending Call to Arms.");
        String out = game.play("Bob /war declare Avalon");
        assertShows(out, "[Cara] CALL TO ARMS: Avalon has been attacked!", "[Dan] CALL TO ARMS: Avalon has been attacked!");

        // The prompt opens with the Nation screen; Escape answers nothing, and the tab offers the call too.
        game.play("client Cara", "inventory", "click Economy", "tick 3", "close", "inventory", "click Nation", "tick 3");
        // The prompt appears when Cara opens the Nation screen, because she has an unanswered Call
        // to Arms.
        assertShows(game.play("screen"), "[Cara] [text] Avalon has been attacked by Borduria!", "[Cara] [widget] Join War");
        game.play("key escape");
        out = game.play(nationTab("Alliance"));
        assertShows(out, "[Cara] [widget] Accept: Borduria vs Avalon",
                "[Cara] [text] Answer Calls to Arms above, or with /alliance callarms.");

        // Accepted by command, the tab's stale Decline is refused and Carthia stays in the alliance.
        game.play("/war admin skip-prep Borduria Avalon", "tick 1");
        // The tab was rendered before the command accept, so its Decline button is stale. Clicking
        // it is refused for that war, and Carthia stays listed with "(at war)".
        out = game.play("Cara /alliance callarms accept", "click Decline", "tick 3", "Alice /alliance status");
        assertShows(out, "[Cara] Your nation has joined the defensive war!",
                "[Cara] Your nation has no pending Call to Arms for that war.", "[Alice]   - Carthia (at war)");
        assertFalse(out.contains("Carthia declined"), out);
        // Joining the active war opens Carthia's claims as the war's own nations' are (J28).
        Team carthia = TeamManagerImpl.INSTANCE.findParty("Carthia").orElseThrow();
        // The war was made active by skip-prep before Carthia joined, and joining still sets
        // Carthia's block edit mode to PUBLIC.
        assertEquals(PrivacyMode.PUBLIC, carthia.getProperty(FTBChunksProperties.BLOCK_EDIT_MODE));

        // The first decline removes Dacia from the alliance. The second finds no pending call,
        // because the call went with the membership.
        out = game.play("Dan /alliance callarms decline", "Dan /alliance callarms decline", "Alice /alliance status");
        assertShows(out, "[Alice] Dacia declined the Call to Arms and has been removed from the alliance.",
                "[Dan] You've declined the Call to Arms - your nation has been removed from the alliance.",
                "[Dan] Your nation has no pending Call to Arms.");
        assertFalse(out.contains("[Alice]   - Dacia"), out);

        // Only one war exists here, so index 0 is the Borduria-Avalon war that Carthia joined.
        String warId = WarManager.activeWars(game.console.server()).get(0).id.toString();
        // The second separate peace is refused because Carthia already withdrew. A malformed id is
        // rejected by UUID parsing before any war lookup.
        out = game.play("Cara /alliance separatepeace " + warId, "Cara /alliance separatepeace " + warId,
                "Cara /alliance separatepeace not-a-war");
        assertShows(out, "[Cara] Your nation has made a separate peace and withdrawn from the war.",
                "[Cara] Your nation isn't a joined ally of that war.", "[Cara] Invalid UUID string: not-a-war");
    }

    @Test
    void anUnansweredCallToArmsExpiresWithTheWarAndAWarLocksTheAlliance() {
        Game game = fourNations();
        // Carthia never answers the call. While the war is active the alliance is war-locked, so
        // both leaving and kicking are refused.
        game.play("Alice /alliance create Pact", "Alice /alliance invite Carthia", "Cara /alliance accept Pact",
                "Bob /war declare Avalon", "/war admin skip-prep Borduria Avalon", "tick 20");
        // Force-ending the war expires the unanswered call, and that removes Carthia, so the
        // status no longer lists her.
        String out = game.play("Cara /alliance leave", "Alice /alliance kick Carthia",
                "/war admin force-end Borduria Avalon", "Alice /alliance status");
        assertShows(out, "[Cara] Your alliance is war-locked - it can't be left while a member is in an active war.",
                "[Alice] Your alliance is war-locked - members can't be kicked while one is in an active war.",
                "[Alice] Carthia failed to respond to the Call to Arms and has been removed from the alliance.");
        assertFalse(out.contains("[Alice]   - Carthia"), out);
    }

    @Test
    void allianceMembersPayUpkeepTimesTheMultiplier() {
        Game game = Game.twoNations();
        // Each nation ends with two claimed chunks: Avalon at chunks 62 and 63, and Borduria at
        // -63 and -64. Both treasuries start at $50. Only Avalon is in an alliance.
        game.play("join Cara", "Cara /ftbteams party create Carthia", "tp Cara 3000 64 3000", "Cara /ftbchunks claim",
                "tp Alice 1016 64 1000", "Alice /ftbchunks claim", "tp Bob -1016 64 -1000", "Bob /ftbchunks claim",
                "/economy admin set Alice 100", "/economy admin set Bob 100",
                "Alice /economy pay Avalon 50", "Bob /economy pay Borduria 50",
                "Alice /alliance create Pact", "Alice /alliance invite Carthia", "Cara /alliance accept Pact");
        // With the same chunk count, Avalon's $2.50 against Borduria's $2.00 is the alliance
        // multiplier at work: 2.50 / 2.00 = 1.25.
        assertShows(game.play(nationTab("Overview")), "[Alice] [text] Upkeep: $2.50 due in");
        game.play("close", "client Bob");
        assertShows(game.play(nationTab("Overview")), "[Bob] [text] Upkeep: $2.00 due in");

        // A day and a minute pass since the last collection.
        long dayAgo = System.currentTimeMillis() - 86_460_000L;
        for (String nation : new String[] {"Avalon", "Borduria"}) {
            // The last-collection time is stored per team, so both nations are back-dated through
            // their FTBTeams team objects.
            Team team = NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), nation).orElseThrow();
            EconomyData.setLastUpkeepTick(team, dayAgo);
        }
        game.play("close", "tick 20");
        // Each treasury is charged once: Borduria $50 - $2.00 = $48.00 and Avalon $50 - $2.50 =
        // $47.50.
        assertShows(game.play(nationTab("Overview")), "[Bob] [text] Treasury: $48.00");
        game.play("close", "client Alice");
        assertShows(game.play(nationTab("Overview")), "[Alice] [text] Treasury: $47.50");
    }
}
