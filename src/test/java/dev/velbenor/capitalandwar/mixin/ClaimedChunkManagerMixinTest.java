/*
 * Checks that FTB Chunks' claim protection refuses a foreign player's break, place and interact
 * inside a nation's claim until a treaty easement from that nation to the player's nation is
 * recorded. It also checks that the easement lets in only the grantee's members. A third nation,
 * founded by Cara, stays outside the easement, and a second grant with an expiry long past closes
 * the claim again.
 */
package dev.velbenor.capitalandwar.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.peace.TreatyEasementService;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** J47: a treaty easement lets the grantee's members edit in the grantor's claims through FTB Chunks' protection. */
class ClaimedChunkManagerMixinTest {

    /**
     * Resolves a nation's display name to its team UUID through NationNames, and throws if no such
     * nation exists.
     */
    private static UUID id(String nation) {
        TeamManager manager = FTBTeamsAPI.api().getManager();
        return NationNames.findByDisplayName(manager, nation).orElseThrow().getTeamId();
    }

    @Test
    void anEasementOpensTheGrantorsClaimsToTheGranteeOnly() {
        Game game = Game.twoNations();
        // The stone gives Bob a block to break inside Avalon's claim. Before any grant, all three
        // of his actions are expected to be refused.
        game.play("join Cara", "Cara /ftbteams party create Carthia", "setblock 1001 64 1001 stone");
        String out = game.play("break Bob 1001 64 1001", "place Bob 1002 64 1001 stone", "interact Bob 1001 64 1001");
        assertTrue(out.contains("Bob could not break at 1001 64 1001: refused"), out);
        assertTrue(out.contains("Bob could not place at 1002 64 1001: refused"), out);
        assertTrue(out.contains("Bob could not interact at 1001 64 1001: refused"), out);

        // What a signed Grant Access clause records: Avalon grants Borduria its whole claim.
        TreatyEasementService.grant(game.console.server(), id("Avalon"), id("Borduria"), List.of(), 0L);
        // Cara belongs to Carthia, which is not the grantee, so her break is still refused. Bob's
        // break at -1001 is expected to succeed as well.
        out = game.play("break Bob 1001 64 1001", "place Bob 1002 64 1001 stone", "interact Bob 1001 64 1001",
                "break Cara 1003 64 1001", "break Bob -1001 64 -1001");
        assertTrue(out.contains("Bob did break at 1001 64 1001"), out);
        assertTrue(out.contains("Bob did place at 1002 64 1001"), out);
        assertTrue(out.contains("Bob did interact at 1001 64 1001"), out);
        assertTrue(out.contains("Cara could not break at 1003 64 1001: refused"), out);
        assertTrue(out.contains("Bob did break at -1001 64 -1001"), out);

        // An easement past its expiry no longer applies.
        TreatyEasementService.grant(game.console.server(), id("Avalon"), id("Borduria"), List.of(), 1L);
        // The expiry argument 1L is a moment long past. After this grant, the check refuses Bob
        // again.
        assertTrue(game.play("break Bob 1001 64 1001").contains("Bob could not break at 1001 64 1001: refused"));
    }
}
