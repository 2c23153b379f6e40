// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.TeamManager, used only by this headless build.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public interface TeamManager {
    /** Any team by its id; a player's own team has the player's UUID as id. */
    Optional<Team> getTeamByID(UUID teamId);

    /** The team the player is in now: their party, else their own player team. */
    Optional<Team> getTeamForPlayerID(UUID playerId);

    Optional<Team> getTeamForPlayer(ServerPlayer player);

    Collection<Team> getTeams();
}
