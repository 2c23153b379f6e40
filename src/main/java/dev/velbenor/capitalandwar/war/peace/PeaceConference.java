/*
 * Holds the state of one peace conference: victors take turns in victorOrder placing TreatyTerm
 * bids paid out of their budget, and the conference is done once every victor has confirmed.
 * currentBidder and advanceTurn cycle through victorOrder via turnIndex. remainingBudget subtracts
 * each bid's cost from the claimant's budget, and capitalCaptured gates capital demands per
 * defeated nation. save and load convert the whole state to and from an NBT compound, storing UUID
 * collections as lists of compounds keyed "team".
 */
package dev.velbenor.capitalandwar.war.peace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class PeaceConference {
    public final List<UUID> victorOrder = new ArrayList<>();
    /**
     * Insertion-ordered, so defeated nations save and reload in the order they were added.
     */
    public final Set<UUID> defeatedNations = new LinkedHashSet<>();
    /**
     * Starting budget per victor; spending is never deducted here but derived from bids.
     */
    public final Map<UUID, Double> budget = new HashMap<>();
    public final List<TreatyTerm> bids = new ArrayList<>();
    public final Set<UUID> confirmed = new HashSet<>();
    public final Set<UUID> capitalCaptured = new HashSet<>();

    public boolean earlyPeace;
    public UUID peaceInitiatorTeamId;
    public final Set<UUID> whitePeaceOffers = new HashSet<>();

    public int turnIndex = 0;
    public long startedAt;

    /**
     * Only a defeated nation whose capital was captured can be asked for its capital.
     */
    public boolean allowsCapitalDemands(UUID defeatedTeamId) {
        return capitalCaptured.contains(defeatedTeamId);
    }

    public UUID currentBidder() {
        if (victorOrder.isEmpty()) return null;
        // The modulo keeps the index in range even when turnIndex exceeds the list size: with 3
        // victors, index 4 selects the second.
        return victorOrder.get(turnIndex % victorOrder.size());
    }

    public void advanceTurn() {
        // Wraps to the first victor, so with 3 victors turn 2 advances to 0; with no victors the
        // index is left unchanged.
        if (!victorOrder.isEmpty()) turnIndex = (turnIndex + 1) % victorOrder.size();
    }

    public double remainingBudget(UUID teamId) {
        double spent = 0;
        for (TreatyTerm t : bids) if (t.claimantTeamId.equals(teamId)) spent += t.cost;
        // A victor with no budget entry starts at 0, so its remaining budget is minus the cost of
        // its bids.
        return budget.getOrDefault(teamId, 0.0) - spent;
    }

    public boolean isComplete() {
        // An empty victor list is never complete, even though containsAll would be true for it.
        return !victorOrder.isEmpty() && confirmed.containsAll(victorOrder);
    }

    public boolean canSign(UUID teamId) {
        return victorOrder.contains(teamId);
    }

    public int signaturesRequired() {
        return victorOrder.size();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("startedAt", startedAt);
        tag.putInt("turnIndex", turnIndex);
        tag.putBoolean("earlyPeace", earlyPeace);
        // Omitted when null, and load checks hasUUID, so it comes back as null.
        if (peaceInitiatorTeamId != null) tag.putUUID("peaceInitiator", peaceInitiatorTeamId);
        tag.put("capitalCaptured", uuidList(capitalCaptured));
        tag.put("whitePeaceOffers", uuidList(whitePeaceOffers));

        ListTag victors = new ListTag();
        for (UUID v : victorOrder) {
            CompoundTag e = new CompoundTag();
            e.putUUID("team", v);
            victors.add(e);
        }
        tag.put("victorOrder", victors);

        ListTag defeated = new ListTag();
        for (UUID d : defeatedNations) {
            CompoundTag e = new CompoundTag();
            e.putUUID("team", d);
            defeated.add(e);
        }
        tag.put("defeated", defeated);

        ListTag budgets = new ListTag();
        for (var entry : budget.entrySet()) {
            CompoundTag b = new CompoundTag();
            b.putUUID("team", entry.getKey());
            b.putDouble("budget", entry.getValue());
            budgets.add(b);
        }
        tag.put("budget", budgets);

        ListTag bidsTag = new ListTag();
        for (TreatyTerm term : bids) bidsTag.add(term.save());
        tag.put("bids", bidsTag);

        tag.put("confirmed", uuidList(confirmed));
        return tag;
    }

    private static ListTag uuidList(Iterable<UUID> uuids) {
        ListTag list = new ListTag();
        for (UUID u : uuids) {
            CompoundTag e = new CompoundTag();
            e.putUUID("team", u);
            list.add(e);
        }
        return list;
    }

    private static void loadUuidList(CompoundTag tag, String key, Set<UUID> into) {
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) into.add(list.getCompound(i).getUUID("team"));
    }

    /**
     * Missing keys read as 0, false or empty lists, so an empty tag yields a conference with no
     * victors and no bids.
     */
    public static PeaceConference load(CompoundTag tag) {
        PeaceConference c = new PeaceConference();
        c.startedAt = tag.getLong("startedAt");
        c.turnIndex = tag.getInt("turnIndex");
        c.earlyPeace = tag.getBoolean("earlyPeace");
        if (tag.hasUUID("peaceInitiator")) c.peaceInitiatorTeamId = tag.getUUID("peaceInitiator");
        loadUuidList(tag, "capitalCaptured", c.capitalCaptured);
        loadUuidList(tag, "whitePeaceOffers", c.whitePeaceOffers);

        ListTag victors = tag.getList("victorOrder", Tag.TAG_COMPOUND);
        for (int i = 0; i < victors.size(); i++) c.victorOrder.add(victors.getCompound(i).getUUID("team"));

        ListTag defeated = tag.getList("defeated", Tag.TAG_COMPOUND);
        for (int i = 0; i < defeated.size(); i++) c.defeatedNations.add(defeated.getCompound(i).getUUID("team"));

        ListTag budgets = tag.getList("budget", Tag.TAG_COMPOUND);
        for (int i = 0; i < budgets.size(); i++) {
            CompoundTag b = budgets.getCompound(i);
            c.budget.put(b.getUUID("team"), b.getDouble("budget"));
        }

        ListTag bids = tag.getList("bids", Tag.TAG_COMPOUND);
        for (int i = 0; i < bids.size(); i++) {
            TreatyTerm term = TreatyTerm.load(bids.getCompound(i));
            // Bids whose term fails to load are dropped, which also lowers the spent total in
            // remainingBudget.
            if (term != null) c.bids.add(term);
        }

        ListTag confirmed = tag.getList("confirmed", Tag.TAG_COMPOUND);
        for (int i = 0; i < confirmed.size(); i++) c.confirmed.add(confirmed.getCompound(i).getUUID("team"));
        return c;
    }
}
