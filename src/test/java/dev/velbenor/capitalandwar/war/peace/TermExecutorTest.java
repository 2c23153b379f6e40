/*
 * Tests that call TermExecutor.execute directly on a live war in which Avalon attacks Borduria.
 * Each term is built with Avalon as the imposer and Borduria as the target. After execution, the
 * tests check claims, capitals, treasuries, tariffs, tributes, alliances and saved treaty rows.
 * atWar must run first in every test, because it fills the shared fields that term and execute
 * read. execute temporarily redirects Host.out to capture what players are told. The last test
 * checks TreatyPricing's Warscore costs rather than executing anything.
 */
package dev.velbenor.capitalandwar.war.peace;

import static dev.velbenor.capitalandwar.war.peace.ConferenceTest.owner;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.diplomacy.AllianceService;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.economy.SanctionService;
import dev.velbenor.capitalandwar.economy.TariffService;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.resource.ResourceNodeService;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.Host;

/** J22: what each group of treaty terms does when executed, and what a term costs at the table. */
class TermExecutorTest {
    /**
     * These five fields stay null until atWar assigns them, and each test gets a fresh set.
     */
    private Game game;
    private MinecraftServer server;
    private War war;
    private Team avalon;
    private Team borduria;

    /** Avalon at war with Borduria, after the lines (claims made before the declaration). */
    private void atWar(String... before) {
        game = Game.twoNations();
        game.play(before);
        // Claims passed in before are made before Alice declares. skip-prep followed by ten ticks
        // is meant to leave the war active when atWar reads it back.
        game.play("Alice /war declare Borduria", "/war admin skip-prep Avalon Borduria", "tick 10");
        server = game.console.server();
        // The first active war is taken to be this one, because the fresh two-nation game has no
        // other.
        war = WarManager.activeWars(server).get(0);
        // Alice declared the war, so the attacker team is Avalon and the defender team is
        // Borduria.
        avalon = FTBTeamsAPI.api().getManager().getTeamByID(war.attackerTeamId).orElseThrow();
        borduria = FTBTeamsAPI.api().getManager().getTeamByID(war.defenderTeamId).orElseThrow();
    }

    /** Runs a term Avalon imposes on Borduria; returns what players were told. */
    private String execute(TreatyTerm term) {
        StringBuilder told = new StringBuilder();
        Consumer<String> previous = Host.out;
        // Every player line is captured while the term runs. The finally block restores the
        // previous sink even if execution throws, so later output is not swallowed.
        Host.out = line -> told.append(line).append('\n');
        try {
            TermExecutor.execute(server, war, term);
        } finally {
            Host.out = previous;
        }
        return told.toString();
    }

    private TreatyTerm term(TreatyTermType type, ChunkDimPos... chunks) {
        // The direction is fixed: Avalon imposes every term and Borduria bears it. Any chunks
        // passed in are attached to the term for land-based clauses.
        TreatyTerm term = new TreatyTerm(type, avalon.getTeamId(), borduria.getTeamId());
        term.chunks.addAll(List.of(chunks));
        return term;
    }

    private static ChunkDimPos chunk(int x, int z) {
        // The arguments are chunk coordinates, not block coordinates. For example, block x -1000
        // lies in chunk -63 because -1000 / 16 = -62.5, which floors to -63.
        return new ChunkDimPos(Level.OVERWORLD, x, z);
    }

    @Test
    void landCapitalAndNationChangeHands() {
        // Borduria: capital -63,-63 with -63,-64, -63,-62, -63,-61, -62,-63 and -63,-57; Avalon borders it
        // at -63,-65.
        atWar("tp Bob -1000 64 -1016", "Bob /ftbchunks claim", "tp Bob -1000 64 -985", "Bob /ftbchunks claim",
                "tp Bob -1000 64 -969", "Bob /ftbchunks claim", "tp Bob -984 64 -1000", "Bob /ftbchunks claim",
                "tp Bob -1000 64 -900", "Bob /ftbchunks claim", "tp Alice -1000 64 -1032", "Alice /ftbchunks claim");
        // A resource node on chunk -62,-63 is what ANNEX_RESOURCE_NODES picks up and hands to
        // Avalon.
        ResourceNodeService.add(server, chunk(-62, -63));
        execute(term(TreatyTermType.ANNEX_RESOURCE_NODES));
        assertEquals("Avalon", owner(-62, -63));
        // LIBERATE_CHUNKS leaves chunk -63,-61 unowned rather than giving it to Avalon.
        execute(term(TreatyTermType.LIBERATE_CHUNKS, chunk(-63, -61)));
        assertEquals("none", owner(-63, -61));
        // Annexing the capital both transfers chunk -63,-63 and clears Borduria's capital record.
        execute(term(TreatyTermType.ANNEX_CAPITAL));
        assertEquals("Avalon", owner(-63, -63));
        assertNull(NationData.getCapital(borduria));
        execute(term(TreatyTermType.ANNEX_CHUNKS, chunk(-63, -62)));
        assertEquals("Avalon", owner(-63, -62));
        // The only chunk named in this test is -63,-64, which lies next to Avalon's claim at
        // -63,-65.
        execute(term(TreatyTermType.ANNEX_BORDER));
        assertEquals("Avalon", owner(-63, -64));

        EconomyManager.addTreasury(borduria, 400);
        // Avalon, holding 6 chunks, is at its claim limit: the annexed chunk still becomes Avalon's.
        FTBChunksAPI.api().getManager().getPersonalData(avalon.getOwner()).setExtraClaimChunks(6);
        execute(term(TreatyTermType.ANNEX_NATION));
        assertEquals("Avalon", owner(-63, -57));
        // ANNEX_NATION moves Borduria's entire 400 treasury to Avalon, leaving Borduria at 0.
        assertEquals(400.0, EconomyManager.getTreasury(avalon));
        assertEquals(0.0, EconomyManager.getTreasury(borduria));
    }

    @Test
    void easementsDmzAndResourceRightsLeaveTheLandWithItsOwner() {
        // Bob's single claim falls in chunk -63,-62. Block z -985 floors to that chunk, because
        // -985 / 16 ≈ -61.6.
        atWar("tp Bob -1000 64 -985", "Bob /ftbchunks claim");
        var alice = server.getPlayerList().getPlayerByName("Alice");
        TreatyTerm road = term(TreatyTermType.GRANT_CHUNK_ACCESS, chunk(-63, -62));
        // amount sets a time limit on the easement. The assertion only checks that the saved
        // clause's expiresAt lies in the future.
        road.amount = 3;
        execute(road);
        assertTrue(TreatySavedData.get(server.overworld()).signedClauses.get(0).expiresAt > System.currentTimeMillis());
        assertTrue(TreatyEasementService.allows(alice, new BlockPos(-1000, 64, -985)));
        // Block -1000,-1000 lies in chunk -63,-63, outside the granted road chunk. It stays closed
        // until GRANT_ACCESS opens Borduria more broadly.
        assertFalse(TreatyEasementService.allows(alice, new BlockPos(-1000, 64, -1000)));
        execute(term(TreatyTermType.GRANT_ACCESS));
        assertTrue(TreatyEasementService.allows(alice, new BlockPos(-1000, 64, -1000)));

        execute(term(TreatyTermType.DEMILITARIZE, chunk(-63, -62)));
        // A DMZ and seized resource rights are recorded in the treaty effects, and chunk -63,-62
        // stays Borduria's.
        assertEquals(avalon.getTeamId(), TreatyEffectsService.dmzAt(server, chunk(-63, -62)).orElseThrow().beneficiaryTeamId());
        execute(term(TreatyTermType.SEIZE_RESOURCE_RIGHTS));
        assertEquals(avalon.getTeamId(), TreatyEffectsService.resourceRightsHolder(server, borduria.getTeamId()).orElseThrow());
        assertEquals("Borduria", owner(-63, -62));
    }

    @Test
    void goodsMaterielAndReparationsArePaidUnlessASanctionRefusesThem() {
        atWar();
        TreatyTerm goods = term(TreatyTermType.DEMAND_GOODS);
        goods.itemId = "minecraft:iron_ingot";
        goods.amount = 64;
        execute(goods);
        TreatyTerm materiel = term(TreatyTermType.SEIZE_MATERIEL);
        materiel.itemId = "minecraft:tnt";
        materiel.amount = 5;
        execute(materiel);
        // DEMAND_GOODS and SEIZE_MATERIEL each leave one obligation row rather than moving items
        // at once. That makes two rows owed by Borduria and two owed to Avalon.
        assertEquals(2, TreatyObligationService.owedBy(server, borduria.getTeamId()).size());
        assertEquals(2, TreatyObligationService.owedTo(server, avalon.getTeamId()).size());

        EconomyManager.addTreasury(borduria, 1000);
        String told = execute(term(TreatyTermType.REPARATIONS));
        // With $1000 in Borduria's treasury, one REPARATIONS term pays $250 to Avalon.
        assertTrue(told.contains("[Bob] Borduria paid $250.00 in war reparations to Avalon."), told);
        assertEquals(250.0, EconomyManager.getTreasury(avalon));
        SanctionService.setSanctioned(borduria, avalon, true);
        told = execute(term(TreatyTermType.REPARATIONS));
        // Once a sanction is set between the two nations, the second payment is refused. Both
        // players see the same refusal, and the balances stay at 250 and 750.
        assertEquals("[Alice] Borduria could not pay reparations to Avalon - the transfer was refused.\n"
                + "[Bob] Borduria could not pay reparations to Avalon - the transfer was refused.\n", told);
        assertEquals(250.0, EconomyManager.getTreasury(avalon));
        assertEquals(750.0, EconomyManager.getTreasury(borduria));
    }

    @Test
    void tariffTributeVassalageAndAlliancesBindTheLoser() {
        // Carol's nation Carcosa joins Bob in the alliance North, so Borduria starts the test in
        // an alliance.
        atWar("join Carol", "Carol /ftbteams party create Carcosa", "Bob /alliance create North",
                "Bob /alliance invite Carcosa", "Carol /alliance accept North");
        TreatyTerm tariff = term(TreatyTermType.IMPOSE_TARIFF);
        tariff.percent = 15;
        // Borduria's existing 30% tariff on Avalon is zeroed by the tariff term, while Avalon gets
        // 15% on Borduria and free trade is recorded against Borduria.
        TariffService.setTariffRate(borduria, avalon.getTeamId(), 30);
        execute(tariff);
        assertEquals(15.0, TariffService.getTariffRatePercent(avalon, borduria.getTeamId()));
        assertEquals(0.0, TariffService.getTariffRatePercent(borduria, avalon.getTeamId()));
        assertTrue(TreatyEffectsService.freeTradeEnforced(server, borduria.getTeamId(), avalon.getTeamId()));
        execute(term(TreatyTermType.IMPOSE_TRIBUTE));
        TreatySavedData.Tribute tribute = TreatySavedData.get(server.overworld()).tributes.get(0);
        // No percent is set on the tribute term, yet the saved tribute is 10%.
        assertEquals(10.0, tribute.percent());
        execute(term(TreatyTermType.VASSALIZE));
        assertEquals(avalon.getTeamId(), NationData.getOverlord(borduria));

        execute(term(TreatyTermType.REGIME_CHANGE));
        assertTrue(AllianceService.allianceOf(server, borduria.getTeamId()).isEmpty());
        // Borduria rejoins North after REGIME_CHANGE removed it, so DISSOLVE_ALLIANCES has an
        // alliance to break.
        game.play("Carol /alliance invite Borduria", "Bob /alliance accept North");
        assertTrue(AllianceService.allianceOf(server, borduria.getTeamId()).isPresent());
        execute(term(TreatyTermType.DISSOLVE_ALLIANCES));
        assertTrue(AllianceService.allianceOf(server, borduria.getTeamId()).isEmpty());
    }

    @Test
    void termsArePricedByChunksMarketValueAndRate() {
        atWar();
        // Three chunks cost 10 + 8 * 3 = 34 Warscore.
        assertEquals(10 + 8 * 3, TreatyPricing.costOf(server, term(TreatyTermType.ANNEX_CHUNKS, chunk(1, 1), chunk(1, 2), chunk(1, 3))));
        TreatyTerm goods = term(TreatyTermType.DEMAND_GOODS);
        goods.itemId = "minecraft:iron_ingot";
        goods.amount = 1000;
        // No market listing: the fallback unit price of 10 makes 1000 items worth 200 Warscore.
        assertEquals(200, TreatyPricing.costOf(server, goods));
        goods.amount = 10;
        // Ten items cost 10 rather than a hundredth of 200, so the goods price does not scale
        // linearly with quantity.
        assertEquals(10, TreatyPricing.costOf(server, goods));
        TreatyTerm tariff = term(TreatyTermType.IMPOSE_TARIFF);
        tariff.percent = 25;
        // A 25% tariff costs 100, but 5% still costs 40.
        assertEquals(100, TreatyPricing.costOf(server, tariff));
        tariff.percent = 5;
        assertEquals(40, TreatyPricing.costOf(server, tariff));
        assertEquals(200, TreatyPricing.costOf(server, term(TreatyTermType.VASSALIZE)));
    }
}
