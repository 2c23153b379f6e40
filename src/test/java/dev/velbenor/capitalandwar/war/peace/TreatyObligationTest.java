/*
 * Drives a two-nation game through console lines built by TreatyPlay: opening the Nation screen's
 * Obligations tab, clicking, giving items, ticking and restarting. Each test first writes
 * obligations or truces owed by Borduria (Bob's nation) to Avalon (Alice's) straight into
 * TreatySavedData. It then checks the chat and screen text that play returns. Because data() is
 * written between play calls, the state must be set up before the ticks that are meant to read it.
 */
package dev.velbenor.capitalandwar.war.peace;

import static dev.velbenor.capitalandwar.war.peace.TreatyPlay.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/** J24: goods obligations delivered and collected on the Nation screen, reminders, lapse, admin clear. */
class TreatyObligationTest {
    /**
     * One week in milliseconds: 7 × 24 × 3,600,000 = 604,800,000.
     */
    private static final long WEEK = 7 * 24 * 3_600_000L;

    /**
     * An obligation owed by Borduria to Avalon for amount of the given item id, due at dueAt in
     * epoch milliseconds, matching what System.currentTimeMillis() gives.
     */
    private static TreatySavedData.Obligation owed(String item, int amount, long dueAt) {
        return new TreatySavedData.Obligation(id("Borduria"), id("Avalon"), item, amount, 0, dueAt);
    }

    @Test
    void goodsAreDeliveredIntoEscrowAndCollected() {
        Game game = Game.twoNations();
        long due = System.currentTimeMillis() + WEEK;
        data().obligations.add(owed("minecraft:gold_ingot", 10, due));
        data().obligations.add(owed("minecraft:compass", 2, due));
        // Bob carries nothing yet, so Deliver Carried has nothing to hand over and only reports
        // that.
        String none = game.play(lines("tick 2\n" + nation("Bob", "Obligations") + "click Deliver Carried\ntick 2"));
        assertTrue(none.contains("[Bob] [Capital & War] You aren't carrying any of that, or the debt is already settled."), none);

        // Bob carries 6 of the 10 gold owed and 3 compasses against the 2 owed. The two clicks hit
        // the Deliver buttons of the first and second rows. The gold row takes all 6 and leaves 4
        // owed, while the compass row settles at 2, so delivery never exceeds the debt.
        String delivered = game.play(lines("give Bob minecraft:gold_ingot 6\ngive Bob minecraft:compass 3\n"
                + nation("Bob", "Obligations") + "clickat 400 72\ntick 2\nclickat 400 98\ntick 2\nscreen"));
        assertTrue(delivered.contains("[Bob] [Capital & War] Delivered 6x gold_ingot - 4 still owed."), delivered);
        assertTrue(delivered.contains("[Bob] Treaty obligation settled: 2x compass delivered in full."), delivered);
        assertTrue(delivered.contains("[Alice] Received 6x gold_ingot in treaty tribute"), delivered);
        assertTrue(delivered.contains("[Bob] [text] 4x gold_ingot  (6/10 paid)"), delivered);

        // The restart comes before Alice collects, so the delivered goods must still be waiting in
        // escrow after it.
        String collected = game.play(lines("restart\ntick 2\n" + nation("Alice", "Obligations") + "screen\n"
                + "click Collect\ntick 2\nclick Collect\ntick 2\nscreen"));
        // The " @x,y" position suffixes are stripped so that the check pins only the order of the
        // lines: tribute awaiting collection first, then what Borduria still owes.
        assertTrue(collected.replaceAll(" @\\d+,\\d+", "").contains("[Alice] [text] 6x gold_ingot\n[Alice] [text] Tribute awaiting collection\n"
                + "[Alice] [text] 2x compass\n[Alice] [text] Borduria owes you\n[Alice] [text] 4x gold_ingot  (6/10 paid)"), collected);
        assertTrue(collected.contains("[Alice] [Capital & War] Collected 6x gold_ingot."), collected);
        assertTrue(collected.contains("[Alice] [Capital & War] Collected 2x compass."), collected);
        // Only the last screen dump is searched, because earlier dumps rightly still show the
        // tribute header before the two Collect clicks.
        assertFalse(collected.substring(collected.lastIndexOf("[screen]")).contains("Tribute awaiting"), collected);

        String cleared = game.play(lines("/war admin obligations clear Nowhere\n/war admin obligations clear Borduria\n"
                + nation("Bob", "Obligations") + "screen"));
        assertTrue(cleared.contains("[server] Unknown nation: Nowhere"), cleared);
        // Only 1 obligation is cleared: the compass debt was settled in full earlier, which leaves
        // only the part-paid gold.
        assertTrue(cleared.contains("[server] Cleared 1 treaty obligation(s) involving Borduria."), cleared);
        assertTrue(cleared.contains("[Bob] [text] Your nation has no treaty obligations."), cleared);
    }

    /** Scrolling a long obligations list moves each Deliver button with its row. */
    @Test
    void deliverButtonsScrollWithTheirRows() {
        Game game = Game.twoNations();
        long due = System.currentTimeMillis() + WEEK;
        // Six rows, so the list is long enough to scroll.
        for (String item : new String[] {"gold_ingot", "compass", "clock", "spyglass", "shield", "chest"}) {
            data().obligations.add(owed("minecraft:" + item, 2, due));
        }
        // One notch down puts the compass row first, at the height of the gold ingot's old button.
        String out = game.play(lines("tick 2\ngive Bob minecraft:compass 2\n" + nation("Bob", "Obligations")
                + "scroll 300 100 -1\nclickat 400 76\ntick 2"));
        // Settling the compass rather than the gold proves that the button at that height moved
        // with its row.
        assertTrue(out.contains("[Bob] Treaty obligation settled: 2x compass delivered in full."), out);
    }

    @Test
    void anUnpaidDebtIsRemindedThenLiftsTheTruce() {
        Game game = Game.twoNations();
        TreatySavedData d = data();
        d.obligations.add(owed("minecraft:gold_ingot", 10, System.currentTimeMillis() + WEEK));
        d.truces.add(new TreatySavedData.Truce(id("Avalon"), id("Borduria"), System.currentTimeMillis() + WEEK));
        // Two runs of 1200 ticks, and the assertion below expects a single line, so the second run
        // must not repeat the reminder.
        String reminded = game.play("tick 1200", "tick 1200");
        // The debt falls due a week ahead, but time has passed by the time the reminder is sent,
        // so it shows as 167h, not 168h.
        assertTrue(reminded.startsWith("[Bob] Treaty reminder: 10x gold_ingot still owed to Avalon - about 167h before the truce lapses."), reminded);
        assertFalse(reminded.contains("\n"), "one reminder per six hours: " + reminded);

        // Replacing the obligation with one due 1 ms in the past makes it overdue on the next
        // tick.
        d.obligations.set(0, owed("minecraft:gold_ingot", 10, System.currentTimeMillis() - 1));
        String lapsed = game.play("tick 1200", "tick 1200", "Alice /war declare Borduria");
        assertTrue(lapsed.startsWith("[Bob] You have not paid your treaty obligation of 10x gold_ingot to Avalon. The truce protecting you has lapsed"), lapsed);
        assertTrue(lapsed.contains("[Alice] Borduria has failed to pay their treaty obligation (10x gold_ingot still owed)."), lapsed);
        // The breach notice must appear exactly once across both 1200-tick runs.
        assertTrue(lapsed.indexOf("has not paid") == lapsed.lastIndexOf("has not paid"), lapsed);
        // The truce has lapsed, so Alice's declaration now succeeds.
        assertTrue(lapsed.contains("[Bob] Avalon has declared war on Borduria!"), lapsed);
    }
}
