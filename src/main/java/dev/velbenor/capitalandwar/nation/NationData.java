package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Typed wrapper over an FTB Teams {@link Team}'s per-team extra-data {@link CompoundTag}.
 * Capital stored as an encoded string; allies as a list of team-id strings.
 * Both persist with the team.
 */
public final class NationData {

    private static final String KEY = "capital_and_war";

    private NationData() {
    }

    private static CompoundTag ours(Team team) {
        // getCompound returns a new empty tag when the key is absent, and that tag is not attached
        // to the extra data. Every write therefore goes through save, which puts it back.
        return team.getExtraData().getCompound(KEY);
    }

    private static void save(Team team, CompoundTag ours) {
        // The put attaches a newly created compound; markDirty makes FTB Teams persist the change.
        team.getExtraData().put(KEY, ours);
        team.markDirty();
    }

    public static boolean hasCapital(Team team) {
        return ours(team).contains("capital");
    }

    /**
     * Returns the team's capital as a {@link ChunkDimPos}, or null.
     * Defensive against a null team from caller-side lookup failures.
     */
    public static ChunkDimPos getCapital(Team team) {
        if (team == null) return null;
        CompoundTag tag = ours(team);
        return tag.contains("capital") ? PosCodec.decode(tag.getString("capital")) : null;
    }

    public static void setCapital(Team team, ChunkDimPos pos) {
        CompoundTag tag = ours(team);
        tag.putString("capital", PosCodec.encode(pos));
        save(team, tag);
    }

    public static void clearCapital(Team team) {
        CompoundTag tag = ours(team);
        tag.remove("capital");
        save(team, tag);
    }

    // -- Alliances --------------------------------------------------------------
    // Each team stores a set of allied team UUIDs. Alliance is conceptually mutual; system
    // writes both sides together via AllianceService to keep them in sync.

    public static Set<UUID> getAllies(Team team) {
        CompoundTag tag = ours(team);
        // Returns a new set. Changing it does not touch stored data until it is passed to
        // setAllies.
        Set<UUID> result = new HashSet<>();
        if (tag.contains("allies")) {
            ListTag list = tag.getList("allies", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                // A malformed id string is skipped, so one bad entry does not fail the whole read.
                try {
                    result.add(UUID.fromString(list.getString(i)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return result;
    }

    public static void setAllies(Team team, Set<UUID> allies) {
        CompoundTag tag = ours(team);
        ListTag list = new ListTag();
        // The whole list is rewritten each time, in the iteration order of the given set.
        for (UUID id : allies) {
            list.add(StringTag.valueOf(id.toString()));
        }
        tag.put("allies", list);
        save(team, tag);
    }

    public static void addAlly(Team team, UUID allyTeamId) {
        Set<UUID> allies = getAllies(team);
        // Saves only when the set actually changed, so a repeat add does not mark the team dirty.
        if (allies.add(allyTeamId)) {
            setAllies(team, allies);
        }
    }

    public static void removeAlly(Team team, UUID allyTeamId) {
        Set<UUID> allies = getAllies(team);
        if (allies.remove(allyTeamId)) {
            setAllies(team, allies);
        }
    }

    /** Clear all allies — mutually removes the team-id from the other side. */
    public static void clearAllies(Team team) {
        // Loops over a copy from getAllies, so removing entries on the other side does not disturb
        // it. An ally whose team no longer exists is simply dropped by the final reset.
        for (UUID allyId : getAllies(team)) {
            FTBTeamsAPI.api().getManager().getTeamByID(allyId)
                    .ifPresent(ally -> removeAlly(ally, team.getTeamId()));
        }
        setAllies(team, new LinkedHashSet<>());
    }

    public static boolean isAllyOf(Team team, UUID otherTeamId) {
        return getAllies(team).contains(otherTeamId);
    }

    // -- Claim-cap growth tracking ----------------------------------------------
    // Used by ClaimLimitService to grow the team's claim cap with its age. 0 means "never set".

    public static long getCreatedAt(Team team) {
        // getLong gives 0 when the key is absent, which matches the "never set" meaning.
        return ours(team).getLong("created_at");
    }

    public static void setCreatedAt(Team team, long millis) {
        CompoundTag tag = ours(team);
        tag.putLong("created_at", millis);
        save(team, tag);
    }

    // -- Vassalage --------------------------------------------------------------
    // A single overlord-team UUID or null. Stored separately from allies.

    public static UUID getOverlord(Team team) {
        CompoundTag tag = ours(team);
        // hasUUID checks for the int-array form that putUUID writes.
        return tag.hasUUID("overlord") ? tag.getUUID("overlord") : null;
    }

    public static void setOverlord(Team team, UUID overlordTeamId) {
        CompoundTag tag = ours(team);
        // null removes the key, so getOverlord reads null again.
        if (overlordTeamId == null) tag.remove("overlord");
        else tag.putUUID("overlord", overlordTeamId);
        save(team, tag);
    }

    // -- FTB Teams team-property overrides --------------------------------------
    // Cached pre-override values of team properties, so the original setting can be restored
    // once the override ends.

    public static Boolean getFakePlayerOverrideOriginal(Team team) {
        CompoundTag tag = ours(team);
        // A boxed null tells "nothing cached" apart from a cached false.
        return tag.contains("fakePlayerOverrideOriginal") ? tag.getBoolean("fakePlayerOverrideOriginal") : null;
    }

    public static void setFakePlayerOverrideOriginal(Team team, boolean original) {
        CompoundTag tag = ours(team);
        tag.putBoolean("fakePlayerOverrideOriginal", original);
        save(team, tag);
    }

    public static void clearFakePlayerOverrideOriginal(Team team) {
        CompoundTag tag = ours(team);
        tag.remove("fakePlayerOverrideOriginal");
        save(team, tag);
    }

    public static String getLocationModeOverrideOriginal(Team team) {
        CompoundTag tag = ours(team);
        return tag.contains("locationModeOverrideOriginal") ? tag.getString("locationModeOverrideOriginal") : null;
    }

    public static void setLocationModeOverrideOriginal(Team team, String original) {
        CompoundTag tag = ours(team);
        tag.putString("locationModeOverrideOriginal", original);
        save(team, tag);
    }

    public static void clearLocationModeOverrideOriginal(Team team) {
        CompoundTag tag = ours(team);
        tag.remove("locationModeOverrideOriginal");
        save(team, tag);
    }

    public static String getBlockEditModeOverrideOriginal(Team team) {
        CompoundTag tag = ours(team);
        return tag.contains("blockEditModeOverrideOriginal") ? tag.getString("blockEditModeOverrideOriginal") : null;
    }

    public static void setBlockEditModeOverrideOriginal(Team team, String original) {
        CompoundTag tag = ours(team);
        tag.putString("blockEditModeOverrideOriginal", original);
        save(team, tag);
    }

    public static void clearBlockEditModeOverrideOriginal(Team team) {
        CompoundTag tag = ours(team);
        tag.remove("blockEditModeOverrideOriginal");
        save(team, tag);
    }
}
