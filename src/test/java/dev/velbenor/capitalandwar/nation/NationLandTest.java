/*
 * Exercises the claim rules that tie land to nations: which teams may claim, and when; where a
 * capital may sit and how clients see it; the release of land held by teams that are not nations;
 * claim limits that grow weekly; refusals to disband; and annexation. Most tests run on
 * Game.twoNations. The claim-limit test instead builds its own Console over a temporary directory
 * holding a server config file, through the console and play helpers. Expected chunk coordinates
 * are block coordinates divided by 16 and rounded down, so block 1020 gives chunk 63 and block
 * -1000 gives chunk -63.
 */
package dev.velbenor.capitalandwar.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.war.peace.TreatySavedData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** J2-J7: the claim gate, capitals, land held only by nations, claim limits, the disband guard, dissolution. */
class NationLandTest {
    @TempDir
    Path dir;

    /** A console on the given server config (every value not named is back at its default). */
    private Console console(String toml) throws IOException {
        // The config file is written under the temporary directory before the Console is built
        // there, so it is in place when that Console starts.
        Files.createDirectories(dir.resolve("serverconfig"));
        Files.writeString(dir.resolve("serverconfig/capital_and_war-server.toml"), toml);
        return new Console(dir);
    }

    /**
     * Runs each line in order and joins every output line with newlines, so that an assertion can
     * search across several commands.
     */
    private static String play(Console console, String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(console.run(line));
        }
        return String.join("\n", out);
    }

    /**
     * Finds a party by its name, and throws if it is absent.
     */
    private static Team nation(String name) {
        return TeamManagerImpl.INSTANCE.findParty(name).orElseThrow();
    }

    private static final String WAR = "Alice /war declare Borduria";

    @Test
    void claimGateRefusesSpawnNonNationsWarAndConference() {
        Game game = Game.twoNations();
        // Block 0,0 is inside the spawn radius, so Carol's claim there is refused. Dave disbands
        // Dania before claiming at block 500, and chunk 31,31 is then refused at the no-nation
        // check.
        String out = game.play("join Carol", "join Dave", "Carol /ftbteams party create Cascadia",
                "tp Carol 0 64 0", "Carol /ftbchunks claim",
                // A former owner keeps claim chunks on his own team, so his claim reaches the gate.
                "Dave /ftbteams party create Dania", "tp Dave 500 64 500", "Dave /ftbteams party disband",
                "Dave /ftbchunks claim");
        assertTrue(out.contains("[Carol] [Capital & War] This chunk is within the protected spawn radius"), out);
        assertTrue(out.contains("capital_and_war.claim.spawn_protected"), out);
        assertTrue(out.contains("[Dave] [Capital & War] Only nations can claim land."), out);
        assertTrue(out.contains("Could not claim [minecraft:overworld: 31, 31]: capital_and_war.claim.no_nation"), out);

        // Only the nations at war are blocked. Carol's Cascadia still claims chunk 125,125, from
        // block 2000.
        out = game.play(WAR, "tp Alice 1020 64 1000", "Alice /ftbchunks claim",
                "tp Carol 2000 64 2000", "Carol /ftbchunks claim");
        assertTrue(out.contains("[Alice] [Capital & War] Your nation cannot claim new territory while it's at war."), out);
        assertTrue(out.contains("capital_and_war.claim.at_war"), out);
        assertTrue(out.contains("Claimed [minecraft:overworld: 125, 125] for Cascadia"), out);

        // Once the conference is accepted, Bob's claim at block -1020 is refused for the
        // conference rather than for the war.
        out = game.play("/war admin skip-prep Avalon Borduria", "tick 5", "Alice /war conference propose Borduria",
                "Bob /war conference accept Avalon", "tp Bob -1020 64 -1000", "Bob /ftbchunks claim");
        assertTrue(out.contains("[Bob] [Capital & War] Your nation cannot claim new territory during an active Peace Conference."), out);
        assertTrue(out.contains("capital_and_war.claim.peace_conference"), out);
    }

    @Test
    void capitalIsFirstClaimMovesOnlyInOwnLandInPeaceAndReachesClients() {
        Game game = Game.twoNations();
        // The first claim puts Alice in chunk 63,62, and her capital moves there. At block -1000
        // she stands outside her own land, so her second capital set is refused.
        String out = game.play("tick 1", "tp Alice 1020 64 1000", "Alice /ftbchunks claim", "Alice /war capital set",
                "tp Alice -1000 64 -1000", "Alice /war capital set", "Bob /war capital set", "tick 1");
        assertTrue(out.contains("[Alice] Your nation's capital has been relocated here."), out);
        assertTrue(out.contains("[Alice] You must be standing in a chunk your nation has claimed."), out);
        assertEquals(new ChunkDimPos(Level.OVERWORLD, 63, 62), NationData.getCapital(nation("Avalon")));
        List<String> waypoints = FTBChunksAPI.clientApi().getWaypointManager(Level.OVERWORLD).orElseThrow()
                .getAllWaypoints().stream().map(w -> w.getName() + "@" + w.getPos().getX()).toList();
        // A waypoint's x is the centre of its chunk: 63 * 16 + 8 = 1016 for Avalon, and -63 * 16 +
        // 8 = -1000 for Borduria.
        assertEquals(List.of("Capital of Avalon@1016", "Capital of Borduria@-1000"), waypoints.stream().sorted().toList());

        // During the war the capital cannot move. Unclaiming chunk 63,62, the current capital,
        // leaves Avalon with none, so only Borduria's waypoint remains.
        out = game.play("tp Alice 1000 64 1000", WAR, "Alice /war capital set", "tp Alice 1020 64 1000",
                "Alice /ftbchunks unclaim", "tick 1");
        assertTrue(out.contains("[Alice] Your nation's capital chunk has been unclaimed - your nation currently has no capital."), out);
        assertTrue(out.contains("[Alice] Your nation's capital can't be relocated while at war."), out);
        assertFalse(NationData.hasCapital(nation("Avalon")));
        assertEquals(1, FTBChunksAPI.clientApi().getWaypointManager(Level.OVERWORLD).orElseThrow()
                .getAllWaypoints().stream().map(Waypoint::getName).filter(n -> n.startsWith("Capital of")).count());
    }

    @Test
    void landOfDeletedOrPersonalTeamsIsReleased() {
        Game game = Game.twoNations();
        // Dania claims chunk 31,31 and then disbands. Alice's later claim of the same chunk shows
        // that the land was released.
        String out = game.play("join Dave", "Dave /ftbteams party create Dania", "tp Dave 500 64 500",
                "Dave /ftbchunks claim", "Dave /ftbteams party disband", "tp Alice 500 64 500", "Alice /ftbchunks claim");
        assertTrue(out.contains("[Alice] Claimed [minecraft:overworld: 31, 31] for Avalon"), out);

        // An admin claim for a player's own team is swept within ten seconds.
        Team dave = TeamManagerImpl.INSTANCE.getTeamByID(game.console.server().getPlayerList()
                .getPlayerByName("Dave").getUUID()).orElseThrow();
        ChunkDimPos pos = new ChunkDimPos(Level.OVERWORLD, 40, 40);
        // This claims for Dave's personal team directly through the manager, so the claim never
        // passes the nation gate that refused him earlier.
        ClaimedChunkManagerImpl.INSTANCE.getOrCreateData(dave).claim(game.console.server().createCommandSourceStack(), pos, false);
        assertTrue(ClaimedChunkManagerImpl.INSTANCE.getChunk(pos) != null);
        // 200 ticks is ten seconds at the standard 20 ticks per second.
        game.play("tick 200");
        assertTrue(ClaimedChunkManagerImpl.INSTANCE.getChunk(pos) == null);
    }

    @Test
    void claimLimitGrowsWeeklyUpToTheCap() throws IOException {
        // The base allows one chunk, each week adds 2, and the cap is 4. The first claim, at chunk
        // 62,62, fills the base, so chunk 63,62 is refused.
        Console console = console("[claim_limits]\nbase_team_chunks = 1\nweekly_bonus_chunks_per_team = 2\n"
                + "max_claim_cap_limit = 4\n");
        String out = play(console, "join Alice", "Alice /ftbteams party create Avalon", "tp Alice 1000 64 1000",
                "Alice /ftbchunks claim", "tp Alice 1020 64 1000", "Alice /ftbchunks claim");
        assertTrue(out.contains("Could not claim [minecraft:overworld: 63, 62]: ftbchunks.not_enough_power"), out);

        // Fifteen days old: two weekly bonuses would give 5, the cap keeps it at 4.
        NationData.setCreatedAt(nation("Avalon"), System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
        // Chunk 62 is already held. Claims at blocks 1020, 1040 and 1060 take chunks 63, 65 and 66
        // and reach the cap of 4, so block 1080, chunk 67, is refused.
        out = play(console, "tick 6000", "tp Alice 1020 64 1000", "Alice /ftbchunks claim",
                "tp Alice 1040 64 1000", "Alice /ftbchunks claim", "tp Alice 1060 64 1000", "Alice /ftbchunks claim",
                "tp Alice 1080 64 1000", "Alice /ftbchunks claim");
        assertTrue(out.contains("Claimed [minecraft:overworld: 66, 62] for Avalon"), out);
        assertTrue(out.contains("Could not claim [minecraft:overworld: 67, 62]: ftbchunks.not_enough_power"), out);
        console(""); // the other tests run on the default config
    }

    @Test
    void disbandRefusedAtWarOrOwingGoods() {
        Game game = Game.twoNations();
        // Erin is not the last member of Borduria, so she may leave. Bob's disband is refused
        // because of the war, and Alice's leave is refused because she is Avalon's only member.
        String out = game.play("join Erin", "Bob /ftbteams party invite Erin", "Erin /ftbteams party join Borduria",
                WAR, "Bob /ftbteams party disband", "Alice /ftbteams party leave", "Erin /ftbteams party leave");
        assertTrue(out.contains("[Bob] [Capital & War] Your nation can't be disbanded right now: it is involved in an ongoing war."), out);
        assertTrue(out.contains("[Alice] [Capital & War] You are the last member, so leaving would dissolve your nation"), out);
        assertTrue(out.contains("[Erin] Left party Borduria"), out);

        game.play("/war admin force-end Avalon Borduria");
        // This adds, directly to saved treaty data, an iron obligation from Borduria to Avalon.
        // With the values 5 and 2, the message expects 3 still owed, their difference. The
        // Long.MAX_VALUE value is the obligation's last argument.
        TreatySavedData.get(game.console.server().overworld()).obligations.add(new TreatySavedData.Obligation(
                nation("Borduria").getTeamId(), nation("Avalon").getTeamId(), "minecraft:iron_ingot", 5, 2, Long.MAX_VALUE));
        // The war is over and Avalon owes nothing, so Alice's disband goes through while Bob's is
        // refused.
        out = game.play("Bob /ftbteams party disband", "Alice /ftbteams party disband");
        assertTrue(out.contains("[Bob] [Capital & War] Your nation can't be disbanded right now: it still owes 3x "), out);
        assertTrue(out.contains("[Alice] Disbanded party Avalon"), out);
    }

    @Test
    void annexedNationIsDissolved() {
        Game game = Game.twoNations();
        // Alice proposes terms from the War screen, and the clickat picks the term added to the
        // proposal. Bob then accepts from his own War screen.
        String out = game.play(WAR, "tick 1", "inventory", "click War", "tick 2", "click Propose Terms", "tick 2",
                "clickat 100 141", "click Add to Proposal", "tick 2", "click Proposal", "click Send Proposal", "tick 2",
                "close", "client Bob", "inventory", "click War", "tick 2", "click Answer Peace Proposal", "tick 2",
                "click Accept Peace", "tick 3");
        assertTrue(out.contains("Avalon conquered the entirety of 1 chunk(s) from Borduria."), out);
        assertTrue(out.contains("[Bob] Your nation has been fully annexed and no longer exists. Your party has been disbanded."), out);
        assertTrue(TeamManagerImpl.INSTANCE.findParty("Borduria").isEmpty());
        // Borduria's only chunk, -63,-63, from block -1000, now belongs to Avalon.
        assertEquals(nation("Avalon").getTeamId(), ClaimedChunkManagerImpl.INSTANCE
                .getChunk(new ChunkDimPos(Level.OVERWORLD, -63, -63)).getTeamData().getTeam().getTeamId());
    }
}
