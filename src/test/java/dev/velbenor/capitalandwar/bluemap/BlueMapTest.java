/*
 * Sets up three nations with claims in the overworld and the nether, a fort and two resource
 * nodes. It then reads what the `bluemap` command prints for each map. The map helper cuts that
 * output into one section per dimension, so counts for one map can't be matched by another map's
 * lines. A second round removes the nether claim and node, disbands a nation and resets the
 * markers, then checks that the marker sets shrink to match.
 */
package dev.velbenor.capitalandwar.bluemap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velbenor.capitalandwar.Game;

import org.junit.jupiter.api.Test;

/** J44: the BlueMap marker sets follow claims, capitals, forts and resource nodes. */
class BlueMapTest {

    /** The lines `bluemap` printed for one map (dimension path), up to the next map. */
    private static String map(String out, String dimension) {
        // Worked example: if the output holds the overworld section and then the nether section,
        // the slice for "overworld" runs from its header up to the nether header.
        int start = out.indexOf("[bluemap] map " + dimension + ":");
        assertTrue(start >= 0, out);
        // The search starts at start + 1 so the section's own header is skipped. When no later
        // header is found, the slice runs to the end of the output.
        int end = out.indexOf("[bluemap] map ", start + 1);
        return end < 0 ? out.substring(start) : out.substring(start, end);
    }

    private static void assertShows(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), "missing \"" + line + "\" in:\n" + out);
        }
    }

    @Test
    void markersFollowClaimsFortsNodesAndDeletedNations() {
        Game game = Game.twoNations();
        game.play("/op Alice", "join Cara", "Cara /ftbteams party create Carthia", "tp Cara 3000 64 3000",
                "Cara /ftbchunks claim", "tp Alice 1016 64 1000", "Alice /ftbchunks claim",
                "tp Alice 1000 64 1000 nether", "Alice /ftbchunks claim");
        // Ten oak planks at x 1010 to 1019 all lie in chunk x 63 (blocks 1008 to 1023), the chunk
        // Alice just claimed. That is enough built blocks for the fort placed there.
        for (int x = 1010; x < 1020; x++) {
            game.play("setblock " + x + " 64 1000 oak_planks");
        }
        // Both resource nodes are added at Alice's position: x 1032 in the overworld and x 1048 in
        // the nether, matching the POI coordinates checked below.
        game.play("Bob /war declare Avalon", "tp Alice 1016 64 1000 overworld", "Alice /war fort place Borduria",
                "tp Alice 1032 64 1000", "Alice /war admin resourcenode add",
                "tp Alice 1048 64 1000 nether", "Alice /war admin resourcenode add", "tick 2400");
        String out = game.play("bluemap");
        assertShows(map(out, "overworld"), "\"Avalon Territory\": 3 marker(s)", "shape \"Capital chunk\"",
                "shape \"Avalon - Fort 1\"", "poi \"Avalon (Capital)\" at 1000.0 64.0 1000.0",
                "\"Borduria Territory\": 2 marker(s)", "\"Carthia Territory\": 2 marker(s)",
                "poi \"Resource Node\" at 1032.0 64.0 1000.0");
        assertShows(map(out, "the_nether"), "\"Avalon Territory\": 1 marker(s)", "shape \"Claimed chunk\"",
                "poi \"Resource Node\" at 1048.0 64.0 1000.0");

        // Avalon loses its nether land and node, Carthia is deleted.
        out = game.play("Alice /war admin resourcenode remove", "tp Alice 1000 64 1000", "Alice /ftbchunks unclaim",
                "Cara /ftbteams party disband", "/war admin reset-bluemap", "tick 2400", "bluemap");
        assertShows(out, "[server] BlueMap markers will fully refresh on the next tick.");
        assertShows(map(out, "the_nether"), "\"Avalon Territory\": 0 marker(s)", "\"Resource Nodes\": 0 marker(s)");
        assertShows(map(out, "overworld"), "\"Avalon Territory\": 3 marker(s)", "\"Carthia Territory\": 0 marker(s)",
                "\"Resource Nodes\": 1 marker(s)");
        // Checked over the whole output, not one map's section, so the removed nether node must be
        // gone from every marker set.
        assertFalse(out.contains("1048.0 64.0 1000.0"), out);
    }
}
