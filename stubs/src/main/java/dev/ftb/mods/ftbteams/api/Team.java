// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.Team, used only by this headless build.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public interface Team {
    UUID getTeamId();

    String getShortName();

    boolean isPartyTeam();

    boolean isPlayerTeam();

    UUID getOwner();

    /** Players ranked member or better. */
    Set<UUID> getMembers();

    Collection<ServerPlayer> getOnlineMembers();

    TeamRank getRankForPlayer(UUID playerId);

    <T> T getProperty(TeamProperty<T> property);

    <T> void setProperty(TeamProperty<T> property, T value);

    TeamPropertyCollection getProperties();

    /** Free-form data other mods keep with the team; saved with it. */
    CompoundTag getExtraData();

    void markDirty();

    /** Sends the message to every online member. */
    void sendMessage(UUID senderId, Component message);
}
