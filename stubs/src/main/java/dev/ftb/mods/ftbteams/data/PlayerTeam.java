// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.data.PlayerTeam, used only by this headless build.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.UUID;

/** A player's own team; its id is the player's UUID. */
public class PlayerTeam extends AbstractTeam {
    private String playerName;
    // The party the player is in, or this team.
    AbstractTeam effectiveTeam = this;

    PlayerTeam(TeamManagerImpl manager, UUID playerId, String playerName) {
        super(manager, playerId);
        this.ranks.put(playerId, TeamRank.OWNER);
        setPlayerName(playerName);
    }

    void setPlayerName(String name) {
        playerName = name;
        setProperty(TeamProperties.DISPLAY_NAME, name);
    }

    public String getPlayerName() {
        return playerName;
    }

    @Override
    public boolean isPartyTeam() {
        return false;
    }

    @Override
    public boolean isPlayerTeam() {
        return true;
    }

    @Override
    public UUID getOwner() {
        return id;
    }
}
