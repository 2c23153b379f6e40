/*
 * Registers and executes the /shop subcommands for the player shop: listing every offer, selling
 * the held stack, buying a listing and cancelling one's own. Brigadier parses each argument, and
 * the listing-id arguments get tab completion from the current ShopService listings. Handlers send
 * their reply to the source and return 1 on success or 0 otherwise. Thrown exceptions, including a
 * malformed id rejected by requireListingId, are caught and relayed by fail. The shop state itself
 * lives in ShopService, which each handler calls with the server.
 */
package dev.velbenor.capitalandwar.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.velbenor.capitalandwar.economy.shop.ShopListing;
import dev.velbenor.capitalandwar.economy.shop.ShopService;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * The /shop command: the player shop from chat. Listings are addressed by their id, which
 * /shop list prints.
 */
public final class ShopCommand {
    /**
     * Only static members; no instances are made.
     */
    private ShopCommand() {}

    /** Buy offers every listing; the service itself refuses the caller's own. */
    private static final SuggestionProvider<CommandSourceStack> LISTING_SUGGESTIONS = (ctx, builder) -> {
        // Suggests each listing's UUID as text, the same form that requireListingId parses back.
        for (ShopListing listing : ShopService.listings(ctx.getSource().getServer())) {
            builder.suggest(listing.id.toString());
        }
        return builder.buildFuture();
    };

    /** Cancel offers only the caller's own listings. */
    private static final SuggestionProvider<CommandSourceStack> OWN_LISTING_SUGGESTIONS = (ctx, builder) -> {
        // getPlayer gives null for a non-player source such as the console, which then gets no
        // suggestions.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player != null) {
            for (ShopListing listing : ShopService.listings(ctx.getSource().getServer())) {
                if (listing.sellerId.equals(player.getUUID())) {
                    builder.suggest(listing.id.toString());
                }
            }
        }
        return builder.buildFuture();
    };

    /**
     * Listing ids are read as a single word; the hyphenated UUID text needs no quotes, because
     * hyphens are allowed in an unquoted word.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The price covers the whole held stack. Any number is accepted so a non-positive price
        // gets the same reply as on the Economy screen.
        dispatcher.register(Commands.literal("shop")
            .then(Commands.literal("list")
                .executes(ShopCommand::list))
            .then(Commands.literal("sell")
                .then(Commands.argument("price", DoubleArgumentType.doubleArg())
                    .executes(ShopCommand::sell)))
            .then(Commands.literal("buy")
                .then(Commands.argument("listingId", StringArgumentType.word())
                    .suggests(LISTING_SUGGESTIONS)
                    .executes(ShopCommand::buy)))
            .then(Commands.literal("cancel")
                .then(Commands.argument("listingId", StringArgumentType.word())
                    .suggests(OWN_LISTING_SUGGESTIONS)
                    .executes(ShopCommand::cancel))));
    }

    /**
     * Any source may run this, including the console. A listing of 16 stone priced at 5 prints its
     * id, then "16x Stone for $5.00" and the seller's name.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        List<ShopListing> listings = ShopService.listings(source.getServer());
        // An empty shop is still a successful query.
        if (listings.isEmpty()) {
            source.sendSuccess(() -> Component.literal("The shop has no listings."), false);
            return 1;
        }
        for (ShopListing listing : listings) {
            // Each message lambda captures its own loop variable, so every line shows its own
            // listing.
            source.sendSuccess(() -> Component.literal("  - " + listing.id + ": " + listing.item.getCount() + "x "
                + listing.item.getHoverName().getString() + " for $" + String.format("%.2f", listing.price)
                + " (seller: " + listing.sellerName + ")"), false);
        }
        return 1;
    }

    /**
     * Lists the whole main-hand stack, with the same checks and replies as the Economy screen's
     * sell button, then gives the new listing's id.
     */
    private static int sell(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            double price = DoubleArgumentType.getDouble(ctx, "price");
            ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
            // The empty-hand check runs before the price check, so an empty hand gets this message
            // whatever price was typed.
            if (held.isEmpty()) {
                source.sendFailure(Component.literal("You must be holding the item you want to sell."));
                return 0;
            }
            if (price <= 0) {
                source.sendFailure(Component.literal("Price must be positive."));
                return 0;
            }
            // The copy is taken before the hand is cleared, so the listing keeps the items.
            ItemStack listed = held.copy();
            // The hand is cleared before ShopService.list runs, so the player does not keep the
            // stack that is being listed.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            ShopListing listing = ShopService.list(source.getServer(), player, listed, price);
            // This printed id is the argument that buy and cancel expect.
            source.sendSuccess(() -> Component.literal("Listed on the shop. Listing id: " + listing.id), false);
            return 1;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /** Buys the whole listing. */
    private static int buy(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            UUID id = requireListingId(ctx);
            // Every outcome comes back as a BuyResult value, and the switch gives each case its
            // own message.
            ShopService.BuyResult result = ShopService.buy(source.getServer(), player, id);
            // Same wording as the Economy screen. A seller in debt is reported only as an
            // unavailable listing.
            switch (result) {
                case SUCCESS -> source.sendSuccess(() -> Component.literal("Purchase complete."), false);
                case NOT_FOUND -> source.sendFailure(Component.literal("That listing is no longer available."));
                case INSUFFICIENT_FUNDS -> source.sendFailure(Component.literal("You don't have enough money (tariffs may apply)."));
                case SANCTIONED -> source.sendFailure(Component.literal("Trade is blocked - a sanction is in effect between these nations."));
                case SELF_PURCHASE -> source.sendFailure(Component.literal("You can't buy your own listing."));
                case BUYER_IN_DEBT_BLOCKED -> source.sendFailure(Component.literal("Your nation is in debt and can't buy on the shop."));
                case SELLER_IN_DEBT_BLOCKED -> source.sendFailure(Component.literal("That listing is currently unavailable."));
            }
            // Only SUCCESS returns 1; every other case has already sent its failure message.
            return result == ShopService.BuyResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    /**
     * Takes back one of the caller's own listings; whether the caller owns it and has room in the
     * inventory is decided by ShopService, which reports each outcome as a CancelResult.
     */
    private static int cancel(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        try {
            ServerPlayer player = source.getPlayerOrException();
            UUID id = requireListingId(ctx);
            ShopService.CancelResult result = ShopService.cancel(source.getServer(), player, id);
            switch (result) {
                case SUCCESS -> source.sendSuccess(() -> Component.literal("Listing cancelled - the items were returned to you."), false);
                case NOT_FOUND -> source.sendFailure(Component.literal("That listing is no longer available."));
                case NOT_OWNER -> source.sendFailure(Component.literal("You can only cancel your own listings."));
                case INVENTORY_FULL -> source.sendFailure(Component.literal("Your inventory is full - make room and try again."));
            }
            // Only SUCCESS returns 1.
            return result == ShopService.CancelResult.SUCCESS ? 1 : 0;
        } catch (Exception e) {
            return fail(source, e);
        }
    }

    // --- helpers ---

    private static UUID requireListingId(CommandContext<CommandSourceStack> ctx) {
        // A malformed id is rethrown with the typed text in its message, so fail shows the player
        // which id was rejected instead of the parser's own wording.
        String typed = StringArgumentType.getString(ctx, "listingId");
        try {
            return UUID.fromString(typed);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid listing id: " + typed);
        }
    }

    /**
     * Every handler routes thrown exceptions here so the player sees the exception's message;
     * exceptions with no message get a generic line.
     */
    private static int fail(CommandSourceStack source, Exception e) {
        source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : "Command failed."));
        return 0;
    }
}
