/*
 * Reads three of Borduria's claim properties before, during and after an active war with Avalon.
 * They are expected to be forced open only once the war is active, to stay that way after a
 * restart, and to return to their earlier values when the war is force-ended. An outsider's
 * refused block break confirms the claim is protected again afterwards.
 */
package dev.velbenor.capitalandwar.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.FTBChunksProperties;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import dev.velbenor.capitalandwar.Game;

import java.util.List;

import org.junit.jupiter.api.Test;

/** J28: fake players and privacy forced open while a nation fights an active war, restored after. */
class WarPrivacyOverrideTest {

    /**
     * The order is fake-player permission, block edit mode, then location mode, and every
     * assertion compares lists in that order.
     */
    private static List<Object> settings() {
        Team team = TeamManagerImpl.INSTANCE.findParty("Borduria").orElseThrow();
        return List.of(team.getProperty(FTBChunksProperties.ALLOW_ALL_FAKE_PLAYERS),
                team.getProperty(FTBChunksProperties.BLOCK_EDIT_MODE),
                team.getProperty(FTBChunksProperties.LOCATION_MODE));
    }

    @Test
    void privacyOpensForTheActiveWarAndComesBackAfter() {
        Game game = Game.twoNations();
        // Location mode is set to PRIVATE first, so its return after the war is told apart from
        // the PUBLIC value the war forces.
        TeamManagerImpl.INSTANCE.findParty("Borduria").orElseThrow()
                .setProperty(FTBChunksProperties.LOCATION_MODE, PrivacyMode.PRIVATE);
        String out = game.play("join Carol", "setblock -1000 64 -1000 minecraft:stone", "break Carol -1000 64 -1000",
                "Alice /war declare Borduria");
        assertTrue(out.contains("Carol could not break at -1000 64 -1000: refused"), out);
        List<Object> before = List.of(false, PrivacyMode.ALLIES, PrivacyMode.PRIVATE);
        assertEquals(before, settings()); // prep is not yet war

        // The restart comes after the war turns active, so the forced-open values checked next are
        // the ones held after a reload.
        game.play("/war admin skip-prep Avalon Borduria", "tick 5", "restart");
        assertEquals(List.of(true, PrivacyMode.PUBLIC, PrivacyMode.PUBLIC), settings());

        out = game.play("/war admin force-end Avalon Borduria", "break Carol -1000 64 -1000");
        assertTrue(out.contains("Carol could not break at -1000 64 -1000: refused"), out);
        assertEquals(before, settings());
    }
}
