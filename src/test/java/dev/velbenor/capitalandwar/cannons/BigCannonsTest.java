package dev.velbenor.capitalandwar.cannons;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/** J45: cannon fire is refused in claims that are not a live war target and scores siege warscore on one. */
class BigCannonsTest {

    @Test
    void cannonHitsOnlyLiveTargetsAndScoresSiegeWarscore() {
        Game game = new Game();
        // Two bordering nations: Avalon holds chunks 62-63, Borduria 64-65 with its capital at 65.
        game.play("join Alice", "join Bob", "Alice /ftbteams party create Avalon", "Bob /ftbteams party create Borduria",
                "tp Alice 1000 64 1000", "Alice /ftbchunks claim", "tp Alice 1016 64 1000", "Alice /ftbchunks claim",
                "tp Bob 1048 64 1000", "Bob /ftbchunks claim", "tp Bob 1032 64 1000", "Bob /ftbchunks claim",
                "/war admin justify toggle false");
        String out = game.play("cannon 1000 64 1000", "cannon 3000 64 3000", "Bob /war declare Avalon",
                "cannon 1000 64 1000");
        assertTrue(out.contains("Cannon projectile at 1000 64 1000: blocked"), out);
        assertTrue(out.contains("Cannon projectile at 3000 64 3000: hit"), out);
        assertTrue(out.endsWith("Cannon projectile at 1000 64 1000: blocked"), out);

        game.play("/war admin skip-prep Borduria Avalon", "tick 20");
        // Ten blocks make one point; the eleventh carries over.
        for (int i = 0; i < 11; i++) {
            assertTrue(game.play("cannon 1016 64 1000").contains(": hit"));
        }
        out = game.play("cannon 1040 64 1000", "Bob /war warscore", "Alice /war warscore");
        assertTrue(out.contains("[Bob] vs Avalon - your Warscore: 1.0, enemy coalition: 0.0"), out);
        assertTrue(out.contains("[Alice] vs Borduria - your Warscore: 0.0, enemy coalition: 1.0"), out);
    }
}
