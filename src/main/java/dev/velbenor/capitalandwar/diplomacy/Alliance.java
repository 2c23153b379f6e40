/*
 * Holds one alliance's id, name, leader and ordered member set, and converts it to and from an NBT
 * compound for storage. The constructor always adds the leader to the members. load then clears
 * that set and rebuilds it from the saved list, so after a reload the saved list alone decides
 * membership.
 */
package dev.velbenor.capitalandwar.diplomacy;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * A diplomatic alliance: a named bloc of FTB Teams (nations) built around a leader.
 * <p>
 * Leaving or being kicked is blocked while any member nation is in an active war.
 */
public final class Alliance {
    public final UUID id;
    public String name;
    public UUID leaderTeamId;
    /**
     * Insertion-ordered, so iteration follows the order nations were added; adding a nation that
     * is already present changes nothing.
     */
    public final Set<UUID> memberTeamIds = new LinkedHashSet<>();
    public final long createdAt;

    public Alliance(UUID id, String name, UUID leaderTeamId, long createdAt) {
        this.id = id;
        this.name = name;
        this.leaderTeamId = leaderTeamId;
        this.createdAt = createdAt;
        this.memberTeamIds.add(leaderTeamId);
    }

    public boolean isMember(UUID teamId) {
        return memberTeamIds.contains(teamId);
    }

    public boolean isLeader(UUID teamId) {
        return leaderTeamId.equals(teamId);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putString("name", name);
        tag.putUUID("leader", leaderTeamId);
        tag.putLong("createdAt", createdAt);
        ListTag members = new ListTag();
        for (UUID member : memberTeamIds) {
            // Members are written as UUID strings in iteration order, which load reads back as a
            // TAG_STRING list, keeping the order across saves.
            members.add(StringTag.valueOf(member.toString()));
        }
        tag.put("members", members);
        return tag;
    }

    public static Alliance load(CompoundTag tag) {
        Alliance alliance = new Alliance(
                tag.getUUID("id"),
                tag.getString("name"),
                tag.getUUID("leader"),
                tag.getLong("createdAt")
        );
        // Drops the leader that the constructor added, so a saved list without the leader really
        // leaves the leader out.
        alliance.memberTeamIds.clear();
        ListTag members = tag.getList("members", Tag.TAG_STRING);
        for (int i = 0; i < members.size(); i++) {
            try {
                // An entry that does not parse as a UUID is skipped, so one bad string does not
                // fail the whole alliance.
                alliance.memberTeamIds.add(UUID.fromString(members.getString(i)));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return alliance;
    }
}
