package dev.velbenor.capitalandwar.util;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.Optional;

/**
 * Conventions around FTB Teams names. Names are compared in a normalised
 * form where whitespace runs become single underscores, so "Aurelia Quila"
 * and "Aurelia_Quila" refer to the same nation.
 */
public final class NationNames {

    private NationNames() {}

    /**
     * The nation's player-facing name, e.g. "Aurelia_Quila". Prefers the FTB
     * Teams display name; falls back to the shortName. Either way the result is
     * normalised so whitespace appears as underscores.
     */
    public static String displayName(Team team) {
        String name = team.getProperty(TeamProperties.DISPLAY_NAME);
        // A blank display name counts as absent, so the short name is used instead.
        return normalize(name == null || name.isBlank() ? team.getShortName() : name);
    }

    /**
     * Normalise a typed nation name into the underscore form. Trims and
     * collapses internal whitespace to single underscores.
     */
    public static String normalize(String name) {
        // Null becomes an empty string instead of throwing. Example: "  Aurelia   Quila " becomes
        // "Aurelia_Quila".
        return name == null ? "" : name.trim().replaceAll("\\s+", "_");
    }

    /**
     * Find the party team whose player-facing name matches {@code name},
     * case-insensitively, comparing the normalised forms. Accepts
     * the underscore form ("Aurelia_Quila"), the space form ("Aurelia Quila"),
     * or a single-word form ("Solmark"). Returns the first match.
     */
    public static Optional<Team> findByDisplayName(TeamManager manager, String name) {
        if (name == null) return Optional.empty();
        String needle = normalize(name);
        for (Team team : manager.getTeams()) {
            // Only party teams can match. Both sides are normalised and compared ignoring case,
            // and manager iteration order decides which duplicate wins.
            if (team.isPartyTeam() && displayName(team).equalsIgnoreCase(needle)) {
                return Optional.of(team);
            }
        }
        return Optional.empty();
    }
}
