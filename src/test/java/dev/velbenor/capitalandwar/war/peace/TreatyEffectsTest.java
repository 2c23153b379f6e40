/*
 * Tests for what a signed treaty leaves in force. In the first test, Alice and Bob sign a treaty
 * with tribute, a tariff, resource rights, an easement, a DMZ and a map-picked War clause. The
 * test then checks free trade, tax and upkeep payouts, block placement, and a single treaty
 * violation. Finally it sets every saved effect row's end time to the past and ticks until the
 * sweep removes the rows and their effects. The second test checks that a truce blocks war
 * declarations from either side until it expires and is swept.
 */
package dev.velbenor.capitalandwar.war.peace;

import static dev.velbenor.capitalandwar.war.peace.TreatyPlay.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.client.ClientTreatySelection;
import dev.velbenor.capitalandwar.economy.EconomyData;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.resource.ResourceNodeService;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** J23: the effects a signed treaty leaves in force, and their expiry. */
class TreatyEffectsTest {

    @Test
    void signedClausesTakeEffectUntilTheyExpire() {
        Game game = Game.twoNations();
        ChunkDimPos bobCapital = new ChunkDimPos(Level.OVERWORLD, -63, -63);
        // The node sits on Borduria's capital chunk, so seizing resource rights has node income to
        // redirect.
        ResourceNodeService.add(server(), bobCapital);
        // The Trade clauses take their numbers from the fields: 20 and 5 become tribute of 20% for
        // 5 days, and 15 and 3 become the tariff. The Trade 4 and Land 6 clauses each take 4. The
        // War clause is chosen here but added only after the chunk is picked.
        game.play(lines("tick 2\n" + nation("Alice", "New Treaty") + set(120, 185, "Borduria") + "click Call Talks\ntick 2\n"
                + nation("Bob", "New Treaty") + "click Agree to Talk\ntick 2\n" + nation("Alice", "New Treaty")
                + clause("Trade", 3) + set(120, 185, "Borduria") + set(230, 185, "20") + set(320, 185, "5") + "click Add\ntick 2\n"
                + clause("Trade", 2) + set(230, 185, "15") + set(320, 185, "3") + "click Add\ntick 2\n"
                + clause("Trade", 4) + set(300, 185, "4") + "click Add\ntick 2\n"
                + clause("Land", 6) + set(300, 185, "4") + "click Add\ntick 2\n" + clause("War", 0)));
        // Toggling the capital chunk in the client selection gives the pending War clause its
        // map-picked chunk before Add.
        ClientTreatySelection.toggle(bobCapital);
        String signed = game.play(lines("click Add\ntick 2\nclick Sign Treaty\ntick 2\n"
                + nation("Bob", "New Treaty") + "click Sign Treaty\ntick 2"));
        assertTrue(signed.contains("[Bob] Borduria will pay 20% of their tax income to Avalon for 5 days."), signed);
        assertTrue(signed.contains("imposed a 15% tariff on Borduria, who may not retaliate for 3 days."), signed);
        assertTrue(signed.contains("[Bob] The treaty has been signed by every party and is now in force."), signed);

        // Free trade: Borduria may neither tariff nor sanction Avalon.
        String trade = game.play(lines(nation("Bob", "Tariffs") + "clickat 150 71\n" + set(120, 185, "10")
                + "click Set Tariff\ntick 2\nclick Sanction\ntick 2\nBob /economy tariff Avalon"));
        assertTrue(trade.contains("A peace treaty forbids your nation from tariffing Avalon."), trade);
        assertTrue(trade.contains("A peace treaty forbids your nation from sanctioning Avalon."), trade);
        assertTrue(trade.contains("tariff on goods from Avalon: 0.0%"), trade);

        // Tribute comes out of Borduria's next tax, its node income goes to Avalon at the next upkeep.
        EconomyData.setTax(team("Borduria"), EconomyData.TaxMode.PERCENT, 10, 0);
        EconomyManager.setBalance(server(), server().getPlayerList().getPlayerByName("Bob").getUUID(), 1000);
        // 25 hours in milliseconds puts both the last tax tick and the last upkeep tick more than
        // a day back, so the next ticks run tax and upkeep.
        long dayAgo = System.currentTimeMillis() - 25 * 3_600_000L;
        EconomyData.setLastTaxTick(team("Borduria"), dayAgo);
        EconomyData.setLastUpkeepTick(team("Borduria"), dayAgo);
        String paid = game.play("tick 20");
        assertTrue(paid.contains("[Bob] Your Resource Node income was paid to Avalon under the terms of a peace treaty."), paid);
        // The 20 is the 20% tribute on the 100 tax taken from 1000 at 10%, and the remaining 50
        // arrives alongside the message about redirected node income.
        assertEquals(20 + 50, EconomyManager.getTreasury(team("Avalon")), 1e-9);

        // The easement lets Avalon build; only Borduria's military blocks break the DMZ.
        String dmz = game.play("place Alice -1000 64 -1000", "place Alice -1000 65 -1000 minecraft:tnt",
                "place Bob -1000 66 -1000 minecraft:stone", "place Bob -1000 67 -1000 minecraft:tnt");
        assertTrue(dmz.contains("[server] Alice did place at -1000 64 -1000"), dmz);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences: here exactly one.
        assertEquals(1, dmz.split("violated its treaty obligations", -1).length - 1, dmz);
        assertTrue(dmz.contains("[Alice] Borduria has violated its treaty obligations - you now have an immediate CONQUEST war goal"), dmz);

        // Expiry: once their time is up, the sweep drops the rows and the effects end.
        long past = System.currentTimeMillis() - 1;
        TreatySavedData d = data();
        // The rows are rebuilt with their other fields unchanged and only the end time altered.
        // replaceAll works in place, so d still sees the same lists after the sweep.
        d.freeTradeAgreements.replaceAll(f -> new TreatySavedData.FreeTrade(f.constrainedTeamId(), f.beneficiaryTeamId(), past));
        d.easements.replaceAll(e -> new TreatySavedData.Easement(e.grantorTeamId(), e.granteeTeamId(), e.chunks(), past));
        d.tributes.replaceAll(t -> new TreatySavedData.Tribute(t.fromTeamId(), t.toTeamId(), t.percent(), past));
        d.resourceRights.replaceAll(r -> new TreatySavedData.ResourceRights(r.fromTeamId(), r.toTeamId(), past));
        d.dmzZones.replaceAll(z -> new TreatySavedData.Dmz(z.anchor(), z.chunks(), z.imposedOnTeamId(), z.beneficiaryTeamId(), past));
        // After tick 1200, Bob's 10% tariff is accepted and Alice's placement is refused, because
        // the easement no longer applies.
        String after = game.play(lines("tick 1200\n" + nation("Bob", "Tariffs") + "clickat 150 71\n" + set(120, 185, "10")
                + "click Set Tariff\ntick 2\nBob /economy tariff Avalon\nplace Alice -1000 68 -1000"));
        assertTrue(after.contains("tariff on goods from Avalon: 10.0%"), after);
        assertTrue(after.contains("Alice could not place at -1000 68 -1000: refused"), after);
        assertTrue(d.tributes.isEmpty() && d.resourceRights.isEmpty() && d.dmzZones.isEmpty());
    }

    @Test
    void aTruceBarsDeclarationsEitherWayUntilItRunsOut() {
        Game game = Game.twoNations();
        TreatySavedData d = data();
        // The truce ends 5,400,000 ms (1.5 hours) from now, yet both players are told "another 2
        // hour(s)", so partial hours are shown rounded up.
        d.truces.add(new TreatySavedData.Truce(id("Avalon"), id("Borduria"), System.currentTimeMillis() + 5_400_000L));
        String barred = game.play("Alice /war declare Borduria", "Bob /war declare Avalon");
        for (String who : new String[] {"Alice", "Bob"}) {
            assertTrue(barred.contains("[" + who + "] A peace treaty truce with that nation is still in effect for another 2 hour(s)."), barred);
        }
        assertFalse(barred.contains("has declared war"), barred);

        // The replacement truce names the teams in the opposite order and has already expired.
        // tick 1200 sweeps it away, and Alice's declaration then goes through.
        d.truces.set(0, new TreatySavedData.Truce(id("Borduria"), id("Avalon"), System.currentTimeMillis() - 1));
        game.play("tick 1200");
        assertTrue(d.truces.isEmpty());
        assertTrue(game.play("Alice /war declare Borduria").contains("[Bob] Avalon has declared war on Borduria!"));
    }
}
