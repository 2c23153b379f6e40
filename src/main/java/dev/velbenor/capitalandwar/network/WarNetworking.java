/*
 * Carries the mod's war, treaty and capital traffic between client and server, registering one
 * handler per payload when the mod bus fires the registration event. Each client request is
 * deferred onto the server thread. The request is checked against the sender's nation and officer
 * rank, passed to the matching war, fort, justification, capital or treaty service, and then
 * answered with fresh sync payloads so the client screens show the new state. The sync builders
 * (sendSync, syncObligations, syncWarParticipants) turn saved war and treaty records into
 * display-ready payloads, resolving team ids to display names along the way. Other services can
 * call the public sync and toast helpers to push updates or popups to online players.
 */
package dev.velbenor.capitalandwar.network;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.client.ClientNetworkBridge;
import dev.velbenor.capitalandwar.compat.FTBRanksCompat;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.nation.CapitalRelocationService;
import dev.velbenor.capitalandwar.network.payload.CancelCeasefireC2SPayload;
import dev.velbenor.capitalandwar.network.payload.CeasefireC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ClaimObligationC2SPayload;
import dev.velbenor.capitalandwar.network.payload.DeclareWarC2SPayload;
import dev.velbenor.capitalandwar.network.payload.DeliverObligationC2SPayload;
import dev.velbenor.capitalandwar.network.payload.EscrowInfo;
import dev.velbenor.capitalandwar.network.payload.JustificationInfo;
import dev.velbenor.capitalandwar.network.payload.NationSummary;
import dev.velbenor.capitalandwar.network.payload.ObligationInfo;
import dev.velbenor.capitalandwar.network.payload.PeaceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.PeacetimeTreatyInfo;
import dev.velbenor.capitalandwar.network.payload.PlaceFortC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestSelectableChunksC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestWarSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RespondCeasefireC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RespondPeaceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetCapitalC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ShowToastS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SignedClauseInfo;
import dev.velbenor.capitalandwar.network.payload.StartJustificationC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncActiveAttacksS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncCapitalsS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncCaptureTargetsS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncObligationsS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncResourceNodesS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncSelectableChunksS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncWarDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.TreatyDraftActionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.VoidTreatyC2SPayload;
import dev.velbenor.capitalandwar.network.payload.WarInfo;
import dev.velbenor.capitalandwar.network.payload.WarMarkerInfo;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.util.PosCodec;
import dev.velbenor.capitalandwar.war.AllySide;
import dev.velbenor.capitalandwar.war.CasusBelliService;
import dev.velbenor.capitalandwar.war.FortNames;
import dev.velbenor.capitalandwar.war.Justification;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarFront;
import dev.velbenor.capitalandwar.war.WarGoal;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarscoreService;
import dev.velbenor.capitalandwar.war.fort.FortManager;
import dev.velbenor.capitalandwar.war.peace.PeaceConferenceManager;
import dev.velbenor.capitalandwar.war.peace.PeacetimeTreatyService;
import dev.velbenor.capitalandwar.war.peace.TreatyObligationService;
import dev.velbenor.capitalandwar.war.peace.TreatySavedData;
import dev.velbenor.capitalandwar.war.peace.TreatyTermType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Subscribed on the mod event bus so that register runs once during payload registration, before
 * any of these packets can be sent or received.
 */
@EventBusSubscriber(modid = "capital_and_war", bus = EventBusSubscriber.Bus.MOD)
public final class WarNetworking {
    /**
     * Only static members exist, so the constructor is private and no instance is ever made.
     */
    private WarNetworking() {}

    /**
     * Binds every payload type to its stream codec and handler; a payload sent without being
     * registered here would have no handler on the receiving side.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string passed here is the network version that the registrar tags on every payload
        // registered below.
        PayloadRegistrar registrar = event.registrar("1");

        // Each server-bound handler wraps its work in enqueueWork, which runs the code on the main
        // server thread. That lets the handlers read and change world, team and saved data without
        // racing the game tick.
        registrar.playToServer(RequestWarSyncC2SPayload.TYPE, RequestWarSyncC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRequestSync(ctx)));
        registrar.playToServer(DeclareWarC2SPayload.TYPE, DeclareWarC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleDeclare(payload, ctx)));
        registrar.playToServer(PeaceC2SPayload.TYPE, PeaceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handlePeace(payload, ctx)));
        registrar.playToServer(RespondPeaceC2SPayload.TYPE, RespondPeaceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRespondPeace(payload, ctx)));
        registrar.playToServer(CeasefireC2SPayload.TYPE, CeasefireC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleCeasefire(payload, ctx)));
        registrar.playToServer(RespondCeasefireC2SPayload.TYPE, RespondCeasefireC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRespondCeasefire(payload, ctx)));
        registrar.playToServer(CancelCeasefireC2SPayload.TYPE, CancelCeasefireC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleCancelCeasefire(payload, ctx)));
        registrar.playToServer(PlaceFortC2SPayload.TYPE, PlaceFortC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handlePlaceFort(payload, ctx)));
        registrar.playToServer(StartJustificationC2SPayload.TYPE, StartJustificationC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleStartJustification(payload, ctx)));
        registrar.playToServer(SetCapitalC2SPayload.TYPE, SetCapitalC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleSetCapital(payload, ctx)));
        registrar.playToServer(RequestSelectableChunksC2SPayload.TYPE, RequestSelectableChunksC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRequestSelectableChunks(payload, ctx)));
        registrar.playToServer(DeliverObligationC2SPayload.TYPE, DeliverObligationC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleDeliverObligation(payload, ctx)));
        registrar.playToServer(ClaimObligationC2SPayload.TYPE, ClaimObligationC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleClaimObligation(payload, ctx)));
        registrar.playToServer(VoidTreatyC2SPayload.TYPE, VoidTreatyC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleVoidTreaty(payload, ctx)));
        registrar.playToServer(TreatyDraftActionC2SPayload.TYPE, TreatyDraftActionC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleTreatyDraft(payload, ctx)));

        // Client-bound payloads are handed straight to ClientNetworkBridge on the client thread,
        // so this class holds no client-only code of its own.
        registrar.playToClient(SyncWarDataS2CPayload.TYPE, SyncWarDataS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onWarSyncReceived(payload)));
        registrar.playToClient(SyncCapitalsS2CPayload.TYPE,
                SyncCapitalsS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onCapitalSyncReceived(payload)));
        registrar.playToClient(SyncResourceNodesS2CPayload.TYPE,
                SyncResourceNodesS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onResourceNodesSyncReceived(payload)));
        registrar.playToClient(ShowToastS2CPayload.TYPE, ShowToastS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onShowToastReceived(payload)));
        registrar.playToClient(SyncCaptureTargetsS2CPayload.TYPE,
                SyncCaptureTargetsS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onCaptureTargetsReceived(payload)));
        registrar.playToClient(SyncActiveAttacksS2CPayload.TYPE,
                SyncActiveAttacksS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onActiveAttacksReceived(payload)));
        registrar.playToClient(SyncSelectableChunksS2CPayload.TYPE,
                SyncSelectableChunksS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onSelectableChunksReceived(payload)));
        registrar.playToClient(SyncObligationsS2CPayload.TYPE,
                SyncObligationsS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onObligationsReceived(payload)));
    }

    // --- Treaty obligations (tribute chests) -----------------------------------------------------------

    private static void handleDeliverObligation(DeliverObligationC2SPayload payload, IPayloadContext ctx) {
        // Any player may deliver; no officer check is made here, so an ordinary member can pay
        // their nation's tribute.
        if (ctx.player() instanceof ServerPlayer sp) {
            int moved = TreatyObligationService.deliver(sp.getServer(), sp, payload.itemId());
            // A return of zero means nothing moved: the player carried none of the item, or the
            // debt was already paid. Only that case gets a chat message.
            if (moved == 0) {
                sp.sendSystemMessage(Component.literal(
                        "[Capital & War] You aren't carrying any of that, or the debt is already settled."));
            }
            // The ledger is resent even when nothing moved, so the client's tribute screen never
            // shows stale counts.
            syncObligations(sp);
        }
    }

    /**
     * Claiming mirrors delivering: any member can pull tribute owed to their nation, and zero
     * moved items produces the explanatory message.
     */
    private static void handleClaimObligation(ClaimObligationC2SPayload payload, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) {
            int moved = TreatyObligationService.claim(sp.getServer(), sp, payload.itemId());
            if (moved == 0) {
                sp.sendSystemMessage(Component.literal(
                        "[Capital & War] There is no tribute of that kind waiting for your nation."));
            }
            syncObligations(sp);
        }
    }

    /**
     * Voiding needs the same permission node as declaring war as well as an officer rank, and the
     * loser is looked up by display name rather than by id.
     */
    private static void handleVoidTreaty(VoidTreatyC2SPayload payload, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) {
            var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeDeclare);
            if (teamOpt.isEmpty()) {
                sp.sendSystemMessage(Component.literal(
                        "[Capital & War] Only nation officers or the owner may void a treaty."));
                return;
            }
            var loserOpt = NationNames.findByDisplayName(
                    FTBTeamsAPI.api().getManager(), payload.loserNation());
            if (loserOpt.isEmpty()) {
                sp.sendSystemMessage(Component.literal(
                        "[Capital & War] Unknown nation: " + payload.loserNation()));
                return;
            }
            // The caller's own team is passed as the imposing side, so only a treaty this nation
            // imposed on the named loser can be voided.
            int voided = TreatyObligationService.voidTreaty(sp.getServer(),
                    teamOpt.get().getTeamId(), loserOpt.get().getTeamId());
            // A negative count signals that there was no standing treaty to void. The resync below
            // still runs in that case.
            if (voided < 0) {
                sp.sendSystemMessage(Component.literal(
                        "[Capital & War] Your nation has no standing treaty imposed on them to void."));
            }
            // Every online player's ledger is resynced at once.
            for (ServerPlayer other : sp.getServer().getPlayerList().getPlayers()) {
                // Both parties to a voided treaty, and any other viewer, see the change at once
                // because every online player's ledger is rebuilt, not just the caller's.
                syncObligations(other);
            }
        }
    }

    /**
     * Handles a treaty-table action from an officer, then resyncs the ledger of every online player.
     */
    private static void handleTreatyDraft(TreatyDraftActionC2SPayload payload, IPayloadContext ctx) {
        // Non-player senders are dropped without a reply, since there is nobody to answer.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        // Treaty negotiation is gated by the declare-war node, the same gate used for voiding
        // treaties and placing forts.
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeDeclare);
        if (teamOpt.isEmpty()) {
            sp.sendSystemMessage(Component.literal(
                    "[Capital & War] Only nation officers or the owner may negotiate treaties."));
            return;
        }
        UUID teamId = teamOpt.get().getTeamId();

        // The action arrives as a plain string. Each recognised value maps to one
        // PeacetimeTreatyService call, and the treaty id comes from the payload for every action
        // except CONVENE, which creates a new table.
        PeacetimeTreatyService.Result result = switch (payload.action()) {
            case "CONVENE" -> PeacetimeTreatyService.convene(
                    sp.getServer(), teamId, payload.text(), payload.itemId());
            case "ACCEPT_TALKS" -> PeacetimeTreatyService.respondToTalks(
                    sp.getServer(), teamId, payload.treatyId(), true);
            case "REFUSE_TALKS" -> PeacetimeTreatyService.respondToTalks(
                    sp.getServer(), teamId, payload.treatyId(), false);
            case "ADD_TERM" -> addDraftTerm(sp, teamId, payload);
            case "ADD_CLAUSE" -> PeacetimeTreatyService.addCustomClause(
                    sp.getServer(), teamId, payload.treatyId(), payload.text());
            case "SIGN" -> PeacetimeTreatyService.sign(
                    sp.getServer(), teamId, payload.treatyId());
            case "WITHDRAW" -> PeacetimeTreatyService.withdraw(
                    sp.getServer(), teamId, payload.treatyId());
            // An unrecognised action yields null, which skips the error message below but still
            // runs the resync.
            default -> null;
        };

        // Only failures produce chat text; SUCCESS and null stay silent because the refreshed
        // ledger already shows the outcome.
        if (result != null && result != PeacetimeTreatyService.Result.SUCCESS) {
            String msg = switch (result) {
                case NO_TREATY -> "That treaty table no longer exists.";
                case UNKNOWN_NATION -> "No nation by that name, or they aren't at this table.";
                case SAME_NATION -> "You can't write a clause against your own nation.";
                case EMPTY -> "Name at least one nation, and write at least one clause before signing.";
                case NOT_A_PARTICIPANT -> "Your nation isn't at that table.";
                case NOT_OPEN -> "Not everyone has agreed to talk yet - the table isn't open.";
                case ALREADY_AT_TABLE -> "Your nation has already agreed to these talks.";
                case ALREADY_OPEN -> "Those talks are already open.";
                case CHUNK_CLAUSE_UNSUPPORTED -> "Clauses that need chunks picked on the map can only be used in a war settlement.";
                // Any result without its own wording here, including results added to the service
                // later, falls back to this generic line.
                default -> "That couldn't be done.";
            };
            sp.sendSystemMessage(Component.literal("[Capital & War] " + msg));
        }

        // The caller is synced first, then every other online player, so a new table or signature
        // appears for the other nations without them having to request it.
        syncObligations(sp);
        // Keep every other online player's view of the tables current.
        for (ServerPlayer other : sp.getServer().getPlayerList().getPlayers()) {
            if (other != sp) syncObligations(other);
        }
    }

    /** Parses the term type and the decoded, deduplicated chunks from the payload and adds the term
     *  to the table; an unknown term type yields NO_TREATY. */
    private static PeacetimeTreatyService.Result addDraftTerm(
            ServerPlayer sp, UUID actorTeamId,
            TreatyDraftActionC2SPayload payload) {
        // The term type must match an enum constant name exactly, since valueOf is case-sensitive
        // and no upper-casing is done here.
        TreatyTermType type;
        try {
            type = TreatyTermType.valueOf(payload.termType());
        } catch (IllegalArgumentException ex) {
            // A bad term type reuses NO_TREATY, so the officer sees "That treaty table no longer
            // exists" rather than a term-specific message.
            return PeacetimeTreatyService.Result.NO_TREATY;
        }
        // Chunks keep the order the client sent them. Strings that fail to decode are skipped, and
        // repeats are dropped: for example, the inputs A, A and an unreadable string leave a
        // single chunk A.
        List<ChunkDimPos> chunks = new ArrayList<>();
        for (String encoded : payload.encodedChunks()) {
            var pos = PosCodec.decode(encoded);
            if (pos != null && !chunks.contains(pos)) chunks.add(pos);
        }
        // Every other field of the payload is forwarded as is; checking amount, percent and text
        // against the term type is left to the service.
        return PeacetimeTreatyService.addTerm(
                sp.getServer(), actorTeamId, payload.treatyId(), type, payload.text(),
                payload.itemId(), payload.amount(), payload.percent(), chunks);
    }

    /** Pushes the player's treaty ledger and escrow to their client. */
    public static void syncObligations(ServerPlayer player) {
        // Before the team manager loads there is no way to find the player's nation, so nothing is
        // sent at all.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        var teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        // A player with no nation still receives a payload, but with all four lists empty, which
        // clears whatever the client was showing.
        if (teamOpt.isEmpty()) {
            PacketDistributor.sendToPlayer(player,
                    new SyncObligationsS2CPayload(
                            List.of(), List.of(), List.of(), List.of()));
            return;
        }
        UUID teamId = teamOpt.get().getTeamId();

        List<ObligationInfo> infos = new ArrayList<>();
        // Debts this nation owes come first and are flagged as owed by me, with the creditor as
        // the other party. Debts owed to it follow, with the debtor as the other party.
        for (var ob : TreatyObligationService.owedBy(player.getServer(), teamId)) {
            infos.add(toInfo(ob, true, ob.creditorTeamId));
        }
        for (var ob : TreatyObligationService.owedTo(player.getServer(), teamId)) {
            infos.add(toInfo(ob, false, ob.debtorTeamId));
        }
        List<EscrowInfo> escrow = new ArrayList<>();
        // Escrow entries are copied as item id and amount pairs, so only those two fields reach
        // the client.
        for (var held : TreatyObligationService.escrowFor(player.getServer(), teamId)) {
            escrow.add(new EscrowInfo(held.itemId, held.amount));
        }

        // Signed clauses involving this nation, at most 40 of them.
        List<SignedClauseInfo> signed = new ArrayList<>();
        // The cap is checked before each add, so at most 40 clauses are sent however many the
        // service returns, in the order the service returns them.
        for (var clause : TreatyObligationService.signedClausesFor(player.getServer(), teamId)) {
            if (signed.size() >= 40) break;
            // A clause is outgoing when this nation is the winner. The other party is then the
            // loser; for an incoming clause it is the winner.
            boolean outgoing = clause.winnerTeamId.equals(teamId);
            UUID otherId = outgoing ? clause.loserTeamId : clause.winnerTeamId;
            // A party whose team can no longer be found is shown as "a former nation" instead of
            // failing the whole sync.
            String otherName = FTBTeamsAPI.api().getManager().getTeamByID(otherId)
                    .map(NationNames::displayName).orElse("a former nation");
            signed.add(new SignedClauseInfo(
                    clause.type, clause.summary, otherName, outgoing,
                    clause.signedAt, clause.expiresAt, clause.mutual, clause.voided));
        }

        // Every treaty table this nation is part of.
        List<PeacetimeTreatyInfo> treaties = new ArrayList<>();
        // Each table this nation takes part in is flattened into display strings by toTreatyInfo.
        for (var table : PeacetimeTreatyService.tablesFor(player.getServer(), teamId)) {
            treaties.add(toTreatyInfo(table, teamId));
        }

        PacketDistributor.sendToPlayer(player,
                new SyncObligationsS2CPayload(infos, escrow, signed, treaties));
    }

    /**
     * Converts a treaty table into the fields the client shows, from the point of view of
     * myTeamId.
     */
    private static PeacetimeTreatyInfo toTreatyInfo(
            TreatySavedData.TreatyTable table, UUID myTeamId) {
        List<String> participants = new ArrayList<>();
        List<String> otherNations = new ArrayList<>();
        // Every invited team is listed as a participant, the viewer included, but the viewer is
        // left out of otherNations.
        for (UUID id : table.invited) {
            String name = FTBTeamsAPI.api().getManager().getTeamByID(id)
                    .map(NationNames::displayName).orElse("a nation");
            if (!id.equals(myTeamId)) otherNations.add(name);
            // Signing outranks agreeing. A team that accepted talks reads "at the table" once the
            // table is open and "agreed" before that; a team that has done neither reads "not yet
            // answered".
            String state = table.signed.contains(id) ? "signed"
                    : table.acceptedTalks.contains(id) ? (table.isOpen() ? "at the table" : "agreed")
                    : "not yet answered";
            // For example, a convener that agreed to a table not yet open appears as its name
            // followed by " - agreed (convener)".
            participants.add(name + " - " + state + (id.equals(table.convenerTeamId) ? " (convener)" : ""));
        }
        List<String> clauses = new ArrayList<>();
        // Structured terms are shown by their summary, with the proposing nation in brackets and
        // "?" when that team no longer resolves.
        for (var term : table.terms) {
            String proposer = FTBTeamsAPI.api().getManager().getTeamByID(term.claimantTeamId)
                    .map(NationNames::displayName).orElse("?");
            clauses.add(term.summary() + "  [" + proposer + "]");
        }
        // Free-text clauses are wrapped in double quotes so the client can tell them apart from
        // structured terms.
        for (String custom : table.customClauses) {
            clauses.add("\"" + custom + "\"");
        }
        // The boolean flags record whether the table is open and whether the viewer has accepted
        // talks, has signed, or is the convener.
        return new PeacetimeTreatyInfo(
                table.id, table.name, table.isOpen(), table.acceptedTalks.contains(myTeamId),
                table.signed.contains(myTeamId), table.convenerTeamId.equals(myTeamId),
                otherNations, participants, clauses);
    }

    /**
     * Flattens an obligation for one viewer; otherTeamId is the counterpart chosen by the caller,
     * creditor or debtor depending on direction.
     */
    private static ObligationInfo toInfo(
            TreatySavedData.Obligation ob, boolean owedByMe, UUID otherTeamId) {
        String otherName = FTBTeamsAPI.api().getManager().getTeamByID(otherTeamId)
                .map(NationNames::displayName).orElse("a former nation");
        return new ObligationInfo(
                ob.itemId, ob.required, ob.delivered, otherName, owedByMe, ob.dueAt);
    }

    /**
     * Resolves the chunk list that backs a selection mode (see
     * {@link RequestSelectableChunksC2SPayload}) and
     * answers the requesting player with a
     * {@link SyncSelectableChunksS2CPayload} of the encoded chunks.
     */
    private static void handleRequestSelectableChunks(
            RequestSelectableChunksC2SPayload payload,
            IPayloadContext ctx) {
        // Requests from a non-player, made before the team manager loads, or from a player with no
        // nation get no reply at all.
        if (!(ctx.player() instanceof ServerPlayer sp) || !FTBTeamsAPI.api().isManagerLoaded()) return;
        var teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(sp.getUUID());
        if (teamOpt.isEmpty()) return;
        Team team = teamOpt.get();

        // A LinkedHashSet drops chunks that appear both as claims and as captures, while keeping
        // the order in which they were first added.
        LinkedHashSet<ChunkDimPos> result = new LinkedHashSet<>();
        switch (payload.mode()) {
            // Both modes offer only the requester's own claimed chunks, because a fort or capital
            // may only sit on home territory.
            case "FORT", "CAPITAL" -> {
                // A fort or capital must already be part of the requester's own territory.
                for (ClaimedChunk chunk
                        : FTBChunksAPI.api().getManager().getOrCreateData(team).getClaimedChunks()) {
                    result.add(chunk.getPos());
                }
            }
            // A peace demand can name any chunk the target still claims, plus any chunk already
            // taken from it in the given war.
            case "PEACE_DEMAND" -> {
                var defenderOpt = NationNames.findByDisplayName(
                        FTBTeamsAPI.api().getManager(), payload.targetNationName());
                // An unknown nation name leaves the switch with an empty set, so the client
                // receives an empty list rather than nothing.
                if (defenderOpt.isEmpty()) break;
                var defender = defenderOpt.get();
                // Every claim the target nation holds.
                for (ClaimedChunk chunk
                        : FTBChunksAPI.api().getManager().getOrCreateData(defender).getClaimedChunks()) {
                    result.add(chunk.getPos());
                }
                // Plus anything already captured from the target in this war.
                WarManager.findById(sp.getServer(), payload.warId()).ifPresent(war -> {
                    // Both fronts are checked because the target may be the defender of either
                    // front. Only captures from a front whose defender is the target are added.
                    for (WarFront front : new WarFront[]{ war.attackerFront, war.defenderFront }) {
                        if (front.defenderTeamId.equals(defender.getTeamId())) {
                            result.addAll(front.capturedChunks);
                        }
                    }
                });
            }
            // Treaty chunk selection offers only the target nation's current claims, with no war
            // captures.
            case "TREATY_CHUNKS" -> {
                var targetOpt = NationNames.findByDisplayName(
                        FTBTeamsAPI.api().getManager(), payload.targetNationName());
                if (targetOpt.isEmpty()) break;
                for (ClaimedChunk chunk
                        : FTBChunksAPI.api().getManager().getOrCreateData(targetOpt.get()).getClaimedChunks()) {
                    result.add(chunk.getPos());
                }
            }
            // An unknown mode returns before anything is sent, so the client's selection stays as
            // it was.
            default -> { return; }
        }

        // Positions travel to the client as PosCodec strings, the same form the client later sends
        // back as encoded chunks.
        List<String> encoded = new ArrayList<>();
        for (ChunkDimPos pos : result) {
            encoded.add(PosCodec.encode(pos));
        }
        PacketDistributor.sendToPlayer(sp,
                new SyncSelectableChunksS2CPayload(encoded));
    }

    /** Shows a popup of `title`/`message` to every online member of `team`. */
    public static void sendToast(Team team, String title, String message) {
        // One payload object is built and reused for every member, and offline members get
        // nothing.
        ShowToastS2CPayload payload = new ShowToastS2CPayload(title, message);
        for (ServerPlayer member : team.getOnlineMembers()) {
            PacketDistributor.sendToPlayer(member, payload);
        }
    }

    /** Like {@link #sendToast}, but only to `team`'s officers or better. */
    public static void sendToastToOfficers(Team team, String title, String message) {
        ShowToastS2CPayload payload = new ShowToastS2CPayload(title, message);
        for (ServerPlayer member : team.getOnlineMembers()) {
            // The rank is read per member, so a member whose rank changes gets toasts from the
            // next call onward.
            if (team.getRankForPlayer(member.getUUID()).isOfficerOrBetter()) {
                PacketDistributor.sendToPlayer(member, payload);
            }
        }
    }

    /**
     * Pushes a fresh sync to every online member of any team currently named in an active war.
     */
    public static void broadcastToActiveWarParticipants(MinecraftServer server) {
        // Every active war gets its own participant sync, so a player whose nation is in several
        // wars may be sent several syncs.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        for (War war : WarManager.activeWars(server)) {
            syncWarParticipants(war);
        }
    }

    /** Sends a sync to every online member of every team in `war`, allies included. */
    public static void syncWarParticipants(War war) {
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        // The two team ids named on the war and every ally are covered here. A team that no longer
        // resolves is skipped.
        List<UUID> teamIds = new ArrayList<>(List.of(war.attackerTeamId, war.defenderTeamId));
        teamIds.addAll(war.allyParticipants.keySet());
        for (UUID teamId : teamIds) {
            FTBTeamsAPI.api().getManager().getTeamByID(teamId).ifPresent(t -> {
                for (ServerPlayer member : t.getOnlineMembers()) {
                    // Each member gets both the war sync and the peace conference sync, so the war
                    // screen and the conference screen move together.
                    sendSync(member);
                    PeaceConferenceNetworking.sendSync(member);
                }
            });
        }
    }

    /**
     * This is the full refresh a client asks for: war data, the peace conference and the
     * obligations ledger, in that order.
     */
    private static void handleRequestSync(IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer sp) {
            sendSync(sp);
            PeaceConferenceNetworking.sendSync(sp);
            syncObligations(sp);
        }
    }

    /**
     * Resolves which chunk an officer-targeted action ("Forts"/"Capital") applies to: the encoded
     * chunk if one is given, otherwise (or if it can't be decoded) the chunk the player stands in.
     * Returns {@code null} when the encoded chunk is in a different dimension than `player`.
     */
    private static ChunkDimPos resolveTargetChunk(ServerPlayer player, String encoded) {
        // With no encoded chunk, the target is the chunk containing the player's block position in
        // their current level.
        if (encoded == null || encoded.isEmpty()) {
            return new ChunkDimPos(player.level(), player.blockPosition());
        }
        var decoded = PosCodec.decode(encoded);
        // An undecodable string also falls back to the player's own chunk rather than being
        // rejected.
        if (decoded == null) return new ChunkDimPos(player.level(), player.blockPosition());
        // A decoded chunk in another dimension gives null, which callers turn into a "not in your
        // dimension" message.
        return decoded.dimension().equals(player.level().dimension()) ? decoded : null;
    }

    /**
     * Every exit, rejected or not, ends with sendSync so the client's war screen reflects the
     * outcome.
     */
    private static void handleDeclare(DeclareWarC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeDeclare);
        if (teamOpt.isEmpty()) {
            sp.sendSystemMessage(Component.literal("You don't have permission to declare war."));
            sendSync(sp);
            return;
        }
        var defenderOpt = NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), payload.nation());
        if (defenderOpt.isEmpty()) {
            sp.sendSystemMessage(Component.literal("Unknown nation: " + payload.nation()));
            sendSync(sp);
            return;
        }
        // The declare outcome carries its own message text, which is relayed unchanged whether it
        // succeeded or failed.
        var outcome = WarManager.declare(sp.getServer(), teamOpt.get(), defenderOpt.get());
        sp.sendSystemMessage(Component.literal(outcome.message));
        sendSync(sp);
    }

    /**
     * Unlike declaring, the peace request is silent on failure. A missing rank, an unknown war or
     * a war not involving the caller produce no message, only the resync.
     */
    private static void handlePeace(PeaceC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodePeace);
        if (teamOpt.isPresent()) {
            WarManager.findById(sp.getServer(), payload.warId()).ifPresent(war -> {
                if (war.involves(teamOpt.get().getTeamId())) {
                    // The war check uses involves, so an allied team as well as the main
                    // belligerents can request peace if involves counts allies.
                    WarManager.requestPeace(sp.getServer(), war, teamOpt.get().getTeamId());
                }
            });
        }
        sendSync(sp);
    }

    /**
     * Answering a peace request uses the same peace node and the same involvement check as making
     * one.
     */
    private static void handleRespondPeace(RespondPeaceC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodePeace);
        if (teamOpt.isPresent()) {
            WarManager.findById(sp.getServer(), payload.warId()).ifPresent(war -> {
                if (war.involves(teamOpt.get().getTeamId())) {
                    WarManager.respondPeace(sp.getServer(), war, teamOpt.get().getTeamId(), payload.accept());
                }
            });
        }
        sendSync(sp);
    }

    /**
     * Ceasefire actions are gated by their own config node, separate from declare and peace.
     */
    private static void handleCeasefire(CeasefireC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeCeasefire);
        if (teamOpt.isPresent()) {
            WarManager.findById(sp.getServer(), payload.warId()).ifPresent(war -> {
                if (war.involves(teamOpt.get().getTeamId())) {
                    // The requested length is clamped to at least one hour, so zero or a negative
                    // value from the client becomes a one-hour request.
                    WarManager.requestCeasefire(sp.getServer(), war, teamOpt.get().getTeamId(), Math.max(1, payload.hours()));
                }
            });
        }
        sendSync(sp);
    }

    private static void handleRespondCeasefire(RespondCeasefireC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeCeasefire);
        if (teamOpt.isPresent()) {
            WarManager.findById(sp.getServer(), payload.warId()).ifPresent(war -> {
                if (war.involves(teamOpt.get().getTeamId())) {
                    WarManager.respondCeasefire(sp.getServer(), war, teamOpt.get().getTeamId(), payload.accept());
                }
            });
        }
        sendSync(sp);
    }

    /**
     * Any officer of an involved nation can cancel the ceasefire; the caller is not checked
     * against the team that requested it.
     */
    private static void handleCancelCeasefire(CancelCeasefireC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeCeasefire);
        if (teamOpt.isPresent()) {
            WarManager.findById(sp.getServer(), payload.warId()).ifPresent(war -> {
                if (war.involves(teamOpt.get().getTeamId())) {
                    // The war is changed in place, so markDirty is needed afterwards to have the
                    // change saved.
                    WarManager.cancelCeasefire(war);
                    WarManager.markDirty(sp.getServer());
                }
            });
        }
        sendSync(sp);
    }

    /**
     * Placing a fort needs the declare node, an existing war and a war that involves the caller's
     * nation, checked in that order, each with its own message.
     */
    private static void handlePlaceFort(PlaceFortC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeDeclare);
        if (teamOpt.isEmpty()) {
            sp.sendSystemMessage(Component.literal("[Capital & War] Only nation officers or the owner may place forts."));
            sendSync(sp);
            return;
        }
        Team team = teamOpt.get();
        var warOpt = WarManager.findById(sp.getServer(), payload.warId());
        if (warOpt.isEmpty()) {
            sp.sendSystemMessage(Component.literal("[Capital & War] That war no longer exists - reopen the Forts screen."));
            sendSync(sp);
            return;
        }
        var war = warOpt.get();
        if (!war.involves(team.getTeamId())) {
            sp.sendSystemMessage(Component.literal("[Capital & War] Your nation isn't a belligerent in that war."));
            sendSync(sp);
            return;
        }
        var target = resolveTargetChunk(sp, payload.encodedChunk());
        if (target == null) {
            sp.sendSystemMessage(Component.literal("[Capital & War] That chunk isn't in the dimension you're currently in."));
            sendSync(sp);
            return;
        }
        // Sending an existing fort chunk removes that fort instead of placing a new one, so the
        // same request moves forts on and off.
        if (FortManager.isFort(war, team, target)) {
            var removed = FortManager.remove(war, team, target);
            // markDirty runs whatever the removal result was, including a refused removal.
            WarManager.markDirty(sp.getServer());
            String removedMsg = switch (removed) {
                // The block coordinates are the chunk centre: chunk x 3 gives 3 * 16 + 8 = 56.
                case SUCCESS ->
                        "Fort at " + (target.x() * 16 + 8) + ", " + (target.z() * 16 + 8) + " removed - you can place it somewhere else.";
                case NOT_PREP_PHASE -> "Forts can only be moved during the war's prep phase.";
                case ALREADY_CAPTURED -> "That fort has already fallen and can't be removed.";
                case NOT_A_FORT -> "That chunk isn't one of your forts.";
            };
            sp.sendSystemMessage(Component.literal("[Capital & War] " + removedMsg));
            // A removal syncs every participant because the enemy's map overlay also shows forts;
            // a placement below only resyncs the requester.
            syncWarParticipants(war);
            sendSync(sp);
            return;
        }
        // The player's level is cast to ServerLevel, which holds for a ServerPlayer, so the fort
        // service can inspect the world.
        var result = FortManager.place(war, team, target, (ServerLevel) sp.level());
        String msg = switch (result) {
            case SUCCESS -> "Fort established at " + (target.x() * 16 + 8) + ", " + (target.z() * 16 + 8) + ".";
            case NOT_PREP_PHASE -> "Forts can only be placed during the war's prep phase.";
            case NOT_YOUR_CLAIM -> "That chunk isn't claimed by your nation.";
            case NO_STRUCTURES -> "That chunk needs player-built structures before it can be fortified.";
            case MAX_FORTS_REACHED -> "Your nation has already placed the maximum number of forts for this war.";
            case ALREADY_A_FORT -> "That chunk is already a fort.";
            case SPAWN_PROTECTED -> "That chunk is within the protected spawn radius and cannot be fortified.";
        };
        sp.sendSystemMessage(Component.literal("[Capital & War] " + msg));
        sendSync(sp);
    }

    /**
     * Justification needs the declare node. A caller without it gets only the resync, with no
     * message.
     */
    private static void handleStartJustification(StartJustificationC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeDeclare);
        if (teamOpt.isPresent()) {
            var targetOpt = NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), payload.nation());
            // The goal name is upper-cased before lookup, and an unknown name becomes null instead
            // of throwing.
            var goalValue = parseWarGoal(payload.warGoal());
            // An unknown nation and an unknown goal share one message, so the player is not told
            // which of the two was wrong.
            if (targetOpt.isEmpty() || goalValue == null) {
                sp.sendSystemMessage(Component.literal("Unknown nation or War Goal."));
            } else {
                // The requested hours are passed through unclamped; the service range-checks them
                // and answers INVALID_HOURS when they fall outside.
                var result = CasusBelliService.start(
                        sp.getServer(), teamOpt.get(), targetOpt.get(), goalValue, payload.hours());
                String message = switch (result) {
                    case SUCCESS ->
                            "Justifying " + goalValue.name() + " against " + payload.nation() + " - ready in " + payload.hours() + " hour(s).";
                    case ALREADY_JUSTIFYING -> "Your nation is already justifying a war goal against that nation.";
                    // The shortfall is clamped at zero. With a cost of 500 and a treasury of 120
                    // the message asks for 380 more, and it never asks for a negative amount.
                    case INSUFFICIENT_FUNDS ->
                            String.format("Insufficient funds: justifying costs $%.2f and your treasury holds $%.2f. Deposit $%.2f more.",
                                    CapitalAndWarConfig.CONFIG.casusBelliCost.get(),
                                    EconomyManager.getTreasury(teamOpt.get()),
                                    Math.max(0.0, CapitalAndWarConfig.CONFIG.casusBelliCost.get() - EconomyManager.getTreasury(teamOpt.get())));
                    // The bounds are read from the service with the server passed in, so the
                    // message shows the limits currently in force.
                    case INVALID_HOURS ->
                            "Justification time must be between " + CasusBelliService.minHours(sp.getServer()) + " and " + CasusBelliService.maxHours(sp.getServer()) + " hours.";
                    case DISABLED -> "War Goal justification is currently disabled - you may declare directly.";
                };
                sp.sendSystemMessage(Component.literal(message));
            }
        }
        sendSync(sp);
    }

    /**
     * Capital relocation needs the declare node and an officer rank. A caller without them gets a
     * message but no early return, so the final sync still runs.
     */
    private static void handleSetCapital(SetCapitalC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        var teamOpt = requireOfficerTeam(sp, CapitalAndWarConfig.CONFIG.ranksNodeDeclare);
        if (teamOpt.isEmpty()) {
            sp.sendSystemMessage(Component.literal("Only nation officers or the owner may relocate the capital."));
        } else {
            // Without an encoded chunk the capital target is where the player stands, which
            // matches the "standing in a chunk" wording below.
            var target = resolveTargetChunk(sp, payload.encodedChunk());
            if (target == null) {
                sp.sendSystemMessage(Component.literal("That chunk isn't in a dimension you're currently in."));
                sendSync(sp);
                return;
            }
            // The relocation service decides whether the chunk is claimed and whether the nation
            // is at war; this handler only turns its result into text.
            var result = CapitalRelocationService.relocate(sp.getServer(), teamOpt.get(), target);
            String message = switch (result) {
                case SUCCESS -> "Your nation's capital has been relocated here.";
                case AT_WAR -> "Your nation's capital can't be relocated while at war.";
                case NOT_YOUR_CLAIM -> "You must be standing in a chunk your nation has claimed.";
            };
            sp.sendSystemMessage(Component.literal(message));
        }
        sendSync(sp);
    }

    /**
     * The raw text is upper-cased so that a lowercase spelling of a goal still matches its
     * constant, and a name that matches nothing returns null.
     */
    private static WarGoal parseWarGoal(String raw) {
        try {
            return WarGoal.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Total warscore of the side opposing `myId`'s side, or 0 if `myId` isn't on either side. */
    private static double enemyWarscoreFor(War war, UUID myId) {
        // A team on neither side gets zero, so sendSync can call this for any war without checking
        // first.
        AllySide side = war.sideOf(myId);
        if (side == null) return 0.0;
        // The enemy side is the opposite of the caller's side, and the score is summed over that
        // whole side, allies included.
        AllySide enemy = (side == AllySide.ATTACKER) ? AllySide.DEFENDER : AllySide.ATTACKER;
        return PeaceConferenceManager.totalForSide(war, enemy);
    }

    /**
     * Both checks must pass: the FTB Ranks permission node from config first, then an
     * officer-or-better rank in the player's team. A failure of either gives empty.
     */
    private static Optional<Team> requireOfficerTeam(ServerPlayer player, ModConfigSpec.ConfigValue<String> ranksNode) {
        if (!FTBRanksCompat.isAllowed(player, ranksNode.get())) return Optional.empty();
        Optional<Team> team = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        if (team.isEmpty() || !team.get().getRankForPlayer(player.getUUID()).isOfficerOrBetter()) return Optional.empty();
        return team;
    }

    /**
     * Builds the complete war screen for one player: all nations, the wars their nation is in, its
     * justifications, and the justification settings.
     */
    private static void sendSync(ServerPlayer player) {
        // With the team manager not yet loaded, the player is treated as having no nation, so only
        // settings and empty lists are sent.
        Optional<Team> playerNation = FTBTeamsAPI.api().isManagerLoaded()
                ? FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID())
                : Optional.empty();

        List<NationSummary> nations = new ArrayList<>();
        if (FTBTeamsAPI.api().isManagerLoaded()) {
            for (Team t : FTBTeamsAPI.api().getManager().getTeams()) {
                // Only party teams are listed as nations.
                if (t.isPartyTeam()) nations.add(new NationSummary(t.getTeamId(), NationNames.displayName(t)));
            }
        }

        List<WarInfo> wars = new ArrayList<>();
        if (playerNation.isPresent()) {
            UUID myId = playerNation.get().getTeamId();
            // Wars are collected only for the player's own nation. A player with no nation gets an
            // empty war list.
            for (War w : WarManager.warsInvolving(player.getServer(), myId)) {
                Team att = FTBTeamsAPI.api().getManager().getTeamByID(w.attackerTeamId).orElse(null);
                Team def = FTBTeamsAPI.api().getManager().getTeamByID(w.defenderTeamId).orElse(null);

                // Every fort both sides hold in this war, for the map overlay.
                List<WarMarkerInfo> forts = new ArrayList<>();
                for (ChunkDimPos pos : w.attackerFront.forts) {
                    // The boolean marks the side, false for attacker forts and true for defender
                    // forts. Each fort is named from its position within its own front's fort
                    // list.
                    forts.add(new WarMarkerInfo(PosCodec.encode(pos), false, FortNames.fortName(w.attackerFront.forts, pos)));
                }
                for (ChunkDimPos pos : w.defenderFront.forts) {
                    forts.add(new WarMarkerInfo(PosCodec.encode(pos), true, FortNames.fortName(w.defenderFront.forts, pos)));
                }

                // A team that no longer resolves is shown as "?" instead of dropping the war from
                // the list.
                wars.add(new WarInfo(
                        w.id,
                        att != null ? NationNames.displayName(att) : "?",
                        def != null ? NationNames.displayName(def) : "?",
                        w.state.name(),
                        w.attackerFront.capturedChunks.size(),
                        w.defenderFront.capturedChunks.size(),
                        w.defenderFront.allFortsFallen(),
                        w.attackerFront.allFortsFallen(),
                        w.defenderFront.forts.size(),
                        w.attackerFront.forts.size(),
                        w.isCeasefireActive(System.currentTimeMillis()),
                        w.prepEndsAt,
                        w.warEndsAt,
                        w.peaceRequestedBy != null,
                        myId.equals(w.peaceRequestedBy),
                        w.ceasefireRequestedBy != null,
                        myId.equals(w.ceasefireRequestedBy),
                        w.ceasefireRequestedHours,
                        w.sideOf(myId) == AllySide.ATTACKER,
                        w.conferenceRequestedBy != null,
                        myId.equals(w.conferenceRequestedBy),
                        WarscoreService.get(w, myId),
                        enemyWarscoreFor(w, myId),
                        forts));
            }
        }

        List<JustificationInfo> justifications = new ArrayList<>();
        if (playerNation.isPresent()) {
            UUID myId = playerNation.get().getTeamId();
            // The time is read once, so every justification in this sync is judged ready against
            // the same moment.
            long now = System.currentTimeMillis();
            for (Justification j
                    : CasusBelliService.data(player.getServer()).justifications) {
                // Only justifications this nation is making are shown; ones aimed at it are
                // skipped.
                if (!j.attackerTeamId.equals(myId)) continue;
                String targetName = FTBTeamsAPI.api().getManager().getTeamByID(j.targetTeamId)
                        .map(NationNames::displayName).orElse("?");
                justifications.add(new JustificationInfo(targetName, j.warGoal.name(), j.isReady(now), j.endsAt));
            }
        }

        // The enabled flag, cost and hour bounds go out with every sync, so the client form
        // reflects the current config and game rules.
        boolean casusBelliEnabled = CasusBelliService.isEnabled(player.getServer());
        PacketDistributor.sendToPlayer(player, new SyncWarDataS2CPayload(nations, wars, justifications,
                casusBelliEnabled,
                CapitalAndWarConfig.CONFIG.casusBelliCost.get(),
                CasusBelliService.minHours(player.getServer()),
                CasusBelliService.maxHours(player.getServer())));
    }
}
