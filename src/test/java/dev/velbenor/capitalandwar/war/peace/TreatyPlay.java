package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Console lines that work the Nation screen, and the treaty data the tests move in time. */
final class TreatyPlay {
    private TreatyPlay() {}

    static String[] lines(String text) {
        return text.strip().split("\n");
    }

    /** The player opens the Nation screen from the inventory and switches to a tab. */
    static String nation(String player, String tab) {
        return "client " + player + "\ninventory\nclick Nation\ntick\nclick " + tab + "\ntick 2\n";
    }

    /** Clicks the text box at x,y, empties it and types the value. */
    static String set(int x, int y, String value) {
        return "clickat " + x + " " + y + "\nkey end\n" + "key backspace\n".repeat(30) + "type " + value + "\n";
    }

    /** On the New Treaty tab: picks row {@code row} of a clause category, scrolling past the first five. */
    static String clause(String category, int row) {
        int down = Math.max(0, row - 4);
        return "click " + category + "\nscroll 130 100 9\nscroll 130 100 -" + down + "\nclickat 130 " + (79 + 18 * (row - down)) + "\n";
    }

    static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    static TreatySavedData data() {
        return TreatySavedData.get(server().overworld());
    }

    static UUID id(String nation) {
        return team(nation).getTeamId();
    }

    static Team team(String nation) {
        return NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), nation).orElseThrow();
    }
}
