/*
 * Tests that feed scripted chat, screen and tick commands into one Game via play, then search the
 * returned output for the messages players should see. The first test has three nations call
 * talks, reject two bad calls, agree, draft a text clause and a tariff clause, and sign. The
 * second test covers refusal, the reminders shown on rejoin, signatures cleared by a new clause,
 * withdrawal and cancellation, and it reuses one game across both play calls. Each script ends by
 * checking that data() holds no treaty tables, so a finished, refused or cancelled table must not
 * linger.
 */
package dev.velbenor.capitalandwar.war.peace;

import static dev.velbenor.capitalandwar.war.peace.TreatyPlay.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/** J26: treaty tables convened, answered, drafted and signed on the Nation screen's New Treaty tab. */
class PeacetimeTreatyTest {

    @Test
    void threeNationsConveneDraftAndSign() {
        Game game = Game.twoNations();
        // Carol founds a third nation and claims land before any talks. Alice then calls talks
        // three times, and only the third call, naming Borduria and Carpathia with the title Pact
        // of Steel, is meant to open a table. The first call names a nation that does not exist,
        // and the second names Alice's own Avalon, so the first two assertions below come from
        // those calls.
        String out = game.play(lines("join Carol\nCarol /ftbteams party create Carpathia\ntp Carol 3000 64 3000\n"
                + "Carol /ftbchunks claim\ntick 2\n" + nation("Alice", "New Treaty")
                + set(120, 185, "Borduria, Nowhere") + "click Call Talks\ntick 2\n"
                + set(120, 185, "Avalon") + "click Call Talks\ntick 2\n"
                + set(120, 185, "Borduria, Carpathia") + set(265, 185, "Pact of Steel") + "click Call Talks\ntick 2\n"
                + nation("Bob", "New Treaty") + "click Agree to Talk\ntick 2\n"
                + nation("Carol", "New Treaty") + "click Agree to Talk\ntick 2\n"
                + set(120, 211, "Borduria shall build a bridge") + "click Add Text\ntick 2\n"
                + nation("Alice", "New Treaty") + clause("Trade", 2) + set(120, 185, "Borduria") + set(230, 185, "15")
                + set(320, 185, "3") + "click Add\ntick 2\nclick Sign Treaty\ntick 2\n"
                + nation("Bob", "New Treaty") + "click Sign Treaty\ntick 2\n"
                + nation("Carol", "New Treaty") + "click Sign Treaty\ntick 2\n" + nation("Carol", "Treaties") + "screen"));
        // The output is passed as the failure message so that a failing assertion prints the whole
        // transcript.
        assertTrue(out.contains("[Alice] [Capital & War] No nation by that name, or they aren't at this table."), out);
        assertTrue(out.contains("[Alice] [Capital & War] You can't write a clause against your own nation."), out);
        assertTrue(out.contains("[Carol] Avalon has invited your nation to negotiate \"Pact_of_Steel\"."), out);
        // Once Bob agrees, one of the two invited nations is still outstanding, so the count reads
        // 1. Carol's agreement then empties that count and opens the table for clauses.
        assertTrue(out.contains("[Carol] Borduria has agreed to negotiate. Waiting on 1 more."), out);
        assertTrue(out.contains("[Alice] Carpathia has agreed to negotiate - the table is now open, and clauses can be written."), out);
        assertTrue(out.contains("[Carol] Borduria has signed. Waiting on 1 more."), out);
        // The 15 and 3 entered on the Trade clause reappear as the 15% rate and the 3-day bar on
        // retaliation.
        assertTrue(out.contains("[Bob] Avalon has imposed a 15% tariff on Borduria, who may not retaliate for 3 days."), out);
        assertTrue(out.contains("[Bob] The treaty \"Pact_of_Steel\" has been signed by every party and is now in force."), out);
        // Carol's Treaties tab lists both clauses of the signed treaty: the tariff and Carol's own
        // text clause about the bridge.
        assertTrue(out.contains("[Carol] [text] Imposed on you by Avalon  (agreed)  -  no end date @")
                && out.contains("[Carol] [text] Borduria shall build a bridge @"), out);
        // Once every party has signed, the treaty is in force and its table is gone from the saved
        // data.
        assertTrue(data().treatyTables.isEmpty());
    }

    @Test
    void refusingOrLeavingEndsTheTalksAndANewClauseClearsSignatures() {
        Game game = Game.twoNations();
        // Bob leaves and rejoins after the invitation arrives, so the login reminder about waiting
        // invitations appears before he refuses.
        String refused = game.play(lines("tick 2\n" + nation("Alice", "New Treaty") + set(120, 185, "Borduria")
                + "click Call Talks\ntick 2\nleave Bob\njoin Bob\n" + nation("Bob", "New Treaty") + "click Refuse\ntick 2"));
        assertTrue(refused.contains("[Bob] [Capital & War] Your nation has 1 treaty invitation(s) waiting."), refused);
        assertTrue(refused.contains("[Alice] Borduria has refused to negotiate. The talks are off."), refused);
        assertTrue(data().treatyTables.isEmpty());

        // The same game continues. Alice signs a text clause, and Bob rejoins, which produces the
        // waiting-signature reminder. Bob's War clause naming Avalon is rejected because it needs
        // chunks. His text clause then clears Alice's signature, he signs and withdraws, and Alice
        // cancels, which Bob sees as Avalon leaving.
        String drafted = game.play(lines(nation("Alice", "New Treaty") + set(120, 185, "Borduria") + "click Call Talks\ntick 2\n"
                + nation("Bob", "New Treaty") + "click Agree to Talk\ntick 2\n"
                + nation("Alice", "New Treaty") + set(120, 211, "No fishing") + "click Add Text\ntick 2\nclick Sign Treaty\ntick 2\n"
                + "leave Bob\njoin Bob\n" + nation("Bob", "New Treaty") + clause("War", 0) + set(120, 185, "Avalon") + "click Add\ntick 2\n"
                + set(120, 211, "Only on Sundays") + "click Add Text\ntick 2\nclick Sign Treaty\ntick 2\n"
                + "click Signed - withdraw\ntick 2\n" + nation("Alice", "New Treaty") + "click Cancel these talks\ntick 2"));
        assertTrue(drafted.contains("[Bob] [Capital & War] 1 treaty(s) at your tables are written and waiting on your nation's signature."), drafted);
        assertTrue(drafted.contains("[Bob] [Capital & War] Clauses that need chunks picked on the map can only be used in a war settlement."), drafted);
        assertTrue(drafted.contains("[Alice] All signatures were cleared because a new clause was added - everyone must sign again."), drafted);
        assertTrue(drafted.contains("[Alice] Borduria has withdrawn their signature."), drafted);
        assertTrue(drafted.contains("[Bob] Avalon has left the table. The talks are off."), drafted);
        assertTrue(data().treatyTables.isEmpty());
    }
}
