/*
 * Sets FTB Ranks permission nodes for Alice to false or true through admin commands and counts the
 * refusal messages her war commands get. Each node is checked for both asking and answering by
 * command. The ceasefire node is also checked for the War screen's Accept button. Bob, who has no
 * nodes set, is used as the control whose requests pass.
 */
package dev.velbenor.capitalandwar.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/**
 * J46: FTB Ranks nodes set to false refuse declaring (with justifying, forts and moving the capital), peace (with
 * conferences) and ceasefire (asking, answering, cancelling); unset they pass.
 */
class FTBRanksCompatTest {

    @Test
    void ranksNodesGateDeclarePeaceAndCeasefire() {
        Game game = Game.twoNations();
        // With the declare node false, four commands are refused: the declaration, the
        // justification, the capital move and the fort placement. The declaration made while the
        // node is true succeeds, so the war exists for the later peace and ceasefire steps.
        String out = game.play("/ftbranks set Alice capital_and_war.war.declare false", "Alice /war declare Borduria",
                "Alice /war justify start Borduria BORDER_RAID 8", "Alice /war capital set",
                "/ftbranks set Alice capital_and_war.war.declare true", "Alice /war declare Borduria",
                "/ftbranks set Alice capital_and_war.war.declare false", "Alice /war fort place Borduria");
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
        // the number of times the message occurs, even when it ends the output.
        assertEquals(4, out.split("\\[Alice\\] You don't have permission to declare war.", -1).length - 1, out);
        assertTrue(out.contains("[Alice] War declared on Borduria!"), out);

        out = game.play("/ftbranks set Alice capital_and_war.war.peace false",
                "/ftbranks set Alice capital_and_war.war.ceasefire false",
                "Alice /war peace Borduria", "Alice /war ceasefire offer Borduria 2", "Alice /war conference propose Borduria",
                "Bob /war peace Avalon", "Bob /war ceasefire offer Avalon 2");
        // Two peace refusals: the direct peace offer and the conference proposal both check the
        // peace node. The ceasefire offer checks the ceasefire node.
        assertEquals(2, out.split("\\[Alice\\] You don't have permission to negotiate peace.", -1).length - 1, out);
        assertTrue(out.contains("[Alice] You don't have permission to negotiate a ceasefire."), out);
        assertTrue(out.contains("[Bob] Peace proposed to Avalon."), out);
        assertTrue(out.contains("[Bob] Ceasefire (2h) offered to Avalon."), out);
        // Answering by command checks the same nodes as asking.
        out = game.play("Alice /war peace accept Borduria", "Alice /war ceasefire deny Borduria");
        assertTrue(out.contains("[Alice] You don't have permission to negotiate peace."), out);
        assertTrue(out.contains("[Alice] You don't have permission to negotiate a ceasefire."), out);

        // The War screen's answers check the same nodes: refused, the offer stays open; allowed, the truce starts.
        game.play("tick 2", "inventory", "tick 2", "click War", "tick 3", "click Accept Ceasefire", "tick 3");
        out = game.play("screen");
        assertTrue(out.contains("[widget] Accept Ceasefire"), out);
        // With the node back to true, the same button starts the truce, so the button disappears
        // and the war shows "[truce]".
        game.play("/ftbranks set Alice capital_and_war.war.ceasefire true", "click Accept Ceasefire", "tick 3");
        out = game.play("screen");
        assertFalse(out.contains("[widget] Accept Ceasefire"), out);
        assertTrue(out.contains("[truce]"), out);
        // Cancelling the running truce checks the same ceasefire node, so switching it off again
        // refuses the cancel.
        out = game.play("/ftbranks set Alice capital_and_war.war.ceasefire false", "Alice /war ceasefire cancel Borduria");
        assertTrue(out.contains("[Alice] You don't have permission to negotiate a ceasefire."), out);
    }
}
