/*
 * Builds a Console, which starts the mod, with the error stream captured so the startup messages
 * and the registered payload count can be checked. It then runs commands to confirm that each of
 * the mod's command roots, an unknown command and the mod's coin item respond as registered.
 */
package dev.velbenor.capitalandwar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Console;

/** J1: the host constructs the mod; its config, item, listeners, payloads and commands are registered. */
class ModStartTest {

    @Test
    void consoleStartsTheModWithItsPayloadsAndCommands() {
        PrintStream err = System.err;
        // The startup messages go to System.err, so that stream is swapped for this in-memory
        // buffer while the Console is built. The finally block puts the old stream back even if
        // construction throws, so later tests print normally.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        Console console;
        try {
            console = new Console();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Capital and War initialised"), log.toString());
        assertTrue(log.toString().contains("Treaty easements are armed"));
        assertEquals(57, PayloadRegistrar.registeredCount());

        console.run("join Alice");
        for (String root : List.of("war", "alliance", "economy", "shop")) {
            List<String> out = console.run("Alice /" + root);
            // Only the absence of "Unknown command" is checked, so a usage reply or any other
            // answer from the root still passes.
            assertTrue(out.stream().noneMatch(l -> l.contains("Unknown command")), root + ": " + out);
        }
        assertTrue(console.run("Alice /nosuchcommand").get(0).contains("Unknown command"));
        assertTrue(console.run("give Alice capital_and_war:nation_coin 3").get(0).contains("Gave 3"));
    }
}
