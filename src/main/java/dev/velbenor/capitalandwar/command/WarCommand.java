/*
 * Builds the /war command tree with Brigadier and sends each branch to a static handler. Each
 * handler checks the caller, resolves nation arguments by display name, calls the war,
 * justification, peace-conference, fort, vassalage, capital or resource-node services, and reports
 * the outcome in chat. Most player-facing handlers follow the same steps: get the caller's team
 * through requireTeam or requireOfficer, check an FTB Ranks node, resolve the other nation, then
 * find the active war between the two. The require helpers throw IllegalStateException with a
 * message a player can read. Handlers wrapped in try pass any exception to fail, which shows that
 * message and returns 0. Messages that follow a change pass true to sendSuccess so operators also
 * see them, while read-only listings pass false.
 */
package dev.velbenor.capitalandwar.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.compat.FTBRanksCompat;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.diplomacy.VassalageService;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.nation.CapitalRelocationService;
import dev.velbenor.capitalandwar.network.PeaceConferenceNetworking;
import dev.velbenor.capitalandwar.network.WarNetworking;
import dev.velbenor.capitalandwar.resource.ResourceNodeService;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.AllySide;
import dev.velbenor.capitalandwar.war.CasusBelliService;
import dev.velbenor.capitalandwar.war.Justification;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarGoal;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarState;
import dev.velbenor.capitalandwar.war.WarscoreService;
import dev.velbenor.capitalandwar.war.fort.FortManager;
import dev.velbenor.capitalandwar.war.peace.PeaceConferenceManager;
import dev.velbenor.capitalandwar.war.peace.TreatyObligationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The /war command: declaring war, peace/ceasefire negotiation, fort placement,
 * and admin controls (toggling wars, tuning prep and justification time, adjusting
 * Warscore, managing resource nodes).
 */
public final class WarCommand {

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated, so register is its single entry point.
     */
    private WarCommand() {
    }

    /** Tab-completes nation names for the "nation"/"team" command arguments. */
    private static final SuggestionProvider<CommandSourceStack> NATION_SUGGESTIONS = (ctx, builder) -> {
        // Until FTB Teams has loaded its team manager there is nothing to list, so this returns an
        // empty suggestion set instead of calling getManager.
        if (!FTBTeamsAPI.api().isManagerLoaded()) {
            return builder.buildFuture();
        }
        for (Team team : FTBTeamsAPI.api().getManager().getTeams()) {
            // Only party teams are offered as nation names. This matches requireOfficer, which
            // rejects any non-party team as the caller's nation. A name an unquoted word can't
            // hold, such as "Dragon's_Reach", is offered in quotes so the completed line parses.
            if (team.isPartyTeam()) {
                builder.suggest(StringArgumentType.escapeIfRequired(NationNames.displayName(team)));
            }
        }
        return builder.buildFuture();
    };

    /**
     * Builds the whole /war tree in one register call. Every nation argument uses
     * StringArgumentType.string(), which accepts either a single unquoted word or a quoted phrase,
     * so names that need quoting can still be typed; this matches how NATION_SUGGESTIONS escapes
     * them. The credits branch needs permission level 2. The admin branch needs level 2 and, for a
     * player source, the configured FTB Ranks admin node. A source with no player passes on
     * permission level alone.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier tries a literal child whose name matches the next word before an argument
        // sibling, so under peace and ceasefire the words accept and deny reach those branches
        // rather than being read as a nation name. Integer bounds are enforced during parsing:
        // justify and ceasefire hours at least 1, credits at least 1, warscore set at least 0
        // (warscore add takes any integer), prep-time 1 to 43200 minutes (30 days) and
        // justify-time 1 to 1440 hours (60 days).
        dispatcher.register(Commands.literal("war")
                .then(Commands.literal("declare")
                        .then(Commands.argument("nation", StringArgumentType.string())
                                .suggests(NATION_SUGGESTIONS)
                                .executes(WarCommand::declare)))
                .then(Commands.literal("justify")
                        .then(Commands.literal("start")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("goal", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    // Offers every WarGoal constant name. justifyStart
                                                    // upper-cases the typed word before valueOf, so
                                                    // lower-case entry such as conquest still matches
                                                    // CONQUEST.
                                                    for (WarGoal g : WarGoal.values()) {
                                                        b.suggest(g.name());
                                                    }
                                                    return b.buildFuture();
                                                })
                                                .then(Commands.argument("hours", IntegerArgumentType.integer(1))
                                                        .executes(WarCommand::justifyStart)))))
                        .then(Commands.literal("status")
                                .executes(WarCommand::justifyStatus)))
                .then(Commands.literal("peace")
                        .then(Commands.literal("accept")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(ctx -> respondPeace(ctx, true))))
                        .then(Commands.literal("deny")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(ctx -> respondPeace(ctx, false))))
                        .then(Commands.argument("nation", StringArgumentType.string())
                                .suggests(NATION_SUGGESTIONS)
                                .executes(WarCommand::requestPeace)))
                .then(Commands.literal("ceasefire")
                        .then(Commands.literal("offer")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("hours", IntegerArgumentType.integer(1))
                                                .executes(WarCommand::requestCeasefire))))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(ctx -> respondCeasefire(ctx, true))))
                        .then(Commands.literal("deny")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(ctx -> respondCeasefire(ctx, false))))
                        .then(Commands.literal("cancel")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(WarCommand::cancelCeasefire))))
                .then(Commands.literal("status")
                        .executes(WarCommand::statusSelf)
                        .then(Commands.argument("nation", StringArgumentType.string())
                                .suggests(NATION_SUGGESTIONS)
                                .executes(WarCommand::statusOne)))
                .then(Commands.literal("warscore")
                        .executes(WarCommand::warscoreStatus))
                .then(Commands.literal("conference")
                        .then(Commands.literal("propose")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(ctx -> conferenceAction(ctx, "PROPOSE"))))
                        .then(Commands.literal("accept")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(ctx -> conferenceAction(ctx, "ACCEPT"))))
                        .then(Commands.literal("deny")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(ctx -> conferenceAction(ctx, "REJECT")))))
                .then(Commands.literal("capital")
                        .then(Commands.literal("set")
                                .executes(WarCommand::capitalSet)))
                .then(Commands.literal("vassalize")
                        .then(Commands.argument("nation", StringArgumentType.string())
                                .suggests(NATION_SUGGESTIONS)
                                .executes(WarCommand::vassalize)))
                .then(Commands.literal("release")
                        .then(Commands.argument("nation", StringArgumentType.string())
                                .suggests(NATION_SUGGESTIONS)
                                .executes(WarCommand::releaseVassal)))
                .then(Commands.literal("fort")
                        .then(Commands.literal("place")
                                .then(Commands.argument("nation", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .executes(WarCommand::fortPlace))))
                .then(Commands.literal("credits")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("add")
                                .then(Commands.argument("team", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> adminCredits(ctx, 1)))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("team", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> adminCredits(ctx, -1))))))
                .then(Commands.literal("admin")
                        .requires(s -> s.hasPermission(2) && (s.getPlayer() == null
                                || FTBRanksCompat.isAllowed(s.getPlayer(), CapitalAndWarConfig.CONFIG.ranksNodeAdmin.get())))
                        .then(Commands.literal("toggle")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(WarCommand::adminToggle)))
                        .then(Commands.literal("justify")
                                .then(Commands.literal("toggle")
                                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                                .executes(WarCommand::adminJustifyToggle))))
                        .then(Commands.literal("skip-prep")
                                .then(Commands.argument("team1", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("team2", StringArgumentType.string())
                                                .suggests(NATION_SUGGESTIONS)
                                                .executes(WarCommand::adminSkipPrep))))
                        .then(Commands.literal("skip-justify")
                                .then(Commands.argument("team1", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("team2", StringArgumentType.string())
                                                .suggests(NATION_SUGGESTIONS)
                                                .executes(WarCommand::adminSkipJustify))))
                        .then(Commands.literal("force-end")
                                .then(Commands.argument("team1", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("team2", StringArgumentType.string())
                                                .suggests(NATION_SUGGESTIONS)
                                                .executes(WarCommand::adminForceEnd))))
                        .then(Commands.literal("reset-bluemap")
                                .executes(WarCommand::adminResetBluemap))
                        .then(Commands.literal("warscore")
                                .then(Commands.argument("team1", StringArgumentType.string())
                                        .suggests(NATION_SUGGESTIONS)
                                        .then(Commands.argument("team2", StringArgumentType.string())
                                                .suggests(NATION_SUGGESTIONS)
                                                .then(Commands.literal("set")
                                                        .then(Commands.argument("nation", StringArgumentType.string())
                                                                .suggests(NATION_SUGGESTIONS)
                                                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                                                        .executes(ctx -> adminWarscore(ctx, false)))))
                                                .then(Commands.literal("add")
                                                        .then(Commands.argument("nation", StringArgumentType.string())
                                                                .suggests(NATION_SUGGESTIONS)
                                                                .then(Commands.argument("amount", IntegerArgumentType.integer())
                                                                        .executes(ctx -> adminWarscore(ctx, true))))))))
                        .then(Commands.literal("prep-time")
                                .then(Commands.literal("reset")
                                        .executes(ctx -> adminPrepTime(ctx, null)))
                                .then(Commands.argument("minutes", IntegerArgumentType.integer(1, 60 * 24 * 30))
                                        .executes(ctx -> adminPrepTime(ctx, IntegerArgumentType.getInteger(ctx, "minutes")))))
                        .then(Commands.literal("justify-time")
                                .then(Commands.literal("reset")
                                        .executes(ctx -> adminJustifyTime(ctx, null)))
                                .then(Commands.argument("hours", IntegerArgumentType.integer(1, 24 * 60))
                                        .executes(ctx -> adminJustifyTime(ctx, IntegerArgumentType.getInteger(ctx, "hours")))))
                        .then(Commands.literal("obligations")
                                .then(Commands.literal("clear")
                                        .then(Commands.argument("nation", StringArgumentType.string())
                                                .suggests(NATION_SUGGESTIONS)
                                                .executes(WarCommand::adminClearObligations))))
                        .then(Commands.literal("resourcenode")
                                .then(Commands.literal("add")
                                        .executes(WarCommand::adminResourceNodeAdd))
                                .then(Commands.literal("remove")
                                        .executes(WarCommand::adminResourceNodeRemove))
                                .then(Commands.literal("list")
                                        .executes(WarCommand::adminResourceNodeList))))
        );
    }

    // --- /war declare ---

    private static int declare(CommandContext<CommandSourceStack> ctx) {
        // Checks run in a fixed order: a player source, officer rank in a party team, the declare
        // ranks node, then the target name. The first failing step ends the command. A non-officer
        // therefore sees the officer message even if they also lack the node, and an unknown
        // nation is reported only to callers who passed the first three checks.
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            Team attacker = requireOfficer(source);
            // The configured declare node is checked here, and the same node also gates justify
            // start, fort place and capital set.
            if (!FTBRanksCompat.isAllowed(player, CapitalAndWarConfig.CONFIG.ranksNodeDeclare.get())) {
                source.sendFailure(Component.literal("You don't have permission to declare war."));
                return 0;
            }
            Team defender = requireNation(ctx, "nation");
            // WarManager.declare decides whether the war can start and supplies its own failure
            // text, which is passed to the caller unchanged.
            WarManager.DeclareOutcome outcome = WarManager.declare(source.getServer(), attacker, defender);
            if (!outcome.success) {
                source.sendFailure(Component.literal(outcome.message));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("War declared on " + NationNames.displayName(defender) + "!"), true);
            return 1;
        } catch (Exception e) {
            // Handles the IllegalStateException from the require helpers, the exception
            // getPlayerOrException raises for a non-player source, and any runtime exception from
            // the services. Each one becomes a chat failure and a 0 result.
            return fail(source, e);
        }
    }

    // --- /war justify start <nation> <goal> <hours> ---

    private static int justifyStart(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // The gating is the same as declare, except the officer check comes before the player
            // is fetched for the ranks check. requireOfficer itself requires a player source, so
            // the later getPlayerOrException never fails first.
            Team attacker = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(source.getPlayerOrException(), CapitalAndWarConfig.CONFIG.ranksNodeDeclare.get())) {
                source.sendFailure(Component.literal("You don't have permission to declare war."));
                return 0;
            }
            Team target = requireNation(ctx, "nation");
            WarGoal goal;
            try {
                // valueOf throws IllegalArgumentException for any text that is not exactly a
                // constant name after upper-casing. This inner catch turns that into a message
                // listing every goal, so the raw exception text never reaches the outer catch.
                goal = WarGoal.valueOf(StringArgumentType.getString(ctx, "goal").toUpperCase());
            } catch (IllegalArgumentException e) {
                source.sendFailure(Component.literal("Unknown War Goal. Choose one of: " + Arrays.toString(WarGoal.values())));
                return 0;
            }
            int hours = IntegerArgumentType.getInteger(ctx, "hours");

            // The hours argument was bounded only below, at 1, during parsing.
            // CasusBelliService.start applies the configured hour range as well as the funds and
            // duplicate checks, reporting each through its StartResult.
            CasusBelliService.StartResult result = CasusBelliService.start(
                    source.getServer(), attacker, target, goal, hours);
            // Each listed result constant sends one message. The return value is decided
            // separately below, so only SUCCESS yields 1.
            switch (result) {
                case SUCCESS -> source.sendSuccess(() -> Component.literal("Justifying " + goal.name()
                                + " against " + NationNames.displayName(target) + " - ready to declare in "
                                + hours + " hour(s)."),
                        true);
                case ALREADY_JUSTIFYING ->
                        source.sendFailure(Component.literal("Your nation is already justifying a war goal against that nation."));
                case INVALID_HOURS ->
                        source.sendFailure(Component.literal("Justification time must be between "
                                + CasusBelliService.minHours(source.getServer()) + " and "
                                + CasusBelliService.maxHours(source.getServer()) + " hours."));
                // The amount still needed is the cost minus the treasury, floored at zero. With a
                // cost of 500.00 and a treasury of 320.00, the message asks for 180.00 more. The
                // treasury is read after start returned, so it shows the balance at that moment.
                case INSUFFICIENT_FUNDS -> source.sendFailure(Component.literal(String.format(
                        "Insufficient funds: justifying costs $%.2f and your treasury holds $%.2f. Deposit $%.2f more.",
                        CapitalAndWarConfig.CONFIG.casusBelliCost.get(),
                        EconomyManager.getTreasury(attacker),
                        Math.max(0.0, CapitalAndWarConfig.CONFIG.casusBelliCost.get()
                                - EconomyManager.getTreasury(attacker)))));
                case DISABLED -> source.sendFailure(
                        Component.literal("War Goal justification is currently disabled - you may declare directly."));
            }
            return result == CasusBelliService.StartResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war justify status ---

    private static int justifyStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Requires only membership, not officer rank, so any member can read their own
            // nation's justifications.
            Team team = requireTeam(source);
            long now = System.currentTimeMillis();
            boolean any = false;
            // Scans every stored justification and keeps those whose attacker is the caller's
            // team. Justifications other nations hold against the caller are not listed.
            for (Justification j : CasusBelliService.data(source.getServer()).justifications) {
                if (!j.attackerTeamId.equals(team.getTeamId())) {
                    continue;
                }
                any = true;
                // A target that no longer exists in FTB Teams is shown as Unknown, so one missing
                // team does not fail the whole listing.
                String targetName = FTBTeamsAPI.api().getManager().getTeamByID(j.targetTeamId)
                        .map(NationNames::displayName).orElse("Unknown");
                // The time left is shown in whole hours by integer division and floored at zero.
                // For example, 5,400,000 ms (1.5 h) shows 1h left, and anything under an hour
                // shows 0h left while the justification is not yet ready.
                String status = j.isReady(now)
                        ? "ready to declare"
                        : "in progress (" + Math.max(0, (j.endsAt - now) / 3_600_000L) + "h left)";
                String line = j.warGoal.name() + " against " + targetName + ": " + status;
                source.sendSuccess(() -> Component.literal(line), false);
            }
            // any stays false only when the loop found no entry for this team, and then the single
            // no-justifications line is sent instead.
            if (!any) {
                source.sendSuccess(() -> Component.literal("Your nation has no active War Goal justifications."), false);
            }
            // Returns 1 whether or not anything was listed, because an empty listing is still a
            // completed query.
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war peace <nation> | /war peace accept|deny <nation> ---

    private static int requestPeace(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // A peace request needs a current war between the two nations. requireWarWith throws
            // when there is none, so peace can't be proposed to a nation the caller is not
            // fighting.
            ServerPlayer player = source.getPlayerOrException();
            Team team = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(player, CapitalAndWarConfig.CONFIG.ranksNodePeace.get())) {
                source.sendFailure(Component.literal("You don't have permission to negotiate peace."));
                return 0;
            }
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            // The request is recorded under the caller's team id. The outcome tells whether it was
            // new, replaced the caller's earlier request, or met a matching request from the other
            // side.
            WarManager.RequestOutcome outcome = WarManager.requestPeace(source.getServer(), war, team.getTeamId());
            announceRequestOutcome(source, other, outcome,
                    "Peace proposed to " + NationNames.displayName(other) + ".",
                    "Peace! Both sides wanted it.");
            // Every RequestOutcome is reported as a success, so the result is 1 once the request
            // has reached WarManager.
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Accept and deny share this handler, told apart by the accept flag bound in register. The
     * reply text comes from describeRespond, and 1 is returned even when there was no pending
     * proposal to answer.
     */
    private static int respondPeace(CommandContext<CommandSourceStack> ctx, boolean accept) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(source.getPlayerOrException(), CapitalAndWarConfig.CONFIG.ranksNodePeace.get())) {
                source.sendFailure(Component.literal("You don't have permission to negotiate peace."));
                return 0;
            }
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            WarManager.RespondOutcome outcome = WarManager.respondPeace(source.getServer(), war, team.getTeamId(), accept);
            source.sendSuccess(() -> Component.literal(describeRespond(outcome, "peace")), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war ceasefire offer|cancel ... / /war ceasefire accept|deny <nation> ---

    private static int requestCeasefire(CommandContext<CommandSourceStack> ctx) {
        // Ceasefire commands use their own ranks node, separate from the peace node, so a server
        // can allow one without the other.
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            Team team = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(player, CapitalAndWarConfig.CONFIG.ranksNodeCeasefire.get())) {
                source.sendFailure(Component.literal("You don't have permission to negotiate a ceasefire."));
                return 0;
            }
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            // The truce length goes to WarManager together with the request. It was parsed with a
            // minimum of 1 hour.
            int hours = IntegerArgumentType.getInteger(ctx, "hours");
            WarManager.RequestOutcome outcome = WarManager.requestCeasefire(source.getServer(), war, team.getTeamId(), hours);
            // The offer text repeats the hour count, so the caller sees exactly what was proposed.
            announceRequestOutcome(source, other, outcome,
                    "Ceasefire (" + hours + "h) offered to " + NationNames.displayName(other) + ".",
                    "Ceasefire in effect! Both sides wanted it.");
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Mirrors respondPeace, using the ceasefire node and WarManager.respondCeasefire. It passes
     * the word ceasefire to describeRespond to build the reply.
     */
    private static int respondCeasefire(CommandContext<CommandSourceStack> ctx, boolean accept) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(source.getPlayerOrException(), CapitalAndWarConfig.CONFIG.ranksNodeCeasefire.get())) {
                source.sendFailure(Component.literal("You don't have permission to negotiate a ceasefire."));
                return 0;
            }
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            WarManager.RespondOutcome outcome = WarManager.respondCeasefire(source.getServer(), war, team.getTeamId(), accept);
            source.sendSuccess(() -> Component.literal(describeRespond(outcome, "ceasefire")), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Any officer of either warring nation who holds the ceasefire node can run this. The code
     * here does not check which side offered or accepted the ceasefire.
     */
    private static int cancelCeasefire(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(source.getPlayerOrException(), CapitalAndWarConfig.CONFIG.ranksNodeCeasefire.get())) {
                source.sendFailure(Component.literal("You don't have permission to negotiate a ceasefire."));
                return 0;
            }
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            // cancelCeasefire receives only the War, not the server, so the server's war data is
            // flagged with markDirty in a separate call straight after.
            WarManager.cancelCeasefire(war);
            WarManager.markDirty(source.getServer());
            source.sendSuccess(() -> Component.literal("Ceasefire cancelled - hostilities may resume."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war fort place <nation> ---

    private static int fortPlace(CommandContext<CommandSourceStack> ctx) {
        // A fort is placed at the caller's own position. The chunk comes from the player's current
        // level and block position, and FortManager decides whether that chunk qualifies.
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            Team team = requireOfficer(source);
            // Uses the declare node and its message, the same gate as declaring war.
            if (!FTBRanksCompat.isAllowed(player, CapitalAndWarConfig.CONFIG.ranksNodeDeclare.get())) {
                source.sendFailure(Component.literal("You don't have permission to declare war."));
                return 0;
            }
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            ChunkDimPos pos = new ChunkDimPos(player.level(), player.blockPosition());
            // The cast holds because a ServerPlayer's level on the server side is a ServerLevel.
            FortManager.PlaceResult result = FortManager.place(war, team, pos, (ServerLevel) player.level());
            // Each PlaceResult constant maps to one message. The return below gives 1 only for
            // SUCCESS.
            switch (result) {
                case SUCCESS ->
                        source.sendSuccess(() -> Component.literal("Fort established at this chunk."), true);
                case NOT_PREP_PHASE ->
                        source.sendFailure(Component.literal("Forts can only be placed during the war's prep phase."));
                case NOT_YOUR_CLAIM ->
                        source.sendFailure(Component.literal("You must be standing in a chunk your nation has claimed."));
                case NO_STRUCTURES ->
                        source.sendFailure(Component.literal("This chunk needs player-built structures before it can be fortified."));
                case MAX_FORTS_REACHED ->
                        source.sendFailure(Component.literal("Your nation has already placed the maximum number of forts for this war."));
                case ALREADY_A_FORT ->
                        source.sendFailure(Component.literal("This chunk is already a fort."));
                case SPAWN_PROTECTED ->
                        source.sendFailure(Component.literal("This chunk is within the protected spawn radius and cannot be fortified."));
            }
            return result == FortManager.PlaceResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war status [nation] ---

    private static int statusSelf(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Lists every war the caller's nation is in. With none, a single line is sent and the
            // command still returns 1.
            Team team = requireTeam(source);
            List<War> wars = WarManager.warsInvolving(source.getServer(), team.getTeamId());
            if (wars.isEmpty()) {
                source.sendSuccess(() -> Component.literal("Your nation is not currently at war."), false);
                return 1;
            }
            for (War war : wars) {
                // describe returns several lines per war, and each is sent as its own chat message
                // without an operator broadcast.
                describe(war).forEach(line -> source.sendSuccess(() -> Component.literal(line), false));
            }
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war warscore - per-war breakdown of your own Warscore and the enemy coalition's ---

    private static int warscoreStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Like statusSelf, this goes through every war involving the caller's team, but prints
            // one score line per war.
            Team team = requireTeam(source);
            List<War> wars = WarManager.warsInvolving(source.getServer(), team.getTeamId());
            if (wars.isEmpty()) {
                source.sendSuccess(() -> Component.literal("Your nation is not currently at war."), false);
                return 1;
            }
            for (War war : wars) {
                // The opposing side's primary may name a team that no longer exists in FTB Teams.
                // In that case the line shows "?" instead of failing the whole listing.
                Team other = FTBTeamsAPI.api().getManager().getTeamByID(war.sideOf(team.getTeamId()) == AllySide.ATTACKER
                        ? war.defenderTeamId : war.attackerTeamId).orElse(null);
                // The caller's own score is read for this war from WarscoreService. The enemy
                // figure is PeaceConferenceManager.totalForSide for the opposite side, not a
                // single nation's score. The opposing primary above is the defender only when the
                // caller is on the attacking side; otherwise it is the attacker.
                double mine = WarscoreService.get(war, team.getTeamId());
                AllySide mySide = war.sideOf(team.getTeamId());
                // The opposite side is chosen from the caller's side: ATTACKER gives DEFENDER, and
                // DEFENDER gives ATTACKER. If sideOf returns null, the enemy total is shown as 0.0
                // without a lookup.
                double theirs = mySide == null ? 0.0 : PeaceConferenceManager.totalForSide(war,
                        mySide == AllySide.ATTACKER ? AllySide.DEFENDER : AllySide.ATTACKER);
                // Scores print with one decimal place, so 12.25 and 40 appear as 12.3 and 40.0. A
                // missing opposing team is shown as a question mark.
                String line = String.format("vs %s - your Warscore: %.1f, enemy coalition: %.1f",
                        other != null ? NationNames.displayName(other) : "?", mine, theirs);
                source.sendSuccess(() -> Component.literal(line), false);
            }
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war conference propose|accept|deny <nation> ---

    private static int conferenceAction(CommandContext<CommandSourceStack> ctx, String action) {
        // One handler serves propose, accept and deny, with register binding action to PROPOSE,
        // ACCEPT or REJECT. Like peace requests, it is gated by the peace ranks node.
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(source.getPlayerOrException(), CapitalAndWarConfig.CONFIG.ranksNodePeace.get())) {
                source.sendFailure(Component.literal("You don't have permission to negotiate peace."));
                return 0;
            }
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            // PROPOSE and ACCEPT are matched explicitly. Every other action string, including
            // REJECT, falls to default and is sent to respondConference as a refusal.
            boolean ok = switch (action) {
                case "PROPOSE" -> PeaceConferenceManager.proposeConference(source.getServer(), war, team.getTeamId());
                case "ACCEPT" -> PeaceConferenceManager.respondConference(source.getServer(), war, team.getTeamId(), true);
                default -> PeaceConferenceManager.respondConference(source.getServer(), war, team.getTeamId(), false);
            };
            // PeaceConferenceManager returns only a boolean, so every refusal gets the same
            // generic message.
            if (!ok) {
                source.sendFailure(Component.literal("That Peace Conference action isn't available right now."));
                return 0;
            }
            // On success no chat message is sent here. Instead, the conference state for this war
            // is sent out through broadcastConference.
            PeaceConferenceNetworking.broadcastConference(source.getServer(), war);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Shows one war. Any member may ask, but the war must be between the caller's nation and the
     * named one, or requireWarWith fails with a not-at-war message.
     */
    private static int statusOne(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireTeam(source);
            Team other = requireNation(ctx, "nation");
            War war = requireWarWith(source, team, other);
            describe(war).forEach(line -> source.sendSuccess(() -> Component.literal(line), false));
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Builds the status text for one war as a list of lines, which statusSelf and statusOne send
     * one by one. A primary team missing from FTB Teams is named Unknown.
     */
    private static List<String> describe(War war) {
        Team attacker = FTBTeamsAPI.api().getManager().getTeamByID(war.attackerTeamId).orElse(null);
        Team defender = FTBTeamsAPI.api().getManager().getTeamByID(war.defenderTeamId).orElse(null);
        String an = attacker != null ? NationNames.displayName(attacker) : "Unknown";
        String dn = defender != null ? NationNames.displayName(defender) : "Unknown";

        List<String> lines = new ArrayList<>();
        lines.add(an + " is at war with " + dn + ".");
        // Every countdown below is measured from this one timestamp, so the lines agree with one
        // another.
        long now = System.currentTimeMillis();
        if (war.state == WarState.PREP) {
            // Minutes left use integer division and are floored at zero. With 90,500 ms remaining
            // it shows 1 minute, and once the prep end has passed it shows 0.
            long minsLeft = Math.max(0, (war.prepEndsAt - now) / 60_000L);
            lines.add("Status: preparing (forts may be placed) - fighting begins in " + minsLeft + " minute(s).");
        } else {
            // Any state other than PREP is treated as active here. A running ceasefire replaces
            // the timeout line rather than adding to it, and the capture lines follow either way.
            if (war.isCeasefireActive(now)) {
                lines.add("Status: active, but currently under a truce.");
            } else {
                // Whole hours by integer division: 10,800,000 ms shows 3, and 10,799,999 ms shows
                // 2.
                long hoursLeft = Math.max(0, (war.warEndsAt - now) / 3_600_000L);
                lines.add("Status: active - " + hoursLeft + " hour(s) remain before the war times out.");
            }
            // Each front reports its captured chunk count. It then shows capital exposed when
            // allFortsFallen is true, or else the number of that front's forts not yet in its
            // captured set. For example, 3 forts with 1 captured shows 2 fort(s) standing.
            lines.add(an + " has captured " + war.attackerFront.capturedChunks.size() + " chunk(s) from " + dn
                    + (war.attackerFront.allFortsFallen() ? " (capital exposed)"
                    : " (" + war.attackerFront.forts.stream().filter(f -> !war.attackerFront.capturedChunks.contains(f)).count() + " fort(s) standing)"));
            // The defender's front is shown the same way, with the two names swapped.
            lines.add(dn + " has captured " + war.defenderFront.capturedChunks.size() + " chunk(s) from " + an
                    + (war.defenderFront.allFortsFallen() ? " (capital exposed)"
                    : " (" + war.defenderFront.forts.stream().filter(f -> !war.defenderFront.capturedChunks.contains(f)).count() + " fort(s) standing)"));
        }
        // A pending request is credited by comparing it only with the attacker's primary id. Any
        // other requester id is shown under the defender's name.
        if (war.peaceRequestedBy != null) {
            String requester = war.peaceRequestedBy.equals(war.attackerTeamId) ? an : dn;
            lines.add(requester + " has proposed peace, awaiting a response.");
        }
        // The truce length shown is ceasefireRequestedHours, which is stored with the pending
        // offer.
        if (war.ceasefireRequestedBy != null) {
            String requester = war.ceasefireRequestedBy.equals(war.attackerTeamId) ? an : dn;
            lines.add(requester + " has offered a ceasefire (" + war.ceasefireRequestedHours + "h), awaiting a response.");
        }
        return lines;
    }

    // --- /war capital set ---

    private static int capitalSet(CommandContext<CommandSourceStack> ctx) {
        // Moves the capital to the chunk the caller stands in. It uses the declare ranks node, so
        // anyone allowed to declare war may also move the capital.
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            Team team = requireOfficer(source);
            if (!FTBRanksCompat.isAllowed(player, CapitalAndWarConfig.CONFIG.ranksNodeDeclare.get())) {
                source.sendFailure(Component.literal("You don't have permission to declare war."));
                return 0;
            }
            // The player is passed so the service can use their position. The result reports an
            // ongoing war or a chunk outside the nation's claims.
            CapitalRelocationService.Result result =
                    CapitalRelocationService.relocate(source.getServer(), team, player);
            switch (result) {
                case SUCCESS -> source.sendSuccess(
                        () -> Component.literal("Your nation's capital has been relocated here."), true);
                case AT_WAR -> source.sendFailure(Component.literal(
                        "Your nation's capital can't be relocated while at war."));
                case NOT_YOUR_CLAIM -> source.sendFailure(Component.literal(
                        "You must be standing in a chunk your nation has claimed."));
            }
            return result == CapitalRelocationService.Result.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war vassalize <nation> / /war release <nation> ---

    private static int vassalize(CommandContext<CommandSourceStack> ctx) {
        // Only officer rank in a party team is checked here; no ranks node is consulted. Whether
        // the caller actually won the target's capital is decided by VassalageService, which
        // otherwise returns NOT_A_CONQUEST_WINNER.
        CommandSourceStack source = ctx.getSource();
        try {
            Team overlord = requireOfficer(source);
            Team vassal = requireNation(ctx, "nation");
            VassalageService.VassalizeResult result =
                    VassalageService.vassalize(source.getServer(), overlord, vassal);
            switch (result) {
                case SUCCESS -> source.sendSuccess(() -> Component.literal(
                        NationNames.displayName(vassal) + " is now your vassal."), true);
                case NOT_A_CONQUEST_WINNER -> source.sendFailure(Component.literal(
                        "Your nation hasn't conquered that nation's capital."));
                case ALREADY_A_VASSAL -> source.sendFailure(Component.literal(
                        "That nation is already a vassal."));
            }
            return result == VassalageService.VassalizeResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    private static int releaseVassal(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Like vassalize, this is gated by officer rank only. VassalageService.release gets
            // just the two teams, and NOT_YOUR_VASSAL covers a target that is not bound to the
            // caller.
            Team overlord = requireOfficer(source);
            Team vassal = requireNation(ctx, "nation");
            VassalageService.ReleaseResult result = VassalageService.release(overlord, vassal);
            switch (result) {
                case SUCCESS -> source.sendSuccess(() -> Component.literal(
                        NationNames.displayName(vassal) + " has been released from vassalage."), true);
                case NOT_YOUR_VASSAL -> source.sendFailure(Component.literal(
                        "That nation isn't your vassal."));
            }
            return result == VassalageService.ReleaseResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- /war admin ... ---

    private static int adminToggle(CommandContext<CommandSourceStack> ctx) {
        // The admin handlers without a try block call no require helper. They rely on the admin
        // permission check in register and on arguments Brigadier has already parsed.
        CommandSourceStack source = ctx.getSource();
        boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
        // The reply states the requested value rather than one read back from WarManager.
        WarManager.setWarsEnabled(source.getServer(), enabled);
        source.sendSuccess(() -> Component.literal("Wars are now " + (enabled ? "enabled" : "disabled") + "."), true);
        return 1;
    }

    private static int adminJustifyToggle(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // true makes justification required before declaring. false lets nations declare directly,
        // which matches the DISABLED reply in justifyStart.
        boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
        CasusBelliService.setEnabled(source.getServer(), enabled);
        source.sendSuccess(() -> Component.literal("War Goal justification is now "
                + (enabled ? "required" : "disabled") + (enabled ? "." : " - wars may be declared directly.")), true);
        return 1;
    }

    /**
     * minutes is null for the reset branch, or a number from 1 to 43200 otherwise. The value goes
     * to WarManager.setPrepMinutes, and the effective value is read back afterwards, so a reset
     * reports the configured default.
     */
    private static int adminPrepTime(CommandContext<CommandSourceStack> ctx, Integer minutes) {
        CommandSourceStack source = ctx.getSource();
        WarManager.setPrepMinutes(source.getServer(), minutes);
        int effective = WarManager.prepMinutes(source.getServer());
        // The set reply warns that only wars declared after the change use the new prep length.
        source.sendSuccess(() -> Component.literal(minutes == null
                ? "War prep time reset to the configured " + effective + " minutes."
                : "War prep time set to " + effective + " minutes. Wars already declared keep their original timer."), true);
        return 1;
    }

    /**
     * Works like adminPrepTime. null goes back to the configured range, while a number fixes
     * justification at that many hours. The reset reply reads minHours and maxHours back after the
     * change.
     */
    private static int adminJustifyTime(CommandContext<CommandSourceStack> ctx, Integer hours) {
        CommandSourceStack source = ctx.getSource();
        CasusBelliService.setHours(source.getServer(), hours);
        source.sendSuccess(() -> Component.literal(hours == null
                ? "Justification time reset to the configured range ("
                + CasusBelliService.minHours(source.getServer()) + "-"
                + CasusBelliService.maxHours(source.getServer()) + " hours)."
                : "Justification time fixed at " + hours + " hours. Justifications already running are unaffected."), true);
        return 1;
    }

    private static int adminClearObligations(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team nation = requireNation(ctx, "nation");
            // Removes every treaty obligation involving the nation and reports how many were
            // removed, which may be 0.
            int cleared = TreatyObligationService.clearAll(source.getServer(), nation.getTeamId());
            source.sendSuccess(() -> Component.literal("Cleared " + cleared + " treaty obligation(s) involving "
                    + NationNames.displayName(nation) + "."), true);
            // Resync obligations to every online player so clients drop the cleared entries.
            for (ServerPlayer online : source.getServer().getPlayerList().getPlayers()) {
                WarNetworking.syncObligations(online);
            }
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    private static int adminSkipPrep(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Both arguments resolve the same way, because requireNation just delegates to
            // requireNationArg.
            Team a = requireNation(ctx, "team1");
            Team b = requireNationArg(ctx, "team2");
            // orElseThrow turns a missing war into an IllegalStateException, whose message fail
            // then shows to the admin.
            War war = WarManager.activeWarBetween(source.getServer(), a.getTeamId(), b.getTeamId())
                    .orElseThrow(() -> new IllegalStateException("No active war between those two nations."));
            // skipPrep returns false when the war is no longer in prep. That case gets its own
            // message instead of an exception.
            if (!WarManager.skipPrep(source.getServer(), war)) {
                source.sendFailure(Component.literal("That war isn't in its prep phase."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("Prep phase skipped - the war is now active."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Marks a CONQUEST justification by team1 against team2 as complete and immediately
     * declares the war between them.
     */
    private static int adminSkipJustify(CommandContext<CommandSourceStack> ctx) {
        // Always forces a CONQUEST justification, whatever goal the nations had been working
        // toward. The forced justification is stored before declare runs, so if declare then
        // fails, the reply says the justification was still skipped.
        CommandSourceStack source = ctx.getSource();
        try {
            Team a = requireNation(ctx, "team1");
            Team b = requireNationArg(ctx, "team2");
            CasusBelliService.forceJustified(source.getServer(), a, b, WarGoal.CONQUEST);
            // team1 is passed as attacker and team2 as defender, so the argument order decides who
            // attacks.
            WarManager.DeclareOutcome outcome = WarManager.declare(source.getServer(), a, b);
            if (!outcome.success) {
                source.sendFailure(Component.literal("Justification skipped, but the war could not be declared: " + outcome.message));
                return 0;
            }
            source.sendSuccess(() -> Component.literal("Justification skipped - "
                    + NationNames.displayName(a) + " has declared war on "
                    + NationNames.displayName(b) + " and entered Prep Phase."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Grants (positive {@code sign}) or removes (negative {@code sign}) Warscore from a nation
     * across every one of its currently active wars.
     */
    private static int adminCredits(CommandContext<CommandSourceStack> ctx, int sign) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireNation(ctx, "team");
            // The amount is at least 1 by parsing, and sign sets the direction. For example,
            // remove 50 applies -50.0 to the nation's Warscore in each of its wars.
            int amount = IntegerArgumentType.getInteger(ctx, "amount");
            List<War> wars = WarManager.warsInvolving(source.getServer(), team.getTeamId());
            if (wars.isEmpty()) {
                source.sendFailure(Component.literal(NationNames.displayName(team) + " isn't currently at war."));
                return 0;
            }
            for (War war : wars) {
                WarscoreService.adminAdjust(war, team.getTeamId(), sign * (double) amount);
            }
            // One markDirty after the loop covers every war changed above.
            WarManager.markDirty(source.getServer());
            source.sendSuccess(() -> Component.literal((sign > 0 ? "Granted " : "Removed ") + amount
                    + " Warscore " + (sign > 0 ? "to " : "from ") + NationNames.displayName(team)
                    + " across " + wars.size() + " active war(s)."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Sets (or, in relative mode, adds to) the Warscore one nation has in a specific war,
     * and mirrors the change into an active Peace Conference's budget for that nation
     * if it has one.
     */
    private static int adminWarscore(CommandContext<CommandSourceStack> ctx, boolean relative) {
        CommandSourceStack source = ctx.getSource();
        try {
            // team1 and team2 locate the war, and nation picks which participant's score changes.
            // The target must be involved in that war, which is checked below.
            Team a = requireNation(ctx, "team1");
            Team b = requireNationArg(ctx, "team2");
            Team target = requireNationArg(ctx, "nation");
            int amount = IntegerArgumentType.getInteger(ctx, "amount");

            Optional<War> warOpt = WarManager.activeWarBetween(source.getServer(), a.getTeamId(), b.getTeamId());
            if (warOpt.isEmpty()) {
                source.sendFailure(Component.literal("There's no active war between those two nations."));
                return 0;
            }
            War war = warOpt.get();
            if (!war.involves(target.getTeamId())) {
                source.sendFailure(Component.literal(NationNames.displayName(target)
                        + " isn't a participant in that war."));
                return 0;
            }

            double before = WarscoreService.get(war, target.getTeamId());
            // Set mode is turned into a delta against the current score: with 35.5 now and set 20,
            // the delta is -15.5. Add mode uses the amount unchanged, and it may be negative
            // because that branch parses any integer.
            double delta = relative ? amount : amount - before;
            WarscoreService.adminAdjust(war, target.getTeamId(), delta);
            // The conference budget gets the change actually applied only when the nation already
            // has a budget entry. The entry is moved by it rather than set to the new total, so any
            // amount already spent in the conference still counts against the budget. A nation
            // with no entry is not given one here.
            if (war.conference != null && war.conference.budget.containsKey(target.getTeamId())) {
                // The change is re-read from WarscoreService rather than taken from delta, so the
                // budget moves by what adminAdjust actually applied. For example, a budget of 40
                // with a score going from 35.5 to 20 ends at 24.5.
                war.conference.budget.merge(target.getTeamId(), WarscoreService.get(war, target.getTeamId()) - before, Double::sum);
                PeaceConferenceNetworking.broadcastConference(source.getServer(), war);
            }
            // The war is flagged for saving and its participants are sent the new state, whether
            // or not a conference exists.
            WarManager.markDirty(source.getServer());
            WarNetworking.syncWarParticipants(war);

            // after is read back, so the reply shows the score WarscoreService now holds rather
            // than before plus delta.
            double after = WarscoreService.get(war, target.getTeamId());
            source.sendSuccess(() -> Component.literal(NationNames.displayName(target)
                    + "'s Warscore: " + String.format("%.1f", before) + " -> "
                    + String.format("%.1f", after)
                    + (war.conference != null && war.conference.budget.containsKey(target.getTeamId())
                    ? " (conference budget adjusted to match)" : "")), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    private static int adminResetBluemap(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // This only marks BlueMap markers dirty; as the reply tells the admin, the rebuild itself
        // happens later.
        BlueMapIntegration.markDirty();
        source.sendSuccess(() -> Component.literal("BlueMap markers will fully refresh on the next tick."), true);
        return 1;
    }

    private static int adminForceEnd(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team a = requireNation(ctx, "team1");
            Team b = requireNationArg(ctx, "team2");
            War war = WarManager.activeWarBetween(source.getServer(), a.getTeamId(), b.getTeamId())
                    .orElseThrow(() -> new IllegalStateException("No active war between those two nations."));
            // Ends the active war between the two nations directly through WarManager.peace, with
            // no proposal or response step from either side.
            WarManager.peace(source.getServer(), war);
            source.sendSuccess(() -> Component.literal("War force-ended."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    private static int adminResourceNodeAdd(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Marks the chunk the admin stands in. A chunk that is already a node is reported as
            // such, but the command still returns 1.
            ServerPlayer player = source.getPlayerOrException();
            ChunkDimPos pos = new ChunkDimPos(player.level(), player.blockPosition());
            boolean added = ResourceNodeService.add(source.getServer(), pos);
            source.sendSuccess(() -> Component.literal(added
                    ? "This chunk is now a Resource Node."
                    : "This chunk is already a Resource Node."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    private static int adminResourceNodeRemove(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Unmarks the admin's current chunk. A chunk that was never a node gets its own reply
            // and still returns 1.
            ServerPlayer player = source.getPlayerOrException();
            ChunkDimPos pos = new ChunkDimPos(player.level(), player.blockPosition());
            boolean removed = ResourceNodeService.remove(source.getServer(), pos);
            source.sendSuccess(() -> Component.literal(removed
                    ? "This chunk is no longer a Resource Node."
                    : "This chunk wasn't a Resource Node."), true);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    private static int adminResourceNodeList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Lists nodes straight from the service's data set, one chat line per chunk.
        Set<ChunkDimPos> nodes = ResourceNodeService.data(source.getServer()).nodes;
        if (nodes.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No Resource Node chunks are marked."), false);
            return 1;
        }
        for (ChunkDimPos pos : nodes) {
            // A chunk coordinate times 16 plus 8 gives a block near the chunk's centre. For
            // example, chunk x = -3 covers blocks -48 to -33 and is shown as -40.
            source.sendSuccess(() -> Component.literal("Block " + (pos.x() * 16 + 8) + ", "
                    + (pos.z() * 16 + 8) + " in " + pos.dimension().location()), false);
        }
        return 1;
    }

    // --- helpers ---

    private static int fail(CommandSourceStack source, Exception e) {
        // Uses the exception's message as the failure text, with Command failed as the fallback
        // for an exception without one. It always returns 0.
        source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : "Command failed."));
        return 0;
    }

    private static void announceRequestOutcome(CommandSourceStack source, Team other, WarManager.RequestOutcome outcome,
                                               String proposedMessage, String resolvedMessage) {
        // Shared by peace and ceasefire requests. The caller supplies the texts for a new proposal
        // and for an immediate agreement, and the updated-request text is built here. As a switch
        // expression, it must name every RequestOutcome constant, so a new constant needs a case
        // here.
        String msg = switch (outcome) {
            case PROPOSED -> proposedMessage;
            case AUTO_RESOLVED -> resolvedMessage;
            case UPDATED_OWN_REQUEST -> "Your existing proposal to " + NationNames.displayName(other) + " has been updated.";
        };
        source.sendSuccess(() -> Component.literal(msg), true);
    }

    private static String describeRespond(WarManager.RespondOutcome outcome, String kind) {
        // kind is the word placed in each reply, either peace or ceasefire. As a switch
        // expression, it must cover every RespondOutcome constant.
        return switch (outcome) {
            case ACCEPTED -> "Accepted - " + kind + " is now in effect.";
            case DENIED -> "Denied the " + kind + " proposal.";
            case NONE_PENDING -> "There's no pending " + kind + " proposal for that war.";
            case WITHDRAWN -> "Your own pending " + kind + " proposal has been withdrawn.";
        };
    }

    private static Team requireTeam(CommandSourceStack source) throws Exception {
        // Finds the caller's team by player UUID. A source with no player, or a player with no
        // team, ends the command with an exception.
        ServerPlayer player = source.getPlayerOrException();
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        if (teamOpt.isEmpty()) {
            throw new IllegalStateException("You're not in a nation.");
        }
        return teamOpt.get();
    }

    private static Team requireOfficer(CommandSourceStack source) throws Exception {
        // Adds two rules to requireTeam: the team must be a party team, and the caller's rank in
        // it must pass isOfficerOrBetter.
        ServerPlayer player = source.getPlayerOrException();
        Team team = requireTeam(source);
        if (!team.isPartyTeam()) {
            throw new IllegalStateException("Your nation must be an FTB Teams party.");
        }
        if (!team.getRankForPlayer(player.getUUID()).isOfficerOrBetter()) {
            throw new IllegalStateException("Only nation officers or the owner may do that.");
        }
        return team;
    }

    private static Team requireNation(CommandContext<CommandSourceStack> ctx, String argName) {
        // Delegates unchanged to requireNationArg; the handlers use both names for the same
        // lookup.
        return requireNationArg(ctx, argName);
    }

    private static Team requireNationArg(CommandContext<CommandSourceStack> ctx, String argName) {
        // Looks up the typed text by display name through NationNames, the same form
        // NATION_SUGGESTIONS offers. When nothing matches, it throws with the typed name in the
        // message.
        String name = StringArgumentType.getString(ctx, argName);
        return NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), name)
                .orElseThrow(() -> new IllegalStateException("Unknown nation: " + name));
    }

    private static War requireWarWith(CommandSourceStack source, Team myTeam, Team other) {
        // Returns the active war between the two teams, or throws a message naming the other
        // nation. The peace, ceasefire, fort, conference and single-status handlers all go through
        // it.
        return WarManager.activeWarBetween(source.getServer(), myTeam.getTeamId(), other.getTeamId())
                .orElseThrow(() -> new IllegalStateException("Your nation isn't at war with "
                        + NationNames.displayName(other) + "."));
    }
}
