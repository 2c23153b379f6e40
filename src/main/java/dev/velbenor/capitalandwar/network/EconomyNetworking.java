/*
 * Handles every economy request a client sends and returns the player's economy state to the
 * client. register binds each client-to-server payload to a handler, and each handler is deferred
 * with enqueueWork so it runs on the main thread. Handlers check that the sender is a
 * ServerPlayer, gate nation actions through teamOf, officerTeamOf or economyAdminTeamOf, call the
 * economy, shop, tax or bonus services, and report the outcome in chat. Most handlers then call
 * sendSync, which rebuilds the player's whole economy view and sends it as one
 * SyncEconomyDataS2CPayload. The three server-to-client payloads are passed to
 * ClientNetworkBridge.
 */
package dev.velbenor.capitalandwar.network;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.velbenor.capitalandwar.client.ClientNetworkBridge;
import dev.velbenor.capitalandwar.compat.FTBRanksCompat;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.economy.CoinService;
import dev.velbenor.capitalandwar.economy.DailyBonusService;
import dev.velbenor.capitalandwar.economy.EconomyData;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.economy.PlaytimeTracker;
import dev.velbenor.capitalandwar.economy.SanctionService;
import dev.velbenor.capitalandwar.economy.TariffService;
import dev.velbenor.capitalandwar.economy.UpkeepBankruptcyService;
import dev.velbenor.capitalandwar.economy.shop.MarketService;
import dev.velbenor.capitalandwar.economy.shop.PriceHistorySavedData;
import dev.velbenor.capitalandwar.economy.shop.ShopListing;
import dev.velbenor.capitalandwar.economy.shop.ShopService;
import dev.velbenor.capitalandwar.nation.ClaimLimitService;
import dev.velbenor.capitalandwar.network.payload.ClaimDailyBonusC2SPayload;
import dev.velbenor.capitalandwar.network.payload.DepositCoinsC2SPayload;
import dev.velbenor.capitalandwar.network.payload.MarketEntryInfo;
import dev.velbenor.capitalandwar.network.payload.NationSummary;
import dev.velbenor.capitalandwar.network.payload.PayC2SPayload;
import dev.velbenor.capitalandwar.network.payload.PayUpkeepC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestEconomySyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestMarketSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestPriceHistoryC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetItemSanctionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetItemTariffC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetSanctionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetTariffC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetTaxConfigC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ShopBuyC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ShopCancelC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ShopListingInfo;
import dev.velbenor.capitalandwar.network.payload.ShopSellC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncEconomyDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncMarketS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncPriceHistoryS2CPayload;
import dev.velbenor.capitalandwar.network.payload.TariffEntry;
import dev.velbenor.capitalandwar.network.payload.ToggleTaxExemptC2SPayload;
import dev.velbenor.capitalandwar.network.payload.TreasuryDepositC2SPayload;
import dev.velbenor.capitalandwar.network.payload.TreasuryWithdrawC2SPayload;
import dev.velbenor.capitalandwar.network.payload.WithdrawCoinsC2SPayload;
import dev.velbenor.capitalandwar.util.EconomyTarget;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.peace.TreatyEffectsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Subscribing on the MOD bus is what lets register receive RegisterPayloadHandlersEvent, so
 * payload registration happens during mod loading.
 */
@EventBusSubscriber(modid = "capital_and_war", bus = EventBusSubscriber.Bus.MOD)
public final class EconomyNetworking {

    private EconomyNetworking() {}

    /**
     * Lets any member of a nation, not only officers, pay off the treasury's debt from their own
     * balance, capped at what they hold. Early returns skip syncing because nothing has changed;
     * only a completed payment syncs every online member.
     */
    private static void handlePayUpkeep(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        Optional<Team> teamOpt = EconomyManager.nationOf(player.getUUID());
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Component.literal("[Capital & War] You aren't in a nation."));
            return;
        }
        Team team = teamOpt.get();
        // The debt is what lifts the treasury to $0.01, since a treasury of exactly 0 still counts
        // as bankrupt; a positive treasury owes 0. Example: treasury -150 with a balance of 100
        // gives owed 150.01, payment 100, and 50 still owed.
        double owed = Math.max(0.0, 0.01 - EconomyManager.getTreasury(team));
        // The debt is zero only when the treasury already holds at least 0.01, so the player pays
        // nothing and gets a message instead.
        if (owed <= 0) {
            player.sendSystemMessage(Component.literal("[Capital & War] Your nation's treasury is not in debt - nothing to pay."));
            return;
        }
        double available = EconomyManager.getBalance(player.getServer(), player.getUUID());
        double payment = Math.min(owed, available);
        // Payment is zero or less when the player's balance is zero or negative, so no withdrawal
        // is tried.
        if (payment <= 0) {
            player.sendSystemMessage(Component.literal(String.format(
                    "[Capital & War] Your nation owes $%.2f but you have nothing to pay it with.", owed)));
            return;
        }
        // The treasury is credited only after the withdrawal succeeds, so a failed withdraw never
        // creates money. The player is resynced so the client shows their real balance.
        if (!EconomyManager.withdraw(player.getServer(), player.getUUID(), payment)) {
            sendSync(player);
            return;
        }
        EconomyManager.addTreasury(team, payment);
        // Remaining debt is read back from the treasury after the credit. With treasury -150 and a
        // 100 payment, the treasury becomes -50 and 50 is reported. A full 150.01 payment leaves
        // 0.01, so remaining is 0 and the out-of-debt message is sent.
        double remaining = Math.max(0.0, -EconomyManager.getTreasury(team));
        player.sendSystemMessage(Component.literal(remaining <= 0
                ? String.format("[Capital & War] Paid $%.2f - your nation is out of debt.", payment)
                : String.format("[Capital & War] Paid $%.2f - $%.2f still owed.", payment, remaining)));
        // The treasury is shared, so every online member is resynced, not just the payer.
        for (ServerPlayer member : team.getOnlineMembers()) {
            sendSync(member);
        }
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string "1" is the version for this registrar's payloads; client and server must
        // register matching versions for these payloads to be exchanged.
        PayloadRegistrar registrar = event.registrar("1");

        // Each handler is wrapped in enqueueWork, which moves the work off the network thread onto
        // the main game thread where the economy and world data are read and changed.
        registrar.playToServer(
                RequestEconomySyncC2SPayload.TYPE,
                RequestEconomySyncC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRequestSync(ctx))
        );
        registrar.playToServer(
                PayUpkeepC2SPayload.TYPE,
                PayUpkeepC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handlePayUpkeep(ctx))
        );
        registrar.playToServer(
                RequestMarketSyncC2SPayload.TYPE,
                RequestMarketSyncC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleRequestMarketSync(ctx))
        );
        // Price history is handled inline: the stored candles for the requested item are copied,
        // in the order history returns them, into wire records and sent back only to the
        // requester. No sendSync follows.
        registrar.playToServer(
                RequestPriceHistoryC2SPayload.TYPE,
                RequestPriceHistoryC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    if (!(ctx.player() instanceof ServerPlayer player)) return;
                    List<SyncPriceHistoryS2CPayload.CandleInfo>
                            candles = new ArrayList<>();
                    for (PriceHistorySavedData.Candle candle :
                            MarketService.history(player.getServer(), payload.itemId())) {
                        candles.add(new SyncPriceHistoryS2CPayload.CandleInfo(
                                candle.timestamp(), candle.open(), candle.high(), candle.low(), candle.close(), candle.volume()));
                    }
                    PacketDistributor.sendToPlayer(player,
                            new SyncPriceHistoryS2CPayload(payload.itemId(), candles));
                })
        );
        // Client-bound payloads are decoded on the client and handed to ClientNetworkBridge on the
        // client's main thread.
        registrar.playToClient(
                SyncPriceHistoryS2CPayload.TYPE,
                SyncPriceHistoryS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        ClientNetworkBridge.onPriceHistoryReceived(payload)
                )
        );
        registrar.playToClient(
                SyncMarketS2CPayload.TYPE,
                SyncMarketS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        ClientNetworkBridge.onMarketSyncReceived(payload)
                )
        );
        // Pay, deposit, withdraw and coin handlers follow, each taking its amount from the
        // payload.
        registrar.playToServer(
                PayC2SPayload.TYPE,
                PayC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handlePay(payload, ctx))
        );
        registrar.playToServer(
                TreasuryDepositC2SPayload.TYPE,
                TreasuryDepositC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleTreasuryDeposit(payload, ctx))
        );
        registrar.playToServer(
                WithdrawCoinsC2SPayload.TYPE,
                WithdrawCoinsC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleWithdrawCoins(payload, ctx))
        );
        registrar.playToServer(
                DepositCoinsC2SPayload.TYPE,
                DepositCoinsC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleDepositCoins(ctx))
        );
        registrar.playToServer(
                TreasuryWithdrawC2SPayload.TYPE,
                TreasuryWithdrawC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleTreasuryWithdraw(payload, ctx))
        );
        // The tax, tariff and sanction handlers require economy-admin rights, which
        // economyAdminTeamOf checks inside each handler.
        registrar.playToServer(
                SetTaxConfigC2SPayload.TYPE,
                SetTaxConfigC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleSetTaxConfig(payload, ctx))
        );
        registrar.playToServer(
                ToggleTaxExemptC2SPayload.TYPE,
                ToggleTaxExemptC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleToggleTaxExempt(payload, ctx))
        );
        registrar.playToServer(
                SetTariffC2SPayload.TYPE,
                SetTariffC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleSetTariff(payload, ctx))
        );
        registrar.playToServer(
                SetSanctionC2SPayload.TYPE,
                SetSanctionC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleSetSanction(payload, ctx))
        );
        registrar.playToServer(
                SetItemTariffC2SPayload.TYPE,
                SetItemTariffC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleSetItemTariff(payload, ctx))
        );
        registrar.playToServer(
                SetItemSanctionC2SPayload.TYPE,
                SetItemSanctionC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleSetItemSanction(payload, ctx))
        );
        // Shop handlers act on listings held by ShopService; each replies with a result message
        // and a fresh sync.
        registrar.playToServer(
                ShopSellC2SPayload.TYPE,
                ShopSellC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleShopSell(payload, ctx))
        );
        registrar.playToServer(
                ShopBuyC2SPayload.TYPE,
                ShopBuyC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleShopBuy(payload, ctx))
        );
        registrar.playToServer(
                ShopCancelC2SPayload.TYPE,
                ShopCancelC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleShopCancel(payload, ctx))
        );
        registrar.playToServer(
                ClaimDailyBonusC2SPayload.TYPE,
                ClaimDailyBonusC2SPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> handleClaimDailyBonus(ctx))
        );

        // The full economy snapshot built by sendSync arrives here on the client.
        registrar.playToClient(
                SyncEconomyDataS2CPayload.TYPE,
                SyncEconomyDataS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() ->
                        ClientNetworkBridge.onEconomySyncReceived(payload)
                )
        );
    }

    /**
     * Sends the snapshot on request, which lets the client refresh its view without taking any
     * other action.
     */
    private static void handleRequestSync(IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            sendSync(player);
        }
    }

    /**
     * Copies each market entry from MarketService.snapshot field by field into a MarketEntryInfo
     * record and replies only to the requester. The main economy payload is not resent.
     */
    private static void handleRequestMarketSync(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        List<MarketEntryInfo> infos = new ArrayList<>();
        for (MarketService.MarketEntry entry : MarketService.snapshot(player.getServer())) {
            infos.add(new MarketEntryInfo(
                    entry.itemId(),
                    entry.displayName(),
                    entry.sellerCount(),
                    entry.totalQuantity(),
                    entry.averagePrice(),
                    entry.lowestPrice(),
                    entry.exportingNations()
            ));
        }
        PacketDistributor.sendToPlayer(player, new SyncMarketS2CPayload(infos));
    }

    /**
     * Public entry point used at login; it sends the same snapshot as an explicit sync request.
     */
    public static void syncOnLogin(ServerPlayer player) {
        sendSync(player);
    }


    /**
     * The target name resolves to either a nation or a player. A nation receives the amount in its
     * treasury, and a player receives it in their personal balance. Only the sender is resynced,
     * including when the name is unknown.
     */
    private static void handlePay(PayC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;


        Optional<EconomyTarget> targetOpt =
                EconomyTarget.resolve(player.getServer(), payload.targetName());

        if (targetOpt.isEmpty()) {
            player.sendSystemMessage(Component.literal("Unknown player or nation: " + payload.targetName()));
        } else {
            EconomyTarget target = targetOpt.get();
            EconomyManager.TransferResult result;
            if (target.isNation()) {

                result = EconomyManager.transferPlayerToTreasury(
                        player.getServer(),
                        player.getUUID(),
                        target.team,
                        payload.amount()
                );
            } else {

                result = EconomyManager.transferPlayerToPlayer(
                        player.getServer(),
                        player.getUUID(),
                        target.playerId,
                        payload.amount()
                );
            }
            // The transfer result is turned into chat text by describeTransfer, so every transfer
            // handler reports outcomes the same way.
            player.sendSystemMessage(Component.literal(describeTransfer(result)));
        }

        sendSync(player);
    }

    /**
     * Any member may deposit into their own nation's treasury; the nation is the one teamOf
     * reports, not one named by the client.
     */
    private static void handleTreasuryDeposit(TreasuryDepositC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        // With no nation, the player only gets a message, and sendSync still runs afterwards.
        teamOf(player).ifPresentOrElse(team -> {
            EconomyManager.TransferResult result = EconomyManager.transferPlayerToTreasury(
                    player.getServer(),
                    player.getUUID(),
                    team,
                    payload.amount()
            );
            player.sendSystemMessage(Component.literal(describeTransfer(result)));
        }, () -> player.sendSystemMessage(Component.literal("You're not in a nation.")));

        sendSync(player);
    }

    /**
     * CoinService.withdraw decides whether the balance covers the amount. The success message
     * reports the same number as both dollars and coins.
     */
    private static void handleWithdrawCoins(WithdrawCoinsC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        if (CoinService.withdraw(player, payload.amount())) {
            player.sendSystemMessage(Component.literal(
                    "[Capital & War] Withdrew $" + payload.amount() + " as " + payload.amount() + " Nation Coin(s)."));
        } else {
            player.sendSystemMessage(Component.literal(
                    "[Capital & War] You don't have that much balance to withdraw."));
        }
        sendSync(player);
    }

    private static void handleDepositCoins(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // depositAll returns how many coins were taken. Zero selects the no-coins message, and the
        // success message treats each coin as one dollar.
        int deposited = CoinService.depositAll(player);
        player.sendSystemMessage(Component.literal(deposited > 0
                ? "[Capital & War] Deposited " + deposited + " Nation Coin(s) - $" + deposited + " added to your balance."
                : "[Capital & War] You have no Nation Coins to deposit."));
        sendSync(player);
    }

    /**
     * Only officers or the owner may take money out of the treasury. Other players get a refusal
     * but are still resynced.
     */
    private static void handleTreasuryWithdraw(TreasuryWithdrawC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        Optional<Team> teamOpt = officerTeamOf(player);
        if (teamOpt.isEmpty()) {
            player.sendSystemMessage(Component.literal("Only nation officers or the owner may withdraw from the treasury."));
        } else {
            EconomyManager.TransferResult result = EconomyManager.transferTreasuryToPlayer(
                    player.getServer(), teamOpt.get(), player.getUUID(), payload.amount());
            player.sendSystemMessage(Component.literal(describeTransfer(result)));
        }
        sendSync(player);
    }

    /**
     * Players who are not economy admins are ignored without a message. The closing sync still
     * sends them the unchanged settings, so their screen shows what is really stored.
     */
    private static void handleSetTaxConfig(SetTaxConfigC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        economyAdminTeamOf(player).ifPresent(team -> {
            EconomyData.TaxMode mode;
            try {
                // valueOf throws IllegalArgumentException for any name that is not a TaxMode
                // constant, and the catch turns that into PERCENT instead of rejecting the
                // request.
                mode = EconomyData.TaxMode.valueOf(payload.mode());
            } catch (IllegalArgumentException e) {
                mode = EconomyData.TaxMode.PERCENT;
            }

            // The percent is first capped at the configured maximum and then floored at 0. With a
            // maximum of 10, a request of 150 becomes 10 and -5 becomes 0. The flat amount is
            // floored at 0 and the interval is at least 1 hour. NaN passes min and max unchanged,
            // so the floors are written as comparisons, which turn NaN into 0.
            double percent = Math.min(payload.percent(), CapitalAndWarConfig.CONFIG.maxDailyTaxPercent.get());
            EconomyData.setTax(team, mode, percent > 0.0 ? percent : 0.0, payload.flat() > 0.0 ? payload.flat() : 0.0);
            // The interval is raised to at least one hour; a request of 0 or -3 is stored as 1.
            EconomyData.setTaxIntervalHours(team, Math.max(1, payload.intervalHours()));
        });
        sendSync(player);
    }

    /**
     * Each request flips one rank's exemption: remove returns true when the rank was present, so
     * it is dropped, and otherwise it is added. The changed set is then written back with
     * setTaxExemptRanks.
     */
    private static void handleToggleTaxExempt(ToggleTaxExemptC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        economyAdminTeamOf(player).ifPresent(team -> {
            try {
                TeamRank rank = TeamRank.valueOf(payload.rankName());
                Set<TeamRank> exempt =
                        EconomyData.getTaxExemptRanks(team);
                if (!exempt.remove(rank)) exempt.add(rank);
                EconomyData.setTaxExemptRanks(team, exempt);
            } catch (IllegalArgumentException ignored) {}
        });
        sendSync(player);
    }

    private static void handleSetTariff(SetTariffC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The percent is sanitized once, before the permission and nation lookups.
        double percent = tariffPercent(payload.percent());
        economyAdminTeamOf(player).ifPresent(team -> {
            // The other nation is found by display name; an unknown name changes nothing and sends
            // no message.
            NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), payload.nationName())
                    .ifPresent(other -> {
                        // The treaty check runs only when a positive rate is set, so setting a
                        // rate of 0 is still allowed under a free-trade treaty.
                        if (percent > 0.0 && TreatyEffectsService.freeTradeEnforced(player.getServer(), team.getTeamId(), other.getTeamId())) {
                            player.sendSystemMessage(Component.literal(
                                    "A peace treaty forbids your nation from tariffing " + payload.nationName() + "."));
                            // This return leaves only the inner lambda; the handler still reaches
                            // sendSync.
                            return;
                        }
                        TariffService.setTariffRate(team, other.getTeamId(), percent);
                    });
        });
        sendSync(player);
    }

    /**
     * Sanctions are looked up by display name like tariffs. Only imposing a sanction is checked
     * against treaties, so lifting one is always allowed.
     */
    private static void handleSetSanction(SetSanctionC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        economyAdminTeamOf(player).ifPresent(team -> {
            NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), payload.nationName())
                    .ifPresent(other -> {
                        if (payload.sanctioned() && TreatyEffectsService.freeTradeEnforced(player.getServer(), team.getTeamId(), other.getTeamId())) {
                            player.sendSystemMessage(Component.literal(
                                    "A peace treaty forbids your nation from sanctioning " + payload.nationName() + "."));
                            return;
                        }
                        SanctionService.setSanctioned(team, other, payload.sanctioned());
                    });
        });
        sendSync(player);
    }

    /**
     * Item tariffs are keyed by item id and have no treaty check; the percent goes through the
     * same tariffPercent floor.
     */
    private static void handleSetItemTariff(SetItemTariffC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        economyAdminTeamOf(player).ifPresent(team -> TariffService.setItemTariffRate(team, payload.itemId(), tariffPercent(payload.percent())));
        sendSync(player);
    }

    /**
     * Turns NaN, infinities, zero and negatives into 0 and passes any other value through with no
     * upper cap. For example, 12.5 stays 12.5, while -3 and Infinity both become 0.
     */
    private static double tariffPercent(double percent) {
        return Double.isFinite(percent) && percent > 0.0 ? percent : 0.0;
    }

    /**
     * Item sanctions have no treaty check and take the sanctioned flag from the payload unchanged.
     */
    private static void handleSetItemSanction(SetItemSanctionC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        economyAdminTeamOf(player).ifPresent(team -> SanctionService.setItemSanctioned(team, payload.itemId(), payload.sanctioned()));
        sendSync(player);
    }

    /**
     * Lists the whole main-hand stack at the requested price. The price test is written as !(price
     * > 0) so that NaN is rejected along with zero and negatives.
     */
    private static void handleShopSell(ShopSellC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty()) {
            player.sendSystemMessage(Component.literal("You must be holding the item you want to sell."));
        } else if (!(payload.price() > 0)) {
            player.sendSystemMessage(Component.literal("Price must be positive."));
        } else {
            // The stack is copied and the hand is emptied before listing, so the items move into
            // the listing and do not also remain in the inventory.
            ItemStack listed = held.copy();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            ShopService.list(player.getServer(), player, listed, payload.price(), payload.allowPartial());
            player.sendSystemMessage(Component.literal("Listed on the shop."));
        }
        sendSync(player);
    }

    /**
     * ShopService.buy does the purchase and its checks; this handler only maps the result to a
     * message.
     */
    private static void handleShopBuy(ShopBuyC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ShopService.BuyResult result = ShopService.buy(player.getServer(), player, payload.listingId(), payload.count());
        // The switch has no default, so it must name every BuyResult constant; a new result needs
        // a message here. A seller in debt gets a neutral unavailable message that does not reveal
        // the seller's debt.
        String msg = switch (result) {
            case SUCCESS              -> "Purchase complete.";
            case NOT_FOUND            -> "That listing is no longer available.";
            case INSUFFICIENT_FUNDS   -> "You don't have enough money (tariffs may apply).";
            case SANCTIONED           -> "Trade is blocked - a sanction is in effect between these nations.";
            case SELF_PURCHASE        -> "You can't buy your own listing.";
            case BUYER_IN_DEBT_BLOCKED    -> "Your nation is in debt and can't buy on the shop.";
            case SELLER_IN_DEBT_BLOCKED   -> "That listing is currently unavailable.";
        };
        player.sendSystemMessage(Component.literal(msg));
        sendSync(player);
    }

    private static void handleShopCancel(ShopCancelC2SPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Same pattern for cancellation: every CancelResult needs a message, and INVENTORY_FULL
        // leaves the listing in place for a retry.
        String msg = switch (ShopService.cancel(player.getServer(), player, payload.listingId())) {
            case SUCCESS        -> "Listing cancelled - the items were returned to you.";
            case NOT_FOUND      -> "That listing is no longer available.";
            case NOT_OWNER      -> "You can only cancel your own listings.";
            case INVENTORY_FULL -> "Your inventory is full - make room and try again.";
        };
        player.sendSystemMessage(Component.literal(msg));
        sendSync(player);
    }

    /**
     * DailyBonusService.claim applies the cooldown and playtime rules; this handler only reports
     * which one stopped the claim.
     */
    private static void handleClaimDailyBonus(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        DailyBonusService.ClaimResult result =
                DailyBonusService.claim(player.getServer(), player);
        String msg = switch (result) {
            case SUCCESS             -> "Daily bonus claimed!";
            case TOO_SOON            -> "You've already claimed your daily bonus - try again later.";
            case NOT_ENOUGH_PLAYTIME -> "You need more active playtime before claiming your daily bonus.";
        };
        player.sendSystemMessage(Component.literal(msg));
        sendSync(player);
    }

    /**
     * INVALID_TARGET covers both a bad amount and a bad target, so the message names both.
     */
    private static String describeTransfer(EconomyManager.TransferResult result) {
        return switch (result) {
            case SUCCESS            -> "Transfer complete.";
            case INSUFFICIENT_FUNDS -> "Insufficient funds.";
            case SANCTIONED         -> "Trade is blocked - a sanction is in effect between these nations.";
            case INVALID_TARGET     -> "Invalid amount or target.";
        };
    }

    /**
     * A player's nation is whatever EconomyManager.nationOf reports for their UUID; every
     * permission helper here starts from it.
     */
    private static Optional<Team> teamOf(ServerPlayer player) {
        return EconomyManager.nationOf(player.getUUID());
    }

    /**
     * Empty when the player has no nation or their rank in it is below officer.
     */
    private static Optional<Team> officerTeamOf(ServerPlayer player) {
        return teamOf(player).filter(team -> team.getRankForPlayer(player.getUUID()).isOfficerOrBetter());
    }

    /** As officerTeamOf, and the player must also hold the FTB Ranks node_economy_admin node. */
    private static Optional<Team> economyAdminTeamOf(ServerPlayer player) {
        return officerTeamOf(player).filter(team -> FTBRanksCompat.isAllowed(player, CapitalAndWarConfig.CONFIG.ranksNodeEconomyAdmin.get()));
    }

    /**
     * Builds a full snapshot of everything the economy screen shows and sends it in one payload.
     * When the player has no nation, the nation fields fall back to an empty name, 0 treasury,
     * PERCENT mode, a 24-hour interval and empty lists. Each call walks all teams, online players
     * and shop listings.
     */
    private static void sendSync(ServerPlayer player) {
        Optional<Team> teamOpt = teamOf(player);
        double balance = EconomyManager.getBalance(player.getServer(), player.getUUID());
        boolean hasNation = teamOpt.isPresent();
        String nationName = teamOpt.map(NationNames::displayName).orElse("");
        double treasury = teamOpt.map(EconomyManager::getTreasury).orElse(0.0);
        boolean isOfficer = teamOpt.map(t -> t.getRankForPlayer(player.getUUID()).isOfficerOrBetter()).orElse(false);
        String taxMode = teamOpt.map(EconomyData::getTaxMode).map(Enum::name).orElse(EconomyData.TaxMode.PERCENT.name());
        double taxPercent = teamOpt.map(EconomyData::getTaxPercent).orElse(0.0);
        double taxFlat = teamOpt.map(EconomyData::getTaxFlat).orElse(0.0);
        int taxIntervalHours = teamOpt.map(EconomyData::getTaxIntervalHours).orElse(24);
        List<String> taxExemptRanks = new ArrayList<>();
        teamOpt.ifPresent(t -> EconomyData.getTaxExemptRanks(t).forEach(r -> taxExemptRanks.add(r.name())));
        int bankruptDays = teamOpt.map(EconomyData::getBankruptDays).orElse(0);
        boolean inDebt = teamOpt.map(EconomyManager::isInDebt).orElse(false);

        List<NationSummary> nations = new ArrayList<>();
        // Without a loaded teams manager, the nation list is sent empty rather than failing.
        if (FTBTeamsAPI.api().isManagerLoaded()) {
            for (Team t : FTBTeamsAPI.api().getManager().getTeams()) {
                // Only party teams are listed as nations, and the player's own nation is included.
                if (t.isPartyTeam()) {
                    nations.add(new NationSummary(t.getTeamId(), NationNames.displayName(t)));
                }
            }
        }

        List<String> onlinePlayers = new ArrayList<>();
        for (ServerPlayer p : player.getServer().getPlayerList().getPlayers()) {
            // The requesting player is left out of the online-player list.
            if (!p.getUUID().equals(player.getUUID())) {
                onlinePlayers.add(p.getGameProfile().getName());
            }
        }

        List<TariffEntry> tariffs = new ArrayList<>();
        // Tariffs toward nations that no longer resolve by id are dropped. Stored rates are
        // multiplied by 100 for display, so 0.15 becomes 15.0.
        teamOpt.ifPresent(t -> EconomyData.getAllTariffs(t).forEach((otherId, rate) ->
                FTBTeamsAPI.api().getManager().getTeamByID(otherId).ifPresent(other ->
                        tariffs.add(new TariffEntry(NationNames.displayName(other), rate * 100.0)))));

        List<String> sanctionedNations = new ArrayList<>();
        teamOpt.ifPresent(t -> EconomyData.getSanctions(t).forEach(otherId ->
                FTBTeamsAPI.api().getManager().getTeamByID(otherId).ifPresent(other ->
                        sanctionedNations.add(NationNames.displayName(other)))));

        List<TariffEntry> itemTariffs = new ArrayList<>();
        // Item tariffs are keyed by item id, with the same ×100 scaling.
        teamOpt.ifPresent(t -> EconomyData.getAllItemTariffs(t).forEach((id, rate) ->
                itemTariffs.add(new TariffEntry(id, rate * 100.0))));

        List<String> itemSanctions = new ArrayList<>();
        teamOpt.ifPresent(t -> itemSanctions.addAll(EconomyData.getItemSanctions(t)));

        List<ShopListingInfo> shopListings = new ArrayList<>();
        // Every listing on the server is sent, each flagged as the player's own when its seller
        // UUID matches.
        for (ShopListing listing : ShopService.listings(player.getServer())) {
            shopListings.add(new ShopListingInfo(
                    listing.id,
                    listing.item.getHoverName().getString(),
                    listing.item.getCount(),
                    listing.price,
                    listing.sellerName,
                    listing.sellerId.equals(player.getUUID()),
                    listing.item
            ));
        }

        boolean dailyBonusReady = DailyBonusService.isReady(player.getServer(), player);
        int dailyBonusActiveSeconds = PlaytimeTracker.getActiveSeconds(player.getUUID());
        // The configured minutes are turned into seconds to match the active-seconds counter, so
        // 30 minutes becomes 1800.
        int dailyBonusRequiredSeconds = CapitalAndWarConfig.CONFIG
                .dailyBonusRequiredActiveMinutes.get() * 60;
        // one day in milliseconds after the last claim
        long dailyBonusReadyAt = DailyBonusService.lastClaimAt(player.getServer(), player)
                + 86_400_000L;

        int claimedChunks = 0;
        int maxClaims = 0;
        long nextExpansionAt = 0L;
        // Claim data is read only when the player has a nation and the chunks manager is loaded;
        // otherwise all three values stay 0.
        if (teamOpt.isPresent() && FTBChunksAPI.api().isManagerLoaded()) {
            var team = teamOpt.get();
            // getOrCreateData creates the team's claim data if it is missing, so the count is 0
            // for a nation with no claims.
            claimedChunks = FTBChunksAPI.api().getManager().getOrCreateData(team).getClaimedChunks().size();
            // The claim limit comes from the team owner's personal data; with none, maxClaims
            // stays 0.
            var ownerData = FTBChunksAPI.api().getManager().getPersonalData(team.getOwner());
            if (ownerData != null) {
                maxClaims = ownerData.getMaxClaimChunks();
            }
            nextExpansionAt = ClaimLimitService.nextExpansionAt(team);
        }

        // Projected upkeep and the next upkeep time stay 0 for players without a nation.
        double upkeepDue = 0.0;
        long nextUpkeepAt = 0L;
        if (teamOpt.isPresent()) {
            upkeepDue = UpkeepBankruptcyService.projectedUpkeep(player.getServer(), teamOpt.get());
            nextUpkeepAt = UpkeepBankruptcyService.nextUpkeepAt(teamOpt.get());
        }

        // The arguments are positional and must follow the payload's component order exactly;
        // several neighbours share a type, so a swap can compile without error.
        PacketDistributor.sendToPlayer(player, new SyncEconomyDataS2CPayload(
                balance, hasNation, nationName, treasury, isOfficer,
                taxMode, taxPercent, taxFlat, taxIntervalHours, taxExemptRanks, bankruptDays, inDebt,
                nations, onlinePlayers, tariffs, sanctionedNations, itemTariffs, itemSanctions,
                shopListings,
                dailyBonusReady, dailyBonusActiveSeconds, dailyBonusRequiredSeconds, dailyBonusReadyAt,
                claimedChunks, maxClaims, nextExpansionAt,
                upkeepDue, nextUpkeepAt));
    }
}
