/*
 * Drives a two-nation game through a war in which Avalon takes a Borduria chunk, then checks the
 * vassalize and release commands. A force-ended war gives no right to vassalize, so the test
 * rewrites the war record into a treaty win with a captured capital before trying again. The later
 * commands cover a repeat, an unknown name, a nation never conquered, a restart and a release by a
 * non-overlord, and finally check that release hands the taken chunk back.
 */
package dev.velbenor.capitalandwar.diplomacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarResult;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** J27: /war vassalize and /war release. */
class VassalageTest {

    /**
     * Looks up the claimed chunk at the position and returns the ID of the team that holds it.
     */
    private static UUID owner(ChunkDimPos pos) {
        return ClaimedChunkManagerImpl.INSTANCE.getChunk(pos).getTeamData().getTeam().getTeamId();
    }

    @Test
    void conquerorVassalizesHandsLandBackAndReleases() {
        Game game = Game.twoNations();
        String out = game.play("join Carol", "Carol /ftbteams party create Cascadia", "tp Carol 2000 64 -2000",
                "Carol /ftbchunks claim", "tp Bob -1200 64 -1000", "Bob /ftbchunks claim", "tp Bob 0 64 3000",
                "Alice /war declare Borduria", "/war admin skip-prep Avalon Borduria", "tick 5",
                "tp Alice -1200 64 -1000", "tick 600", "/war admin force-end Avalon Borduria",
                "Alice /war vassalize Borduria");
        assertTrue(out.contains("has fallen to Avalon!"), out);
        // The force-end alone does not count as conquering the capital, so this first vassalize is
        // refused.
        assertTrue(out.contains("[Alice] Your nation hasn't conquered that nation's capital."), out);
        // Block -1200, -1000 lies in chunk -75, -63, since -1000 / 16 = -62.5 rounds down to -63;
        // Alice stood in it for 600 ticks during the war.
        ChunkDimPos taken = new ChunkDimPos(Level.OVERWORLD, -75, -63);
        UUID avalon = TeamManagerImpl.INSTANCE.findParty("Avalon").orElseThrow().getTeamId();
        assertEquals(avalon, owner(taken));

        // Every capital capture opens a conference, which ends the war by treaty with the capital still
        // recorded on the winner's front.
        War war = WarManager.data(game.console.server()).wars.get(0);
        war.result = WarResult.TREATY;
        war.winnerTeamId = avalon;
        war.attackerFront.capturedCapital = new ChunkDimPos(Level.OVERWORLD, -63, -63);
        // The restart sits between the vassalize and release commands, so the release only works
        // if the vassal bond outlives a server restart.
        out = game.play("Alice /war vassalize Borduria", "Alice /war vassalize Borduria",
                "Alice /war vassalize Nowhere", "Alice /war vassalize Cascadia", "restart",
                "Carol /war release Borduria", "Alice /war release Borduria");
        assertTrue(out.contains("[Alice] Borduria is now your vassal."), out);
        assertTrue(out.contains("[Bob] Borduria has become a vassal of Avalon, paying tribute from its daily tax income."), out);
        assertTrue(out.contains("[Alice] That nation is already a vassal."), out);
        assertTrue(out.contains("[Alice] Unknown nation: Nowhere"), out);
        assertTrue(out.contains("[Alice] Your nation hasn't conquered that nation's capital."), out);
        assertTrue(out.contains("[Carol] That nation isn't your vassal."), out);
        assertTrue(out.contains("[Alice] Borduria has been released from vassalage."), out);
        assertTrue(out.contains("[Bob] Your nation has been released from vassalage."), out);
        assertEquals(TeamManagerImpl.INSTANCE.findParty("Borduria").orElseThrow().getTeamId(), owner(taken));
    }
}
