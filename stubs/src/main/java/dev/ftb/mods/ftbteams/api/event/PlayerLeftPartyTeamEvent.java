// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent, used only by this headless build.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

/** getTeam() is the party the player left. */
public class PlayerLeftPartyTeamEvent extends TeamEvent {
    public PlayerLeftPartyTeamEvent(Team team) {
        super(team);
    }
}
