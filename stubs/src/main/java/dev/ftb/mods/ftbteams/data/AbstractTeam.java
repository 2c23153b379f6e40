// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.data.AbstractTeam, used only by this headless build.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public abstract class AbstractTeam implements Team {
    protected final TeamManagerImpl manager;
    protected final UUID id;
    protected final TeamPropertyCollection properties = new TeamPropertyCollection();
    protected final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();
    protected CompoundTag extraData = new CompoundTag();

    protected AbstractTeam(TeamManagerImpl manager, UUID id) {
        this.manager = manager;
        this.id = id;
    }

    @Override
    public UUID getTeamId() {
        return id;
    }

    @Override
    public String getShortName() {
        return getProperty(TeamProperties.DISPLAY_NAME).trim().replaceAll("[^A-Za-z0-9_]+", "_");
    }

    @Override
    public Set<UUID> getMembers() {
        Set<UUID> members = new LinkedHashSet<>();
        ranks.forEach((player, rank) -> {
            if (rank.isMemberOrBetter()) {
                members.add(player);
            }
        });
        return members;
    }

    @Override
    public Collection<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> online = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return online;
        }
        for (UUID member : getMembers()) {
            ServerPlayer player = server.getPlayerList().getPlayer(member);
            if (player != null) {
                online.add(player);
            }
        }
        return online;
    }

    @Override
    public TeamRank getRankForPlayer(UUID playerId) {
        return ranks.getOrDefault(playerId, TeamRank.NONE);
    }

    @Override
    public <T> T getProperty(TeamProperty<T> property) {
        return properties.get(property);
    }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.set(property, value);
    }

    @Override
    public TeamPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public CompoundTag getExtraData() {
        return extraData;
    }

    /**
     * Empty in this stub, so calling it changes nothing; in FTB Teams this flags the team so its
     * data gets saved.
     */
    @Override
    public void markDirty() {
        // State lives in memory and is written by TeamManagerImpl.save().
    }

    /**
     * senderId is ignored here and the message is sent exactly as given and not kept; FTB Teams
     * shows the sender's name with it and keeps it in the team's message history.
     */
    @Override
    public void sendMessage(UUID senderId, Component message) {
        for (ServerPlayer player : getOnlineMembers()) {
            player.sendSystemMessage(message);
        }
    }

    protected CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.put("properties", properties.write());
        ListTag rankList = new ListTag();
        ranks.forEach((player, rank) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("player", player);
            entry.putString("rank", rank.name());
            rankList.add(entry);
        });
        tag.put("ranks", rankList);
        tag.put("extra", extraData.copy());
        return tag;
    }

    protected void load(CompoundTag tag) {
        properties.read(tag.getCompound("properties"));
        ListTag rankList = tag.getList("ranks", Tag.TAG_COMPOUND);
        for (int i = 0; i < rankList.size(); i++) {
            CompoundTag entry = rankList.getCompound(i);
            ranks.put(entry.getUUID("player"), TeamRank.valueOf(entry.getString("rank")));
        }
        extraData = tag.getCompound("extra").copy();
    }

    @Override
    public String toString() {
        return getShortName();
    }
}
