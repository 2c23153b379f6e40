/*
 * Carries peace-conference traffic between client and server. It registers two client-to-server
 * payloads, for bids and for named actions, and one server-to-client view, and builds that view
 * from a war's state. Each incoming request is first gated by officerTeamOf, then handed to
 * PeaceConferenceManager and answered with a chat message. broadcastConference then resends views
 * to every online member of each team the war lists. sendSync turns a player's team into one
 * payload per war it is in: the full conference view when the war has a conference, and the
 * settlement-only view otherwise.
 */
package dev.velbenor.capitalandwar.network;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.client.ClientNetworkBridge;
import dev.velbenor.capitalandwar.compat.FTBRanksCompat;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.network.payload.ConferenceActionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ConferenceAreaInfo;
import dev.velbenor.capitalandwar.network.payload.ConferenceBidInfo;
import dev.velbenor.capitalandwar.network.payload.ConferenceClaimInfo;
import dev.velbenor.capitalandwar.network.payload.ConferenceMapChunkInfo;
import dev.velbenor.capitalandwar.network.payload.ConferenceParticipantInfo;
import dev.velbenor.capitalandwar.network.payload.PlaceConferenceBidC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncPeaceConferenceS2CPayload;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.util.PosCodec;
import dev.velbenor.capitalandwar.war.AllySide;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarscoreService;
import dev.velbenor.capitalandwar.war.peace.PeaceConference;
import dev.velbenor.capitalandwar.war.peace.PeaceConferenceManager;
import dev.velbenor.capitalandwar.war.peace.PeaceTargetService;
import dev.velbenor.capitalandwar.war.peace.TreatyTerm;
import dev.velbenor.capitalandwar.war.peace.TreatyTermType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "capital_and_war", bus = EventBusSubscriber.Bus.MOD)
public final class PeaceConferenceNetworking {

	/**
	 * One shared payload, sent whenever a player has no view to show: teams not loaded, no team,
	 * or no war. Its first flag is false, as in the settlement-only view, and every list is empty.
	 */
	private static final SyncPeaceConferenceS2CPayload INACTIVE = new SyncPeaceConferenceS2CPayload(
			false, new UUID(0, 0), false, 0, false, false, false, false, false, false,
			List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), false, List.of(),
			List.of(), false, false, false, false, List.of());

	private PeaceConferenceNetworking() {}

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// The registrar's version string applies to all three payloads registered below.
		PayloadRegistrar registrar = event.registrar("1");
		// Payload handlers run off the main thread, so each one defers its work through
		// enqueueWork before touching wars, teams or client state.
		registrar.playToServer(PlaceConferenceBidC2SPayload.TYPE, PlaceConferenceBidC2SPayload.STREAM_CODEC,
				(payload, ctx) -> ctx.enqueueWork(() -> handleBid(payload, ctx)));
		registrar.playToServer(ConferenceActionC2SPayload.TYPE, ConferenceActionC2SPayload.STREAM_CODEC,
				(payload, ctx) -> ctx.enqueueWork(() -> handleAction(payload, ctx)));
		// Only the client handles the sync payload, handing it to the bridge on the client's main
		// thread.
		registrar.playToClient(SyncPeaceConferenceS2CPayload.TYPE, SyncPeaceConferenceS2CPayload.STREAM_CODEC,
				(payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onPeaceConferenceSyncReceived(payload)));
	}

	// Bids

	private static void handleBid(PlaceConferenceBidC2SPayload payload, IPayloadContext ctx) {
		// A payload whose sender is not a server player is dropped without any reply.
		if (!(ctx.player() instanceof ServerPlayer player)) return;
		// The rights check comes before the war lookup, so a non-officer gets the rights message
		// even when the war no longer exists.
		Optional<Team> teamOpt = officerTeamOf(player);
		if (teamOpt.isEmpty()) {
			player.sendSystemMessage(Component.literal(
					"Only nation officers or the owner may negotiate at a Peace Conference."));
			sendSync(player); // refresh the sender's view
			return;
		}
		Optional<War> warOpt = WarManager.findById(player.getServer(), payload.warId());
		if (warOpt.isEmpty()) {
			sendSync(player); // the war is gone - reconcile the view
			return;
		}
		War war = warOpt.get();

		// The term type arrives as a string. An unknown name makes valueOf throw, and the request
		// is then answered only with a resync and no message.
		TreatyTermType type;
		try {
			type = TreatyTermType.valueOf(payload.termType());
		} catch (IllegalArgumentException e) {
			sendSync(player);
			return;
		}
		// The target is matched by display name, not by team id, so it only resolves if
		// NationNames finds a team with the name the client sent.
		Optional<Team> targetOpt = NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), payload.targetNationName());
		if (targetOpt.isEmpty()) {
			player.sendSystemMessage(Component.literal("Unknown nation: " + payload.targetNationName()));
			sendSync(player);
			return;
		}
		// The claimant is always the sender's own team.
		TreatyTerm term = new TreatyTerm(type, teamOpt.get().getTeamId(), targetOpt.get().getTeamId());
		// Chunks are read only for types that need them. Entries that fail to decode are skipped
		// and repeats are dropped, so two strings naming the same valid chunk plus one bad string
		// leave a single chunk.
		if (type.needsChunks()) {
			for (String encoded : payload.encodedChunks()) {
				ChunkDimPos chunk = PosCodec.decode(encoded);
				if (chunk != null && !term.chunks.contains(chunk)) term.chunks.add(chunk);
			}
		}
		// Item, amount and percent are copied whatever the type; which of them matter is left to
		// the manager.
		term.itemId = payload.itemId();
		term.amount = payload.amount();
		term.percent = payload.percent();

		// Settlement terms go to the negotiated-peace draft instead of the conference bid list.
		// The method returns after broadcasting, so the bid path below never runs for them.
		if (payload.settlement()) {
			PeaceConferenceManager.SettlementResult settled = PeaceConferenceManager.proposeSettlementTerm(player.getServer(),
					war, teamOpt.get().getTeamId(), type, targetOpt.get().getTeamId(),
					term.chunks, term.itemId, term.amount, term.percent);
			// Results without a case here fall to the generic message.
			String s = switch (settled) {
				case SUCCESS -> "Added to your peace proposal: " + term.summary() + ".";
				case NOT_A_BELLIGERENT -> "Only the two main belligerents can propose a negotiated peace.";
				case ALREADY_SUBMITTED -> "Your proposal has already been sent - withdraw it before editing.";
				case NOT_YOUR_DRAFT -> "The other side is drafting a proposal. Answer theirs first.";
				case INVALID_TARGET -> "A proposal's terms have to apply to the other side of the war.";
				case CONFERENCE_IN_SESSION -> "A Peace Conference is in session - terms are bid on with Warscore there.";
				case WAR_NOT_ACTIVE -> "That war has already ended.";
				default -> "That proposal couldn't be changed.";
			};
			player.sendSystemMessage(Component.literal(s));
			broadcastConference(player.getServer(), war);
			return;
		}

		// term.cost is read for the success message after bid returns, so the figure shown is
		// whatever cost the manager left on the term.
		PeaceConferenceManager.BidResult result = PeaceConferenceManager.bid(player.getServer(), war, teamOpt.get().getTeamId(), term);
		// This switch has no default, so Java requires every BidResult constant to be listed;
		// adding a constant to the enum stops compilation until it gets a message here.
		String msg = switch (result) {
			case SUCCESS -> "Treaty clause added: " + term.summary() + " (" + term.cost + " Warscore).";
			case NOT_A_VICTOR -> "Your nation isn't part of the winning coalition at this conference.";
			case NOT_YOUR_TURN -> "It isn't your nation's turn.";
			case INSUFFICIENT_WARSCORE -> "Your nation doesn't have enough Warscore left for that clause.";
			case ALREADY_CLAIMED_BY_STRONGER -> "An ally with equal or greater Warscore already claimed that.";
			case INVALID_TARGET -> "That clause is incomplete - pick the chunks, item or rate it needs first.";
			case ALREADY_CONFIRMED -> "You've already signed the treaty and can't change your terms.";
			case CAPITAL_NOT_CAPTURED -> "Their capital was never taken - capital-tier clauses are locked no matter your Warscore.";
			case NO_CONFERENCE -> "There's no Peace Conference running for that war.";
		};
		player.sendSystemMessage(Component.literal(msg));
		// Every outcome, success or refusal, is followed by a broadcast, so all parties' views are
		// rebuilt from the manager's current state.
		broadcastConference(player.getServer(), war);
	}

	// Turn-taking and confirmations

	private static void handleAction(ConferenceActionC2SPayload payload, IPayloadContext ctx) {
		// Both the rights check and the war lookup run before either result is tested, and only a
		// missing right produces a message.
		if (!(ctx.player() instanceof ServerPlayer player)) return;
		Optional<Team> teamOpt = officerTeamOf(player);
		Optional<War> warOpt = WarManager.findById(player.getServer(), payload.warId());
		if (teamOpt.isEmpty() || warOpt.isEmpty()) {
			if (teamOpt.isEmpty()) player.sendSystemMessage(Component.literal(
					"Only nation officers or the owner may negotiate at a Peace Conference."));
			sendSync(player); // the war or the right is gone - refresh the view
			return;
		}
		War war = warOpt.get();
		UUID team = teamOpt.get().getTeamId();
		MinecraftServer server = player.getServer();

		// The action is a plain string. An unrecognised one falls to the empty default, but still
		// triggers the broadcast and participant sync below.
		switch (payload.action()) {
			case "PASS" -> {
				if (!PeaceConferenceManager.pass(server, war, team)) {
					player.sendSystemMessage(Component.literal("It isn't your nation's turn."));
				}
			}
			case "WITHDRAW" -> {
				if (!PeaceConferenceManager.withdrawBid(server, war, team, payload.index())) {
					player.sendSystemMessage(Component.literal("That bid can't be withdrawn."));
				}
			}
			case "CONFIRM" -> {
				if (!PeaceConferenceManager.confirm(server, war, team)) {
					player.sendSystemMessage(Component.literal("Your nation can't sign this treaty."));
				}
			}
			case "UNSIGN" -> {
				if (!PeaceConferenceManager.unsign(server, war, team)) {
					player.sendSystemMessage(Component.literal("Your nation hasn't signed this treaty."));
				}
			}
			case "WHITE_PEACE" -> {
				if (!PeaceConferenceManager.offerWhitePeace(server, war, team)) {
					player.sendSystemMessage(Component.literal("Only the two nations that led this war may offer a White Peace, and only once."));
				}
			}
			case "WHITE_PEACE_WITHDRAW" -> {
				if (!PeaceConferenceManager.withdrawWhitePeace(server, war, team)) {
					player.sendSystemMessage(Component.literal("Your nation has no standing White Peace offer."));
				}
			}
			case "PROPOSE" -> {
				if (!PeaceConferenceManager.proposeConference(server, war, team)) {
					player.sendSystemMessage(Component.literal("A Peace Conference can't be proposed for that war right now."));
				}
			}
			// Accept and reject send no message of their own; their effect reaches players through
			// the broadcast.
			case "ACCEPT" -> PeaceConferenceManager.respondConference(server, war, team, true);
			case "REJECT" -> PeaceConferenceManager.respondConference(server, war, team, false);
			// The settlement actions share reportSettlement, which stays silent on success.
			case "SETTLE_SUBMIT" -> reportSettlement(player, PeaceConferenceManager.submitSettlement(server, war, team));
			case "SETTLE_CLEAR" -> reportSettlement(player, PeaceConferenceManager.clearSettlement(server, war, team));
			case "SETTLE_ACCEPT" -> reportSettlement(player, PeaceConferenceManager.answerSettlement(server, war, team, true));
			case "SETTLE_REJECT" -> reportSettlement(player, PeaceConferenceManager.answerSettlement(server, war, team, false));
			default -> { }
		}
		// The broadcast and the war participant sync run after every action, refused ones
		// included.
		broadcastConference(server, war);
		WarNetworking.syncWarParticipants(war);
	}

	/**
	 * Success is silent because the caller's broadcast already shows the change. Any other result
	 * without its own case gets the generic message.
	 */
	private static void reportSettlement(ServerPlayer player, PeaceConferenceManager.SettlementResult result) {
		if (result == PeaceConferenceManager.SettlementResult.SUCCESS) return;
		String msg = switch (result) {
			case NOT_A_BELLIGERENT -> "Only the two main belligerents can negotiate a settlement.";
			case ALREADY_SUBMITTED -> "That proposal has already been sent.";
			case NOT_YOUR_DRAFT -> "That isn't your nation's proposal.";
			case INVALID_TARGET -> "A proposal's terms have to apply to the other side of the war.";
			case CONFERENCE_IN_SESSION -> "A Peace Conference is in session - terms are bid on with Warscore there.";
			case WAR_NOT_ACTIVE -> "That war has already ended.";
			case NOTHING_PROPOSED -> "Add at least one term before sending a proposal.";
			case NOT_YOUR_ANSWER -> "There's no proposal waiting on your nation's answer.";
			default -> "That couldn't be done.";
		};
		player.sendSystemMessage(Component.literal(msg));
	}

	/** Pushes a fresh {@link SyncPeaceConferenceS2CPayload} to every online member of {@code war}'s leaders and allies. */
	public static void broadcastConference(MinecraftServer server, War war) {
		// Without a loaded team manager no team can be resolved, so nothing is sent.
		if (!FTBTeamsAPI.api().isManagerLoaded()) return;
		List<UUID> teamIds = new ArrayList<>();
		teamIds.add(war.attackerTeamId);
		teamIds.add(war.defenderTeamId);
		// The leaders go first, then every ally id. An id that no longer resolves to a team is
		// skipped by ifPresent.
		teamIds.addAll(war.allyParticipants.keySet());
		for (UUID teamId : teamIds) {
			FTBTeamsAPI.api().getManager().getTeamByID(teamId).ifPresent(team -> {
				// sendSync sends each member a view of every war their nation is in, this one
				// included.
				for (ServerPlayer member : team.getOnlineMembers()) sendSync(member);
			});
		}
	}

	/**
	 * The synced view for a war with no conference running: only the
	 * Warscore pools of both sides and the negotiated-peace proposal are filled in.
	 */
	private static SyncPeaceConferenceS2CPayload settlementOnly(War war, UUID myTeamId) {
		// Only the attacker and defender teams count as war leaders; allies see the draft, but
		// their leader flag stays false.
		boolean isWarLeader = myTeamId.equals(war.attackerTeamId) || myTeamId.equals(war.defenderTeamId);
		var mySide = war.sideOf(myTeamId);
		// When sideOf gives null, otherSide still falls to ATTACKER, while poolFor returns an
		// empty list for the null side.
		AllySide otherSide = (mySide == AllySide.ATTACKER) ? AllySide.DEFENDER : AllySide.ATTACKER;

		List<String> targets = new ArrayList<>();
		for (UUID teamId : war.teamsOnSide(otherSide)) targets.add(nameOf(teamId));

		// Every target is reported as capital-captured here
		List<String> capitalCaptured = new ArrayList<>(targets);

		// A draft term is flagged as the viewer's own when the viewer's team is its claimant.
		List<ConferenceBidInfo> settlementTerms = new ArrayList<>();
		for (TreatyTerm term : war.settlementTerms) {
			settlementTerms.add(new ConferenceBidInfo(term.type.name(), term.summary(),
					nameOf(term.claimantTeamId), nameOf(term.targetTeamId),
					term.cost, term.claimantTeamId.equals(myTeamId)));
		}
		// Argument positions match the conference view built in sendSync. The conference fields
		// stay false, zero or empty; the viewer's pool and the other side's pool fill the
		// participant slots; and the trailing five carry the leader flag, whether the viewer
		// drafted the proposal, whether it was submitted, whether it awaits the viewer's answer,
		// and its terms.
		return new SyncPeaceConferenceS2CPayload(
				false, war.id,
				false, 0, false, false, false,
				isWarLeader, false, false,
				poolFor(war, mySide, myTeamId),
				targets, capitalCaptured,
				List.of(), List.of(), List.of(), false, List.of(),
				poolFor(war, otherSide, myTeamId),
				isWarLeader, myTeamId.equals(war.settlementProposedBy),
				war.settlementSubmitted, war.awaitingSettlementAnswerFrom(myTeamId), settlementTerms);
	}

	/**
	 * Earned Warscore is passed as both budget and remaining. The share comes from WarscoreService
	 * and is 0 for a team missing from its map.
	 */
	private static List<ConferenceParticipantInfo> poolFor(War war, AllySide side, UUID myTeamId) {
		List<ConferenceParticipantInfo> pool = new ArrayList<>();
		if (side == null) return pool;
		var shares = WarscoreService.contributionShares(war, side);
		for (UUID teamId : war.teamsOnSide(side)) {
			double earned = WarscoreService.get(war, teamId);
			pool.add(new ConferenceParticipantInfo(nameOf(teamId), earned, earned,
					shares.getOrDefault(teamId, 0.0), false, false, teamId.equals(myTeamId)));
		}
		return pool;
	}

	/** Pushes one player the conference view of each of their nation's wars - or, if they have no war, an inactive state. */
	public static void sendSync(ServerPlayer player) {
		// Each path that finds no view still sends INACTIVE, so every call delivers at least one
		// payload.
		if (!FTBTeamsAPI.api().isManagerLoaded()) {
			PacketDistributor.sendToPlayer(player, INACTIVE);
			return;
		}
		Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
		if (teamOpt.isEmpty()) {
			PacketDistributor.sendToPlayer(player, INACTIVE);
			return;
		}
		UUID myTeamId = teamOpt.get().getTeamId();

		// One view per war: the client shows the one selected in the War screen
		List<War> wars = WarManager.warsInvolving(player.getServer(), myTeamId);
		if (wars.isEmpty()) {
			PacketDistributor.sendToPlayer(player, INACTIVE);
			return;
		}
		// One payload goes out per war, so a team in two wars gets two sends in a row.
		for (War war : wars) sendSync(player, myTeamId, war);
	}

	private static void sendSync(ServerPlayer player, UUID myTeamId, War war) {
		// With no conference, the settlement-only view is sent, carrying both sides' Warscore and
		// any negotiated-peace draft.
		if (war.conference == null) {
			PacketDistributor.sendToPlayer(player, settlementOnly(war, myTeamId));
			return;
		}
		PeaceConference conference = war.conference;

		// victorPool sums the victors' full budgets, and each share is budget over that total:
		// budgets of 30 and 10 give shares of 0.75 and 0.25. A zero or negative total gives every
		// victor a share of 0 instead of dividing.
		double victorPool = 0;
		for (UUID victorId : conference.victorOrder) victorPool += conference.budget.getOrDefault(victorId, 0.0);
		List<ConferenceParticipantInfo> participants = new ArrayList<>();
		for (UUID victorId : conference.victorOrder) {
			double budget = conference.budget.getOrDefault(victorId, 0.0);
			participants.add(new ConferenceParticipantInfo(nameOf(victorId), budget,
					conference.remainingBudget(victorId),
					victorPool <= 0 ? 0 : budget / victorPool,
					conference.confirmed.contains(victorId),
					victorId.equals(conference.currentBidder()),
					victorId.equals(myTeamId)));
		}

		// Defeated nations' shares are taken of their summed Warscore, with the same zero guard,
		// and their bidder flag is always false.
		double defeatedPool = 0;
		for (UUID loserId : conference.defeatedNations) defeatedPool += WarscoreService.get(war, loserId);
		List<ConferenceParticipantInfo> defeatedParticipants = new ArrayList<>();
		for (UUID loserId : conference.defeatedNations) {
			double earned = WarscoreService.get(war, loserId);
			defeatedParticipants.add(new ConferenceParticipantInfo(nameOf(loserId), earned,
					earned, defeatedPool <= 0 ? 0 : earned / defeatedPool,
					conference.confirmed.contains(loserId), false,
					loserId.equals(myTeamId)));
		}
		List<String> defeated = new ArrayList<>();
		for (UUID loserId : conference.defeatedNations) defeated.add(nameOf(loserId));
		List<ConferenceBidInfo> bids = new ArrayList<>();
		for (TreatyTerm bid : conference.bids) {
			bids.add(new ConferenceBidInfo(bid.type.name(), bid.summary(),
					nameOf(bid.claimantTeamId), nameOf(bid.targetTeamId),
					bid.cost, bid.claimantTeamId.equals(myTeamId)));
		}
		List<ConferenceAreaInfo> areas = List.of();
		List<String> capitalCaptured = new ArrayList<>();
		for (UUID loserId : conference.capitalCaptured) capitalCaptured.add(nameOf(loserId));

		// Contested chunks of each defeated nation, tagged with that nation's index
		List<ConferenceMapChunkInfo> mapChunks = new ArrayList<>();
		// nationIndex follows each loser's position in defeatedNations and advances even when a
		// loser has no front. So if the second of three losers has none, the third still gets
		// index 2.
		int nationIndex = 0;
		for (UUID loserId : conference.defeatedNations) {
			WarFront front = war.frontDefendedBy(loserId);
			if (front == null) {
				nationIndex++;
				continue;
			}
			var loserTeam = FTBTeamsAPI.api().getManager().getTeamByID(loserId).orElse(null);
			// capital stays null when the team can't be resolved. pos.equals(null) is then false
			// for every chunk, so no chunk is marked as the capital.
			var capital = loserTeam == null ? null : PeaceTargetService.capitalOf(war, loserTeam);
			for (var pos : PeaceTargetService.contestedChunks(war, loserId)) {
				mapChunks.add(new ConferenceMapChunkInfo(PosCodec.encode(pos),
						front.capturedChunks.contains(pos), nationIndex,
						front.forts.contains(pos), pos.equals(capital)));
			}
			nationIndex++;
		}

		boolean iAmVictor = conference.victorOrder.contains(myTeamId);
		boolean iAmDefeated = conference.defeatedNations.contains(myTeamId);
		boolean isWarLeader = myTeamId.equals(war.attackerTeamId) || myTeamId.equals(war.defenderTeamId);
		// Anyone who is not the attacker takes the attacker as the enemy leader. The white-peace
		// flag that reads it is also gated on isWarLeader, so it is always false for allies.
		UUID enemyLeader = myTeamId.equals(war.attackerTeamId) ? war.defenderTeamId : war.attackerTeamId;
		List<ConferenceClaimInfo> claimed = new ArrayList<>();
		for (TreatyTerm bid : conference.bids) {
			// indexOf gives -1 for a claimant missing from victorOrder, which Math.max turns into
			// 0. Each chunk of each bid becomes one claim entry, so a bid with three chunks yields
			// three.
			int claimantIndex = conference.victorOrder.indexOf(bid.claimantTeamId);
			String claimantName = nameOf(bid.claimantTeamId);
			for (var pos : bid.chunks) {
				claimed.add(new ConferenceClaimInfo(PosCodec.encode(pos), Math.max(0, claimantIndex), claimantName));
			}
		}
		// Remaining budget is sent only to victors, and everyone else gets 0. The five settlement
		// fields at the end are left false and empty in the conference view.
		PacketDistributor.sendToPlayer(player, new SyncPeaceConferenceS2CPayload(
				true, war.id,
				iAmVictor, iAmVictor ? conference.remainingBudget(myTeamId) : 0,
				myTeamId.equals(conference.currentBidder()),
				conference.confirmed.contains(myTeamId),
				conference.earlyPeace,
				isWarLeader,
				conference.whitePeaceOffers.contains(myTeamId),
				isWarLeader && conference.whitePeaceOffers.contains(enemyLeader),
				participants, defeated, capitalCaptured, bids, areas, mapChunks, iAmDefeated, claimed,
				defeatedParticipants, false, false, false, false, List.of()));
	}

	/**
	 * An id that doesn't resolve to a team is shown as "?" instead of failing.
	 */
	private static String nameOf(UUID teamId) {
		return FTBTeamsAPI.api().getManager().getTeamByID(teamId)
				.map(NationNames::displayName).orElse("?");
	}

	/**
	 * Three checks run in order, and any one of them failing returns empty: the FTB Ranks node
	 * from config, membership of a team, and an officer-or-better rank in that team. Both handlers
	 * treat an empty result as having no right to negotiate.
	 */
	private static Optional<Team> officerTeamOf(ServerPlayer player) {
		// The configured FTB Ranks node must allow peace negotiation
		if (!FTBRanksCompat.isAllowed(player, CapitalAndWarConfig.CONFIG.ranksNodePeace.get())) {
			return Optional.empty();
		}
		Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
		if (teamOpt.isEmpty()) return Optional.empty();
		return teamOpt.get().getRankForPlayer(player.getUUID()).isOfficerOrBetter()
				? teamOpt : Optional.empty();
	}
}
