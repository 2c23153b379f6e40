// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent, used only by this headless build.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class PlayerJoinedPartyTeamEvent extends TeamEvent {
    public PlayerJoinedPartyTeamEvent(Team team) {
        super(team);
    }
}
