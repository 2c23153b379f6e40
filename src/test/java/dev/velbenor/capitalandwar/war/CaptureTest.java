package dev.velbenor.capitalandwar.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** J12: capture by presence (PresenceTracker's progress rules, boss bars, the defenders' overlay, land changing hands). */
class CaptureTest {
    @TempDir
    Path dir;

    private Console console;

    /** Every capture takes one second: four war cycles of 5 ticks, 25% each. */
    private String play(String... lines) throws IOException {
        if (console == null) {
            Files.createDirectories(dir.resolve("serverconfig"));
            Files.writeString(dir.resolve("serverconfig/capital_and_war-server.toml"), """
                    [war_capture]
                    chunk_capture_time_seconds = 1.0
                    fort_capture_time_seconds = 1.0
                    capital_capture_time_seconds = 1.0
                    cannot_claim_throttle_seconds = 1.0
                    lives_per_player = 2
                    war_respawn_delay_seconds = 1
                    [claim_limits]
                    base_team_chunks = 6
                    """);
            console = new Console(dir);
        }
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(console.run(line));
        }
        return String.join("\n", out);
    }

    /**
     * Avalon (Alice, Carol) holds chunks 62..66 at z 62 from its capital at block 1000,1000 eastwards,
     * Borduria (Bob) the given number of chunks far away; Borduria's war on Avalon is active.
     */
    private void activeWar(int borduriaChunks, String... extraAvalonSetup) throws IOException {
        play("join Alice", "join Bob", "join Carol",
                "Alice /ftbteams party create Avalon", "Bob /ftbteams party create Borduria",
                "Alice /ftbteams party invite Carol", "Carol /ftbteams party join Avalon");
        for (int x = 1000; x <= 1064; x += 16) {
            play("tp Alice " + x + " 64 1000", "Alice /ftbchunks claim");
        }
        for (int i = 0; i < borduriaChunks; i++) {
            play("tp Bob " + (-1000 - 16 * i) + " 64 -1000", "Bob /ftbchunks claim");
        }
        play("/war admin justify toggle false", "Bob /war declare Avalon");
        play(extraAvalonSetup);
        play("tp Alice 5000 64 5000", "tp Carol 5000 64 5000", "/war admin skip-prep Borduria Avalon", "tick 5");
    }

    private double warscore() throws IOException {
        String out = play("Bob /war warscore");
        return Double.parseDouble(out.replaceAll("(?s).*your Warscore: ([0-9.]+).*", "$1"));
    }

    /** Longer than the respawn delay, which runs on the wall clock. */
    static void sleep() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    void attackersTakeAFortThenTheCapitalWhichLastsARestart() throws IOException {
        List<String> fort = new ArrayList<>();
        for (int x = 1056; x < 1064; x++) {
            fort.add("setblock " + x + " 64 1000 minecraft:oak_planks");
        }
        fort.add("tp Alice 1060 64 1000");
        fort.add("Alice /war fort place Borduria");
        activeWar(1, fort.toArray(String[]::new));

        String out = play("tp Bob 1000 64 1000", "tick 5");
        assertTrue(out.contains("[Bob] [Capital & War] Cannot claim Capital: capture all enemy Forts first (1 still standing)."), out);

        out = play("tp Bob 1064 64 1000", "tp Carol 1064 64 1000", "tick 5", "hud");
        assertTrue(out.contains("[Bob] [bossbar] Fort 1 [1064, 1000] - CONTESTED - CAPTURE FROZEN (0%)"), out);
        assertTrue(out.contains("[Alice] [hud] Under Attack") && out.contains("[Alice] [hud] Fort 1 1064,1000 0%"), out);

        out = play("tp Carol 5000 64 5000", "tick 20");
        assertTrue(out.contains("[Bob] [bossbar] Fort 1 [1064, 1000] - CAPTURING (75%)"), out);
        assertTrue(out.contains("[Alice] Fort 1 near block 1064, 1000 has fallen to Borduria!"), out);
        // The fort stays on the front once taken: a minute pays the fort rate (1.0) and the chunk beside it (0.2).
        double score = warscore();
        out = play("tick 1200", "hud");
        assertEquals(1.2, warscore() - score, 1e-9);
        assertFalse(out.contains("[Alice] [hud] Under Attack"), out);

        out = play("tp Bob 1000 64 1000", "tick 20");
        assertTrue(out.contains("[Carol] The Capital near block 1000, 1000 has fallen to Borduria!"), out);
        assertTrue(out.contains("A Peace Conference has begun."), out);

        out = play("restart", "Bob /war status");
        assertTrue(out.contains("Borduria has captured 4 chunk(s) from Avalon"), out);
        War war = WarManager.activeWars(console.server()).get(0);
        assertNotNull(war.attackerFront.capturedCapital, "the fallen capital is remembered after a restart");
    }

    @Test
    void onlyOutnumberingEligibleAttackersAdvanceAndLeavingResets() throws IOException {
        activeWar(1);
        // Bob alone on the border region anchored at chunk 66: a quarter per cycle.
        String out = play("tp Bob 1064 64 1000", "tick 5");
        assertTrue(out.contains("[Bob] [bossbar] 3x3 Border Chunks [1064, 1000] - CAPTURING (25%)"), out);
        // A tie, then a defender majority, hold progress where it is.
        out = play("tp Carol 1064 64 1000", "tick 5", "tp Alice 1064 64 1000", "tick 5");
        assertTrue(out.contains("[Carol] [bossbar] 3x3 Border Chunks [1064, 1000] - CONTESTED - CAPTURE FROZEN (25%)"), out);
        assertFalse(out.contains("(50%)"), out);
        // Defenders leaving let it go on from there; the attacker leaving resets it.
        out = play("tp Alice 5000 64 5000", "tp Carol 5000 64 5000", "tick 5", "tp Bob 5000 64 5000", "tick 5",
                "tp Bob 1064 64 1000", "tick 5");
        assertTrue(out.contains("CAPTURING (50%)") && out.endsWith("CAPTURING (25%) 25%"), out);

        // A defender out of lives, then one held as a spectator after death, does not block.
        out = play("tp Carol 1064 64 1000", "kill Carol Bob", "tick 5");
        assertTrue(out.contains("[Carol] You have 1 life/lives remaining in this war."), out);
        assertTrue(out.contains("[Bob] [bossbar] 3x3 Border Chunks [1064, 1000] - CAPTURING (50%)"), out);
        out = play("kill Carol Bob");
        assertTrue(out.contains("[Carol] You have run out of lives"), out);
        sleep();
        out = play("tick 5");
        assertTrue(out.contains("[Carol] [actionbar] Back in the fight.") && out.contains("CAPTURING (75%)"), out);
        out = play("tick 5", "Bob /war status");
        assertTrue(out.contains("[Alice] A 3x3 border area near block 1064, 1000 has fallen to Borduria!"), out);
        assertTrue(out.contains("Borduria has captured 2 chunk(s) from Avalon"), out);
    }

    @Test
    void capturesLastARestartAndLandRetakenByItsOwnerLeavesTheInvaders() throws IOException {
        activeWar(1);
        String out = play("restart", "tp Bob 1064 64 1000", "tick 20", "restart", "Bob /war status");
        assertTrue(out.contains("Borduria has captured 2 chunk(s) from Avalon"), out);
        out = play("tp Bob 0 64 0", "tp Alice 1048 64 1000", "tick 20", "Bob /war status");
        assertTrue(out.contains("Borduria has captured 0 chunk(s) from Avalon"), out);
        assertTrue(out.contains("Avalon has captured 0 chunk(s) from Borduria"), out);
        // Borduria can take it again.
        out = play("tp Alice 5000 64 5000", "tp Bob 1064 64 1000", "tick 20");
        assertTrue(out.contains("[Bob] A 3x3 border area near block 1064, 1000 has fallen to Borduria!"), out);
    }

    @Test
    void aCaptureThatCannotBeClaimedAddsNoMoreClaimSlots() throws IOException {
        activeWar(6);
        // Borduria is full (6 of 6): taking chunks 65 and 66 grants one slot for the one claim that failed,
        // then Estoria claims that chunk first.
        play("join Ernie", "Ernie /ftbteams party create Estoria", "tp Bob 1064 64 1000", "tick 20",
                "tp Ernie 1048 64 1000", "Ernie /ftbchunks claim", "client Bob", "inventory", "click Nation", "tick 2");
        String before = play("screen");
        assertTrue(before.contains("[Bob] [text] Claimed Chunks: 7 / 7"), before);
        play("close", "tick 40", "inventory", "click Nation", "tick 2");
        assertEquals(before, play("screen"));
    }
}
