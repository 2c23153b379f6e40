/*
 * Registers and executes the /economy subcommands on the server: paying, tariff lookups by nation
 * or by item, a price quote, and an operator-only balance set. Brigadier parses the typed
 * arguments and picks a handler, while the suggestion providers feed tab completion for each
 * argument. Every handler sends its reply through the command source and returns 1 on success, 0
 * otherwise. Typed names are resolved through EconomyTarget, NationNames or the teams manager, and
 * the money itself is handled by EconomyManager and TariffService.
 */
package dev.velbenor.capitalandwar.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.economy.TariffService;
import dev.velbenor.capitalandwar.util.EconomyTarget;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The /economy command: paying players or nations, looking up tariffs and quotes, and the
 * admin balance override. The Economy screen covers the rest.
 */
public final class EconomyCommand {
    /**
     * Only static members; no instances are made.
     */
    private EconomyCommand() {}

    /**
     * Suggests the display name of each nation, quoted when it has spaces or other special
     * characters so it parses back as one string argument; requireNation looks nations up by this
     * same display name.
     */
    private static final SuggestionProvider<CommandSourceStack> NATION_SUGGESTIONS = (ctx, builder) -> {
        // Empty until the teams manager is loaded, instead of failing.
        if (FTBTeamsAPI.api().isManagerLoaded()) {
            for (Team team : FTBTeamsAPI.api().getManager().getTeams()) {
                // Only party teams count as nations; other team kinds are skipped.
                if (team.isPartyTeam()) {
                    builder.suggest(StringArgumentType.escapeIfRequired(NationNames.displayName(team)));
                }
            }
        }
        return builder.buildFuture();
    };

    /**
     * Only players currently online are suggested, but the typed name is still resolved by
     * EconomyTarget, so it is not limited to these.
     */
    private static final SuggestionProvider<CommandSourceStack> PLAYER_SUGGESTIONS = (ctx, builder) -> {
        for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
            builder.suggest(player.getGameProfile().getName());
        }
        return builder.buildFuture();
    };

    /** Pay accepts either kind of name, so nations and online players are both offered. */
    private static final SuggestionProvider<CommandSourceStack> TARGET_SUGGESTIONS = (ctx, builder) -> {
        // Both providers add to the same builder, so the future returned by the second call holds
        // nation and player names together; the first call's own future is not needed.
        NATION_SUGGESTIONS.getSuggestions(ctx, builder);
        return PLAYER_SUGGESTIONS.getSuggestions(ctx, builder);
    };

    private static final SuggestionProvider<CommandSourceStack> ITEM_SUGGESTIONS = (ctx, builder) -> {
        // Offers every registered item id in full namespaced form, such as minecraft:stone.
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            builder.suggest(id.toString());
        }
        return builder.buildFuture();
    };

    /**
     * Pay's amount is unbounded, while quote's price and the admin amount have a minimum of 0, so
     * Brigadier rejects a negative value there before any handler runs. Sources below permission
     * level 2 can neither see nor run the admin branch.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Pay takes any amount, so the transfer itself reports a non-positive one with the same
        // wording as the Economy screen. The item id is the last argument and greedy, so
        // "minecraft:stone" needs no quotes.
        dispatcher.register(Commands.literal("economy")
            .then(Commands.literal("pay")
                .then(Commands.argument("target", StringArgumentType.string())
                    .suggests(TARGET_SUGGESTIONS)
                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg())
                        .executes(EconomyCommand::pay))))
            .then(Commands.literal("tariff")
                .then(Commands.literal("item")
                    .then(Commands.argument("item", StringArgumentType.greedyString())
                        .suggests(ITEM_SUGGESTIONS)
                        .executes(EconomyCommand::itemTariff)))
                .then(Commands.argument("nation", StringArgumentType.string())
                    .suggests(NATION_SUGGESTIONS)
                    .executes(EconomyCommand::nationTariff)))
            .then(Commands.literal("quote")
                .then(Commands.argument("nation", StringArgumentType.string())
                    .suggests(NATION_SUGGESTIONS)
                    .then(Commands.argument("price", DoubleArgumentType.doubleArg(0))
                        .executes(EconomyCommand::quote))))
            .then(Commands.literal("admin")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                    .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(PLAYER_SUGGESTIONS)
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                            .executes(EconomyCommand::adminSet))))));
    }

    /**
     * Sends money from the calling player either to a nation's treasury or to another player,
     * depending on what the typed name resolves to.
     */
    private static int pay(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Throws for a non-player source such as the console; the catch below reports it
            // through fail.
            ServerPlayer player = source.getPlayerOrException();
            String name = StringArgumentType.getString(ctx, "target");
            double amount = DoubleArgumentType.getDouble(ctx, "amount");
            // Nation names win over player names, as on the Economy screen.
            Optional<EconomyTarget> targetOpt = EconomyTarget.resolve(source.getServer(), name);
            if (targetOpt.isEmpty()) {
                source.sendFailure(Component.literal("Unknown player or nation: " + name));
                return 0;
            }
            EconomyTarget target = targetOpt.get();
            // A nation target credits its team treasury and a player target credits that player's
            // balance; the expected failures come back as a TransferResult, not as an exception.
            EconomyManager.TransferResult result = target.isNation()
                ? EconomyManager.transferPlayerToTreasury(source.getServer(), player.getUUID(), target.team, amount)
                : EconomyManager.transferPlayerToPlayer(source.getServer(), player.getUUID(), target.playerId, amount);
            String targetName = target.isNation()
                ? NationNames.displayName(target.team) + "'s treasury"
                : target.playerName;
            switch (result) {
                // The amount is echoed with two decimals, so 5 is shown as $5.00.
                case SUCCESS -> source.sendSuccess(
                    () -> Component.literal("Transfer complete: $" + fmt(amount) + " to " + targetName + "."), false);
                case INSUFFICIENT_FUNDS -> source.sendFailure(Component.literal("Insufficient funds."));
                case SANCTIONED -> source.sendFailure(Component.literal("Trade is blocked - a sanction is in effect between these nations."));
                case INVALID_TARGET -> source.sendFailure(Component.literal("Invalid amount or target."));
            }
            // Only SUCCESS counts as a successful command; each failure case has already sent its
            // own message.
            return result == EconomyManager.TransferResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Shows the rate with one decimal, so a rate of 12.345 prints as 12.3%.
     */
    private static int nationTariff(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            // Both lookups throw IllegalStateException with a player-facing message, which fail
            // relays.
            Team team = requireTeam(source);
            Team other = requireNation(ctx, "nation");
            // The rate the caller's nation charges its own buyers on goods from the other nation.
            double percent = TariffService.getTariffRatePercent(team, other.getTeamId());
            source.sendSuccess(() -> Component.literal("Your nation's tariff on goods from "
                + NationNames.displayName(other) + ": " + String.format("%.1f", percent) + "%"), false);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    private static int itemTariff(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            Team team = requireTeam(source);
            // The greedy argument takes the rest of the line, so surrounding spaces are trimmed
            // before parsing.
            String typed = StringArgumentType.getString(ctx, "item").trim();
            // Rates are stored under the full id, so "stone" is read as "minecraft:stone".
            ResourceLocation id = ResourceLocation.tryParse(typed);
            // A malformed id, for which tryParse gives null, and a well-formed id with no
            // registered item both get the same unknown-item reply.
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                source.sendFailure(Component.literal("Unknown item: " + typed));
                return 0;
            }
            // The rate is looked up by the parsed id's full string, not by the text as typed.
            double percent = TariffService.getItemTariffRatePercent(team, id.toString());
            source.sendSuccess(() -> Component.literal("Your nation's tariff on " + id + ": "
                + String.format("%.1f", percent) + "%"), false);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Prices a purchase from the named nation for the calling player, replying with the base
     * price, the tariff and the total, each to two decimals.
     */
    private static int quote(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            Team seller = requireNation(ctx, "nation");
            double price = DoubleArgumentType.getDouble(ctx, "price");
            // A buyer without a nation pays no tariff, which quote handles with an empty Optional.
            TariffService.Quote quote = TariffService.quote(price,
                EconomyManager.nationOf(player.getUUID()), Optional.of(seller));
            source.sendSuccess(() -> Component.literal("Buying $" + fmt(quote.basePrice()) + " from "
                + NationNames.displayName(seller) + ": tariff $" + fmt(quote.tariffAmount())
                + ", total $" + fmt(quote.totalPrice()) + "."), false);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Overwrites a player's balance with an exact amount; this handler is reachable only through
     * the permission-checked admin branch.
     */
    private static int adminSet(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        // Resolved the same way as pay, so offline players from the profile cache work too. A name
        // that matches a nation resolves to the nation and is refused.
        Optional<EconomyTarget> targetOpt = EconomyTarget.resolve(source.getServer(), name);
        // The isNation check stops a name that matched a nation from being used as a player.
        if (targetOpt.isEmpty() || targetOpt.get().isNation()) {
            source.sendFailure(Component.literal("Unknown player: " + name));
            return 0;
        }
        EconomyTarget target = targetOpt.get();
        EconomyManager.setBalance(source.getServer(), target.playerId, amount);
        // The true flag also sends the confirmation to other operators and the server log.
        source.sendSuccess(() -> Component.literal("Set " + target.playerName + "'s balance to $" + fmt(amount) + "."), true);
        return 1;
    }

    // --- helpers ---

    private static String fmt(double amount) {
        // Two decimals, so 3.5 becomes "3.50".
        return String.format("%.2f", amount);
    }

    /**
     * Every handler routes thrown exceptions here so the player sees the exception's message;
     * exceptions with no message get a generic line.
     */
    private static int fail(CommandSourceStack source, Exception e) {
        source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : "Command failed."));
        return 0;
    }

    /** The caller must be a player in a nation (a party team), as on the Economy screen. */
    private static Team requireTeam(CommandSourceStack source) throws Exception {
        ServerPlayer player = source.getPlayerOrException();
        // An empty Optional from nationOf becomes the exception whose message fail shows.
        return EconomyManager.nationOf(player.getUUID())
            .orElseThrow(() -> new IllegalStateException("You're not in a nation."));
    }

    /**
     * Resolves the typed text by nation display name, the same form NATION_SUGGESTIONS offers; an
     * unmatched name throws with a message that fail relays.
     */
    private static Team requireNation(CommandContext<CommandSourceStack> ctx, String argName) {
        String name = StringArgumentType.getString(ctx, argName);
        return NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), name)
            .orElseThrow(() -> new IllegalStateException("Unknown nation: " + name));
    }
}
