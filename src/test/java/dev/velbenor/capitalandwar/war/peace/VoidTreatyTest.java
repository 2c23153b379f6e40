/*
 * Tests the Treaties tab for a two-nation game whose treaty data is written straight into
 * TreatySavedData. First an agreed treaty is withdrawn by Bob: its obligation goes but the truce
 * still blocks war. Then imposed terms are added. The screens show the Void button only to the
 * imposing side (Alice), and voiding counts as a breach that ends the truce so that war can be
 * declared. The same data object d is reused throughout, so the later steps see what the
 * withdrawal left.
 */
package dev.velbenor.capitalandwar.war.peace;

import static dev.velbenor.capitalandwar.war.peace.TreatyPlay.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velbenor.capitalandwar.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J25: voiding a treaty on the Nation screen's Treaties tab; only a breach of imposed terms ends the truce. */
class VoidTreatyTest {

    @Test
    void withdrawingKeepsTheTruceAndABreachEndsIt() {
        Game game = Game.twoNations();
        long now = System.currentTimeMillis();
        TreatySavedData d = data();
        // The last argument is true here and false for the GRANT_ACCESS clause below, which the
        // test treats as agreed and imposed terms respectively.
        d.signedClauses.add(new TreatySavedData.SignedClause(id("Avalon"), id("Borduria"), "DEMAND_GOODS",
                "Demand Goods: 5x gold_ingot", now, 0L, true));
        d.obligations.add(new TreatySavedData.Obligation(id("Borduria"), id("Avalon"), "minecraft:gold_ingot", 5, 0, now + 3_600_000L));
        // The truce runs 48 hours, long past anything the test ticks, so only the breach can end
        // it.
        d.truces.add(new TreatySavedData.Truce(id("Avalon"), id("Borduria"), now + 48 * 3_600_000L));

        // An agreed treaty: either side may withdraw; its terms end, the truce stays.
        String withdrawn = game.play(lines("tick 2\n" + nation("Bob", "Treaties") + "click Withdraw from treaty with Avalon\ntick 2\n"
                + "Alice /war declare Borduria"));
        assertTrue(withdrawn.contains("[Bob] You have withdrawn from your treaty with Avalon. Its terms no longer apply."), withdrawn);
        assertTrue(withdrawn.contains("[Alice] Borduria has withdrawn from your treaty. Its terms no longer apply."), withdrawn);
        assertTrue(withdrawn.contains("[Alice] A peace treaty truce with that nation is still in effect"), withdrawn);
        // Withdrawing dropped the goods obligation tied to the treaty.
        assertTrue(d.obligations.isEmpty());

        // Imposed terms: only the side that imposed them may void them, and that is a breach.
        d.signedClauses.add(new TreatySavedData.SignedClause(id("Avalon"), id("Borduria"), "GRANT_ACCESS",
                "Grant Access", now, 0L, false));
        d.easements.add(new TreatySavedData.Easement(id("Borduria"), id("Avalon"), List.of(), 0L));
        String screens = game.play(lines(nation("Bob", "Treaties") + "screen\n" + nation("Alice", "Treaties") + "screen"));
        assertTrue(screens.contains("[Bob] [text] Imposed on you by Avalon  (imposed)  -  no end date"), screens);
        // Bob, the side the terms were imposed on, gets no Void widget.
        assertTrue(!screens.contains("[Bob] [widget] Void"), screens);
        assertTrue(screens.contains("[Alice] [widget] Void treaty with Borduria (breach - ends truce)"), screens);

        // The second Void click finds nothing left to void and yields the "no standing treaty"
        // message.
        String voided = game.play(lines("click Void treaty\nclick Void treaty\ntick 2\nscreen\n"
                + "place Alice -1000 64 -1000\nAlice /war declare Borduria"));
        assertTrue(voided.contains("[Alice] You have declared Borduria in breach of your treaty. It is void, and the truce"), voided);
        assertTrue(voided.contains("[Bob] Avalon has declared your nation in breach of their treaty."), voided);
        assertTrue(voided.contains("[Alice] [Capital & War] Your nation has no standing treaty imposed on them to void."), voided);
        assertTrue(voided.contains("[Alice] [text] You imposed on Borduria  (imposed)  -  VOIDED"), voided);
        assertTrue(voided.contains("[server] Alice could not place at -1000 64 -1000: refused"), voided);
        // After the breach the truce no longer blocks Alice's declaration, unlike after the
        // withdrawal above.
        assertTrue(voided.contains("[Bob] Avalon has declared war on Borduria!"), voided);
    }
}
