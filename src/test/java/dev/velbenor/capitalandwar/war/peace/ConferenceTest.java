/*
 * Plays peace conferences, negotiated settlements and treaty terms through console commands, War
 * and Conference screen clicks, and direct calls to PeaceConferenceManager. Every console in the
 * class reads a config written once before all tests, so regions and capitals fall after one
 * second of presence. Most tests reach an active Avalon versus Borduria war through atWar, take
 * Borduria's capital with captureCapital, and then check the chat lines and chunk owners that a
 * signed, accepted or rejected settlement produces. One test calls the bidding methods directly to
 * check turn order, budgets, evictions and signing.
 */
package dev.velbenor.capitalandwar.war.peace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarState;
import dev.velbenor.capitalandwar.war.peace.PeaceConferenceManager.BidResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** J20 peace conference, J21 negotiated settlement and J22 treaty terms, played through the console and its screens. */
class ConferenceTest {
    /** From the inventory to the Peace Conference screen of the war selected in the War screen. */
    private static final String[] OPEN_CONFERENCE = {"inventory", "click War", "tick 2", "click Open Peace Conference", "tick 2"};
    /**
     * Takes the same route as OPEN_CONFERENCE but ends on the War screen's White Peace / Propose
     * Terms button, which opens the proposal screen.
     */
    private static final String[] OPEN_PROPOSAL = {"inventory", "click War", "tick 2", "click White Peace / Propose Terms", "tick 2"};

    @BeforeAll
    static void quickCaptures(@TempDir Path dir) throws IOException {
        // Regions and capitals fall after one second of presence (the smallest time allowed); the
        // config loaded by this console stays in force for every console of this class.
        Files.createDirectories(dir.resolve("serverconfig"));
        // Only the two war_capture keys are written, so every other setting keeps its default.
        Files.writeString(dir.resolve("serverconfig/capital_and_war-server.toml"),
                "[war_capture]\ncapital_capture_time_seconds = 1.0\nchunk_capture_time_seconds = 1.0\n");
        // The console is created only so the written config is loaded; its reference is not kept.
        new Console(dir);
    }

    /**
     * The before steps run ahead of the declaration, so extra claims or alliances are in place
     * when the war turns active after 10 ticks.
     */
    private static Game atWar(String... before) {
        Game game = Game.twoNations();
        game.play(before);
        game.play("Alice /war declare Borduria", "/war admin skip-prep Avalon Borduria", "tick 10");
        return game;
    }

    /** Alice stands in Borduria's capital (Bob away) until it falls. */
    private static String captureCapital(Game game) {
        // Bob goes to the nether so he is not in the capital, and 30 ticks in it is more than the
        // one second the config asks for.
        return game.play("tp Bob 0 64 0 nether", "tp Alice -1000 64 -1000", "tick 30", "tp Alice 1000 64 1000");
    }

    /**
     * Takes chunk coordinates, not block coordinates: block -1000 is chunk -63 and block -985 is
     * chunk -62, since both are floored when divided by 16.
     */
    static String owner(int x, int z) {
        ClaimedChunk chunk = FTBChunksAPI.api().getManager().getChunk(new ChunkDimPos(Level.OVERWORLD, x, z));
        return chunk == null ? "none" : NationNames.displayName(chunk.getTeamData().getTeam());
    }

    @Test
    void conferenceIsProposedAcceptedBidOnAndSigned() {
        Game game = atWar();
        // The proposer withdraws its own offer from the War screen.
        String out = game.play("inventory", "click War", "tick 2", "click Propose Peace Conference", "tick 2",
                "click Refresh", "tick 2", "click Withdraw Conference Offer", "tick 2");
        // Withdrawing a conference proposal is reported to the other side as a rejection.
        assertTrue(out.contains("[Bob] The Peace Conference proposal was rejected."), out);
        // Warscore 100 becomes Avalon's opening budget; Alice accepting her own proposal is not
        // allowed, and Gondor does not resolve to a nation.
        out = game.play("/war admin warscore Avalon Borduria set Avalon 100", "Alice /war conference propose Borduria",
                "Alice /war conference accept Borduria", "Bob /war conference accept Gondor",
                "Bob /war conference accept Avalon");
        assertTrue(out.contains("[Alice] That Peace Conference action isn't available right now."), out);
        assertTrue(out.contains("[Bob] Unknown nation: Gondor"), out);
        assertTrue(out.contains("[Bob] A Peace Conference has begun. Avalon bids first with 100.0 Warscore."), out);
        game.play(OPEN_CONFERENCE);
        // A Land clause is filled with 5 days and chunks picked on the map; the Days box is then
        // emptied with backspace, a Rule clause follows, and signing enforces these 2 demands.
        out = game.play("click Terms", "click Land", "clickat 100 65", "click Add Clause", "tick 2",
                "scroll 100 100 -20", "screen", "clickat 100 185", "clickat 373 152", "type 5", "click Pick Chunks",
                "tick 20", "map -1000 -1000", "tick 2", "close", "tick 2", "click Add Clause", "tick 2",
                "clickat 373 152", "key backspace",
                "click Rule", "clickat 100 101", "click Add Clause", "tick 2",
                "click Treaty", "click Sign Treaty", "tick 2", "Alice /war status");
        // An Add Clause press came before the clause had all it needs, and this refusal is
        // asserted.
        assertTrue(out.contains("That clause is incomplete - pick the chunks, item or rate it needs first."), out);
        // The Land list's last row scrolls into view, and its Days box sits below the chunk buttons (and
        // is emptied again, since the form keeps its values for the next conference).
        assertTrue(out.contains("[text] Grant Access (Chunks) @"), out);
        assertTrue(out.contains("[Bob] Borduria has granted Avalon's players the right to build 1 chunk(s) of their land for 5 days."), out);
        assertTrue(out.contains("Treaty clause added: Dissolve Alliances (45 Warscore)."), out);
        assertTrue(out.contains("[Bob] The peace treaty has been signed. 2 demand(s) were enforced."), out);
        assertTrue(out.contains("[Alice] Your nation is not currently at war."), out);
    }

    @Test
    void victorsBidInTurnAndTheLargerBudgetEvictsAStandingBid() {
        Game game = Game.twoNations();
        // Carcosa allies with Borduria and joins by call to arms; Borduria at 100 and Carcosa at
        // 60 make Borduria's side the victors when Bob proposes.
        game.play("join Carol", "Carol /ftbteams party create Carcosa", "tp Carol 1000 64 -1000", "Carol /ftbchunks claim",
                "Bob /alliance create North", "Bob /alliance invite Carcosa", "Carol /alliance accept North",
                "Alice /war declare Borduria", "Carol /alliance callarms accept", "/war admin skip-prep Avalon Borduria",
                "tick 10", "/war admin warscore Avalon Borduria set Borduria 100",
                "/war admin warscore Avalon Borduria set Carcosa 60",
                "Bob /war conference propose Avalon", "client Carol", "inventory", "click War", "tick 2");
        // Borduria's ally can't accept its own side's proposal from the War screen; Avalon can.
        String out = game.play("click Accept Conf.", "tick 2");
        assertFalse(out.contains("A Peace Conference has begun"), out);
        game.play("Alice /war conference accept Borduria");
        MinecraftServer server = game.console.server();
        War war = WarManager.activeWars(server).get(0);
        UUID avalon = war.attackerTeamId;
        UUID borduria = war.defenderTeamId;
        // The war has one ally participant, so the first key is Carcosa.
        UUID carcosa = war.allyParticipants.keySet().iterator().next();
        PeaceConference conference = war.conference;
        // Borduria, with 100, bids before Carcosa, with 60.
        assertEquals(List.of(borduria, carcosa), conference.victorOrder);

        // Carcosa is second in the order, so it must wait until Borduria passes.
        assertEquals(BidResult.NOT_YOUR_TURN, PeaceConferenceManager.bid(server, war, carcosa, term(TreatyTermType.REPARATIONS, carcosa, avalon)));
        assertTrue(PeaceConferenceManager.pass(server, war, borduria));
        // Borduria is on Carcosa's own side, so it is not a valid target; annexing Avalon needs
        // its capital captured first.
        assertEquals(BidResult.INVALID_TARGET, PeaceConferenceManager.bid(server, war, carcosa, term(TreatyTermType.REPARATIONS, carcosa, borduria)));
        assertEquals(BidResult.CAPITAL_NOT_CAPTURED, PeaceConferenceManager.bid(server, war, carcosa, term(TreatyTermType.ANNEX_NATION, carcosa, avalon)));
        TreatyTerm tribute = term(TreatyTermType.IMPOSE_TRIBUTE, carcosa, avalon);
        tribute.percent = 10;
        assertEquals(BidResult.INSUFFICIENT_WARSCORE, PeaceConferenceManager.bid(server, war, carcosa, tribute));
        // The reparations bid leaves Carcosa 10.0 of its 60, so it cost 50; the 10% tribute was
        // refused for costing more than the 60 it had.
        assertEquals(BidResult.SUCCESS, PeaceConferenceManager.bid(server, war, carcosa, term(TreatyTermType.REPARATIONS, carcosa, avalon)));
        assertEquals(10.0, conference.remainingBudget(carcosa));
        // Borduria's budget (100) beats Carcosa's (60): the standing bid goes and its Warscore comes back.
        assertEquals(BidResult.SUCCESS, PeaceConferenceManager.bid(server, war, borduria, term(TreatyTermType.REPARATIONS, borduria, avalon)));
        // Borduria is Carcosa's turn partner again after Carcosa's bid; its larger budget evicts
        // Carcosa's bid and refunds the 50, back to 60.
        assertEquals(1, conference.bids.size());
        assertEquals(borduria, conference.bids.get(0).claimantTeamId);
        assertEquals(60.0, conference.remainingBudget(carcosa));
        assertEquals(BidResult.ALREADY_CLAIMED_BY_STRONGER, PeaceConferenceManager.bid(server, war, carcosa, term(TreatyTermType.REPARATIONS, carcosa, avalon)));
        // Avalon is the losing side, so it may not bid at all.
        assertEquals(BidResult.NOT_A_VICTOR, PeaceConferenceManager.bid(server, war, avalon, term(TreatyTermType.REPARATIONS, avalon, borduria)));
        // A bid over standing bids of both victors is weighed against each: Borduria's own bid on one
        // of its chunks refuses it, so Carcosa's bid on the other stays and no two bids share a chunk.
        assertEquals(BidResult.SUCCESS, PeaceConferenceManager.bid(server, war, carcosa, annex(carcosa, avalon, 0)));
        assertEquals(BidResult.SUCCESS, PeaceConferenceManager.bid(server, war, borduria, annex(borduria, avalon, 1)));
        assertTrue(PeaceConferenceManager.pass(server, war, carcosa));
        // Borduria's bid on both chunks overlaps its own standing bid on 0,1 and is refused as a
        // whole, so Carcosa keeps 0,0.
        assertEquals(BidResult.ALREADY_CLAIMED_BY_STRONGER, PeaceConferenceManager.bid(server, war, borduria, annex(borduria, avalon, 0, 1)));
        // The three bids left are Borduria's reparations, Carcosa's chunk 0,0 and Borduria's chunk
        // 0,1.
        assertEquals(3, conference.bids.size());

        // A victor that has confirmed may not bid until it unsigns; a second unsign finds nothing
        // to undo and returns false.
        assertTrue(PeaceConferenceManager.confirm(server, war, borduria));
        assertEquals(BidResult.ALREADY_CONFIRMED, PeaceConferenceManager.bid(server, war, borduria, term(TreatyTermType.DISSOLVE_ALLIANCES, borduria, avalon)));
        assertTrue(PeaceConferenceManager.unsign(server, war, borduria));
        assertFalse(PeaceConferenceManager.unsign(server, war, borduria));
        assertTrue(PeaceConferenceManager.confirm(server, war, carcosa));
        // Carcosa's confirmation alone leaves the war active because Borduria unsigned; it ends
        // only when Borduria confirms as well.
        assertEquals(WarState.ACTIVE, war.state);
        assertTrue(PeaceConferenceManager.confirm(server, war, borduria));
        assertEquals(WarState.ENDED, war.state);
    }

    private static TreatyTerm term(TreatyTermType type, UUID claimant, UUID target) {
        return new TreatyTerm(type, claimant, target);
    }

    /** Annexation of the given chunks 0,z (unclaimed land, so it moves nothing when signed). */
    private static TreatyTerm annex(UUID claimant, UUID target, int... zs) {
        // Chunk coordinates, not blocks: zs of 0 and 1 name chunks 0,0 and 0,1.
        TreatyTerm annex = term(TreatyTermType.ANNEX_CHUNKS, claimant, target);
        for (int z : zs) annex.chunks.add(new ChunkDimPos(Level.OVERWORLD, 0, z));
        return annex;
    }

    @Test
    void bothLeadersOfferingWhitePeaceHandsOccupiedLandBack() {
        // Bob's extra claim at block -985 is chunk -63,-62, next to the capital chunk -63,-63.
        Game game = atWar("tp Bob -1000 64 -985", "Bob /ftbchunks claim");
        captureCapital(game);
        // Taking the capital also moved the neighbouring chunk -63,-62 to Avalon.
        assertEquals("Avalon", owner(-63, -62));
        game.play(OPEN_CONFERENCE);
        // Alice offers first, then the client switches to Bob; the white peace is signed only when
        // he offers too.
        game.play("click Treaty", "click Offer White Peace", "tick 2", "client Bob");
        game.play(OPEN_CONFERENCE);
        String out = game.play("click Treaty", "click Offer White Peace", "tick 2");
        // The two returned chunks are the capital and its neighbour, both back with Borduria.
        assertTrue(out.contains("A White Peace has been signed - status quo ante bellum. 2 occupied chunk(s) were returned"), out);
        assertEquals("Borduria", owner(-63, -63));
        assertEquals("Borduria", owner(-63, -62));
    }

    @Test
    void treatyTermsBidAtTheTableTakeEffectWhenSigned() {
        // Bob funds Borduria's treasury with 1000, enough to pay the $250 reparations, and Carcosa
        // joins Borduria's alliance so that dissolving alliances has one to break.
        Game game = atWar("/economy admin set Bob 1000", "Bob /economy pay Borduria 1000", "join Carol",
                "Carol /ftbteams party create Carcosa", "Bob /alliance create North", "Bob /alliance invite Carcosa",
                "Carol /alliance accept North");
        String out = captureCapital(game);
        // The fallen capital opens the table with the capture award as budget.
        assertTrue(out.contains("A Peace Conference has begun. Avalon bids first with 415.0 Warscore."), out);
        game.play(OPEN_CONFERENCE);
        out = game.play("click Terms", "click Trade", "clickat 100 83", "click Add Clause", "tick 2",
                "clickat 100 101", "click Add Clause", "tick 2",
                "click Rule", "clickat 100 65", "click Add Clause", "tick 2", "clickat 100 83", "click Add Clause", "tick 2",
                "click Treaty", "click Sign Treaty", "tick 2", "Bob /alliance status");
        // The four demands added are reparations, a 10% tariff, vassalage and leaving the
        // alliance, after which Carcosa leads it.
        assertTrue(out.contains("[Bob] Borduria paid $250.00 in war reparations to Avalon."), out);
        assertTrue(out.contains("[Bob] Avalon has imposed a 10% tariff on Borduria, who may not retaliate for 30 days."), out);
        assertTrue(out.contains("[Bob] Borduria is now a vassal of Avalon."), out);
        assertTrue(out.contains("[Carol] Borduria has left the alliance; leadership passes to Carcosa."), out);
        assertTrue(out.contains("[Bob] Your nation isn't in an alliance."), out);
        assertTrue(out.contains("[Bob] The peace treaty has been signed. 4 demand(s) were enforced."), out);
    }

    @Test
    void acceptedSettlementKeepsTheLandItAnnexes() {
        // The claims at blocks -985 and -969 are chunks -63,-62 and -63,-61; Alice takes -63,-61
        // while Bob is in the nether.
        Game game = atWar("tp Bob -1000 64 -985", "Bob /ftbchunks claim", "tp Bob -1000 64 -969", "Bob /ftbchunks claim");
        game.play("tp Bob 0 64 0 nether", "tp Alice -1000 64 -969", "tick 30", "tp Alice 1000 64 1000");
        assertEquals("Avalon", owner(-63, -61));
        game.play(OPEN_PROPOSAL);
        String out = game.play("click Terms", "click Land", "clickat 100 137", "click Add to Proposal", "tick 2",
                "click Proposal", "click Send Proposal", "tick 2", "client Bob");
        assertTrue(out.contains("[Bob] Avalon has proposed a negotiated peace with 1 term(s). Borduria must accept or reject it."), out);
        game.play("inventory", "click War", "tick 2", "click Answer Peace Proposal", "tick 2");
        out = game.play("click Accept Peace", "tick 2");
        assertTrue(out.contains("[Bob] Your nation has been fully annexed and no longer exists."), out);
        // Chunks -63,-63 to -63,-61 all end with Avalon after the accepted annexation.
        for (int z = -63; z <= -61; z++) assertEquals("Avalon", owner(-63, z), "chunk -63," + z);
    }

    @Test
    void rejectedSettlementResumesTheWarAndACapturedCapitalStillForcesAConference() {
        Game game = atWar();
        game.play(OPEN_PROPOSAL);
        // Alice starts a draft first, then the client switches to Bob, whose own draft is refused
        // while Alice's is open.
        game.play("click Terms", "click Trade", "clickat 100 83", "click Add to Proposal", "tick 2", "client Bob");
        game.play(OPEN_PROPOSAL);
        String out = game.play("click Terms", "click Trade", "clickat 100 83", "click Add to Proposal", "tick 2",
                "Alice /war conference deny Borduria");
        assertTrue(out.contains("[Bob] The other side is drafting a proposal. Answer theirs first."), out);
        // No conference is open in this war, so Alice's conference deny is refused.
        assertTrue(out.contains("[Alice] That Peace Conference action isn't available right now."), out);
        game.play("client Alice");
        game.play(OPEN_PROPOSAL);
        game.play("click Proposal", "click Send Proposal", "tick 2", "client Bob", "inventory", "click War", "tick 2",
                "click Answer Peace Proposal", "tick 2");
        // The rejection ends the truce the proposal set up, and the captured capital then opens a
        // conference with the same 415.0 budget.
        out = game.play("click Reject - Resume War", "tick 2");
        assertTrue(out.contains("[Alice] Borduria has rejected the proposed peace. The truce is over - the war resumes."), out);
        out = captureCapital(game);
        assertTrue(out.contains("[Bob] A Peace Conference has begun. Avalon bids first with 415.0 Warscore."), out);
    }

    @Test
    void theWarScreenPicksWhichWarsConferenceScreenOpens() {
        // Carcosa declares on Borduria too, so Bob's nation fights two wars and has a conference
        // open only in Carcosa's.
        Game game = atWar("join Carol", "Carol /ftbteams party create Carcosa", "tp Carol 1000 64 -1000", "Carol /ftbchunks claim");
        game.play("Carol /war declare Borduria", "/war admin skip-prep Carcosa Borduria", "tick 10",
                "/war admin warscore Carcosa Borduria set Carcosa 100", "Carol /war conference propose Borduria",
                "Bob /war conference accept Carcosa", "client Bob");
        // Avalon's war is listed first and selected: its proposal screen, not Carcosa's conference.
        String out = game.play(OPEN_PROPOSAL);
        // The proposal screen shows White Peace against Avalon, which means Avalon's war was the
        // one selected.
        out = game.play("screen");
        assertTrue(out.contains("[text] White Peace") && out.contains("[text] vs Avalon"), out);
        // Clicking at 100 67 selects the second war row, Carcosa's, and its conference opens on
        // Borduria's defeated-side view.
        game.play("close", "inventory", "click War", "tick 2", "clickat 100 67", "click Open Peace Conference", "tick 2");
        out = game.play("screen");
        assertTrue(out.contains("[text] Defeated side - watch the terms and pay what you owe."), out);
    }
}
