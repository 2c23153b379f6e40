package dev.velbenor.capitalandwar;

import java.util.ArrayList;
import java.util.List;

import standin.Console;

/** Plays lines through the stand-in console, as players and admins type them. */
public final class Game {
    public final Console console = new Console();

    /** Runs the lines in order and returns everything they printed, one line each. */
    public String play(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(console.run(line));
        }
        return String.join("\n", out);
    }

    /**
     * Two nations far from spawn, each with its capital claimed and justification switched off: Alice leads
     * Avalon (capital chunk 62,62) and Bob leads Borduria (capital chunk -63,-63).
     */
    public static Game twoNations() {
        Game game = new Game();
        game.play("join Alice", "join Bob",
                "Alice /ftbteams party create Avalon", "Bob /ftbteams party create Borduria",
                "tp Alice 1000 64 1000", "Alice /ftbchunks claim",
                "tp Bob -1000 64 -1000", "Bob /ftbchunks claim",
                "/war admin justify toggle false");
        return game;
    }
}
