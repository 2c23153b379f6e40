/*
 * While a party team is in an active war with no peace conference, this forces three groups of FTB
 * Chunks team properties open: fake player access, block edit and interact modes, and location
 * mode. It restores them once that no longer holds. The pre-war value of each group is stashed in
 * NationData the first time war is seen. A non-null stash marks that group as overridden, so later
 * recalculations never overwrite the original with the forced value. tick runs recalculate for
 * every party team. setPropertyAndNotify only writes and fires the properties-changed event when a
 * value actually differs.
 */
package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.FTBChunksProperties;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;
import dev.velbenor.capitalandwar.nation.NationData;

import java.util.Objects;

import net.minecraft.server.MinecraftServer;

//force fake player access during war by switching the setting
public final class FakePlayerWarOverrideService {
    private FakePlayerWarOverrideService() {}


    public static void recalculate(MinecraftServer server, Team team) {
        if (!team.isPartyTeam()) return;

        // A war counts only if it is ACTIVE and has no conference. A team whose only war has
        // reached a conference is treated as not at war, and its settings are restored.
        boolean atWar = WarManager.warsInvolving(server, team.getTeamId()).stream()
                .anyMatch(war -> war.state == WarState.ACTIVE && war.conference == null);

      //allow all fake players
        Boolean fakePlayerOriginal = NationData.getFakePlayerOverrideOriginal(team);
        if (atWar) {
            // Forcing happens only when the stash is empty. If a member changes the setting
            // mid-war, a non-null stash means it is not forced back until the next war.
            if (fakePlayerOriginal == null) {
                // first moment of war, save current setting from FTBChunks
                Boolean current = team.getProperty(FTBChunksProperties.ALLOW_ALL_FAKE_PLAYERS);
                // A missing property is stashed as false, so it is restored as false.
                NationData.setFakePlayerOverrideOriginal(team, current != null && current);
                setPropertyAndNotify(team, FTBChunksProperties.ALLOW_ALL_FAKE_PLAYERS, true);
            }
        } else if (fakePlayerOriginal != null) {
            // war ended, restore original
            setPropertyAndNotify(team, FTBChunksProperties.ALLOW_ALL_FAKE_PLAYERS, fakePlayerOriginal);
            NationData.clearFakePlayerOverrideOriginal(team);
        }
  //allow public block interact/edit
        String editModeOriginal = NationData.getBlockEditModeOverrideOriginal(team);
        if (atWar) {
            if (editModeOriginal == null) {
                PrivacyMode current = team.getProperty(FTBChunksProperties.BLOCK_EDIT_AND_INTERACT_MODE);
                // The mode is stashed as its enum name. A missing value is stashed as ALLIES.
                NationData.setBlockEditModeOverrideOriginal(team, current != null ? current.name() : PrivacyMode.ALLIES.name());
                // combined edit-and-interact mode
                setPropertyAndNotify(team, FTBChunksProperties.BLOCK_EDIT_AND_INTERACT_MODE, PrivacyMode.PUBLIC);
                //separate edit and interact modes
                setPropertyAndNotify(team, FTBChunksProperties.BLOCK_EDIT_MODE, PrivacyMode.PUBLIC);
                setPropertyAndNotify(team, FTBChunksProperties.BLOCK_INTERACT_MODE, PrivacyMode.PUBLIC);
            }
        } else if (editModeOriginal != null) {
            // Only the combined mode's original is kept. That one value is restored to all three
            // properties, so separate pre-war edit and interact values are not restored
            // individually.
            PrivacyMode restore;
            try {
                restore = PrivacyMode.valueOf(editModeOriginal);
            } catch (IllegalArgumentException e) {
                restore = PrivacyMode.ALLIES; // safe default if stored value is invalid/corrupted
            }
            setPropertyAndNotify(team, FTBChunksProperties.BLOCK_EDIT_AND_INTERACT_MODE, restore);
            setPropertyAndNotify(team, FTBChunksProperties.BLOCK_EDIT_MODE, restore);
            setPropertyAndNotify(team, FTBChunksProperties.BLOCK_INTERACT_MODE, restore);
            NationData.clearBlockEditModeOverrideOriginal(team);
        }
//allow public location mode
        String locationModeOriginal = NationData.getLocationModeOverrideOriginal(team);
        if (atWar) {
            if (locationModeOriginal == null) {
                PrivacyMode current = team.getProperty(FTBChunksProperties.LOCATION_MODE);
                // A missing location mode is stashed as PUBLIC, the same value the fallback below
                // uses.
                NationData.setLocationModeOverrideOriginal(team, current != null ? current.name() : PrivacyMode.PUBLIC.name());
                setPropertyAndNotify(team, FTBChunksProperties.LOCATION_MODE, PrivacyMode.PUBLIC);
            }
        } else if (locationModeOriginal != null) {
            PrivacyMode restore;
            try {
                restore = PrivacyMode.valueOf(locationModeOriginal);
            } catch (IllegalArgumentException e) {
                restore = PrivacyMode.PUBLIC;
            }
            setPropertyAndNotify(team, FTBChunksProperties.LOCATION_MODE, restore);
            NationData.clearLocationModeOverrideOriginal(team);
        }
    }

    private static <T> void setPropertyAndNotify(Team team, TeamProperty<T> property, T value) {
        // This check keeps tick from firing an event every tick for values that are already set.
        if (Objects.equals(team.getProperty(property), value)) return;
        // The copy is taken before setProperty so that the event carries the old values.
        TeamPropertyCollection previous = team.getProperties().copy();
        team.setProperty(property, value);
        TeamEvent.PROPERTIES_CHANGED.invoker().accept(new TeamPropertiesChangedEvent(team, previous));
    }
    public static void tick(MinecraftServer server) {
        // Until the FTB Teams manager has loaded there are no teams to scan.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        for (Team team : FTBTeamsAPI.api().getManager().getTeams()) {
            if (team.isPartyTeam()) recalculate(server, team);
        }
    }
}
