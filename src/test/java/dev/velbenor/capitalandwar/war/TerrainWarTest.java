/*
 * Plays one war between Borduria and Avalon through the console and checks block breaks,
 * placements, interactions and explosions inside claims at each stage. Edits are refused during
 * prep, let through for the enemy while the war is active, and refused again after a forced end.
 * Estoria, claimed by Ernie and outside the war, is the control whose land stays protected the
 * whole time.
 */
package dev.velbenor.capitalandwar.war;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.FTBChunksProperties;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/** J15: terrain in the claims of a nation defending a front in an active war (TerrainWarBypass). */
class TerrainWarTest {

    @Test
    void defendersLandOpensToBlocksAndBlastsOnlyWhileTheWarIsActive() {
        Game game = Game.twoNations();
        // The three stones at x 1000 to 1002 lie in Avalon's claim and the one at 3000 in
        // Estoria's, so a radius-1 blast at 1001 reaches exactly Avalon's three and the blast at
        // 3000 only Estoria's one.
        game.play("join Ernie", "Ernie /ftbteams party create Estoria", "tp Ernie 3000 64 3000", "Ernie /ftbchunks claim",
                "setblock 1000 64 1000 minecraft:stone", "setblock 1001 64 1000 minecraft:stone",
                "setblock 1002 64 1000 minecraft:stone", "setblock 3000 64 3000 minecraft:stone",
                "Bob /war declare Avalon");
        // Wrong phase: in prep the claim is still protected.
        String out = game.play("break Bob 1000 64 1000", "explode 1001 64 1000 1");
        assertTrue(out.contains("Bob could not break at 1000 64 1000: refused"), out);
        assertTrue(out.contains("Explosion destroyed 0 of 3 blocks"), out);

        game.play("/war admin skip-prep Borduria Avalon", "tick 5");
        // Alice narrows Avalon's claim settings again, past the war's override: only its enemy gets through.
        Team avalon = TeamManagerImpl.INSTANCE.findParty("Avalon").orElseThrow();
        avalon.setProperty(FTBChunksProperties.BLOCK_EDIT_MODE, PrivacyMode.ALLIES);
        avalon.setProperty(FTBChunksProperties.BLOCK_INTERACT_MODE, PrivacyMode.ALLIES);
        // Bob breaks the stone at 1000 and then places planks there, so the later blast at 1001
        // still finds three blocks to destroy.
        out = game.play("break Bob 1000 64 1000", "place Bob 1000 64 1000 minecraft:oak_planks", "interact Bob 1000 64 1000",
                "break Ernie 1002 64 1000", "break Alice -1000 64 -1000", "explode 1001 64 1000 1", "explode 3000 64 3000 1");
        assertTrue(out.contains("Bob did break at 1000 64 1000") && out.contains("Bob did place at 1000 64 1000")
                && out.contains("Bob did interact at 1000 64 1000") && out.contains("Alice did break at -1000 64 -1000"), out);
        // Ernie is on neither side, so the war opens Avalon's land to its enemy only, not to every
        // player.
        assertTrue(out.contains("Ernie could not break at 1002 64 1000: refused"), out);
        assertTrue(out.contains("Explosion destroyed 3 of 3 blocks"), out);
        // Estoria is not at war: its claim still stands.
        assertTrue(out.contains("Explosion destroyed 0 of 1 blocks"), out);

        // The stone is set again because Bob's planks replaced it; after the forced end this
        // single block has to survive.
        out = game.play("/war admin force-end Borduria Avalon", "setblock 1000 64 1000 minecraft:stone",
                "break Bob 1000 64 1000", "explode 1000 64 1000 1");
        assertTrue(out.contains("Bob could not break at 1000 64 1000: refused"), out);
        assertTrue(out.contains("Explosion destroyed 0 of 1 blocks"), out);
    }
}
