// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent, used only by this headless build.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class TeamCreatedEvent extends TeamEvent {
    public TeamCreatedEvent(Team team) {
        super(team);
    }
}
