// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent, used only by this headless build.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

/** The player's current team changed; getTeam() is the new one. */
public class PlayerChangedTeamEvent extends TeamEvent {
    public PlayerChangedTeamEvent(Team team) {
        super(team);
    }
}
