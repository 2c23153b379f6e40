// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.PlayerTransferredTeamOwnershipEvent, used only by this headless build.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;

public class PlayerTransferredTeamOwnershipEvent extends TeamEvent {
    public PlayerTransferredTeamOwnershipEvent(Team team) {
        super(team);
    }
}
