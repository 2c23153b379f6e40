/*
 * Registers the alliance packets on network version "1" and handles each client request on the
 * server's main thread. For every request, the sender's FTB team is resolved and must be officer
 * rank or higher. The matching AllianceService or WarManager call then runs, and its result enum
 * is turned into a chat line for the player. Finally a complete snapshot of alliance and war state
 * is rebuilt and sent back to that player only. The snapshot builder only reads alliance and war
 * data. The client-bound half passes each received snapshot to ClientNetworkBridge. The class
 * keeps no state of its own.
 */
package dev.velbenor.capitalandwar.network;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.client.ClientNetworkBridge;
import dev.velbenor.capitalandwar.diplomacy.Alliance;
import dev.velbenor.capitalandwar.diplomacy.AllianceService;
import dev.velbenor.capitalandwar.diplomacy.AllianceWarIntegration;
import dev.velbenor.capitalandwar.network.payload.AcceptAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.AllianceWarRef;
import dev.velbenor.capitalandwar.network.payload.CreateAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.InviteAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.KickAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.LeaveAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestAllianceSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RespondCallToArmsC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SeparatePeaceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncAllianceDataS2CPayload;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.AllySide;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Server-side C2S handlers for the diplomacy/alliance system.
 *
 * <p>Every action here is gated by {@link #officerTeamOf}: the sender must be
 * an officer-or-better member of a FTB Team. The manager-resolved team id is
 * the only identity ever trusted - the handler never parses a team id out of
 * the payload.
 *
 * <p>After every action, including failed ones, the handler re-sends a fresh
 * {@link SyncAllianceDataS2CPayload} snapshot to the caller.
 */
@EventBusSubscriber(modid = "capital_and_war", bus = EventBusSubscriber.Bus.MOD)
public final class AllianceNetworking {

    /**
     * Never instantiated; every member is static and reached through the event bus or the lambdas
     * registered below.
     */
    private AllianceNetworking() {
    }

    /**
     * Runs on the mod event bus because of the class-level subscriber annotation, so all payload
     * types are known before any connection exchanges them.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server register under the same version string, so bumping it on one side
        // alone makes the two sides disagree about this channel.
        PayloadRegistrar registrar = event.registrar("1");

        // Each server-bound handler defers its body with enqueueWork so alliance and war data are
        // read and changed on the main server thread, not the network thread that decoded the
        // packet.
        registrar.playToServer(
                RequestAllianceSyncC2SPayload.TYPE,
                RequestAllianceSyncC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRequestSync(ctx)));

        registrar.playToServer(
                CreateAllianceC2SPayload.TYPE,
                CreateAllianceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleCreate(payload, ctx)));

        registrar.playToServer(
                InviteAllianceC2SPayload.TYPE,
                InviteAllianceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleInvite(payload, ctx)));

        registrar.playToServer(
                AcceptAllianceC2SPayload.TYPE,
                AcceptAllianceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleAccept(payload, ctx)));

        registrar.playToServer(
                LeaveAllianceC2SPayload.TYPE,
                LeaveAllianceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleLeave(ctx)));

        registrar.playToServer(
                KickAllianceC2SPayload.TYPE,
                KickAllianceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleKick(payload, ctx)));

        registrar.playToServer(
                RespondCallToArmsC2SPayload.TYPE,
                RespondCallToArmsC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRespondCallToArms(payload, ctx)));

        registrar.playToServer(
                SeparatePeaceC2SPayload.TYPE,
                SeparatePeaceC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleSeparatePeace(payload, ctx)));

        // The only client-bound payload; its handler is also deferred so the client bridge runs on
        // the client main thread.
        registrar.playToClient(
                SyncAllianceDataS2CPayload.TYPE,
                SyncAllianceDataS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientNetworkBridge.onAllianceSyncReceived(payload)));
    }

    // -----------------------------------------------------------------------
    // C2S handlers - gates live in the shared service
    // ({@link AllianceService}); these are thin wrappers that resolve the
    // sender's team (officer-or-better with a manager-resolved team), call the
    // service, toast the outcome, and re-send the caller's sync snapshot.
    // -----------------------------------------------------------------------

    private static void handleRequestSync(IPayloadContext ctx) {
        // Has no officer check, unlike the action handlers, so any member of a team, or a player
        // with no team, can ask for a snapshot.
        if (ctx.player() instanceof ServerPlayer player) {
            sendSync(player);
        }
    }

    private static void handleCreate(CreateAllianceC2SPayload payload, IPayloadContext ctx) {
        // Returning here skips the final sendSync, so a non-ServerPlayer sender gets no reply at
        // all.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // When the sender has no team or ranks below officer, the Optional is empty and no message
        // is sent, but sendSync below still runs, so the caller only sees refreshed data.
        officerTeamOf(player).ifPresent(team -> {
            AllianceService.CreateResult result = AllianceService.create(player.getServer(), team, payload.name());
            // A switch expression over an enum must cover every constant, so adding a CreateResult
            // value without a case here fails to compile.
            String message = switch (result) {
                case SUCCESS -> "Alliance \"" + NationNames.normalize(payload.name()) + "\" created.";
                case NAME_TAKEN -> "An alliance with that name already exists.";
                case ALREADY_IN_ALLIANCE -> "Your nation is already in an alliance.";
                case INVALID_NAME -> "That alliance name is empty once spaces are removed - pick another.";
            };
            player.sendSystemMessage(Component.literal(message));
        });
        sendSync(player);
    }

    private static void handleInvite(InviteAllianceC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The target is looked up by display name; if no team matches, the inner lambda is skipped
        // and the caller gets no message, only the sync.
        officerTeamOf(player).ifPresent(team -> NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), payload.nation())
                .ifPresent(target -> {
                    AllianceService.InviteResult result = AllianceService.invite(player.getServer(), team, target);
                    String message = switch (result) {
                        case SUCCESS -> "Invited " + NationNames.displayName(target) + " to your alliance.";
                        case NOT_LEADER ->
                                "Only your alliance's leader nation may invite others.";
                        case FULL -> "Your alliance is already at its maximum size.";
                        case ALREADY_MEMBER -> "That nation is already in your alliance.";
                        case ALREADY_INVITED -> "That nation already has a pending invite.";
                        case TARGET_ALREADY_IN_ALLIANCE -> "That nation is already in another alliance.";
                    };
                    player.sendSystemMessage(Component.literal(message));
                }));
        sendSync(player);
    }

    private static void handleAccept(AcceptAllianceC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        officerTeamOf(player).ifPresent(team -> {
            // The alliance name from the payload is passed through unchanged; AllianceService
            // decides whether it matches a pending invite.
            AllianceService.AcceptResult result = AllianceService.accept(player.getServer(), team, payload.name());
            String message = switch (result) {
                case SUCCESS -> "Your nation has joined the " + payload.name() + " alliance.";
                case NO_PENDING_INVITE -> "No pending invite from that alliance.";
                case FULL -> "That alliance is already full.";
                case ALREADY_IN_ALLIANCE -> "Your nation is already in an alliance.";
            };
            player.sendSystemMessage(Component.literal(message));
        });
        sendSync(player);
    }

    private static void handleLeave(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        officerTeamOf(player).ifPresent(team -> {
            // Takes no target from the payload; it always acts on the sender's own resolved team.
            AllianceService.LeaveResult result = AllianceService.leave(player.getServer(), team);
            String message = switch (result) {
                case SUCCESS -> "Your nation has left its alliance.";
                case NOT_IN_ALLIANCE -> "Your nation isn't in an alliance.";
                case WAR_LOCKED ->
                        "Your alliance is war-locked - it can't be left while a member is in an active war.";
            };
            player.sendSystemMessage(Component.literal(message));
        });
        sendSync(player);
    }

    private static void handleKick(KickAllianceC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Uses the same display-name lookup as invite, so an unknown nation name ends silently
        // apart from the sync.
        officerTeamOf(player).ifPresent(team -> NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), payload.nation())
                .ifPresent(target -> {
                    AllianceService.KickResult result = AllianceService.kick(player.getServer(), team, target);
                    String message = switch (result) {
                        case SUCCESS -> "Removed " + NationNames.displayName(target) + " from your alliance.";
                        case NOT_LEADER ->
                                "Only your alliance's leader nation may kick others.";
                        case NOT_A_MEMBER ->
                                "That nation isn't a kickable member of your alliance.";
                        case WAR_LOCKED ->
                                "Your alliance is war-locked - members can't be kicked while one is in an active war.";
                    };
                    player.sendSystemMessage(Component.literal(message));
                }));
        sendSync(player);
    }

    // -----------------------------------------------------------------------
    // War-aware branches
    // -----------------------------------------------------------------------

    private static void handleRespondCallToArms(RespondCallToArmsC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // An unknown war id leaves the Optional empty, so nothing is said and only the sync is
        // sent.
        officerTeamOf(player).ifPresent(team -> WarManager.findById(player.getServer(), payload.warId())
                .ifPresent(war -> {
                    // Accepting tries two routes in order. First it answers a pending Call to Arms
                    // as defender; if that does not return JOINED, it tries joining as an alliance
                    // ally.
                    if (payload.accept()) {
                        // Accepting a Call to Arms joins on the defender's side.
                        WarManager.CallToArmsResult result = WarManager.respondCallToArms(
                                player.getServer(), war, team.getTeamId(),
                                true, AllySide.DEFENDER);
                        // Any non-JOINED result falls through to the alliance route. This covers a
                        // team with no pending Call to Arms for this war.
                        if (result == WarManager.CallToArmsResult.JOINED) {
                            player.sendSystemMessage(Component.literal("Your nation has joined the war!"));
                        } else {
                            // Otherwise fall back to joining on whichever side the
                            // caller's alliance supports, if any.
                            AllySide side = AllianceService.allianceOf(player.getServer(), team.getTeamId())
                                    .map(a -> WarManager.sideToSupport(war, a.memberTeamIds)).orElse(null);
                            // The null check short-circuits, so joinAsAlly is never called without
                            // a side. For example, a team outside any alliance gets joined = false
                            // and the "can't join" message.
                            boolean joined = side != null
                                    && WarManager.joinAsAlly(player.getServer(), war, team.getTeamId(), side);
                            player.sendSystemMessage(Component.literal(joined
                                    ? "Your nation has joined the war alongside your alliance!"
                                    : "Your nation can't join that war - no ally is fighting it, or you're already in it."));
                        }
                    } else {
                        // Declining goes through AllianceWarIntegration rather than WarManager
                        // directly; only a DECLINED result counts, and any other result produces
                        // the "no pending Call to Arms" message.
                        boolean declined = AllianceWarIntegration.decline(player.getServer(), war, team.getTeamId())
                                == WarManager.CallToArmsResult.DECLINED;
                        player.sendSystemMessage(Component.literal(declined
                                ? "You've declined the Call to Arms - your nation has been removed from the alliance."
                                : "Your nation has no pending Call to Arms for that war."));
                    }
                }));
        sendSync(player);
    }

    private static void handleSeparatePeace(SeparatePeaceC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        officerTeamOf(player).ifPresent(team -> WarManager.findById(player.getServer(), payload.warId())
                .ifPresent(war -> {
                    // withdrawAlly alone decides the outcome; a false result covers both a war the
                    // team never joined and one it is in as main attacker or defender, if the
                    // service rejects those.
                    boolean withdrew = WarManager.withdrawAlly(player.getServer(), war, team.getTeamId());
                    player.sendSystemMessage(Component.literal(withdrew
                            ? "Your nation has made a separate peace and withdrawn from the war."
                            : "Your nation isn't a joined ally of that war."));
                }));
        sendSync(player);
    }

    /**
     * Builds the small war reference used by the call-to-arms, separate-peace and joinable lists:
     * the war id plus both sides' display names. A side whose team can no longer be found shows as
     * "?".
     */
    private static AllianceWarRef warRef(War war) {
        Team attacker = FTBTeamsAPI.api().getManager().getTeamByID(war.attackerTeamId).orElse(null);
        Team defender = FTBTeamsAPI.api().getManager().getTeamByID(war.defenderTeamId).orElse(null);
        return new AllianceWarRef(
                war.id,
                attacker != null ? NationNames.displayName(attacker) : "?",
                defender != null ? NationNames.displayName(defender) : "?");
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private static Optional<Team> officerTeamOf(ServerPlayer player) {
        // If the FTB Teams manager is not loaded yet, this yields empty, so every action handler
        // silently does nothing but sync.
        Optional<Team> teamOpt = FTBTeamsAPI.api().isManagerLoaded()
                ? FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID())
                : Optional.empty();
        // The filter empties the result when the player's rank in their own team is below officer,
        // which is the single gate shared by all action handlers.
        return teamOpt.filter(t -> t.getRankForPlayer(player.getUUID()).isOfficerOrBetter());
    }

    private static void sendSync(ServerPlayer player) {
        // Resolved without the rank filter, so ordinary members still receive their nation's
        // alliance view.
        Optional<Team> teamOpt = FTBTeamsAPI.api().isManagerLoaded()
                ? FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID())
                : Optional.empty();
        // These defaults are what a team-less player receives: no alliance, empty names and empty
        // lists. The public alliance list built later is still filled in for them.
        boolean hasAlliance = false;
        String allianceName = "";
        String leaderName = "";
        boolean isLeader = false;
        List<String> memberNames = new ArrayList<>();
        List<String> pendingInviteAllianceNames = new ArrayList<>();
        List<AllianceWarRef> callToArms = new ArrayList<>();
        List<AllianceWarRef> separatePeaceEligible = new ArrayList<>();

        if (teamOpt.isPresent()) {
            UUID myId = teamOpt.get().getTeamId();
            Optional<Alliance> allianceOpt = AllianceService.allianceOf(player.getServer(), myId);
            if (allianceOpt.isPresent()) {
                Alliance alliance = allianceOpt.get();
                hasAlliance = true;
                allianceName = alliance.name;
                leaderName = FTBTeamsAPI.api().getManager().getTeamByID(alliance.leaderTeamId)
                        .map(NationNames::displayName).orElse("?");
                isLeader = alliance.isLeader(myId);
                // Member ids whose team cannot be resolved are skipped, so memberNames can be
                // shorter than the count shown in allAlliances. For example, three ids with one
                // unresolvable team give two names but "3 members".
                for (UUID memberId : alliance.memberTeamIds) {
                    FTBTeamsAPI.api().getManager().getTeamByID(memberId)
                            .ifPresent(t -> memberNames.add(NationNames.displayName(t)));
                }
            } else {
                // Not in an alliance: show any pending invites targeting this team.
                for (Alliance alliance : AllianceService.data(player.getServer()).alliances) {
                    // pendingInvites is keyed by alliance id and returns null for an alliance with
                    // no invites, hence the null check before contains.
                    List<UUID> invites = AllianceService.data(player.getServer()).pendingInvites.get(alliance.id);
                    if (invites != null && invites.contains(myId)) {
                        pendingInviteAllianceNames.add(alliance.name);
                    }
                }
            }

            // Filled whether or not the team is in an alliance, since a pending Call to Arms is
            // tracked per war.
            for (War war : WarManager.warsWithPendingCallToArms(player.getServer(), myId)) {
                callToArms.add(warRef(war));
            }
            for (War war : WarManager.warsInvolving(player.getServer(), myId)) {
                // Only wars where the team appears in allyParticipants qualify. A war the team is
                // in only as main attacker or defender is left out.
                if (war.allyParticipants.containsKey(myId)) {
                    separatePeaceEligible.add(warRef(war));
                }
            }
        }

        // Lists every alliance for everyone, including team-less players, in the form "North
        // (Avar) - 3 members". An unresolvable leader team shows as "?".
        List<String> allAlliances = new ArrayList<>();
        for (Alliance alliance : AllianceService.data(player.getServer()).alliances) {
            String leader = FTBTeamsAPI.api().getManager().getTeamByID(alliance.leaderTeamId)
                    .map(NationNames::displayName).orElse("?");
            allAlliances.add(alliance.name + " (" + leader + ") - " + alliance.memberTeamIds.size() + " members");
        }
        // Each entry starts with the alliance name, so the case-insensitive sort orders the list
        // by alliance name.
        allAlliances.sort(String::compareToIgnoreCase);

        // joinable: active wars this team isn't in, has no pending Call to Arms
        // for, and where its alliance has a side to support. allAlliances above
        // stays unfiltered.
        List<AllianceWarRef> joinable = new ArrayList<>();
        // Stays empty for a team-less player or a team outside any alliance, because the loop runs
        // only inside the alliance Optional.
        if (teamOpt.isPresent()) {
            UUID myId = teamOpt.get().getTeamId();
            AllianceService.allianceOf(player.getServer(), myId).ifPresent(alliance -> {
                for (War war : WarManager.activeWars(player.getServer())) {
                    // A war is skipped when the team is already involved or already has a pending
                    // Call to Arms, so the client never offers the same war through two different
                    // actions.
                    if (!war.involves(myId) && !war.pendingCallToArms.containsKey(myId)
                            && WarManager.sideToSupport(war, alliance.memberTeamIds) != null) {
                        joinable.add(warRef(war));
                    }
                }
            });
        }

        // Sent to this one player only; other members of the same team are not refreshed by this
        // call.
        PacketDistributor.sendToPlayer(player, new SyncAllianceDataS2CPayload(
                hasAlliance, allianceName, leaderName, isLeader, memberNames,
                pendingInviteAllianceNames, callToArms, separatePeaceEligible, allAlliances,
                joinable));
    }
}
