package dev.velbenor.capitalandwar.war;

import dev.velbenor.capitalandwar.war.peace.PeaceConference;
import dev.velbenor.capitalandwar.war.peace.TreatyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * One war between an attacker and a defender, with allies joining either side. The war is saved to
 * and loaded from NBT through save and load.
 */
public class War {

	public final UUID id;
	public final UUID attackerTeamId;
	public final UUID defenderTeamId;
	/**
	 * save calls state.name(), so state must be set before the war is saved.
	 */
	public WarState state;
	public long declaredAt;
	public long prepEndsAt;
	public long warEndsAt;
	/** Timed truce end (epoch ms). The truce is in effect while now < ceasefireUntil,
	 *  or while {@link #ceasefireIndefinite} is set. 0 = no timed truce. */
	public long ceasefireUntil = 0L;
	/** An open-ended truce. Independent of {@link #ceasefireUntil}. */
	public boolean ceasefireIndefinite = false;
	/** When the current ceasefire began (epoch ms). 0 = none. */
	public long ceasefireStartedAt = 0L;
	public long endedAt = 0L;
	/** How the war ended - {@link WarResult}. */
	public WarResult result = WarResult.ONGOING;
	/** The winning team, or null. */
	public UUID winnerTeamId;
	/** The team that has offered peace, or null. */
	public UUID peaceRequestedBy;
	/** The team that has offered a ceasefire, or null; {@link #ceasefireRequestedHours} is its length. */
	public UUID ceasefireRequestedBy;
	/**
	 * Only meaningful while ceasefireRequestedBy is set, and only persisted then.
	 */
	public int ceasefireRequestedHours;
	/** The attacker's front - where it advances on the defender. */
	public final WarFront attackerFront;
	/** The defender's own front - where it advances on the attacker. */
	public final WarFront defenderFront;
	/**
	 * Remaining lives per player, keyed by player UUID.
	 */
	public final Map<UUID, Integer> lives = new HashMap<>();
	/** Players currently incapacitated in this war. */
	public final Set<UUID> incapacitated = new HashSet<>();
	/** Teams annihilated in this war. */
	public final Set<UUID> annihilatedTeamIds = new HashSet<>();
	/** Teams drawn in as allies, and the side each joined. */
	public final Map<UUID, AllySide> allyParticipants = new HashMap<>();
	/** Teams called to arms, mapped to the deadline (epoch ms) of the call. */
	public final Map<UUID, Long> pendingCallToArms = new HashMap<>();
	/** Warscore banked per team in this war. */
	public final Map<UUID, Double> warscore = new HashMap<>();
	/** Fractional siege block count carried over per team. */
	public final Map<UUID, Double> siegeBlockRemainder = new HashMap<>();
	/** The team that requested a peace conference, or null. */
	public UUID conferenceRequestedBy;
	/** The open peace conference, or null. */
	public PeaceConference conference;
	/** No conference opens automatically before this instant (epoch ms). */
	public long conferenceAutoOpenBlockedUntil = 0L;
	/** The team that proposed the current settlement draft, or null. */
	public UUID settlementProposedBy;
	/**
	 * Terms of the current draft. On load, any term that TreatyTerm.load returns null for is
	 * dropped.
	 */
	public final List<TreatyTerm> settlementTerms = new ArrayList<>();
	/** Whether the draft by {@link #settlementProposedBy} has been submitted. */
	public boolean settlementSubmitted;

	/** True if the given team is the one that must answer a submitted settlement. */
	public boolean awaitingSettlementAnswerFrom(UUID teamId) {
		// With no submitted draft, or no proposer, no team owes an answer.
		if (!settlementSubmitted || settlementProposedBy == null) return false;
		// Any proposer other than the attacker makes the attacker the answering team.
		UUID other = settlementProposedBy.equals(attackerTeamId) ? defenderTeamId : attackerTeamId;
		// teamId must be non-null, because equals is called on it.
		return teamId.equals(other);
	}

	/** Discards the settlement draft. */
	public void clearSettlement() {
		settlementProposedBy = null;
		settlementTerms.clear();
		settlementSubmitted = false;
	}

	/**
	 * The two fronts mirror each other. The attacker's front runs into the defender, and the
	 * defender's front runs into the attacker. Both are final, so load fills them in place rather
	 * than replacing them.
	 */
	public War(UUID id, UUID attackerTeamId, UUID defenderTeamId) {
		this.id = id;
		this.attackerTeamId = attackerTeamId;
		this.defenderTeamId = defenderTeamId;
		this.attackerFront = new WarFront(attackerTeamId, defenderTeamId);
		this.defenderFront = new WarFront(defenderTeamId, attackerTeamId);
	}

	/** A war with an open conference counts as under ceasefire, as does a timed or indefinite truce. */
	public boolean isCeasefireActive(long nowMs) {
		// An open conference counts even after a timed truce has run out.
		return conference != null || hasTruce(nowMs);
	}

	/** A timed truce still running, or an indefinite one. */
	public boolean hasTruce(long nowMs) {
		// With ceasefireUntil at 0 and no indefinite truce, this is false for any current epoch
		// time.
		return ceasefireIndefinite || nowMs < ceasefireUntil;
	}

	/** Whether the team is a primary party or an ally in this war. */
	public boolean involves(UUID teamId) {
		// A null or unknown team gives false.
		return attackerTeamId.equals(teamId) || defenderTeamId.equals(teamId) || allyParticipants.containsKey(teamId);
	}

	/** The other primary party. */
	public UUID otherSide(UUID teamId) {
		// Any team other than the attacker yields the attacker. That includes allies and teams
		// outside the war.
		return attackerTeamId.equals(teamId) ? defenderTeamId : attackerTeamId;
	}

	/** Which side the team stands on, or null if it is not involved. */
	public AllySide sideOf(UUID teamId) {
		if (attackerTeamId.equals(teamId)) return AllySide.ATTACKER;
		if (defenderTeamId.equals(teamId)) return AllySide.DEFENDER;
		// Allies report the side recorded when they joined. Teams outside the war get null.
		return allyParticipants.get(teamId);
	}

	/** Every team on the given side - the primary party first. */
	public List<UUID> teamsOnSide(AllySide side) {
		List<UUID> teams = new ArrayList<>();
		// The primary party is always at index 0.
		teams.add(side == AllySide.ATTACKER ? attackerTeamId : defenderTeamId);
		// Allies follow HashMap iteration order, which is not fixed.
		allyParticipants.forEach((team, s) -> { if (s == side) teams.add(team); });
		return teams;
	}

	/** Whether the two teams stand on opposite sides of this war. */
	public boolean opposes(UUID teamA, UUID teamB) {
		AllySide sideA = sideOf(teamA);
		AllySide sideB = sideOf(teamB);
		// A team outside the war never opposes anyone. Two teams on the same side never oppose
		// each other.
		return sideA != null && sideB != null && sideA != sideB;
	}

	/** The front the given team is advancing on; null for a team that is not a primary party. */
	public WarFront frontFor(UUID teamId) {
		if (attackerTeamId.equals(teamId)) return attackerFront;
		if (defenderTeamId.equals(teamId)) return defenderFront;
		return null;
	}

	/** The front the given team is defending - what its counterparty is pushing against
	 *  it; null for a team that is not a primary party. */
	public WarFront frontDefendedBy(UUID teamId) {
		if (attackerTeamId.equals(teamId)) return defenderFront;
		if (defenderTeamId.equals(teamId)) return attackerFront;
		return null;
	}

	/**
	 * Optional UUIDs are written only when non-null, and load checks hasUUID before reading them.
	 * result must be non-null, because its name is written unconditionally.
	 */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putUUID("id", id);
		tag.putUUID("attacker", attackerTeamId);
		tag.putUUID("defender", defenderTeamId);
		tag.putString("state", state.name());
		tag.putLong("declaredAt", declaredAt);
		tag.putLong("prepEndsAt", prepEndsAt);
		tag.putLong("warEndsAt", warEndsAt);
		tag.putLong("ceasefireUntil", ceasefireUntil);
		tag.putBoolean("ceasefireIndefinite", ceasefireIndefinite);
		tag.putLong("ceasefireStartedAt", ceasefireStartedAt);
		tag.putLong("endedAt", endedAt);
		tag.putLong("conferenceAutoOpenBlockedUntil", conferenceAutoOpenBlockedUntil);
		if (settlementProposedBy != null) tag.putUUID("settlementProposedBy", settlementProposedBy);
		tag.putBoolean("settlementSubmitted", settlementSubmitted);

		ListTag settlementTag = new ListTag();
		for (TreatyTerm term : settlementTerms) settlementTag.add(term.save());
		tag.put("settlementTerms", settlementTag);
		tag.putString("result", result.name());
		if (winnerTeamId != null) tag.putUUID("winner", winnerTeamId);
		if (peaceRequestedBy != null) tag.putUUID("peaceRequestedBy", peaceRequestedBy);
		// The hours are written only alongside the requester, so a stale value is not saved
		// without one.
		if (ceasefireRequestedBy != null) {
			tag.putUUID("ceasefireRequestedBy", ceasefireRequestedBy);
			tag.putInt("ceasefireRequestedHours", ceasefireRequestedHours);
		}

		// Each front writes its own team ids, but load ignores them and keeps the ids from this
		// war's constructor.
		tag.put("attackerFront", attackerFront.save());
		tag.put("defenderFront", defenderFront.save());

		ListTag livesTag = new ListTag();
		for (Map.Entry<UUID, Integer> e : lives.entrySet()) {
			CompoundTag l = new CompoundTag();
			l.putUUID("player", e.getKey());
			l.putInt("lives", e.getValue());
			livesTag.add(l);
		}
		tag.put("lives", livesTag);

		ListTag incapTag = new ListTag();
		for (UUID playerId : incapacitated) {
			CompoundTag c = new CompoundTag();
			c.putUUID("player", playerId);
			incapTag.add(c);
		}
		tag.put("incapacitated", incapTag);

		ListTag annihilatedTag = new ListTag();
		for (UUID teamId : annihilatedTeamIds) {
			CompoundTag a = new CompoundTag();
			a.putUUID("team", teamId);
			annihilatedTag.add(a);
		}
		tag.put("annihilated", annihilatedTag);

		ListTag allyTag = new ListTag();
		for (Map.Entry<UUID, AllySide> e : allyParticipants.entrySet()) {
			CompoundTag a = new CompoundTag();
			a.putUUID("team", e.getKey());
			a.putString("side", e.getValue().name());
			allyTag.add(a);
		}
		tag.put("allies", allyTag);

		ListTag pendingCallTag = new ListTag();
		for (Map.Entry<UUID, Long> e : pendingCallToArms.entrySet()) {
			CompoundTag c = new CompoundTag();
			c.putUUID("team", e.getKey());
			c.putLong("deadline", e.getValue());
			pendingCallTag.add(c);
		}
		tag.put("pendingCallToArms", pendingCallTag);

		ListTag warscoreTag = new ListTag();
		for (Map.Entry<UUID, Double> e : warscore.entrySet()) {
			CompoundTag w = new CompoundTag();
			w.putUUID("team", e.getKey());
			w.putDouble("score", e.getValue());
			warscoreTag.add(w);
		}
		tag.put("warscore", warscoreTag);

		ListTag siegeTag = new ListTag();
		for (Map.Entry<UUID, Double> e : siegeBlockRemainder.entrySet()) {
			CompoundTag s = new CompoundTag();
			s.putUUID("team", e.getKey());
			s.putDouble("blocks", e.getValue());
			siegeTag.add(s);
		}
		tag.put("siegeBlockRemainder", siegeTag);

		if (conferenceRequestedBy != null) tag.putUUID("conferenceRequestedBy", conferenceRequestedBy);
		if (conference != null) tag.put("conference", conference.save());

		return tag;
	}

	/**
	 * The saved state, result and ally side are read with valueOf. A name that is not in the enum
	 * throws, and the load fails.
	 */
	public static War load(CompoundTag tag) {
		War war = new War(tag.getUUID("id"), tag.getUUID("attacker"), tag.getUUID("defender"));
		war.state = WarState.valueOf(tag.getString("state"));
		war.declaredAt = tag.getLong("declaredAt");
		war.prepEndsAt = tag.getLong("prepEndsAt");
		war.warEndsAt = tag.getLong("warEndsAt");
		war.ceasefireUntil = tag.getLong("ceasefireUntil");
		war.ceasefireIndefinite = tag.getBoolean("ceasefireIndefinite");
		war.ceasefireStartedAt = tag.getLong("ceasefireStartedAt");
		war.endedAt = tag.getLong("endedAt");
		war.conferenceAutoOpenBlockedUntil = tag.getLong("conferenceAutoOpenBlockedUntil");
		if (tag.hasUUID("settlementProposedBy")) war.settlementProposedBy = tag.getUUID("settlementProposedBy");
		war.settlementSubmitted = tag.getBoolean("settlementSubmitted");
		ListTag settlementTag = tag.getList("settlementTerms", Tag.TAG_COMPOUND);
		for (int i = 0; i < settlementTag.size(); i++) {
			TreatyTerm term = TreatyTerm.load(settlementTag.getCompound(i));
			if (term != null) war.settlementTerms.add(term);
		}
		war.result = WarResult.valueOf(tag.getString("result"));
		if (tag.hasUUID("winner")) war.winnerTeamId = tag.getUUID("winner");
		if (tag.hasUUID("peaceRequestedBy")) war.peaceRequestedBy = tag.getUUID("peaceRequestedBy");
		if (tag.hasUUID("ceasefireRequestedBy")) {
			war.ceasefireRequestedBy = tag.getUUID("ceasefireRequestedBy");
			war.ceasefireRequestedHours = tag.getInt("ceasefireRequestedHours");
		}

		// The loaded collections, claim count and captured capital are copied into the final
		// front. The loaded front object is then dropped.
		WarFront loadedAttacker = WarFront.load(tag.getCompound("attackerFront"));
		war.attackerFront.initialDefenderClaims = loadedAttacker.initialDefenderClaims;
		// addAll into the LinkedHashSet keeps the saved order of captured chunks.
		war.attackerFront.capturedChunks.addAll(loadedAttacker.capturedChunks);
		war.attackerFront.progress.putAll(loadedAttacker.progress);
		war.attackerFront.pendingClaims.addAll(loadedAttacker.pendingClaims);
		war.attackerFront.forts.addAll(loadedAttacker.forts);
		war.attackerFront.capturedCapital = loadedAttacker.capturedCapital;
		WarFront loadedDefender = WarFront.load(tag.getCompound("defenderFront"));
		war.defenderFront.initialDefenderClaims = loadedDefender.initialDefenderClaims;
		war.defenderFront.capturedChunks.addAll(loadedDefender.capturedChunks);
		war.defenderFront.progress.putAll(loadedDefender.progress);
		war.defenderFront.pendingClaims.addAll(loadedDefender.pendingClaims);
		war.defenderFront.forts.addAll(loadedDefender.forts);
		war.defenderFront.capturedCapital = loadedDefender.capturedCapital;

		ListTag livesTag = tag.getList("lives", Tag.TAG_COMPOUND);
		for (int i = 0; i < livesTag.size(); i++) {
			CompoundTag l = livesTag.getCompound(i);
			war.lives.put(l.getUUID("player"), l.getInt("lives"));
		}
		ListTag incapTag = tag.getList("incapacitated", Tag.TAG_COMPOUND);
		for (int i = 0; i < incapTag.size(); i++) {
			war.incapacitated.add(incapTag.getCompound(i).getUUID("player"));
		}
		ListTag annihilatedTag = tag.getList("annihilated", Tag.TAG_COMPOUND);
		for (int i = 0; i < annihilatedTag.size(); i++) {
			war.annihilatedTeamIds.add(annihilatedTag.getCompound(i).getUUID("team"));
		}
		ListTag allyTag = tag.getList("allies", Tag.TAG_COMPOUND);
		for (int i = 0; i < allyTag.size(); i++) {
			CompoundTag a = allyTag.getCompound(i);
			war.allyParticipants.put(a.getUUID("team"), AllySide.valueOf(a.getString("side")));
		}
		ListTag pendingCallTag = tag.getList("pendingCallToArms", Tag.TAG_COMPOUND);
		for (int i = 0; i < pendingCallTag.size(); i++) {
			CompoundTag c = pendingCallTag.getCompound(i);
			war.pendingCallToArms.put(c.getUUID("team"), c.getLong("deadline"));
		}
		ListTag warscoreTag = tag.getList("warscore", Tag.TAG_COMPOUND);
		for (int i = 0; i < warscoreTag.size(); i++) {
			CompoundTag w = warscoreTag.getCompound(i);
			war.warscore.put(w.getUUID("team"), w.getDouble("score"));
		}
		ListTag siegeTag = tag.getList("siegeBlockRemainder", Tag.TAG_COMPOUND);
		for (int i = 0; i < siegeTag.size(); i++) {
			CompoundTag s = siegeTag.getCompound(i);
			war.siegeBlockRemainder.put(s.getUUID("team"), s.getDouble("blocks"));
		}
		if (tag.hasUUID("conferenceRequestedBy")) war.conferenceRequestedBy = tag.getUUID("conferenceRequestedBy");
		// Without a saved conference, conference stays null, so no conference counts as open after
		// loading.
		if (tag.contains("conference")) war.conference = PeaceConference.load(tag.getCompound("conference"));
		return war;
	}
}
