/*
 * Stores each nation's treasury, tax settings, bankruptcy day count, upkeep and tax timestamps,
 * tariffs and sanctions as NBT inside the team's extra data under one sub-tag. Every getter reads
 * that sub-tag through ours and falls back to a default when a key is missing or holds an
 * unrecognized value, so a nation that was never configured reads as zeros, percent taxation, a
 * 24-hour interval and empty sets. Every setter reads the sub-tag, changes one field and hands it
 * to save, which writes it back into the team and marks the team dirty so FTBTeams persists it.
 */
package dev.velbenor.capitalandwar.economy;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Reads and writes the economy and foreign-policy fields this mod stores inside each
 * nation's FTBTeams extra data (Team.getExtraData()), namespaced under the "capital_and_war"
 * sub-tag.
 */
public final class EconomyData {

	/**
	 * Name of the sub-tag under the team's extra data; every field this class stores lives inside
	 * it, so renaming it would leave existing saved values unread.
	 */
	private static final String KEY = "capital_and_war";

    public enum TaxMode {PERCENT, FLAT}

    private EconomyData() {
    }

    /**
     * When the sub-tag does not exist yet, getCompound returns a new empty tag that is not
     * attached to the extra data, so edits to it are only kept once save puts it back.
     */
    private static CompoundTag ours(Team team) {
        return team.getExtraData().getCompound(KEY);
    }

    /**
     * Putting the tag back is what attaches a freshly created sub-tag, and markDirty flags the
     * team for saving; a setter that edits the tag without calling this loses its change on a team
     * that has no sub-tag yet.
     */
    private static void save(Team team, CompoundTag ours) {
        team.getExtraData().put(KEY, ours);
        team.markDirty();
    }

    public static double getTreasury(Team team) {
        return ours(team).getDouble("treasury");
    }

    public static void setTreasury(Team team, double amount) {
        CompoundTag tag = ours(team);
        tag.putDouble("treasury", amount);
        save(team, tag);
    }

    /**
     * A missing key or a stored name that matches no constant exactly yields PERCENT; for example
     * "FLAT" gives FLAT, but "flat" makes valueOf throw and falls back to PERCENT.
     */
    public static TaxMode getTaxMode(Team team) {
        CompoundTag tag = ours(team);
        if (!tag.contains("tax_mode")) {
            return TaxMode.PERCENT;
        }
        try {
            return TaxMode.valueOf(tag.getString("tax_mode"));
        } catch (IllegalArgumentException e) {
            return TaxMode.PERCENT;
        }
    }

    public static double getTaxPercent(Team team) {
        return ours(team).getDouble("tax_percent");
    }

    public static double getTaxFlat(Team team) {
        return ours(team).getDouble("tax_flat");
    }

    /**
     * All three fields are written together, so the value the chosen mode does not use is still
     * overwritten.
     */
    public static void setTax(Team team, TaxMode mode, double percent, double flat) {
        CompoundTag tag = ours(team);
        tag.putString("tax_mode", mode.name());
        tag.putDouble("tax_percent", percent);
        tag.putDouble("tax_flat", flat);
        save(team, tag);
    }

    /**
     * The contains check is needed because getInt returns 0 for a missing key; an explicitly
     * stored 0 is still returned as 0.
     */
    public static int getTaxIntervalHours(Team team) {
        CompoundTag tag = ours(team);
        return tag.contains("tax_interval_hours") ? tag.getInt("tax_interval_hours") : 24;
    }

    public static void setTaxIntervalHours(Team team, int hours) {
        CompoundTag tag = ours(team);
        tag.putInt("tax_interval_hours", hours);
        save(team, tag);
    }

    /**
     * Names that match no TeamRank constant are skipped, so the result holds only recognized ranks
     * and is empty when nothing is stored.
     */
    public static Set<TeamRank> getTaxExemptRanks(Team team) {
        CompoundTag tag = ours(team);
        Set<TeamRank> result = EnumSet.noneOf(TeamRank.class);
        if (tag.contains("tax_exempt_ranks")) {
            ListTag list = tag.getList("tax_exempt_ranks", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                try {
                    result.add(TeamRank.valueOf(list.getString(i)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Replaces the whole stored list with the given set rather than merging into it.
     */
    public static void setTaxExemptRanks(Team team, Set<TeamRank> ranks) {
        CompoundTag tag = ours(team);
        ListTag list = new ListTag();
        for (TeamRank rank : ranks) {
            list.add(StringTag.valueOf(rank.name()));
        }
        tag.put("tax_exempt_ranks", list);
        save(team, tag);
    }

    /**
     * Rates are keyed by the other nation's UUID in string form; a nation with no entry reads as
     * 0.0.
     */
    public static double getTariffRate(Team team, UUID otherNationId) {
        CompoundTag tariffs = ours(team).getCompound("tariffs");
        return tariffs.contains(otherNationId.toString()) ? tariffs.getDouble(otherNationId.toString()) : 0.0;
    }

    /**
     * All non-zero tariff rates this nation has configured against other nations, keyed by the
     * other nation's id.
     */
    public static Map<UUID, Double> getAllTariffs(Team team) {
        // Keys that do not parse as a UUID are skipped instead of failing the whole read.
        CompoundTag tariffs = ours(team).getCompound("tariffs");
        Map<UUID, Double> result = new HashMap<>();
        for (String key : tariffs.getAllKeys()) {
            try {
                result.put(UUID.fromString(key), tariffs.getDouble(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }

    public static void setTariffRate(Team team, UUID otherNationId, double rate) {
        CompoundTag tag = ours(team);
        CompoundTag tariffs = tag.getCompound("tariffs");
        // A rate of zero or below deletes the key instead of storing it, which keeps zero entries
        // out of getAllTariffs; the sub-compound is then put back because getCompound may have
        // returned a new, unattached tag.
        if (rate <= 0) {
            tariffs.remove(otherNationId.toString());
        } else {
            tariffs.putDouble(otherNationId.toString(), rate);
        }
        tag.put("tariffs", tariffs);
        save(team, tag);
    }

    public static Set<UUID> getSanctions(Team team) {
        CompoundTag tag = ours(team);
        Set<UUID> result = new HashSet<>();
        if (tag.contains("sanctions")) {
            ListTag list = tag.getList("sanctions", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                try {
                    result.add(UUID.fromString(list.getString(i)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * The current set is read first and the list is rewritten only when add or remove actually
     * changed it, so repeating a call leaves the team unmarked. The rewritten list follows HashSet
     * iteration order, not insertion order.
     */
    public static void setSanction(Team team, UUID otherNationId, boolean sanctioned) {
        Set<UUID> sanctions = getSanctions(team);
        boolean changed = sanctioned ? sanctions.add(otherNationId) : sanctions.remove(otherNationId);
        if (!changed) {
            return;
        }

        CompoundTag tag = ours(team);
        ListTag list = new ListTag();
        for (UUID id : sanctions) {
            list.add(StringTag.valueOf(id.toString()));
        }
        tag.put("sanctions", list);
        save(team, tag);
    }

    /**
     * Both nations' lists are checked, so a sanction recorded by either side blocks in both
     * directions.
     */
    public static boolean isSanctioned(Team a, Team b) {
        return getSanctions(a).contains(b.getTeamId()) || getSanctions(b).contains(a.getTeamId());
    }

    /**
     * Keyed by the raw item id string; an item with no entry reads as 0.0.
     */
    public static double getItemTariffRate(Team team, String itemId) {
        CompoundTag tariffs = ours(team).getCompound("itemTariffs");
        return tariffs.contains(itemId) ? tariffs.getDouble(itemId) : 0.0;
    }

    /**
     * All non-zero item tariff rates this nation has configured, keyed by item id. Setting a
     * rate to 0 or less removes that entry (same convention as {@link #setTariffRate}), so this
     * only ever reports meaningful values.
     */
    public static Map<String, Double> getAllItemTariffs(Team team) {
        CompoundTag tariffs = ours(team).getCompound("itemTariffs");
        Map<String, Double> result = new HashMap<>();
        for (String key : tariffs.getAllKeys()) {
            result.put(key, tariffs.getDouble(key));
        }
        return result;
    }

    public static void setItemTariffRate(Team team, String itemId, double rate) {
        CompoundTag tag = ours(team);
        CompoundTag tariffs = tag.getCompound("itemTariffs");
        // Same convention as setTariffRate: zero or below removes the entry, and the sub-compound
        // is put back so a newly created one gets attached.
        if (rate <= 0) {
            tariffs.remove(itemId);
        } else {
            tariffs.putDouble(itemId, rate);
        }
        tag.put("itemTariffs", tariffs);
        save(team, tag);
    }

    /**
     * Entries are plain strings, returned exactly as stored.
     */
    public static Set<String> getItemSanctions(Team team) {
        CompoundTag tag = ours(team);
        Set<String> result = new HashSet<>();
        if (tag.contains("itemSanctions")) {
            ListTag list = tag.getList("itemSanctions", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                result.add(list.getString(i));
            }
        }
        return result;
    }

    /**
     * Mirrors setSanction: nothing is written when the set does not change.
     */
    public static void setItemSanction(Team team, String itemId, boolean sanctioned) {
        Set<String> sanctions = getItemSanctions(team);
        boolean changed = sanctioned ? sanctions.add(itemId) : sanctions.remove(itemId);
        if (!changed) {
            return;
        }

        CompoundTag tag = ours(team);
        ListTag list = new ListTag();
        for (String id : sanctions) {
            list.add(StringTag.valueOf(id));
        }
        tag.put("itemSanctions", list);
        save(team, tag);
    }

    /**
     * Reads 0 when never set.
     */
    public static int getBankruptDays(Team team) {
        return ours(team).getInt("bankrupt_days");
    }

    public static void setBankruptDays(Team team, int days) {
        CompoundTag tag = ours(team);
        tag.putInt("bankrupt_days", days);
        save(team, tag);
    }

    /** Last time upkeep was processed for this nation, in milliseconds. */
    public static long getLastUpkeepTick(Team team) {
        // Reads 0 when never set.
        return ours(team).getLong("last_upkeep_tick");
    }

    public static void setLastUpkeepTick(Team team, long millis) {
        CompoundTag tag = ours(team);
        tag.putLong("last_upkeep_tick", millis);
        save(team, tag);
    }

    /** Last time the tax collection interval was processed for this nation. */
    public static long getLastTaxTick(Team team) {
        // Reads 0 when never set.
        return ours(team).getLong("last_tax_tick");
    }

    public static void setLastTaxTick(Team team, long millis) {
        CompoundTag tag = ours(team);
        tag.putLong("last_tax_tick", millis);
        save(team, tag);
    }
}
