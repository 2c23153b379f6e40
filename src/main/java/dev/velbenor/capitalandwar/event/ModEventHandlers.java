/*
 * Connects the mod to FTB Chunks claim events, FTB Teams team events and the NeoForge event bus,
 * then drives periodic services from the server tick. register() attaches every listener, and
 * after that all work happens inside callbacks. Claim and team callbacks keep capitals, war
 * fronts, map markers and client economy data in step with ownership changes, and login pushes
 * current state to the joining player. onServerTick advances static counters once per post-tick
 * and runs each group of services when its counter reaches its threshold, then resets that
 * counter.
 */
package dev.velbenor.capitalandwar.event;

import dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredTeamOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.velbenor.capitalandwar.CapitalAndWar;
import dev.velbenor.capitalandwar.bluemap.BlueMapIntegration;
import dev.velbenor.capitalandwar.cannons.BigCannonsIntegration;
import dev.velbenor.capitalandwar.command.AllianceCommand;
import dev.velbenor.capitalandwar.command.EconomyCommand;
import dev.velbenor.capitalandwar.command.ShopCommand;
import dev.velbenor.capitalandwar.command.WarCommand;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.economy.PlaytimeTracker;
import dev.velbenor.capitalandwar.economy.TaxService;
import dev.velbenor.capitalandwar.economy.UpkeepBankruptcyService;
import dev.velbenor.capitalandwar.economy.shop.MarketService;
import dev.velbenor.capitalandwar.nation.CapitalSyncService;
import dev.velbenor.capitalandwar.nation.CapitalTracker;
import dev.velbenor.capitalandwar.nation.ClaimLimitService;
import dev.velbenor.capitalandwar.nation.NationDisbandGuard;
import dev.velbenor.capitalandwar.nation.NationDissolutionService;
import dev.velbenor.capitalandwar.nation.OrphanClaimSweeper;
import dev.velbenor.capitalandwar.nation.TeamDisbandCleanup;
import dev.velbenor.capitalandwar.network.EconomyNetworking;
import dev.velbenor.capitalandwar.network.WarNetworking;
import dev.velbenor.capitalandwar.resource.ResourceNodeService;
import dev.velbenor.capitalandwar.war.CaptureBossBarService;
import dev.velbenor.capitalandwar.war.ClaimHighlightService;
import dev.velbenor.capitalandwar.war.ClaimLockDuringWar;
import dev.velbenor.capitalandwar.war.FakePlayerWarOverrideService;
import dev.velbenor.capitalandwar.war.LivesManager;
import dev.velbenor.capitalandwar.war.PvpGate;
import dev.velbenor.capitalandwar.war.TerrainWarBypass;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarRespawnService;
import dev.velbenor.capitalandwar.war.WarscoreService;
import dev.velbenor.capitalandwar.war.peace.DmzEnforcement;
import dev.velbenor.capitalandwar.war.peace.PeacetimeTreatyService;
import dev.velbenor.capitalandwar.war.peace.TreatyEasementService;
import dev.velbenor.capitalandwar.war.peace.TreatyEffectsService;
import dev.velbenor.capitalandwar.war.peace.TreatyObligationService;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Static-only holder for event wiring and tick scheduling; the private constructor blocks
 * instances, and all counters are shared static state for the whole server run.
 */
public final class ModEventHandlers {
    /**
     * Each counter holds the number of post-ticks since its group last ran; it is compared with a
     * fixed threshold in onServerTick and reset to zero when that group fires.
     */
    private static int economyTickCounter = 0;
    private static int orphanSweepCounter = 0;

    private static int warTickCounter = 0;
    /**
     * Public interval in ticks for WarManager.tick; at the standard 20 ticks per second, 5 ticks
     * means the war logic runs four times a second.
     */
    public static final int WAR_TICK_INTERVAL = 5;

    private static int blueMapTickCounter = 0;

    private static int claimLimitTickCounter = 0;

    private static int warMarkerTickCounter = 0;

    private static int capitalMarkerTickCounter = 0;

    private static int warscoreTickCounter = 0;

    private ModEventHandlers() {}

    /**
     * Attaches every listener in one pass. The four integration registrations run first, then
     * claim handlers, team handlers, command, death, damage, tick, lifecycle and login handlers.
     */
    public static void register() {
        BigCannonsIntegration.register();
        TerrainWarBypass.register();
        ClaimLockDuringWar.register();
        DmzEnforcement.register();

        // Track capital claims as soon as they happen, and mark the map dirty.
        ClaimedChunkEvent.AFTER_CLAIM.register(CapitalTracker::onChunkClaimed);
        // Any claim may change what the map shows, so the map is only flagged dirty here and
        // redrawn later by the BlueMap tick.
        ClaimedChunkEvent.AFTER_CLAIM.register((source, chunk) -> BlueMapIntegration.markDirty());

        // Notify the owning team when it claims a resource node.
        ClaimedChunkEvent.AFTER_CLAIM.register((source, chunk) -> {
            // Only claims on a resource node trigger the message. The income is read from config
            // at claim time, so the text shows the current setting; a value of 12.5 prints as
            // "$12.50" through the two-decimal format.
            if (ResourceNodeService.isNode(source.getServer(), chunk.getPos())) {
                double income = CapitalAndWarConfig.CONFIG.resourceNodeDailyIncome.get();
                chunk.getTeamData().getTeam().sendMessage(
                        Util.NIL_UUID,
                        Component.literal("Your nation has claimed a Resource Node! It will generate $"
                                + String.format("%.2f", income) + " for the treasury each day while your nation holds it.")
                );
            }
        });

        ClaimedChunkEvent.AFTER_UNCLAIM.register((source, chunk) -> BlueMapIntegration.markDirty());
        // The owner can be null on unclaim, and both the capital update and the fort cleanup need
        // the owner and a server, so they are skipped together when either is missing.
        ClaimedChunkEvent.AFTER_UNCLAIM.register((source, chunk) -> {
            var owner = chunk.getTeamData().getTeam();
            if (owner != null && source.getServer() != null) {
                CapitalTracker.onChunkUnclaimed(source.getServer(), owner, chunk.getPos());
                // Drop any fort on the unclaimed chunk from every war the owner is in.
                for (War war : WarManager.warsInvolving(source.getServer(), owner.getTeamId())) {
                    // Remove from both fronts because the owner may be attacker or defender.
                    // Removing a chunk that holds no fort changes nothing, but participants are
                    // still re-synced. A fort the front has just captured stays on it.
                    if (!war.attackerFront.capturedChunks.contains(chunk.getPos())) war.attackerFront.forts.remove(chunk.getPos());
                    if (!war.defenderFront.capturedChunks.contains(chunk.getPos())) war.defenderFront.forts.remove(chunk.getPos());
                    WarNetworking.syncWarParticipants(war);
                }
            }
        });

        // Give newly created teams their claim-limit balance, and re-sync economy on team events.
        TeamEvent.CREATED.register((TeamCreatedEvent event) -> ClaimLimitService.initializeIfNeeded(event.getTeam()));
        // Clean-up for a deleted team is delegated entirely to TeamDisbandCleanup.
        TeamEvent.DELETED.register((TeamEvent event) -> TeamDisbandCleanup.onTeamDeleted(event.getTeam()));
        // A new team's online members get a fresh economy sync, in addition to the claim-limit
        // setup registered just above.
        TeamEvent.CREATED.register((TeamCreatedEvent event) -> resyncEconomy(event.getTeam()));
        TeamEvent.PLAYER_CHANGED.register((PlayerChangedTeamEvent event) -> resyncEconomy(event.getTeam()));
        TeamEvent.PLAYER_JOINED_PARTY.register((PlayerJoinedPartyTeamEvent event) -> resyncEconomy(event.getTeam()));
        TeamEvent.PLAYER_LEFT_PARTY.register((PlayerLeftPartyTeamEvent event) -> {
            resyncEconomy(event.getTeam());
            // A member leaving can strip a nation's core chunk. Sweep the server now
            // so any detached provinces are released without waiting for the periodic sweep.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // Outside a running server there is nothing to sweep; the periodic sweep in
            // onServerTick still catches detached claims within 200 ticks.
            if (server != null) OrphanClaimSweeper.sweep(server);
        });
        TeamEvent.OWNERSHIP_TRANSFERRED.register((PlayerTransferredTeamOwnershipEvent event) -> resyncEconomy(event.getTeam()));
        TeamEvent.PROPERTIES_CHANGED.register((TeamPropertiesChangedEvent event) -> resyncEconomy(event.getTeam()));

        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> EconomyCommand.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> ShopCommand.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> WarCommand.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> AllianceCommand.register(event.getDispatcher()));
        // Every executed command passes through NationDisbandGuard before it runs.
        NeoForge.EVENT_BUS.addListener(CommandEvent.class, NationDisbandGuard::onCommand);

        // LivesManager sees every living death, while the next listener limits the war respawn
        // flow to players.
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, LivesManager::onDeath);
        // Deaths of players in an active war go through the war respawn flow.
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, event -> {
            // Non-players, players without a server and players not in an active war fall through,
            // so ordinary deaths keep normal handling.
            if (event.getEntity() instanceof ServerPlayer victim
                    && victim.getServer() != null
                    && WarRespawnService.isInActiveWar(victim.getServer(), victim)) {
                WarRespawnService.onWarDeath(victim);
            }
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerRespawnEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) WarRespawnService.onRespawn(player);
        });

        // Lowest priority with receive-canceled set to true means PvpGate runs after all other
        // damage listeners and still sees events that another listener has already canceled, so
        // its decision is based on the final state.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                LivingIncomingDamageEvent.class, PvpGate::onIncomingDamage);

        // The Post phase runs the scheduler after the server has done its own work for that tick.
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, ModEventHandlers::onServerTick);

        // BlueMap is set up while the server is starting, before the periodic BlueMap tick can
        // run.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class,
                event -> BlueMapIntegration.init(event.getServer()));

        // Treaty easements depend on a hook into FTB Chunks; log a notice at startup
        // if that hook has not reported itself as applied yet.
        NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, event -> {
            // The flag is checked once, after startup; if the hook has not set it by then, only a
            // log line is written and nothing is disabled.
            if (!TreatyEasementService.mixinApplied) {
                CapitalAndWar.LOGGER.info(
                        "Treaty easements are armed; the FTB Chunks protection hook reports on first use. "
                        + "If shared-access treaty clauses never take effect, that hook did not apply.");
            }
        });

        // Logout only clears capture boss bar state for that player's UUID; login runs the full
        // state push below.
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, ModEventHandlers::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class,
                event -> CaptureBossBarService.onPlayerLoggedOut(event.getEntity().getUUID()));
    }

    /**
     * Reuses the login sync to push full economy state to each online member. A null team is
     * ignored, and offline members get their data at their next login.
     */
    private static void resyncEconomy(Team team) {
        if (team == null) return;
        for (ServerPlayer member : team.getOnlineMembers()) {
            EconomyNetworking.syncOnLogin(member);
        }
    }

    /**
     * Only server-side players are handled. Capital markers are broadcast to every player, not
     * just the newcomer, and then economy, obligations, pending treaties and war respawn state are
     * sent for the joining player.
     */
    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ResourceNodeService.sendToPlayer(player);
            CapitalSyncService.broadcastToAll(player.getServer());
            EconomyNetworking.syncOnLogin(player);
            WarNetworking.syncObligations(player);
            PeacetimeTreatyService.notifyPendingOnLogin(player.getServer(), player);
            WarRespawnService.onLogin(player);
        }
    }

    /**
     * Runs once per server post-tick. Work that must react at once runs every tick, and heavier
     * work runs through counters. Because each counter is compared with >= and reset to zero, a
     * threshold of N fires on ticks N, 2N, 3N and so on.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        // Every tick: war respawn bookkeeping.
        WarRespawnService.tick(event.getServer());

        // Every tick: settle any nation disbands that have come due.
        NationDissolutionService.tick(event.getServer());

        // Every 10 seconds: sweep for detached provinces (claims not anchored to their team's core).
        orphanSweepCounter++;
        // With a threshold of 200, the counter goes from 1 to 200, the sweep fires on the 200th
        // tick and the count starts again, so it runs every 200 ticks.
        if (orphanSweepCounter >= 200) {
            orphanSweepCounter = 0;
            OrphanClaimSweeper.sweep(event.getServer());
        }

        economyTickCounter++;
        // Once a second at 20 ticks per second, in a fixed order: playtime, a market price sample,
        // taxes, then upkeep and bankruptcy.
        if (economyTickCounter >= 20) {
            economyTickCounter = 0;
            PlaytimeTracker.tick(event.getServer());
            MarketService.recordSample(event.getServer());
            TaxService.tick(event.getServer());
            UpkeepBankruptcyService.tick(event.getServer());
        }

        warTickCounter++;
        // Uses the public constant, so other code that reads WAR_TICK_INTERVAL stays in step with
        // how often WarManager.tick really runs.
        if (warTickCounter >= WAR_TICK_INTERVAL) {
            warTickCounter = 0;
            WarManager.tick(event.getServer());
        }

        // Every 60 seconds: warscore, then treaty effects and obligations.
        warscoreTickCounter++;
        if (warscoreTickCounter >= 1200) {
            warscoreTickCounter = 0;
            WarscoreService.tick(event.getServer());
            TreatyEffectsService.tick(event.getServer());
            TreatyObligationService.tick(event.getServer());
        }

        // Every 30 seconds: refresh war markers, fake-player overrides and claim highlights.
        warMarkerTickCounter++;
        // Both 600-tick counters start at zero and advance together, so war markers and capital
        // markers refresh on the same tick.
        if (warMarkerTickCounter >= 600) {
            warMarkerTickCounter = 0;
            WarNetworking.broadcastToActiveWarParticipants(event.getServer());
            FakePlayerWarOverrideService.tick(event.getServer());
            ClaimHighlightService.broadcast(event.getServer());
        }

        // Every 30 seconds: resync capital markers to all players.
        capitalMarkerTickCounter++;
        if (capitalMarkerTickCounter >= 600) {
            capitalMarkerTickCounter = 0;
            CapitalSyncService.broadcastToAll(event.getServer());
        }

        // Every 2 minutes: update the BlueMap.
        blueMapTickCounter++;
        // Map redraws run only every 2400 ticks; claim events between redraws only mark the map
        // dirty.
        if (blueMapTickCounter >= 2400) {
            blueMapTickCounter = 0;
            BlueMapIntegration.tick(event.getServer());
        }

        // Every 5 minutes: tick the claim-limit service.
        claimLimitTickCounter++;
        if (claimLimitTickCounter >= 6000) {
            claimLimitTickCounter = 0;
            // This service takes no server argument, unlike the other scheduled services.
            ClaimLimitService.tick();
        }
    }
}
