/*
 * Runs a Console configured with two lives per player and a one-second war respawn delay through
 * kills and attacks during Borduria's war on Avalon. It checks that lives are lost only to enemy
 * kills in an active war, that the fallen wait as spectators and return, and which attacks the PvP
 * gate lets through. The console is created on the first play and kept for the whole test, so a
 * restart continues on the same directory. A static listener cancels every incoming damage event
 * while refusePvp is set. Later assertions show which war attacks still deal damage despite it.
 */
package dev.velbenor.capitalandwar.war;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** J13 lives and the war respawn hold (LivesManager, WarRespawnService), J14 the PvP gate (PvpGate). */
class LivesAndPvpTest {
    @TempDir
    Path dir;

    private Console console;

    /** Stands in for another protection that refuses PvP everywhere, while set. */
    private static volatile boolean refusePvp;

    static {
        // The listener is added once, in a static initializer on the global NeoForge bus, and is
        // never removed. The flag is volatile because the event may fire on another thread, and it
        // is reset in a finally block so that it never leaks into other tests.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, LivingIncomingDamageEvent.class, e -> {
            if (refusePvp) e.setCanceled(true);
        });
    }

    private String play(String... lines) throws IOException {
        if (console == null) {
            Files.createDirectories(dir.resolve("serverconfig"));
            // The config is written before the first Console is built, so both values are in force
            // from the start.
            Files.writeString(dir.resolve("serverconfig/capital_and_war-server.toml"),
                    "[war_capture]\nlives_per_player = 2\nwar_respawn_delay_seconds = 1\n");
            console = new Console(dir);
        }
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(console.run(line));
        }
        return String.join("\n", out);
    }

    /** Borduria (Bob) declares on Avalon (Alice, Carol: capital chunk 62,62 and chunk 63,62); Estoria (Ernie) stays out. */
    private void declared() throws IOException {
        // Avalon's claims are chunk 62,62 and then 63,62, from block 1016. Alice and Carol then
        // move to block 5000, far from any capture target.
        play("join Alice", "join Bob", "join Carol", "join Ernie",
                "Alice /ftbteams party create Avalon", "Bob /ftbteams party create Borduria",
                "Ernie /ftbteams party create Estoria",
                "Alice /ftbteams party invite Carol", "Carol /ftbteams party join Avalon",
                "tp Alice 1000 64 1000", "Alice /ftbchunks claim", "tp Alice 1016 64 1000", "Alice /ftbchunks claim",
                "tp Bob -1000 64 -1000", "Bob /ftbchunks claim", "tp Ernie 3000 64 3000", "Ernie /ftbchunks claim",
                "tp Alice 5000 64 5000", "tp Carol 5000 64 5000",
                "/war admin justify toggle false", "Bob /war declare Avalon");
    }

    @Test
    void warKillsCostLivesAndTheDeadWaitAsSpectators() throws IOException {
        declared();
        // Twenty damage kills Alice from full health (other attacks here take her from 20 to 15).
        // With two lives, this first war death leaves one.
        String out = play("/war admin skip-prep Borduria Avalon", "tick 5", "attack Bob Alice 20", "tick 1");
        assertTrue(out.contains("[server] Alice was slain by Bob"), out);
        assertTrue(out.contains("[Alice] You have 1 life/lives remaining in this war."), out);
        assertTrue(out.contains("[Alice] [Capital & War] You fell in battle - rejoining in 1 seconds."), out);
        assertTrue(out.contains("[Alice] [actionbar] Rejoining the fight in 1s"), out);

        // Sleeps 1.1 seconds of wall-clock time, which passes the one-second respawn delay.
        CaptureTest.sleep();
        assertTrue(play("tick 1").contains("[Alice] [actionbar] Back in the fight."));
        out = play("kill Alice Bob", "Bob /war warscore");
        assertTrue(out.contains("[Alice] You have run out of lives for this war"), out);
        assertTrue(out.contains("your Warscore: 20.0"), out);

        // Even after the restart, Alice's attack on Bob is cancelled because she is out of lives.
        out = play("restart", "attack Alice Bob 5");
        assertTrue(out.contains("Attack Alice -> Bob was cancelled"), out);
    }

    @Test
    void onlyEnemyKillsInAnActiveWarCostALife() throws IOException {
        declared();
        // In prep nothing is at stake.
        String out = play("kill Alice Bob");
        assertTrue(out.contains("Alice was slain by Bob") && !out.contains("life"), out);
        // Neither does a neutral's kill nor a death with no killer: the enemy's kill takes the first of two.
        out = play("/war admin skip-prep Borduria Avalon", "tick 5", "kill Alice Ernie", "kill Alice");
        assertFalse(out.contains("life"), out);
        assertTrue(play("kill Alice Bob").contains("[Alice] You have 1 life/lives remaining in this war."));
    }

    @Test
    void incapacitatedPlayersAreOutOfPvpAndContestedGroundReopensIt() throws IOException {
        declared();
        // Bob's two kills use up both of Alice's lives. After that, the attacks between Alice and
        // Bob are cancelled, while Ernie's attack on Alice still deals 5.
        String out = play("/war admin skip-prep Borduria Avalon", "tick 5",
                "attack Bob Alice 5", "attack Ernie Alice 5", "kill Alice Bob", "kill Alice Bob",
                "attack Alice Bob 5", "attack Bob Alice 5", "attack Ernie Alice 5");
        assertTrue(out.contains("Attack Bob -> Alice dealt 5.0, health 15.0"), out);
        assertTrue(out.contains("Attack Alice -> Bob was cancelled") && out.contains("Attack Bob -> Alice was cancelled"), out);
        assertTrue(out.endsWith("Attack Ernie -> Alice dealt 5.0, health 15.0"), out);

        refusePvp = true;
        try {
            // With refusePvp set, Bob's first attack, made while he and Carol are both at block
            // 5000, is cancelled. Once Carol stands in Avalon's chunk 63,62, Bob's attack on her
            // deals damage. Ernie's attack on her and Bob's attack on Alice, who has no lives
            // left, stay cancelled.
            out = play("tp Bob 5000 64 5000", "attack Bob Carol 5", "tp Carol 1016 64 1000", "tp Alice 1016 64 1000",
                    "attack Bob Carol 5", "attack Ernie Carol 5", "attack Bob Alice 5");
        } finally {
            refusePvp = false;
        }
        // With both off the front Carol is spared; on a capture target the war fight goes on, but only
        // between enemies, and never against a player out of lives.
        assertTrue(out.contains("Attack Bob -> Carol was cancelled\n"), out);
        // The "\n" in the earlier assertion pins the cancelled attack to a whole line, while this
        // one matches the later attack, which dealt damage.
        assertTrue(out.contains("Attack Bob -> Carol dealt 5.0"), out);
        assertTrue(out.contains("Attack Ernie -> Carol was cancelled") && out.contains("Attack Bob -> Alice was cancelled"), out);
    }
}
