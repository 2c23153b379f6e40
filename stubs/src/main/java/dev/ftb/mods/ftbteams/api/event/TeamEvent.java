// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.event.TeamEvent, used only by this headless build.
package dev.ftb.mods.ftbteams.api.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.function.Consumer;

/**
 * FTB Teams declares more events here, such as COLLECT_PROPERTIES; this stub keeps only these.
 */
public class TeamEvent {
    public static final Event<Consumer<TeamCreatedEvent>> CREATED = EventFactory.createLoop();
    public static final Event<Consumer<TeamEvent>> DELETED = EventFactory.createLoop();
    public static final Event<Consumer<PlayerChangedTeamEvent>> PLAYER_CHANGED = EventFactory.createLoop();
    public static final Event<Consumer<PlayerJoinedPartyTeamEvent>> PLAYER_JOINED_PARTY = EventFactory.createLoop();
    public static final Event<Consumer<PlayerLeftPartyTeamEvent>> PLAYER_LEFT_PARTY = EventFactory.createLoop();
    public static final Event<Consumer<PlayerTransferredTeamOwnershipEvent>> OWNERSHIP_TRANSFERRED = EventFactory.createLoop();
    public static final Event<Consumer<TeamPropertiesChangedEvent>> PROPERTIES_CHANGED = EventFactory.createLoop();

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
