/*
 * Registers the /alliance command tree and routes each subcommand to AllianceService, WarManager
 * or AllianceWarIntegration, then turns the returned result enum into a chat success or failure
 * line. The player-facing handlers first resolve the caller's nation through requireTeam or
 * requireOfficer. Those helpers throw exceptions whose messages are written for chat, and each
 * handler's try/catch passes any exception to fail, so that text becomes the failure line and the
 * command returns 0. A successful outcome returns 1, so the command result works as a success
 * flag. The admin branch is gated on permission level 2 and skips the nation checks entirely.
 */
package dev.velbenor.capitalandwar.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.diplomacy.Alliance;
import dev.velbenor.capitalandwar.diplomacy.AllianceService;
import dev.velbenor.capitalandwar.diplomacy.AllianceWarIntegration;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.AllySide;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * The alliance brigadier commands in one place - each resolves a command shape to an
 * {@link AllianceService} call and translates the result enum back to a chat line.
 */
public final class AllianceCommand {
    /**
     * Private constructor, because every member of the class is static.
     */
    private AllianceCommand() {}

    /**
     * Suggests the display name of every party team. Names are escaped so that ones containing
     * spaces or quotes parse back as a single string argument. If the FTB Teams manager isn't
     * loaded yet, it returns an empty suggestion list instead of failing. Only party teams are
     * offered, which matches requireTeam, since it rejects non-party teams as nations.
     */
    private static final SuggestionProvider<CommandSourceStack> NATION_SUGGESTIONS = (ctx, builder) -> {
        if (FTBTeamsAPI.api().isManagerLoaded()) {
            for (Team team : FTBTeamsAPI.api().getManager().getTeams()) {
                if (team.isPartyTeam()) {
                    builder.suggest(StringArgumentType.escapeIfRequired(NationNames.displayName(team)));
                }
            }
        }
        return builder.buildFuture();
    };

    /**
     * Suggests each stored alliance name, escaped for the quoted string argument, and is attached
     * only to admin delete.
     */
    private static final SuggestionProvider<CommandSourceStack> ALLIANCE_SUGGESTIONS = (ctx, builder) -> {
        for (Alliance alliance : AllianceService.data(ctx.getSource().getServer()).alliances) {
            builder.suggest(StringArgumentType.escapeIfRequired(alliance.name));
        }
        return builder.buildFuture();
    };

    /**
     * callarms accept and decline each execute both with and without a warId argument, and both
     * shapes land in callArms, which lets resolveCallToArmsWar decide whether warId was given. The
     * requires check on admin blocks both of its subcommands for sources below permission level 2.
     * The name arguments of create and accept have no suggestions.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("alliance")
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.string())
                    .executes(AllianceCommand::create)))
            .then(Commands.literal("invite")
                .then(Commands.argument("nation", StringArgumentType.string())
                    .suggests(NATION_SUGGESTIONS)
                    .executes(AllianceCommand::invite)))
            .then(Commands.literal("accept")
                .then(Commands.argument("name", StringArgumentType.string())
                    .executes(AllianceCommand::accept)))
            .then(Commands.literal("leave")
                .executes(AllianceCommand::leave))
            .then(Commands.literal("kick")
                .then(Commands.argument("nation", StringArgumentType.string())
                    .suggests(NATION_SUGGESTIONS)
                    .executes(AllianceCommand::kick)))
            .then(Commands.literal("status")
                .executes(AllianceCommand::status))
            .then(Commands.literal("callarms")
                .then(Commands.literal("accept")
                    .executes(ctx -> callArms(ctx, true))
                    .then(Commands.argument("warId", StringArgumentType.string())
                        .executes(ctx -> callArms(ctx, true))))
                .then(Commands.literal("decline")
                    .executes(ctx -> callArms(ctx, false))
                    .then(Commands.argument("warId", StringArgumentType.string())
                        .executes(ctx -> callArms(ctx, false)))))
            .then(Commands.literal("separatepeace")
                .then(Commands.argument("warId", StringArgumentType.string())
                    .executes(AllianceCommand::separatePeace)))
            .then(Commands.literal("admin")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("delete")
                    .then(Commands.argument("name", StringArgumentType.string())
                        .suggests(ALLIANCE_SUGGESTIONS)
                        .executes(AllianceCommand::adminDelete)))
                .then(Commands.literal("list")
                    .executes(AllianceCommand::adminList))));
    }

    /**
     * Passing true to sendSuccess relays the line to operators. State-changing results such as
     * this one use true, while read-only listings pass false.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // The officer check runs before the argument is read, so a caller with no nation or no
            // rank gets that error rather than a name error.
            Team team = requireOfficer(source);
            String name = StringArgumentType.getString(ctx, "name");
            AllianceService.CreateResult result = AllianceService.create(source.getServer(), team, name);
            switch (result) {
                case SUCCESS -> source.sendSuccess(
                    () -> Component.literal("Alliance \"" + NationNames.normalize(name) + "\" created - your nation leads it."), true);
                case NAME_TAKEN -> source.sendFailure(Component.literal("An alliance with that name already exists."));
                case ALREADY_IN_ALLIANCE -> source.sendFailure(Component.literal("Your nation is already in an alliance."));
                case INVALID_NAME -> source.sendFailure(Component.literal("That alliance name is empty once spaces are removed - pick another."));
            }
            // Only SUCCESS yields 1. Every other CreateResult value has already sent its failure
            // line and returns 0.
            return result == AllianceService.CreateResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Both nations are resolved before the service call. An unknown target display name makes
     * requireNation throw, and the catch reports it as "Unknown nation: <name>".
     */
    private static int invite(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            Team target = requireNation(ctx, "nation");
            AllianceService.InviteResult result = AllianceService.invite(source.getServer(), team, target);
            switch (result) {
                case SUCCESS -> source.sendSuccess(
                    () -> Component.literal("Invited " + NationNames.displayName(target) + " to your alliance."), true);
                case NOT_LEADER -> source.sendFailure(Component.literal("Only your alliance's leader nation may invite others."));
                case FULL -> source.sendFailure(Component.literal("Your alliance is already at its maximum size."));
                case ALREADY_MEMBER -> source.sendFailure(Component.literal("That nation is already in your alliance."));
                case ALREADY_INVITED -> source.sendFailure(Component.literal("That nation already has a pending invite."));
                case TARGET_ALREADY_IN_ALLIANCE -> source.sendFailure(Component.literal("That nation is already in another alliance."));
            }
            return result == AllianceService.InviteResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Accepting is restricted to officers of the invited nation. The success line echoes the name
     * exactly as typed, not normalized as in create.
     */
    private static int accept(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            String name = StringArgumentType.getString(ctx, "name");
            AllianceService.AcceptResult result = AllianceService.accept(source.getServer(), team, name);
            switch (result) {
                case SUCCESS -> source.sendSuccess(() -> Component.literal("Your nation has joined the " + name + " alliance."), true);
                case NO_PENDING_INVITE -> source.sendFailure(Component.literal("No pending invite from that alliance."));
                case FULL -> source.sendFailure(Component.literal("That alliance is already full."));
                case ALREADY_IN_ALLIANCE -> source.sendFailure(Component.literal("Your nation is already in an alliance."));
            }
            return result == AllianceService.AcceptResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * The service decides whether leaving is allowed; WAR_LOCKED means some alliance member is in
     * an active war.
     */
    private static int leave(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            AllianceService.LeaveResult result = AllianceService.leave(source.getServer(), team);
            switch (result) {
                case SUCCESS -> source.sendSuccess(() -> Component.literal("Your nation has left its alliance."), true);
                case NOT_IN_ALLIANCE -> source.sendFailure(Component.literal("Your nation isn't in an alliance."));
                case WAR_LOCKED -> source.sendFailure(Component.literal("Your alliance is war-locked - it can't be left while a member is in an active war."));
            }
            return result == AllianceService.LeaveResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * The leader-only, membership and war-lock checks all happen inside AllianceService.kick. This
     * handler only maps the outcome, and NOT_A_MEMBER also covers members the service won't let be
     * kicked.
     */
    private static int kick(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            Team target = requireNation(ctx, "nation");
            AllianceService.KickResult result = AllianceService.kick(source.getServer(), team, target);
            switch (result) {
                case SUCCESS -> source.sendSuccess(
                    () -> Component.literal("Removed " + NationNames.displayName(target) + " from your alliance."), true);
                case NOT_LEADER -> source.sendFailure(Component.literal("Only your alliance's leader nation may kick others."));
                case NOT_A_MEMBER -> source.sendFailure(Component.literal("That nation isn't a kickable member of your alliance."));
                case WAR_LOCKED -> source.sendFailure(Component.literal("Your alliance is war-locked - members can't be kicked while one is in an active war."));
            }
            return result == AllianceService.KickResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Uses requireTeam rather than requireOfficer, so any nation member may view the status. Not
     * being in an alliance is still reported as a successful query and returns 1.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireTeam(source);
            var allianceOpt = AllianceService.allianceOf(source.getServer(), team.getTeamId());
            if (allianceOpt.isEmpty()) {
                source.sendSuccess(() -> Component.literal("Your nation isn't in an alliance."), false);
                return 1;
            }
            Alliance alliance = allianceOpt.get();
            source.sendSuccess(() -> Component.literal("Alliance: " + alliance.name + " (leader: "
                + FTBTeamsAPI.api().getManager().getTeamByID(alliance.leaderTeamId).map(NationNames::displayName).orElse("?") + ")"), false);
            for (UUID memberId : alliance.memberTeamIds) {
                String memberName = FTBTeamsAPI.api().getManager().getTeamByID(memberId)
                    .map(NationNames::displayName).orElse("Unknown");
                // A member is marked at war when WarManager.warsInvolving returns any war for it,
                // which costs one lookup per member.
                boolean atWar = !WarManager.warsInvolving(source.getServer(), memberId).isEmpty();
                source.sendSuccess(() -> Component.literal("  - " + memberName + (atWar ? " (at war)" : "")), false);
            }
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * accept chooses between joining through WarManager and declining through
     * AllianceWarIntegration. In both paths only NO_PENDING_CALL counts as failure, and any other
     * result is reported as success.
     */
    private static int callArms(CommandContext<CommandSourceStack> ctx, boolean accept) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            War war = resolveCallToArmsWar(ctx, source, team);
            if (accept) {
                // The ally side is always DEFENDER here, so a nation answering the call joins the
                // defending side.
                WarManager.CallToArmsResult result = WarManager.respondCallToArms(source.getServer(), war, team.getTeamId(), true, AllySide.DEFENDER);
                if (result == WarManager.CallToArmsResult.NO_PENDING_CALL) {
                    source.sendFailure(Component.literal("Your nation has no pending Call to Arms for that war."));
                    return 0;
                }
                source.sendSuccess(() -> Component.literal("Your nation has joined the defensive war!"), true);
            } else {
                if (AllianceWarIntegration.decline(source.getServer(), war, team.getTeamId()) == WarManager.CallToArmsResult.NO_PENDING_CALL) {
                    source.sendFailure(Component.literal("Your nation has no pending Call to Arms for that war."));
                    return 0;
                }
                // The message tells the player that declining costs their nation its alliance
                // membership, a result of AllianceWarIntegration.decline.
                source.sendSuccess(() -> Component.literal("You've declined the Call to Arms - your nation has been removed from the alliance."), true);
            }
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Checks whether warId was actually parsed by scanning the context's nodes, because reading an
     * absent argument would throw. When warId is given but isn't a valid UUID, UUID.fromString
     * throws and the caller's catch shows that message.
     */
    private static War resolveCallToArmsWar(CommandContext<CommandSourceStack> ctx, CommandSourceStack source, Team team) {
        if (ctx.getNodes().stream().anyMatch(node -> node.getNode().getName().equals("warId"))) {
            UUID warId = UUID.fromString(StringArgumentType.getString(ctx, "warId"));
            return WarManager.findById(source.getServer(), warId)
                .orElseThrow(() -> new IllegalArgumentException("No such war."));
        }
        // Without a warId the call must be unambiguous. For example, one pending war returns that
        // war, while zero or two pending wars throw, and fail shows the message, such as "has 2
        // pending Calls to Arms".
        List<War> pending = WarManager.warsWithPendingCallToArms(source.getServer(), team.getTeamId());
        if (pending.isEmpty()) {
            throw new IllegalArgumentException("Your nation has no pending Call to Arms.");
        }
        if (pending.size() > 1) {
            throw new IllegalArgumentException("Your nation has " + pending.size() + " pending Calls to Arms - answer them on the Alliance tab, or name the war explicitly.");
        }
        return pending.get(0);
    }

    /**
     * Has no try/catch and no nation check; the permission gate on the admin node is its only
     * guard. It looks up the alliance with AllianceService.findByName, and deleteAlliance returns
     * a count that is reported as released member nations.
     */
    private static int adminDelete(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name");
        Optional<Alliance> allianceOpt = AllianceService.findByName(source.getServer(), name);
        if (allianceOpt.isEmpty()) {
            source.sendFailure(Component.literal("No alliance called \"" + name + "\"."));
            return 0;
        }
        int members = AllianceService.deleteAlliance(source.getServer(), allianceOpt.get());
        source.sendSuccess(() -> Component.literal("Deleted alliance \"" + name + "\" (" + members + " member nation(s) released)."), true);
        return 1;
    }

    /**
     * Reads the alliances list straight from AllianceService's data. An empty list still counts as
     * a successful query and returns 1.
     */
    private static int adminList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        List<Alliance> alliances = AllianceService.data(source.getServer()).alliances;
        if (alliances.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No alliances exist."), false);
            return 1;
        }
        for (Alliance alliance : alliances) {
            String leader = FTBTeamsAPI.api().getManager().getTeamByID(alliance.leaderTeamId)
                .map(NationNames::displayName).orElse("?");
            // The member count is the size of memberTeamIds, and an unresolvable leader shows as
            // "?".
            source.sendSuccess(() -> Component.literal("  - " + alliance.name + " (leader: " + leader + ", " + alliance.memberTeamIds.size() + " members)"), false);
        }
        return 1;
    }

    /**
     * Unlike callarms, this requires an explicit warId. A missing war throws "No such war." into
     * the catch, and withdrawAlly returning false means the nation is not a joined ally of that
     * war.
     */
    private static int separatePeace(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            UUID warId = UUID.fromString(StringArgumentType.getString(ctx, "warId"));
            War war = WarManager.findById(source.getServer(), warId)
                .orElseThrow(() -> new IllegalArgumentException("No such war."));
            boolean withdrew = WarManager.withdrawAlly(source.getServer(), war, team.getTeamId());
            if (!withdrew) {
                source.sendFailure(Component.literal("Your nation isn't a joined ally of that war."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("Your nation has made a separate peace and withdrawn from the war."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Exceptions with a null message fall back to generic text, so a failure line is still sent.
     * It returns 0 so the command reports no success.
     */
    private static int fail(CommandSourceStack source, Exception e) {
        source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : "Command failed."));
        return 0;
    }

    /**
     * For a non-player source such as the console, getPlayerOrException throws, and the handler's
     * catch reports it. A player whose team is not a party team is treated the same as having no
     * team.
     */
    private static Team requireTeam(CommandSourceStack source) throws Exception {
        var player = source.getPlayerOrException();
        Optional<Team> team = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        if (team.isEmpty() || !team.get().isPartyTeam()) {
            throw new IllegalStateException("You're not in a nation.");
        }
        return team.get();
    }

    /**
     * requireTeam runs before the rank check, so "not in a nation" takes precedence over "not an
     * officer".
     */
    private static Team requireOfficer(CommandSourceStack source) throws Exception {
        var player = source.getPlayerOrException();
        Team team = requireTeam(source);
        if (!team.getRankForPlayer(player.getUUID()).isOfficerOrBetter()) {
            throw new IllegalStateException("Only nation officers or the owner may do that.");
        }
        return team;
    }

    /**
     * Resolves the argument by display name through NationNames, the same form NATION_SUGGESTIONS
     * offers. A name that matches no team throws IllegalStateException, which the calling handler
     * catches.
     */
    private static Team requireNation(CommandContext<CommandSourceStack> ctx, String argName) {
        String name = StringArgumentType.getString(ctx, argName);
        return NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), name)
            .orElseThrow(() -> new IllegalStateException("Unknown nation: " + name));
    }
}
