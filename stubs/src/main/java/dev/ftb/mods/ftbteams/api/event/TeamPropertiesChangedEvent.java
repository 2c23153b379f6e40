// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent, used only by this headless build.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;

public class TeamPropertiesChangedEvent extends TeamEvent {
    public TeamPropertiesChangedEvent(Team team, TeamPropertyCollection previousProperties) {
        super(team);
    }
}
