package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.diplomacy.AllianceWarIntegration;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.nation.CapitalSyncService;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.network.WarNetworking;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.peace.PeaceConferenceManager;
import dev.velbenor.capitalandwar.war.peace.TreatyEffectsService;
import dev.velbenor.capitalandwar.war.peace.TreatyTermType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Orchestrates the war lifecycle: declaring, the prep phase, ceasefires, peace and timeouts —
 * keeping {@link WarSavedData} as the durable source of truth while FTB Teams manages party
 * membership and FTB Chunks manages claims.
 */
public final class WarManager {

    /**
     * Passed to PresenceTracker.tick as the time each tick cycle represents. It is a fixed value,
     * not a measured one.
     */
    public static final double WAR_TICK_SECONDS = 0.25;

    private WarManager() {
    }

    // -------------------------------------------------------------------------------------
    // State accessors
    // -------------------------------------------------------------------------------------

    /** Lookup of the saved data attached to the overworld. */
    public static WarSavedData data(MinecraftServer server) {
        // The saved data is attached to the overworld, so every dimension shares one set of wars.
        return WarSavedData.get(server.overworld());
    }

    public static void markDirty(MinecraftServer server) {
        data(server).setDirty();
    }

    /** Effective kill-switch: the runtime override if set, else the config default. */
    public static boolean warsEnabled(MinecraftServer server) {
        Boolean override = data(server).warsEnabledOverride;
        // A non-null override always wins, even if it is false while the config says true.
        return override != null ? override : CapitalAndWarConfig.CONFIG.warsEnabled.get();
    }

    public static void setWarsEnabled(MinecraftServer server, boolean enabled) {
        WarSavedData d = data(server);
        d.warsEnabledOverride = enabled;
        d.setDirty();
    }

    /** Wars that have not yet ended. */
    public static List<War> activeWars(MinecraftServer server) {
        List<War> result = new ArrayList<>();
        for (War w : data(server).wars) {
            // Ended wars are never removed from the saved list. lastWarEndBetween reads them for
            // the re-declaration cooldown.
            if (w.state != WarState.ENDED) {
                result.add(w);
            }
        }
        return result;
    }

    public static Optional<War> activeWarBetween(MinecraftServer server, UUID a, UUID b) {
        for (War w : activeWars(server)) {
            // The check does not depend on order: a pair is matched whichever team attacked.
            if ((w.attackerTeamId.equals(a) && w.defenderTeamId.equals(b))
                    || (w.attackerTeamId.equals(b) && w.defenderTeamId.equals(a))) {
                return Optional.of(w);
            }
        }
        return Optional.empty();
    }

    /** Wars that currently have a Call to Arms pending for {@code teamId}. */
    public static List<War> warsWithPendingCallToArms(MinecraftServer server, UUID teamId) {
        List<War> result = new ArrayList<>();
        for (War w : activeWars(server)) {
            if (w.pendingCallToArms.containsKey(teamId)) {
                result.add(w);
            }
        }
        return result;
    }

    /** Active wars the team is involved in. */
    public static List<War> warsInvolving(MinecraftServer server, UUID teamId) {
        List<War> result = new ArrayList<>();
        for (War w : activeWars(server)) {
            if (w.involves(teamId)) {
                result.add(w);
            }
        }
        return result;
    }

    public static Optional<War> findById(MinecraftServer server, UUID warId) {
        for (War w : data(server).wars) {
            if (w.id.equals(warId)) {
                return Optional.of(w);
            }
        }
        return Optional.empty();
    }

    // -------------------------------------------------------------------------------------
    // Declaring war
    // -------------------------------------------------------------------------------------

    /** Result of a declaration attempt, carrying either a failure message or the new war. */
    public static final class DeclareOutcome {
        public final boolean success;
        public final String message;
        public final War war;

        private DeclareOutcome(boolean success, String message, War war) {
            this.success = success;
            this.message = message;
            this.war = war;
        }

        static DeclareOutcome fail(String msg) {
            return new DeclareOutcome(false, msg, null);
        }

        static DeclareOutcome ok(War war) {
            return new DeclareOutcome(true, "War declared!", war);
        }
    }

    public static DeclareOutcome declare(MinecraftServer server, Team attacker, Team defender) {
        if (!warsEnabled(server)) {
            return DeclareOutcome.fail("Wars are currently disabled on this server.");
        }
        if (attacker.getTeamId().equals(defender.getTeamId())) {
            return DeclareOutcome.fail("You can't declare war on your own nation.");
        }
        if (!attacker.isPartyTeam() || !defender.isPartyTeam()) {
            return DeclareOutcome.fail("Both nations must be FTB Teams parties.");
        }
        if (!NationData.hasCapital(attacker)) {
            return DeclareOutcome.fail("Your nation must claim at least one chunk (to establish a capital) before declaring war.");
        }
        // A target with neither a capital nor any claimed chunk has nothing to fight over.
        if (!NationData.hasCapital(defender) && claimedChunkCount(defender) == 0) {
            return DeclareOutcome.fail("The target nation holds no territory - there's nothing to fight over.");
        }
        // Debt bars the aggressor from war; deposit the indebted amount into the treasury to clear it.
        if (EconomyManager.isInDebt(attacker)) {
            // Clamped at zero, so the amount shown is never negative. The extra cent asks for
            // slightly more than the shortfall: a treasury of -12.50 prompts a deposit of $12.51.
            double owed = Math.max(0.0, -EconomyManager.getTreasury(attacker));
            return DeclareOutcome.fail(String.format(
                    "Your nation is in debt and cannot declare war. Deposit at least $%.2f into the treasury "
                            + "(Economy > Transfers > Deposit to Treasury) to clear it.", owed + 0.01));
        }
        // Only one active war is allowed per pair, in either direction.
        if (activeWarBetween(server, attacker.getTeamId(), defender.getTeamId()).isPresent()) {
            return DeclareOutcome.fail("Your nation is already at war with that nation.");
        }
        // Casus belli: declaring requires a completed War Goal against the target, when the
        // system is enabled. Consumed below on a successful declaration.
        if (CasusBelliService.isEnabled(server) && !CasusBelliService.isReady(server, attacker.getTeamId(), defender.getTeamId())) {
            return DeclareOutcome.fail("You must justify a War Goal against this nation first "
                    + "(see the War GUI's Declare tab) and wait for it to complete.");
        }

        CapitalAndWarConfig cfg = CapitalAndWarConfig.CONFIG;
        int minAttacker = cfg.minOnlineAttacker.get();
        int minDefender = cfg.minOnlineDefender.get();
        if (attacker.getOnlineMembers().size() < minAttacker) {
            return DeclareOutcome.fail("Your nation needs at least " + minAttacker + " member(s) online to declare war.");
        }
        if (defender.getOnlineMembers().size() < minDefender) {
            return DeclareOutcome.fail("The target nation needs at least " + minDefender + " member(s) online to be declared on.");
        }

        // Taken once, so the cooldown check and all schedule timestamps use the same instant.
        long now = System.currentTimeMillis();
        // A peace treaty's declaration truce bars war between the pair regardless of casus belli.
        long truceRemaining = TreatyEffectsService
                .truceRemaining(server, attacker.getTeamId(), defender.getTeamId());
        if (truceRemaining > 0L) {
            // Rounds the remaining truce up to whole hours: 1 ms shows as 1 hour and 3_600_001 ms
            // as 2 hours, so a running truce never reads as 0 hours.
            long hours = (truceRemaining + 3_599_999L) / 3_600_000L;
            return DeclareOutcome.fail("A peace treaty truce with that nation is still in effect "
                    + "for another " + hours + " hour(s).");
        }
        // The long literal makes the product a long, so large hour values do not overflow int.
        long cooldownMs = cfg.declareCooldownHours.get() * 3_600_000L;
        long lastEnd = lastWarEndBetween(server, attacker.getTeamId(), defender.getTeamId());
        // A lastEnd of 0 means the pair has never finished a war, so no cooldown applies.
        if (lastEnd > 0L && now - lastEnd < cooldownMs) {
            return DeclareOutcome.fail("Your nation must wait before declaring war on that nation again.");
        }

        // Read at declaration time. Later override changes do not move this war's prep end.
        int prep = prepMinutes(server);
        int duration = cfg.warDurationDefaultHours.get();

        War war = new War(UUID.randomUUID(), attacker.getTeamId(), defender.getTeamId());
        war.state = WarState.PREP;
        war.declaredAt = now;
        // Minutes are converted to milliseconds as a long. 30 minutes becomes 1_800_000 ms.
        war.prepEndsAt = now + prep * 60_000L;
        // The war duration is counted from the end of prep, so prep time is extra. Example: 30
        // minutes of prep and 2 hours of war give warEndsAt = declaredAt + 1_800_000 + 7_200_000.
        war.warEndsAt = war.prepEndsAt + duration * 3_600_000L;

        // Snapshot starting claim counts for the per-front warscore denominator.
        ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(defender);
        ChunkTeamData attackerData = FTBChunksAPI.api().getManager().getOrCreateData(attacker);
        // The fronts are crossed. The attacker's front records the defender's claim count, the
        // territory it fights over, and the defender's front records the attacker's. These counts
        // are taken once at declaration and are not updated when claims change later.
        war.attackerFront.initialDefenderClaims = defenderData.getClaimedChunks().size();
        war.defenderFront.initialDefenderClaims = attackerData.getClaimedChunks().size();

        // Every member of both nations starts with the configured number of lives.
        int lives = cfg.livesPerPlayer.get();
        // Every member of both primary teams gets a fresh count. Allies get theirs only when they
        // join.
        for (UUID member : attacker.getMembers()) {
            war.lives.put(member, lives);
        }
        for (UUID member : defender.getMembers()) {
            war.lives.put(member, lives);
        }

        // The war is stored before the notifications and override updates below, so lookups made
        // through this manager already find it.
        data(server).wars.add(war);
        data(server).setDirty();

        Component msg = Component.literal(NationNames.displayName(attacker) + " has declared war on " + NationNames.displayName(defender)
                + "! Prep phase ends in " + prep + " minute(s)."
                + " Both nations may fortify up to " + cfg.maxForts.get() + " chunk(s) of their own territory until then.");
        attacker.sendMessage(Util.NIL_UUID, msg);
        defender.sendMessage(Util.NIL_UUID, msg);
        AllianceWarIntegration.onWarDeclared(server, war);
        // The declaration spends the War Goal that authorized it.
        CasusBelliService.consume(server, attacker.getTeamId(), defender.getTeamId());
        // Re-evaluate fake-player overrides for both nations now that they are at war.
        FakePlayerWarOverrideService.recalculate(server, attacker);
        FakePlayerWarOverrideService.recalculate(server, defender);
        return DeclareOutcome.ok(war);
    }

    /**
     * Issues a Call to Arms to {@code allyTeamId}, valid until the war's scheduled end.
     * Replaces any call already pending for that ally.
     */
    public static void issueCallToArms(MinecraftServer server, War war, UUID allyTeamId) {
        // Stores the war's scheduled end as it is now. Later shifts of warEndsAt from ceasefire
        // credit do not update this value.
        war.pendingCallToArms.put(allyTeamId, war.warEndsAt);
        data(server).setDirty();
    }

    /**
     * Direct-join an existing war without answering a Call to Arms. Behaves like
     * {@link #respondCallToArms} with {@code accept=true} but bypasses any pending-call
     * requirement. Returns {@code false} if the war has ended or the ally is already involved
     * in this war.
     */
    public static boolean joinAsAlly(MinecraftServer server, War war, UUID allyTeamId, AllySide side) {
        if (war.state == WarState.ENDED || war.involves(allyTeamId)) {
            return false;
        }
        // The pending call is removed so it can no longer be answered after a direct join.
        war.pendingCallToArms.remove(allyTeamId);
        war.allyParticipants.put(allyTeamId, side);
        int lives = CapitalAndWarConfig.CONFIG.livesPerPlayer.get();
        // putIfAbsent keeps the lives count of anyone already tracked in this war instead of
        // resetting it.
        FTBTeamsAPI.api().getManager().getTeamByID(allyTeamId).ifPresent(ally ->
                ally.getMembers().forEach(member -> war.lives.putIfAbsent(member, lives)));
        data(server).setDirty();
        refreshWarOverrides(server, war);
        return true;
    }

    /**
     * The side {@code allianceMembers} should join: the single side all in-war members agree
     * on, or {@code null} if they are on opposite sides (or none are in the war).
     */
    public static AllySide sideToSupport(War war, Collection<UUID> allianceMembers) {
        // Members that are not in the war are ignored. An empty collection, or one with no members
        // in the war, returns null.
        AllySide found = null;
        for (UUID member : allianceMembers) {
            AllySide side = war.sideOf(member);
            if (side == null) continue;
            if (found != null && found != side) return null;
            found = side;
        }
        return found;
    }

    /** Outcome of {@link #respondCallToArms} — distinct from a simple accept/deny because
     * "no pending call" must be reported back to the caller. */
    public enum CallToArmsResult { JOINED, DECLINED, NO_PENDING_CALL }

    /**
     * Resolves a pending Call to Arms (ally side accepts or declines).
     */
    public static CallToArmsResult respondCallToArms(MinecraftServer server, War war,
                                                     UUID allyTeamId, boolean accept, AllySide side) {
        if (!war.pendingCallToArms.containsKey(allyTeamId)) {
            return CallToArmsResult.NO_PENDING_CALL;
        }
        war.pendingCallToArms.remove(allyTeamId);
        if (accept) {
            war.allyParticipants.put(allyTeamId, side);
            // Initialise lives for the ally's members.
            int lives = CapitalAndWarConfig.CONFIG.livesPerPlayer.get();
            FTBTeamsAPI.api().getManager().getTeamByID(allyTeamId).ifPresent(ally ->
                    ally.getMembers().forEach(member -> war.lives.putIfAbsent(member, lives)));
            refreshWarOverrides(server, war);
        }
        data(server).setDirty();
        return accept ? CallToArmsResult.JOINED : CallToArmsResult.DECLINED;
    }

    /**
     * Removes an ally from the war. Returns true if the ally was actually a participant.
     */
    public static boolean withdrawAlly(MinecraftServer server, War war, UUID allyTeamId) {
        // Only the ally map changes here. Lives already given to the ally's members are kept.
        if (war.allyParticipants.remove(allyTeamId) == null) return false;
        data(server).setDirty();
        return true;
    }

    /** Time of the most recent ended war between the two teams, or 0 if none. */
    private static long lastWarEndBetween(MinecraftServer server, UUID a, UUID b) {
        long latest = 0L;
        for (War w : data(server).wars) {
            // Looks only at ended wars where b is the opposite side of a. It returns 0 when there
            // are none, which turns off the cooldown check in declare.
            if (w.state == WarState.ENDED && w.involves(a) && w.otherSide(a).equals(b)) {
                latest = Math.max(latest, w.endedAt);
            }
        }
        return latest;
    }

    // -------------------------------------------------------------------------------------
    // Peace + ceasefires
    // -------------------------------------------------------------------------------------

    /** Ends a war in peace; captured territory stays with its new owner. Returns false if already ended. */
    public static boolean peace(MinecraftServer server, War war) {
        if (war.state == WarState.ENDED) {
            return false;
        }
        // endWar never marks the data dirty itself. Every caller must do it, as this method and
        // endByTreaty do, and tick does through its dirty flag.
        endWar(server, war, WarResult.PEACE, null);
        data(server).setDirty();
        return true;
    }

    /** What happened as a result of a peace/ceasefire proposal lifecycle event. */
    public enum RequestOutcome { PROPOSED, AUTO_RESOLVED, UPDATED_OWN_REQUEST }
    public enum RespondOutcome { ACCEPTED, DENIED, WITHDRAWN, NONE_PENDING }

    /**
     * Records a peace proposal from {@code requestingTeamId}. If the opposing nation had
     * already pushed its own peace proposal, the two crossed and the war auto-ends in peace.
     */
    public static RequestOutcome requestPeace(MinecraftServer server, War war, UUID requestingTeamId) {
        // A side re-requesting its own pending proposal changes nothing.
        if (war.peaceRequestedBy != null && war.sideOf(war.peaceRequestedBy) == war.sideOf(requestingTeamId)) {
            return RequestOutcome.UPDATED_OWN_REQUEST;
        }
        if (war.peaceRequestedBy != null) {
            // Crossed the other side's proposal - treat as mutually agreed and just end the war.
            peace(server, war);
            return RequestOutcome.AUTO_RESOLVED;
        }
        war.peaceRequestedBy = requestingTeamId;
        data(server).setDirty();
        notifyOpposingOfficers(server, war, requestingTeamId, "Peace Proposed",
                name(teamOrNull(requestingTeamId)) + " has proposed peace. Check the War GUI to respond.");
        return RequestOutcome.PROPOSED;
    }

    /**
     * {@code respondingTeamId} accepting or denying the pending peace request. Denying (or the
     * requester cancelling) simply clears the proposal. Accepting ends the war in peace when the
     * responder is the opposing side. Returns the {@link RespondOutcome} so callers can show
     * the right toast — notably when the responder clicks Accept on a proposal THEY authored.
     */
    public static RespondOutcome respondPeace(MinecraftServer server, War war, UUID respondingTeamId, boolean accept) {
        if (war.peaceRequestedBy == null) {
            return RespondOutcome.NONE_PENDING;
        }
        // The proposer cancelling its own request is not "accepting" - just clear it.
        if (war.peaceRequestedBy.equals(respondingTeamId)) {
            war.peaceRequestedBy = null;
            data(server).setDirty();
            return RespondOutcome.WITHDRAWN;
        }
        // Only the opposing side can accept; the proposer's allies have nothing to answer.
        if (accept && war.sideOf(war.peaceRequestedBy) == war.sideOf(respondingTeamId)) return RespondOutcome.NONE_PENDING;
        // Cleared on both branches. On accept, peace then ends the war and marks the data dirty.
        war.peaceRequestedBy = null;
        if (accept) {
            peace(server, war);
            return RespondOutcome.ACCEPTED;
        }
        data(server).setDirty();
        return RespondOutcome.DENIED;
    }

    /**
     * Records a ceasefire proposal of {@code hours} from {@code requestingTeamId}.
     * If the opposing nation had already offered one, the two crossed and the ceasefire is
     * applied as already-agreed (the proposal is consumed, not left pending).
     */
    public static RequestOutcome requestCeasefire(MinecraftServer server, War war, UUID requestingTeamId, int hours) {
        // Re-requesting from the offering side just updates the offer's hours.
        if (war.ceasefireRequestedBy != null && war.sideOf(war.ceasefireRequestedBy) == war.sideOf(requestingTeamId)) {
            war.ceasefireRequestedHours = hours;
            data(server).setDirty();
            return RequestOutcome.UPDATED_OWN_REQUEST;
        }
        if (war.ceasefireRequestedBy != null) {
            // Crossed the other side's offer - adopt their hours and call it agreed.
            applyCeasefireHours(war, war.ceasefireRequestedHours);
            war.ceasefireRequestedBy = null;
            data(server).setDirty();
            return RequestOutcome.AUTO_RESOLVED;
        }
        war.ceasefireRequestedBy = requestingTeamId;
        war.ceasefireRequestedHours = hours;
        data(server).setDirty();
        notifyOpposingOfficers(server, war, requestingTeamId, "Ceasefire Offered",
                name(teamOrNull(requestingTeamId)) + " has offered a " + hours
                        + "-hour ceasefire. Check the War GUI to respond.");
        return RequestOutcome.PROPOSED;
    }

    /**
     * {@code respondingTeamId} accepting or denying the pending ceasefire offer. Denying (or
     * the offeror withdrawing) just clears it. Accepting applies the offered hours.
     */
    public static RespondOutcome respondCeasefire(MinecraftServer server, War war, UUID respondingTeamId, boolean accept) {
        if (war.ceasefireRequestedBy == null) {
            return RespondOutcome.NONE_PENDING;
        }
        if (war.ceasefireRequestedBy.equals(respondingTeamId)) {
            war.ceasefireRequestedBy = null;
            data(server).setDirty();
            return RespondOutcome.WITHDRAWN;
        }
        // Only the opposing side can accept; the offeror's allies have nothing to answer.
        if (accept && war.sideOf(war.ceasefireRequestedBy) == war.sideOf(respondingTeamId)) return RespondOutcome.NONE_PENDING;
        // Read before the offer is cleared, because accepting applies these hours.
        int hours = war.ceasefireRequestedHours;
        war.ceasefireRequestedBy = null;
        if (accept) {
            applyCeasefireHours(war, hours);
            data(server).setDirty();
            return RespondOutcome.ACCEPTED;
        }
        data(server).setDirty();
        return RespondOutcome.DENIED;
    }

    /**
     * Applies a timed ceasefire of {@code hours} (at least one) ending that long from now.
     * A timed ceasefire already in effect keeps its original start, so the whole truce is
     * credited back later; otherwise a fresh ceasefire starts now. Clears any indefinite
     * ceasefire.
     */
    private static void applyCeasefireHours(War war, int hours) {
        long now = System.currentTimeMillis();
        // A timed ceasefire already running keeps its start and only gets a new end, counted from
        // now. Example: one started at T is re-agreed at T+1h for 3 hours, so it now ends at T+4h
        // and 4 hours are credited back when it ends.
        if (!war.hasTruce(now)) {
            // No truce in effect - anchor a new one at now.
            war.ceasefireStartedAt = now;
        }
        war.ceasefireIndefinite = false;
        // Zero or negative hours become one hour. The int times long product is a long, so 3 hours
        // gives 10_800_000 ms.
        war.ceasefireUntil = now + Math.max(1, hours) * 3_600_000L;
    }

    /**
     * Cancellation of a ceasefire: the truce ends and the elapsed ceasefire time is credited
     * back by shifting the phase end timestamps forward. {@code prepEndsAt} only advances for
     * a war that is still in prep; {@code warEndsAt} always advances. When no ceasefire was
     * started, only the lingering ceasefire flags are cleared.
     */
    public static void cancelCeasefire(War war) {
        creditBackCeasefireTime(war, System.currentTimeMillis());
    }

    /** Credits elapsed ceasefire time back to the phase end timestamps, then clears the truce. */
    private static void creditBackCeasefireTime(War war, long now) {
        // A start of 0 or less means no ceasefire clock is running, so there is nothing to credit
        // back.
        if (war.ceasefireStartedAt <= 0L) {
            // No ceasefire was started for this war; make sure nothing lingers.
            war.ceasefireIndefinite = false;
            war.ceasefireUntil = 0L;
            return;
        }
        // Never negative, even if the recorded start is later than now, so the end timestamps
        // never move earlier.
        long elapsed = Math.max(0L, now - war.ceasefireStartedAt);
        // prepEndsAt moves only during prep, because once the war is active its prep end is
        // already past. warEndsAt always moves.
        if (war.state == WarState.PREP) {
            war.prepEndsAt += elapsed;
        }
        war.warEndsAt += elapsed;
        war.ceasefireStartedAt = 0L;
        war.ceasefireUntil = 0L;
        war.ceasefireIndefinite = false;
    }

    /**
     * Staff skip of the prep phase: ends it immediately so the war goes ACTIVE on the next tick.
     * No-op (returns false) if the war isn't in prep.
     */
    public static boolean skipPrep(MinecraftServer server, War war) {
        if (war.state != WarState.PREP) {
            return false;
        }
        // tick switches to ACTIVE once now >= prepEndsAt, so the change happens on the next tick,
        // not here.
        war.prepEndsAt = System.currentTimeMillis();
        data(server).setDirty();
        return true;
    }

    // -------------------------------------------------------------------------------------
    // Ticking: phase transitions and timeouts
    // -------------------------------------------------------------------------------------

    public static void tick(MinecraftServer server) {
        // Nothing runs until both the team and claim managers are loaded, because every step below
        // looks up teams or claims.
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) {
            return;
        }
        long now = System.currentTimeMillis();
        WarSavedData savedData = data(server);
        boolean dirty = false;

        PresenceTracker.beginCycle();
        // Iterates over a copy, so calls made below can change savedData.wars without disturbing
        // this loop.
        for (War war : new ArrayList<>(savedData.wars)) {
            if (war.state == WarState.ENDED) {
                continue;
            }

            // Lapsed timed ceasefire - credit the elapsed truce back so it eats no war time,
            // then let the normal reconciliation below carry on.
            if (war.ceasefireStartedAt > 0 && !war.ceasefireIndefinite && now >= war.ceasefireUntil) {
                creditBackCeasefireTime(war, now);
                dirty = true;
                announce(war, "The truce has expired - hostilities may resume.");
            }

            if (war.state == WarState.PREP) {
                if (now >= war.prepEndsAt) {
                    war.state = WarState.ACTIVE;
                    dirty = true;
                    // Fake-player overrides depend on the war state.
                    refreshWarOverrides(server, war);
                    announce(war, "The prep phase has ended - the war is now active!");
                }
                // Skips the rest even on the tick that switches to ACTIVE. Presence tracking,
                // capitulation and timeout checks start on the next tick.
                continue;
            }
            if (war.state != WarState.ACTIVE) {
                continue;
            }

            PresenceTracker.tick(server, war, WAR_TICK_SECONDS);
            // Runs on every active tick, including while a conference is open, because it comes
            // before the conference check.
            PeaceConferenceManager.checkCapitulation(server, war);
            // While a Peace Conference is open the war is settled by diplomacy.
            if (war.conference != null) continue;
            // Elimination (no fighters left standing on a whole side).
            if (checkAnnihilation(server, war)) {
                dirty = true;
                continue;
            }
            // Capturing the enemy capital forces a Peace Conference.
            if (war.attackerFront.capturedCapital != null) {
                forceConference(server, war, AllySide.ATTACKER, war.defenderTeamId, war.attackerFront);
                dirty = true;
                continue;
            }
            if (war.defenderFront.capturedCapital != null) {
                forceConference(server, war, AllySide.DEFENDER, war.attackerTeamId, war.defenderFront);
                dirty = true;
                continue;
            }

            // Timeout - never while a ceasefire is active.
            if (!war.isCeasefireActive(now) && now >= war.warEndsAt) {
                endWar(server, war, WarResult.TIMEOUT, null);
                dirty = true;
            }
        }
        PresenceTracker.endCycle(server);

        if (dirty) {
            // Marks the data dirty at most once per tick, covering every war changed in this pass.
            savedData.setDirty();
        }
    }

    /**
     * Drives a war into a Peace Conference once a capital capture lands. Should the conference
     * fail to open, the war falls back to the immediate-conquest path so a captured capital can
     * never leave the war stuck.
     */
    private static void forceConference(MinecraftServer server, War war, AllySide victorSide,
                                        UUID loser, WarFront winningFront) {
        // Clear any auto-open block so the capture settlement can open its conference.
        war.conferenceAutoOpenBlockedUntil = 0;
        PeaceConferenceManager.OpenResult result = PeaceConferenceManager.open(server, war, victorSide);
        if (result != PeaceConferenceManager.OpenResult.SUCCESS) {
            UUID winner = victorSide == AllySide.ATTACKER ? war.attackerTeamId : war.defenderTeamId;
            // This fallback uses the CONQUEST result. The annihilation fallback passes
            // ANNIHILATION explicitly.
            finishConquest(server, war, winner, loser, winningFront);
        }
    }

    // -------------------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------------------

    public static int claimedChunkCount(Team team) {
        // getOrCreateData means a team with no chunk data yet counts as 0 claims.
        return FTBChunksAPI.api().getManager().getOrCreateData(team).getClaimedChunks().size();
    }

    /**
     * The prep duration to use (in minutes): the per-world override when set, otherwise the
     * {@code prepDefaultMinutes} config.
     */
    public static int prepMinutes(MinecraftServer server) {
        Integer override = data(server).prepMinutesOverride;
        // A null override falls back to the config default.
        return override != null ? override : CapitalAndWarConfig.CONFIG.prepDefaultMinutes.get();
    }

    /**
     * Sets (or clears, with {@code null}) the runtime prep-minutes override, persisted to this
     * world's {@code WarSavedData}. Already-declared wars keep their scheduled end; only new
     * declarations pick up the change.
     */
    public static void setPrepMinutes(MinecraftServer server, Integer minutes) {
        WarSavedData d = data(server);
        // Passing null clears the override, so new wars use the config default again.
        d.prepMinutesOverride = minutes;
        d.setDirty();
    }

    /**
     * Re-runs {@link FakePlayerWarOverrideService#recalculate} for every team currently a
     * belligerent in {@code war} — declarant, defender, and all allies.
     */
    public static void refreshWarOverrides(MinecraftServer server, War war) {
        for (UUID teamId : allBelligerentIds(war)) {
            Team team = teamOrNull(teamId);
            if (team != null) {
                FakePlayerWarOverrideService.recalculate(server, team);
            }
        }
    }

    // -------------------------------------------------------------------------------------
    // Annihilation
    // -------------------------------------------------------------------------------------

    /** All belligerent teams in the war: attacker, defender and every ally. */
    private static List<UUID> allBelligerentIds(War war) {
        List<UUID> ids = new ArrayList<>();
        ids.add(war.attackerTeamId);
        ids.add(war.defenderTeamId);
        ids.addAll(war.allyParticipants.keySet());
        return ids;
    }

    private static Team teamOrNull(UUID id) {
        return FTBTeamsAPI.api().getManager().getTeamByID(id).orElse(null);
    }

    /**
     * Checks whether a whole side has no fighters left standing. If both sides are wiped the
     * war ends without a victor; if one is, its teams are marked annihilated, the victors get
     * enough warscore for {@link TreatyTermType#ANNEX_NATION}, and a Peace Conference is opened
     * (falling back to an annihilation conquest if it can't open). Returns true when anything
     * happened, so the caller can mark the cycle dirty.
     */
    private static boolean checkAnnihilation(MinecraftServer server, War war) {
        // While auto-open is blocked, elimination is not evaluated at all, not even a mutual wipe.
        if (PeaceConferenceManager.autoOpenBlocked(war)) return false;
        boolean attackerOut = sideAnnihilated(war, AllySide.ATTACKER);
        boolean defenderOut = sideAnnihilated(war, AllySide.DEFENDER);
        if (!attackerOut && !defenderOut) {
            return false;                       // both still fighting - the war continues
        }
        // A mutual wipe ends as TIMEOUT with no winner, and no team is added to
        // annihilatedTeamIds.
        if (attackerOut && defenderOut) {
            // Mutual wipe: end without a victor.
            endWar(server, war, WarResult.TIMEOUT, null);
            return true;
        }
        AllySide victorSide = attackerOut ? AllySide.DEFENDER : AllySide.ATTACKER;
        UUID loserPrimary = attackerOut ? war.attackerTeamId : war.defenderTeamId;
        // Mark every team on the eliminated side as annihilated.
        for (UUID t : teamsOnSide(war, attackerOut ? AllySide.ATTACKER : AllySide.DEFENDER)) {
            war.annihilatedTeamIds.add(t);
        }
        // Top up every victor by whatever the best victor still lacks for ANNEX_NATION.
        double need = TreatyTermType.ANNEX_NATION.baseCost;
        double bestVictorWarscore = 0;
        for (UUID t : teamsOnSide(war, victorSide)) {
            double ws = WarscoreService.get(war, t);
            if (ws > bestVictorWarscore) bestVictorWarscore = ws;
        }
        double bonus = Math.max(0, need - bestVictorWarscore);
        if (bonus > 0) {
            for (UUID vic : teamsOnSide(war, victorSide)) {
                WarscoreService.award(war, vic, bonus);
            }
        }
        PeaceConferenceManager.OpenResult result =
                PeaceConferenceManager.open(server, war, victorSide);
        if (result != PeaceConferenceManager.OpenResult.SUCCESS) {
            // Conference can't open - fall back to ending the war as an annihilation conquest
            // in favour of the first team on the victorious side.
            List<UUID> winners = teamsOnSide(war, victorSide);
            // teamsOnSide always adds the primary first, so winners is never empty here and the
            // victor is the primary team of the winning side.
            UUID victor = winners.isEmpty() ? null : winners.get(0);
            finishConquest(server, war, victor, loserPrimary, war.frontFor(victor != null ? victor : loserPrimary),
                    WarResult.ANNIHILATION);
            return true;
        }
        Team loser = teamOrNull(loserPrimary);
        announceToBoth(war, name(loser) + " has no fighters left standing. A Peace Conference has opened, "
                + "and the victors have the Warscore to demand total annexation.");
        return true;
    }

    /** All teams on {@code side}: its primary plus every ally mapped to it. */
    private static List<UUID> teamsOnSide(War war, AllySide side) {
        List<UUID> teams = new ArrayList<>();
        teams.add(side == AllySide.ATTACKER ? war.attackerTeamId : war.defenderTeamId);
        war.allyParticipants.forEach((t, s) -> { if (s == side) teams.add(t); });
        return teams;
    }

    /** Posts {@code message} as a to-both-nations announcement. */
    private static void announceToBoth(War war, String message) {
        Component c = Component.literal(message);
        Team attacker = teamOrNull(war.attackerTeamId);
        Team defender = teamOrNull(war.defenderTeamId);
        if (attacker != null) attacker.sendMessage(Util.NIL_UUID, c);
        if (defender != null) defender.sendMessage(Util.NIL_UUID, c);
    }

    /**
     * A side is annihilated when it has at least one member and every member of every team on
     * it is currently {@link War#incapacitated}.
     */
    private static boolean sideAnnihilated(War war, AllySide side) {
        boolean anyMembers = false;
        for (UUID t : teamsOnSide(war, side)) {
            Team team = teamOrNull(t);
            // Teams that no longer exist are skipped. If none of a side's teams exist, or they
            // have no members, anyMembers stays false and the side never counts as annihilated.
            if (team == null) continue;
            for (UUID member : team.getMembers()) {
                anyMembers = true;
                if (!war.incapacitated.contains(member)) {
                    return false;               // a fighter is still standing - war not over
                }
            }
        }
        return anyMembers;
    }

    /** Transfers the remaining claims, clears the loser's capital and ends the war as a conquest. */
    private static void finishConquest(MinecraftServer server, War war, UUID winner, UUID loser, WarFront winningFront) {
        finishConquest(server, war, winner, loser, winningFront, WarResult.CONQUEST);
    }

    /** Transfers the remaining claims, clears the loser's capital and ends the war with the given {@code result}. */
    private static void finishConquest(MinecraftServer server, War war, UUID winner, UUID loser,
                                       WarFront winningFront, WarResult result) {
        // If the losing team no longer exists, no claims move and no capital is cleared, but the
        // war still ends with the given result.
        Team loserTeam = teamOrNull(loser);
        if (loserTeam != null) {
            // Hand the remaining territory over via the winning front and strip the loser's capital.
            ClaimTransferService.transferAllRemaining(server, war, winningFront);
            NationData.clearCapital(loserTeam);
            // Broadcast after clearing the capital, so clients receive the loser without one.
            CapitalSyncService.broadcastToAll(server);
        }
        endWar(server, war, result, winner);
    }

    /**
     * Ends a war as settled by treaty at a Peace Conference. Unlike {@link #finishConquest}
     * it does NOT transfer any remaining chunks.
     */
    public static void endByTreaty(MinecraftServer server, War war, UUID victor) {
        endWar(server, war, WarResult.TREATY, victor);
        data(server).setDirty();
    }

    private static void endWar(MinecraftServer server, War war, WarResult result, UUID winner) {
        // Unanswered Calls to Arms are dropped with the war; they only count as expired if the
        // war had reached its active phase.
        boolean sawFighting = war.state == WarState.ACTIVE;
        // Loops over a copy of the keys, because the loop body removes entries from the map.
        for (UUID ally : new ArrayList<>(war.pendingCallToArms.keySet())) {
            war.pendingCallToArms.remove(ally);
            if (sawFighting) {
                AllianceWarIntegration.onCallToArmsExpired(server, war, ally);
            }
        }
        war.state = WarState.ENDED;
        war.result = result;
        war.winnerTeamId = winner;
        war.endedAt = System.currentTimeMillis();
        // Incapacitation only matters while a war runs, so it is cleared when the war ends.
        war.incapacitated.clear();
        // A ceasefire can be in effect when the war ends for another reason. Stop its clock so
        // it can't later credit elapsed time back to a war that is already over.
        war.ceasefireStartedAt = 0L;
        war.ceasefireUntil = 0L;
        war.ceasefireIndefinite = false;
        war.peaceRequestedBy = null;
        war.ceasefireRequestedBy = null;
        // A war ending for any reason closes its peace conference.
        war.conferenceRequestedBy = null;
        war.conference = null;

        Team attacker = teamOrNull(war.attackerTeamId);
        Team defender = teamOrNull(war.defenderTeamId);
        boolean attackerWon = winner != null && winner.equals(war.attackerTeamId);
        String msg = switch (result) {
            case CONQUEST -> (attackerWon ? name(attacker) : name(defender)) + " has conquered "
                    + (attackerWon ? name(defender) : name(attacker)) + "'s capital! The war is over.";
            case ANNIHILATION -> (attackerWon ? name(defender) : name(attacker)) + " has no fighters left standing. "
                    + (attackerWon ? name(attacker) : name(defender)) + " wins the war!";
            case PEACE -> "Peace has been declared. The war is over; captured territory remains with its new owner.";
            case TIMEOUT -> "The war's time limit has been reached. The war is over; captured territory remains with its new owner.";
            case TREATY -> "The war has been settled by treaty at a Peace Conference.";
            default -> "The war has ended.";
        };
        Component comp = Component.literal(msg);
        if (attacker != null) attacker.sendMessage(Util.NIL_UUID, comp);
        if (defender != null) defender.sendMessage(Util.NIL_UUID, comp);

        // Push the updated participant state to clients.
        WarNetworking.syncWarParticipants(war);
        // Refresh the map overlay.
        BlueMapIntegration.markDirty();
        // Re-evaluate fake-player overrides now that the war is over.
        refreshWarOverrides(server, war);
        // Release this war's presence tracking.
        PresenceTracker.onWarEnded(war.id);
    }

    private static String name(Team team) {
        // Used when a team no longer exists, so messages can still be built.
        return team != null ? NationNames.displayName(team) : "Unknown";
    }

    private static void notifyOpposingOfficers(MinecraftServer server, War war, UUID proposerTeamId,
                                               String title, String message) {
        Team opposing = teamOrNull(war.otherSide(proposerTeamId));
        if (opposing != null) {
            WarNetworking.sendToastToOfficers(opposing, title, message);
        }
    }

    private static void announce(War war, String message) {
        Team attacker = teamOrNull(war.attackerTeamId);
        Team defender = teamOrNull(war.defenderTeamId);
        Component component = Component.literal(message);
        if (attacker != null) {
            attacker.sendMessage(Util.NIL_UUID, component);
        }
        if (defender != null) {
            defender.sendMessage(Util.NIL_UUID, component);
        }
    }
}
