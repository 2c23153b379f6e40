package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.nation.NationDissolutionService;
import dev.velbenor.capitalandwar.network.PeaceConferenceNetworking;
import dev.velbenor.capitalandwar.network.WarNetworking;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.AllySide;
import dev.velbenor.capitalandwar.war.ClaimTransferService;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarState;
import dev.velbenor.capitalandwar.war.WarscoreService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Lifecycle of a {@link PeaceConference}: capitulation detection, opening the table with a budget per
 * victor, processing bids, confirmations, the white-peace option, negotiated settlements, and resolving
 * (applying every term, then imposing a post-conference truce).
 */
public final class PeaceConferenceManager {
    private PeaceConferenceManager() {
    }

    public enum OpenResult {SUCCESS, ALREADY_OPEN, WAR_NOT_ACTIVE, NO_VICTOR}

    public enum BidResult {
        SUCCESS, NO_CONFERENCE, NOT_A_VICTOR, NOT_YOUR_TURN, INSUFFICIENT_WARSCORE,
        ALREADY_CLAIMED_BY_STRONGER, INVALID_TARGET, ALREADY_CONFIRMED,
        /** Capital-tier demands are not allowed against this target at this conference. */
        CAPITAL_NOT_CAPTURED
    }

    // ---- auto-open cooldown ----

    /** How long automatic conference opening stays blocked after {@link #blockAutoOpen}. */
    private static final long AUTO_OPEN_COOLDOWN_MS = 30L * 60L * 1000L;

    /**
     * Whether the nation defending a front in this war has capitulated: every fort on its front has fallen
     * and either its capital was captured, or (without a capital) it holds no claimed chunks at all.
     */
    public static boolean hasCapitulated(War war, UUID teamId) {
        WarFront front = war.frontDefendedBy(teamId);
        if (front == null) return false;
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamByID(teamId);
        if (teamOpt.isEmpty()) return false;
        // Every fort on the front must have fallen before the capital or claim-count test is even
        // reached.
        if (!front.allFortsFallen()) return false;
        Team team = teamOpt.get();
        if (front.capturedCapital != null) return true;
        ChunkDimPos capital = NationData.getCapital(team);
        // With a capital, capitulation means that exact chunk is among the front's captured
        // chunks.
        if (capital != null) return front.capturedChunks.contains(capital);
        // No capital: capitulation means nothing is held any more.
        return WarManager.claimedChunkCount(team) == 0;
    }

    /** Whether automatic conference opening is still within its cooldown. */
    public static boolean autoOpenBlocked(War war) {
        // Blocking lasts until the stored time has passed.
        return System.currentTimeMillis() < war.conferenceAutoOpenBlockedUntil;
    }

    public static void blockAutoOpen(War war) {
        war.conferenceAutoOpenBlockedUntil = System.currentTimeMillis() + AUTO_OPEN_COOLDOWN_MS;
    }

    // ---- trigger detection ----

    /**
     * Opens a conference automatically when one side has capitulated, naming the other side as victor.
     * Does nothing while a conference is open, the war is not active, or auto-open is blocked.
     */
    public static void checkCapitulation(MinecraftServer server, War war) {
        // Any one condition stops the check: a table already open, a war that is not active, or an
        // auto-open cooldown that has not yet run out.
        if (war.conference != null || war.state != WarState.ACTIVE || autoOpenBlocked(war)) return;
        // The defender's capitulation is checked first.
        if (hasCapitulated(war, war.defenderTeamId)) {
            open(server, war, AllySide.ATTACKER);
        } else if (hasCapitulated(war, war.attackerTeamId)) {
            open(server, war, AllySide.DEFENDER);
        }
    }

    /** Propose a Peace Conference; the other side must respond before it opens. */
    public static boolean proposeConference(MinecraftServer server, War war, UUID proposerTeamId) {
        // Only one pending proposal at a time.
        if (war.conference != null || war.state != WarState.ACTIVE) return false;
        if (war.conferenceRequestedBy != null) return false;
        war.conferenceRequestedBy = proposerTeamId;
        WarManager.markDirty(server);
        announce(war, NationNames.displayName(teamOf(proposerTeamId)) + " has proposed a Peace Conference.");
        Team opposing = teamOf(war.otherSide(proposerTeamId));
        if (opposing != null) {
            WarNetworking.sendToastToOfficers(opposing, "Peace Conference Proposed",
                    NationNames.displayName(teamOf(proposerTeamId))
                            + " wants to open a Peace Conference. Check the War GUI to respond.");
        }
        return true;
    }

    /** Respond to an open proposal. Accepting opens the conference with the higher-scoring side as victor. */
    public static boolean respondConference(MinecraftServer server, War war, UUID responderTeamId, boolean accept) {
        // The proposing side (the proposer and its allies) cannot accept its own proposal; rejecting
        // it withdraws it.
        if (war.conferenceRequestedBy == null || (accept && war.sideOf(war.conferenceRequestedBy) == war.sideOf(responderTeamId))) return false;
        if (war.sideOf(responderTeamId) == null) return false;
        if (!accept) {
            war.conferenceRequestedBy = null;
            WarManager.markDirty(server);
            announce(war, "The Peace Conference proposal was rejected.");
            return true;
        }
        // The side holding more total Warscore is the victor; ties go to the attacker.
        double attackerScore = totalForSide(war, AllySide.ATTACKER);
        double defenderScore = totalForSide(war, AllySide.DEFENDER);
        // Ties go to the attacker; for example, 50 against 50 opens with the attacker as victor.
        AllySide victor = attackerScore >= defenderScore ? AllySide.ATTACKER : AllySide.DEFENDER;
        open(server, war, victor);
        return true;
    }

    /** Open the table for an explicit named victor side. */
    public static OpenResult open(MinecraftServer server, War war, AllySide victorSide) {
        if (war.conference != null) return OpenResult.ALREADY_OPEN;
        if (war.state != WarState.ACTIVE) return OpenResult.WAR_NOT_ACTIVE;
        PeaceConference conference = new PeaceConference();
        conference.startedAt = System.currentTimeMillis();
        // The proposer if there was one, otherwise the primary nation of the defeated side.
        conference.peaceInitiatorTeamId = war.conferenceRequestedBy != null ? war.conferenceRequestedBy
                : (victorSide == AllySide.ATTACKER ? war.defenderTeamId : war.attackerTeamId);
        // Victors bid in order of Warscore, highest first.
        List<UUID> victors = new ArrayList<>(nationsOnSide(war, victorSide));
        // Sorting by Warscore, highest first, sets both the bidding order and the winner passed to
        // endByTreaty in resolve, which is the first entry of victorOrder.
        victors.sort(Comparator.comparingDouble((UUID id) -> WarscoreService.get(war, id)).reversed());
        if (victors.isEmpty()) return OpenResult.NO_VICTOR;
        conference.victorOrder.addAll(victors);
        for (UUID victor : victors) {
            // Each budget is a copy of the victor's Warscore at the moment the table opens; later
            // Warscore changes do not alter it.
            conference.budget.put(victor, WarscoreService.get(war, victor));
        }
        conference.defeatedNations.addAll(nationsOnSide(war, victorSide == AllySide.ATTACKER
                ? AllySide.DEFENDER : AllySide.ATTACKER));
        // Early peace: no defeated nation has been annihilated or has capitulated.
        boolean anyCapitulated = false;
        for (UUID loserId : conference.defeatedNations) {
            WarFront front = war.frontDefendedBy(loserId);
            boolean annihilated = war.annihilatedTeamIds.contains(loserId);
            // Annihilated nations, and nations whose capital has fallen on their front, are
            // recorded in capitalCaptured.
            if (annihilated || (front != null && front.capturedCapital != null)) {
                conference.capitalCaptured.add(loserId);
            }
            if (annihilated || hasCapitulated(war, loserId)) anyCapitulated = true;
        }
        // An early peace means that no defeated nation was annihilated or has capitulated; one
        // such nation is enough to rule it out.
        conference.earlyPeace = !anyCapitulated;
        war.conference = conference;
        war.conferenceRequestedBy = null;
        WarManager.markDirty(server);
        WarManager.refreshWarOverrides(server, war);
        announce(war, "A Peace Conference has begun. " + NationNames.displayName(teamOf(victors.get(0)))
                + " bids first with " + fmt(conference.budget.getOrDefault(victors.get(0), 0.0D)) + " Warscore.");
        if (conference.earlyPeace) {
            announce(war, "This is an early peace: capital-tier demands are unavailable, and occupied land "
                    + "that isn't bought for at this table reverts to its original owner.");
        }
        // Toast the officers of both primary belligerents.
        Team attacker = teamOf(war.attackerTeamId);
        Team defender = teamOf(war.defenderTeamId);
        String openedMsg = "A Peace Conference has begun - check the War GUI to take part.";
        if (attacker != null) WarNetworking.sendToastToOfficers(attacker, "Peace Conference Opened", openedMsg);
        if (defender != null) WarNetworking.sendToastToOfficers(defender, "Peace Conference Opened", openedMsg);
        PeaceConferenceNetworking.broadcastConference(server, war);
        return OpenResult.SUCCESS;
    }

    private static List<UUID> nationsOnSide(War war, AllySide side) {
        List<UUID> result = new ArrayList<>();
        UUID primary = side == AllySide.ATTACKER ? war.attackerTeamId : war.defenderTeamId;
        result.add(primary);
        for (var entry : war.allyParticipants.entrySet()) {
            if (entry.getValue() == side) result.add(entry.getKey());
        }
        return result;
    }

    // ---- bidding ----

    public static BidResult bid(MinecraftServer server, War war, UUID bidderTeamId, TreatyTerm candidate) {
        PeaceConference conference = war.conference;
        if (conference == null) return BidResult.NO_CONFERENCE;
        TreatyTermType type = candidate.type;
        UUID targetNationId = candidate.targetTeamId;
        if (!conference.victorOrder.contains(bidderTeamId)) return BidResult.NOT_A_VICTOR;
        if (conference.confirmed.contains(bidderTeamId)) return BidResult.ALREADY_CONFIRMED;
        // Turn-based: only the current bidder may bid.
        if (!bidderTeamId.equals(conference.currentBidder())) return BidResult.NOT_YOUR_TURN;
        // Terms may only target a defeated nation.
        if (!conference.defeatedNations.contains(targetNationId)) return BidResult.INVALID_TARGET;
        // The term must be complete before it can be bid on.
        if (type.needsChunks() && candidate.chunks.isEmpty()) return BidResult.INVALID_TARGET;
        if (type.needsItem() && (candidate.itemId.isEmpty() || candidate.amount <= 0)) return BidResult.INVALID_TARGET;
        if (type.requiresCapitalCaptured && !conference.allowsCapitalDemands(targetNationId)) {
            return BidResult.CAPITAL_NOT_CAPTURED;
        }

        int cost = TreatyPricing.costOf(server, candidate);
        // The computed price is stored on the term before the budget check, so a term that is
        // refused for lack of budget still carries its cost.
        candidate.cost = cost;
        if (conference.remainingBudget(bidderTeamId) < cost) return BidResult.INSUFFICIENT_WARSCORE;

        // A bid colliding with standing bids evicts them only if the bidder's budget is strictly bigger
        // than each claimant's; every evicted claimant is told their Warscore was refunded.
        List<TreatyTerm> colliding = new ArrayList<>();
        // Every colliding standing bid is weighed before any is evicted.
        for (TreatyTerm bid : conference.bids) {
            if (bid.collidesWith(candidate)) {
                colliding.add(bid);
            }
        }
        for (TreatyTerm existing : colliding) {
            // A collision with the bidder's own standing bid is refused with the same result as
            // losing to a stronger claimant.
            if (existing.claimantTeamId.equals(bidderTeamId)) return BidResult.ALREADY_CLAIMED_BY_STRONGER;
            double mine = conference.budget.getOrDefault(bidderTeamId, 0.0D);
            // Eviction compares whole conference budgets, not remaining budgets. For example, a
            // bidder with 40 evicts a standing bid from a nation with 25, but at 30 against 30 the
            // standing bid stays.
            double theirs = conference.budget.getOrDefault(existing.claimantTeamId, 0.0D);
            if (mine <= theirs) return BidResult.ALREADY_CLAIMED_BY_STRONGER;
        }
        for (TreatyTerm existing : colliding) {
            conference.bids.remove(existing);
            Team outbid = teamOf(existing.claimantTeamId);
            if (outbid != null) {
                outbid.sendMessage(Util.NIL_UUID, Component.literal("You were outbid on \"" + type.displayName
                        + "\" by " + NationNames.displayName(teamOf(bidderTeamId)) + ". "
                        + "Your Warscore has been refunded."));
            }
        }
        conference.bids.add(candidate);
        // A successful bid passes the turn to the next victor.
        conference.advanceTurn();
        WarManager.markDirty(server);
        return BidResult.SUCCESS;
    }

    /**
     * The bidder withdraws one of their own standing bids. Returns false if the index is invalid, the bid
     * isn't theirs, they have already signed, or no table is open.
     */
    public static boolean withdrawBid(MinecraftServer server, War war, UUID bidderTeamId, int bidIndex) {
        PeaceConference conference = war.conference;
        // The index refers to the current bids list, so every withdrawal shifts the indices of the
        // bids after it. Withdrawing does not require holding the turn.
        if (conference == null || bidIndex < 0 || bidIndex >= conference.bids.size()) return false;
        TreatyTerm bid = conference.bids.get(bidIndex);
        if (!bid.claimantTeamId.equals(bidderTeamId)) return false;
        if (conference.confirmed.contains(bidderTeamId)) return false;
        conference.bids.remove(bidIndex);
        WarManager.markDirty(server);
        return true;
    }

    /**
     * Give up the current turn without bidding; the turn moves to the next victor. The only victor can't
     * pass and is told to bid or sign instead. Returns false if the caller doesn't hold the turn (or no
     * table is open).
     */
    public static boolean pass(MinecraftServer server, War war, UUID bidderTeamId) {
        PeaceConference conference = war.conference;
        if (conference == null || !bidderTeamId.equals(conference.currentBidder())) return false;
        Team bidder = teamOf(bidderTeamId);
        // With a single victor, advanceTurn would hand the turn straight back, so the call still
        // returns true but nothing changes.
        if (conference.victorOrder.size() <= 1) {
            // The turn doesn't move; the sole victor is told to bid or sign.
            if (bidder != null) {
                bidder.sendMessage(Util.NIL_UUID, Component.literal(
                        "You are the only victor at this conference, so there is nobody to pass to. "
                        + "Bid on the terms you want, then sign the treaty."));
            }
            return true;
        }
        conference.advanceTurn();
        Team next = teamOf(conference.currentBidder());
        String nextName = NationNames.displayName(next);
        if (bidder != null) {
            bidder.sendMessage(Util.NIL_UUID, Component.literal("You passed. It is now " + nextName + "'s turn."));
        }
        // The next victor is messaged only when the turn has actually moved to a different team.
        if (next != null && !next.getTeamId().equals(bidderTeamId)) {
            next.sendMessage(Util.NIL_UUID, Component.literal(NationNames.displayName(bidder)
                    + " passed. It is your turn at the peace table."));
        }
        WarManager.markDirty(server);
        return true;
    }

    // ---- confirmation & resolution ----

    /** Sign the agreed terms. Once every required victor has signed, the treaty resolves immediately. */
    public static boolean confirm(MinecraftServer server, War war, UUID teamId) {
        PeaceConference conference = war.conference;
        if (conference == null || !conference.canSign(teamId)) return false;
        conference.confirmed.add(teamId);
        WarManager.markDirty(server);
        // The last required signature resolves the treaty at once; in that case no signature-count
        // announcement is made.
        if (conference.isComplete()) {
            resolve(server, war);
        } else {
            announce(war, NationNames.displayName(teamOf(teamId)) + " has signed the treaty ("
                    + conference.confirmed.size() + "/" + conference.signaturesRequired() + " signatures).");
        }
        return true;
    }

    /** Withdraw a signature before the last one is in and the treaty resolves. */
    public static boolean unsign(MinecraftServer server, War war, UUID teamId) {
        PeaceConference conference = war.conference;
        // Set.remove returns false when the team had not signed, so no change is announced. After
        // resolve, conference is null, so a signature can no longer be withdrawn.
        if (conference == null || !conference.confirmed.remove(teamId)) return false;
        WarManager.markDirty(server);
        announce(war, NationNames.displayName(teamOf(teamId)) + " has withdrawn their signature from the treaty.");
        return true;
    }

    /**
     * A primary belligerent offers a White Peace (no winner, no demands). When both have offered it, the
     * war ends with every occupied chunk returned. Returns false if no table is open, the caller isn't a
     * primary belligerent, or it had already offered.
     */
    public static boolean offerWhitePeace(MinecraftServer server, War war, UUID teamId) {
        PeaceConference conference = war.conference;
        if (conference == null) return false;
        // Only the primary attacker or defender may offer a white peace.
        if (!teamId.equals(war.attackerTeamId) && !teamId.equals(war.defenderTeamId)) return false;
        // Set.add returns false on a repeated offer, so an offer counts once and is not announced
        // twice.
        if (!conference.whitePeaceOffers.add(teamId)) return false; // already offered
        WarManager.markDirty(server);
        // Only the two primary belligerents' offers are needed; allies have no say in a White
        // Peace.
        if (conference.whitePeaceOffers.contains(war.attackerTeamId)
                && conference.whitePeaceOffers.contains(war.defenderTeamId)) {
            resolveWhitePeace(server, war);
        } else {
            announce(war, NationNames.displayName(teamOf(teamId))
                    + " has offered a White Peace - status quo ante bellum, with all occupied land returned.");
        }
        return true;
    }

    // ---- negotiated settlement ("make peace") ----

    public enum SettlementResult {
        SUCCESS, WAR_NOT_ACTIVE, NOT_A_BELLIGERENT, ALREADY_SUBMITTED, NOT_YOUR_DRAFT,
        NOTHING_PROPOSED, NOT_YOUR_ANSWER, INVALID_TARGET, CONFERENCE_IN_SESSION
    }

    /**
     * Add one term to a primary belligerent's settlement draft. The first term makes the caller the draft's
     * proposer; the term is priced at its type's base cost. Refused if the war has ended, a conference is in
     * session, the caller isn't a primary belligerent, the draft was already submitted or belongs to the
     * other side, or the target doesn't oppose the caller.
     */
    public static SettlementResult proposeSettlementTerm(MinecraftServer server, War war, UUID teamId,
                                                         TreatyTermType type, UUID targetTeamId,
                                                         List<ChunkDimPos> chunks, String itemId,
                                                         int amount, double percent) {
        // Only an ended war refuses a draft; any other state accepts terms.
        if (war.state == WarState.ENDED) return SettlementResult.WAR_NOT_ACTIVE;
        if (war.conference != null) return SettlementResult.CONFERENCE_IN_SESSION;
        if (!teamId.equals(war.attackerTeamId) && !teamId.equals(war.defenderTeamId)) {
            return SettlementResult.NOT_A_BELLIGERENT;
        }
        if (war.settlementSubmitted) return SettlementResult.ALREADY_SUBMITTED;
        if (war.settlementProposedBy != null && !war.settlementProposedBy.equals(teamId)) {
            return SettlementResult.NOT_YOUR_DRAFT;
        }
        // The target must be on the opposing side of the war from the proposer.
        if (!war.opposes(teamId, targetTeamId)) return SettlementResult.INVALID_TARGET;
        // The first accepted term locks the draft to this proposer until it is cleared.
        war.settlementProposedBy = teamId;
        TreatyTerm term = new TreatyTerm(type, teamId, targetTeamId);
        term.chunks.addAll(chunks);
        term.itemId = itemId;
        term.amount = amount;
        term.percent = percent;
        // Settlement terms use the type's flat base cost, not the server-dependent price that
        // bid() uses.
        term.cost = type.baseCost;
        war.settlementTerms.add(term);
        WarManager.markDirty(server);
        return SettlementResult.SUCCESS;
    }

    /** Discard the draft outright. */
    public static SettlementResult clearSettlement(MinecraftServer server, War war, UUID teamId) {
        // When no draft owner is set, any caller may clear.
        if (war.settlementProposedBy != null && !war.settlementProposedBy.equals(teamId)) {
            return SettlementResult.NOT_YOUR_DRAFT;
        }
        war.clearSettlement();
        WarManager.markDirty(server);
        return SettlementResult.SUCCESS;
    }

    /** Offer the draft to the other side. The war is not over yet — the other side must accept. */
    public static SettlementResult submitSettlement(MinecraftServer server, War war, UUID teamId) {
        if (!teamId.equals(war.settlementProposedBy)) return SettlementResult.NOT_YOUR_DRAFT;
        if (war.settlementTerms.isEmpty()) return SettlementResult.NOTHING_PROPOSED;
        if (war.settlementSubmitted) return SettlementResult.ALREADY_SUBMITTED;
        war.settlementSubmitted = true;
        WarManager.markDirty(server);
        // The proposer is always a primary belligerent, because proposeSettlementTerm refuses
        // anyone else, so the other side is the opposing primary.
        UUID other = teamId.equals(war.attackerTeamId) ? war.defenderTeamId : war.attackerTeamId;
        announce(war, NationNames.displayName(teamOf(teamId)) + " has proposed a negotiated peace with "
                + war.settlementTerms.size() + " term(s). "
                + NationNames.displayName(teamOf(other)) + " must accept or reject it.");
        Team otherTeam = teamOf(other);
        if (otherTeam != null) {
            WarNetworking.sendToastToOfficers(otherTeam, "Peace Proposed",
                    NationNames.displayName(teamOf(teamId))
                            + " has offered terms. Answer them in the Peace Conference screen - "
                            + "rejecting resumes the war.");
        }
        return SettlementResult.SUCCESS;
    }

    /**
     * The other side answers the draft. Accepting executes every agreed term, returns all remaining occupied
     * chunks, imposes truces between opposing belligerents and ends the war by treaty. Rejecting voids the
     * draft and any conference, blocks auto-open for a while and clears the ceasefire so the war resumes.
     */
    public static SettlementResult answerSettlement(MinecraftServer server, War war, UUID teamId, boolean accept) {
        if (!war.awaitingSettlementAnswerFrom(teamId)) return SettlementResult.NOT_YOUR_ANSWER;
        if (!accept) {
            announce(war, NationNames.displayName(teamOf(teamId))
                    + " has rejected the proposed peace. The truce is over - the war resumes.");
            war.clearSettlement();
            war.conference = null;
            // Resume the war: no automatic conference for a while, and the ceasefire ends now.
            blockAutoOpen(war);
            // Zeroing every ceasefire field ends the truce immediately rather than letting it run
            // out.
            war.ceasefireUntil = 0L;
            war.ceasefireIndefinite = false;
            war.ceasefireStartedAt = 0L;
            war.peaceRequestedBy = null;
            war.conferenceRequestedBy = null;
            WarManager.markDirty(server);
            WarManager.refreshWarOverrides(server, war);
            return SettlementResult.SUCCESS;
        }
        // The terms are copied before clearSettlement empties the draft, so the annexation loop
        // after endByTreaty can still see them.
        List<TreatyTerm> agreed = new ArrayList<>(war.settlementTerms);
        announce(war, NationNames.displayName(teamOf(teamId)) + " has accepted the proposed peace. "
                + agreed.size() + " agreed term(s) now take effect.");
        for (TreatyTerm term : agreed) {
            TermExecutor.execute(server, war, term, true);
        }
        // Whatever occupied land the executed terms didn't take is handed back.
        int returned = revertUnpurchasedOccupation(server, war, agreed);
        if (returned > 0) {
            announce(war, returned + " occupied chunk(s) not covered by the settlement were returned.");
        }
        // Impose the truce before ending the war.
        for (UUID a : allBelligerents(war)) {
            for (UUID b : allBelligerents(war)) {
                if (war.opposes(a, b)) TreatyEffectsService.imposeTruce(server, a, b);
            }
        }
        war.clearSettlement();
        war.conference = null;
        // Warscore is cleared before endByTreaty, and the war ends with no named winner.
        war.warscore.clear();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            WarNetworking.syncObligations(sp);
        }
        WarManager.endByTreaty(server, war, null);
        // Agreed annexations dissolve the defeated nation once its claims settle, same as a conference.
        for (TreatyTerm term : agreed) {
            if (term.type == TreatyTermType.ANNEX_NATION) {
                NationDissolutionService.disbandWhenClaimsSettle(server, term.targetTeamId);
            }
        }
        return SettlementResult.SUCCESS;
    }

    /** Withdraw an offer before both sides have made it. Returns false if there was no offer to withdraw. */
    public static boolean withdrawWhitePeace(MinecraftServer server, War war, UUID teamId) {
        PeaceConference conference = war.conference;
        if (conference == null || !conference.whitePeaceOffers.remove(teamId)) return false;
        WarManager.markDirty(server);
        announce(war, NationNames.displayName(teamOf(teamId)) + " has withdrawn their White Peace offer.");
        return true;
    }

    private static void resolveWhitePeace(MinecraftServer server, War war) {
        // Status quo ante bellum: hand every occupied chunk back, make no demands, and impose truces.
        int returned = returnAllOccupiedChunks(server, war);
        announce(war, "A White Peace has been signed - status quo ante bellum. " + returned
                + " occupied chunk(s) were returned and no demands were made.");
        for (UUID teamId : allBelligerents(war)) {
            for (UUID other : allBelligerents(war)) {
                if (war.opposes(teamId, other)) TreatyEffectsService.imposeTruce(server, teamId, other);
            }
        }
        war.conference = null;
        war.warscore.clear();
        WarManager.endByTreaty(server, war, null);
    }

    /**
     * Return every chunk still occupied on either front to its owner and clear both fronts' occupation.
     * Returns the count returned.
     */
    private static int returnAllOccupiedChunks(MinecraftServer server, War war) {
        int returned = 0;
        for (WarFront front : new WarFront[]{war.attackerFront, war.defenderFront}) {
            // The loop runs over a copy, so returnChunk cannot disturb it.
            for (ChunkDimPos pos : new ArrayList<>(front.capturedChunks)) {
                if (ClaimTransferService.returnChunk(server, front, pos)) {
                    returned++;
                }
            }
            // The front is cleared even of chunks whose return failed; only successful returns are
            // counted.
            front.capturedChunks.clear();
            front.capturedCapital = null;
        }
        return returned;
    }

    /**
     * Early-peace and settlement rule: any occupied chunk not covered by a term reverts to its original owner.
     * Chunk bids cover their chunks; capital and nation annexations cover the target's capital, and a nation
     * annexation also covers every chunk the target currently claims or has occupied. Returns the count returned.
     */
    static int revertUnpurchasedOccupation(MinecraftServer server, War war, List<TreatyTerm> terms) {
        // Nation annexations add the target's claims as they stand when this runs (after the
        // terms have executed) and every chunk of theirs occupied in this war.
        Set<ChunkDimPos> purchased = new HashSet<>();
        for (TreatyTerm term : terms) {
            switch (term.type) {
                case ANNEX_CHUNKS -> purchased.addAll(term.chunks);
                case ANNEX_CAPITAL, ANNEX_NATION -> {
                    Team target = teamOf(term.targetTeamId);
                    ChunkDimPos capital = target == null ? null : PeaceTargetService.capitalOf(war, target);
                    if (capital != null) purchased.add(capital);
                    if (term.type == TreatyTermType.ANNEX_NATION && target != null) {
                        for (ClaimedChunk c : FTBChunksAPI.api().getManager().getOrCreateData(target).getClaimedChunks()) {
                            purchased.add(c.getPos());
                        }
                        purchased.addAll(PeaceTargetService.occupiedChunks(war, term.targetTeamId));
                    }
                }
                default -> {
                }
            }
        }
        int returned = 0;
        for (WarFront front : new WarFront[]{war.attackerFront, war.defenderFront}) {
            // The loop runs over a copy because chunks are removed from capturedChunks inside it.
            for (ChunkDimPos pos : new ArrayList<>(front.capturedChunks)) {
                // Purchased chunks are left in capturedChunks. Every other chunk is removed from
                // the front even when returnChunk fails.
                if (purchased.contains(pos)) continue;
                if (ClaimTransferService.returnChunk(server, front, pos)) {
                    returned++;
                }
                front.capturedChunks.remove(pos);
            }
        }
        return returned;
    }

    private static List<UUID> allBelligerents(War war) {
        List<UUID> all = new ArrayList<>();
        all.add(war.attackerTeamId);
        all.add(war.defenderTeamId);
        all.addAll(war.allyParticipants.keySet());
        return all;
    }

    /** Resolve the treaty: enforce every bid term, impose a post-conference truce, end the war. */
    public static void resolve(MinecraftServer server, War war) {
        PeaceConference conference = war.conference;
        if (conference == null) return;
        // Iterating a copy means changes to the bids list during execution do not change which
        // terms run.
        for (TreatyTerm term : new ArrayList<>(conference.bids)) {
            TermExecutor.execute(server, war, term);
        }
        // Early peace: occupied land that wasn't bought reverts.
        if (conference.earlyPeace) {
            int returned = revertUnpurchasedOccupation(server, war, conference.bids);
            if (returned > 0) {
                announce(war, returned + " occupied chunk(s) were not claimed at the table and have reverted to their original owners.");
            }
        }
        // Truce between every victor and every defeated nation.
        for (UUID victorId : conference.victorOrder) {
            for (UUID loserId : conference.defeatedNations) {
                TreatyEffectsService.imposeTruce(server, victorId, loserId);
            }
        }
        int truceHours = CapitalAndWarConfig.CONFIG.postConferenceTruceHours.get();
        announce(war, "The peace treaty has been signed. " + conference.bids.size()
                + " demand(s) were enforced. A " + truceHours + "-hour truce is now in effect.");
        war.conference = null;
        war.warscore.clear();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) WarNetworking.syncObligations(sp);
        // The winner is the victor who held the most Warscore when the table opened.
        UUID winner = conference.victorOrder.isEmpty() ? null : conference.victorOrder.get(0);
        WarManager.endByTreaty(server, war, winner);
        // A nation annexed wholesale is dissolved once its claims have settled.
        for (TreatyTerm term : conference.bids) {
            if (term.type == TreatyTermType.ANNEX_NATION) {
                NationDissolutionService.disbandWhenClaimsSettle(server, term.targetTeamId);
            }
        }
    }

    // ---- queries ----

    /** Total Warscore currently held by a war side (allies included). */
    public static double totalForSide(War war, AllySide side) {
        double total = 0.0D;
        for (var entry : war.warscore.entrySet()) {
            // Only teams with a Warscore entry count, and teams on neither side are skipped. For
            // example, entries of 30 and 12.5 on the attacker side total 42.5.
            if (war.sideOf(entry.getKey()) == side) total += entry.getValue();
        }
        return total;
    }

    /**
     * For a nation that is the peace initiator of an open conference, the primary nation of the opposing
     * side in that war; empty otherwise.
     */
    public static Optional<UUID> activePeaceInitiatorCounterpart(MinecraftServer server, UUID teamId) {
        // The first war where this nation is the initiator of an open conference wins; any others
        // are not looked at.
        for (War war : WarManager.warsInvolving(server, teamId)) {
            PeaceConference conference = war.conference;
            if (conference == null) continue;
            if (!teamId.equals(conference.peaceInitiatorTeamId)) continue;
            AllySide mySide = war.sideOf(teamId);
            if (mySide == null) continue;
            return Optional.of(mySide == AllySide.ATTACKER ? war.defenderTeamId : war.attackerTeamId);
        }
        return Optional.empty();
    }

    // ---- misc ----

    private static Team teamOf(UUID teamId) {
        return teamId == null ? null : FTBTeamsAPI.api().getManager().getTeamByID(teamId).orElse(null);
    }

    private static String fmt(double v) {
        // The result has one decimal place in the default locale, so 12.36 becomes "12.4".
        return String.format("%.1f", v);
    }

    /**
     * Announce to every ally participant and to both primary belligerents. Teams that no longer exist are
     * skipped.
     */
    private static void announce(War war, String message) {
        Component msg = Component.literal(message);
        // Ally keys are copied before the loop starts.
        for (UUID teamId : new ArrayList<>(war.allyParticipants.keySet())) {
            Team team = teamOf(teamId);
            if (team != null) team.sendMessage(Util.NIL_UUID, msg);
        }
        // The primary belligerents aren't in allyParticipants, so they're messaged directly.
        Team attacker = teamOf(war.attackerTeamId);
        Team defender = teamOf(war.defenderTeamId);
        if (attacker != null) attacker.sendMessage(Util.NIL_UUID, msg);
        if (defender != null) defender.sendMessage(Util.NIL_UUID, msg);
    }
}
