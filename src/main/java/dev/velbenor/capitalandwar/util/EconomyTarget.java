package dev.velbenor.capitalandwar.util;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * An economy endpoint: either a single player (their personal
 * balance) or a nation (the nation's treasury).
 */
public final class EconomyTarget {

    /** Set when the target is a player. */
    public final UUID playerId;
    /** The player's name; null when the target is a nation. */
    public final String playerName;

    /** Set when the target is a nation. */
    public final Team team;

    /**
     * The public factory sets exactly one of playerId and team. playerName goes with playerId.
     */
    private EconomyTarget(UUID playerId, String playerName, Team team) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.team = team;
    }

    public boolean isNation() {
        return team != null;
    }

    /**
     * Resolves a typed name to a {@link EconomyTarget}. Nation names are checked
     * first (via {@link NationNames}, whitespace-to-underscore), then online
     * players, then the profile cache. A player with the <em>same</em> name as
     * an existing nation is ambiguous and will resolve to the nation.
     */
    public static Optional<EconomyTarget> resolve(MinecraftServer server, String name) {
        // Null or blank names resolve to nothing rather than being looked up.
        if (name == null || name.isBlank()) return Optional.empty();

        // Nation first.
        if (FTBTeamsAPI.api().isManagerLoaded()) {
            // Nation lookup is skipped while the team manager is not loaded, so the name then
            // falls through to the player lookups.
            Optional<Team> team = NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), name);
            if (team.isPresent()) {
                return Optional.of(new EconomyTarget(null, null, team.get()));
            }
        }

        // Then an online player.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            // Stores the name as recorded in the player's profile, not as typed.
            return Optional.of(new EconomyTarget(online.getUUID(), online.getGameProfile().getName(), null));
        }

        // Finally, any player in the profile cache.
        Optional<GameProfile> profile =
                server.getProfileCache() != null ? server.getProfileCache().get(name) : Optional.empty();
        // A null profile cache leaves the result empty, so offline players cannot be resolved
        // then.
        return profile.map(p -> new EconomyTarget(p.getId(), p.getName(), null));
    }
}
