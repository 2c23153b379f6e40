package dev.velbenor.capitalandwar.economy;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.diplomacy.AllianceService;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.resource.ResourceNodeService;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.peace.PeaceConferenceManager;
import dev.velbenor.capitalandwar.war.peace.TreatyEffectsService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Periodic upkeep, Resource Node treasury income, and the treasury-depletion bankruptcy cycle.
 * Each claimed chunk drains {@code upkeepPerChunkPerDay} per interval, paid from the treasury. A
 * nation in an alliance pays a multiple of that (see {@code allianceUpkeepMultiplier}). A nation
 * that initiated an active peace conference additionally pays {@code peaceTalksUpkeepSurcharge}
 * on top; the surcharged amount is deposited into the counterpart's treasury as an interim
 * indemnity. A nation owning Resource Nodes also collects {@code resourceNodeDailyIncome} per
 * node each interval - unless a treaty grants another nation resource rights over this one, in
 * which case that nation receives the income instead. Each interval that ends with an
 * empty/negative treasury extends {@code bankruptDays}; a positive treasury resets it to 0.
 * Catch-up is capped at 30 intervals so a stopped server doesn't mass-collect on restart.
 */
public final class UpkeepBankruptcyService {

    private static final int MAX_CATCHUP_INTERVALS = 30;

    private UpkeepBankruptcyService() {}

    public static void tick(MinecraftServer server) {
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;
        TeamManager manager = FTBTeamsAPI.api().getManager();
        long now = System.currentTimeMillis();

        for (Team team : manager.getTeams()) {
            if (!team.isPartyTeam()) continue;
            // Unlike TaxService, the interval here has no lower bound.
            long intervalMs = CapitalAndWarConfig.CONFIG.upkeepIntervalHours.get() * 3_600_000L;

            long last = EconomyData.getLastUpkeepTick(team);
            // A nation seen for the first time only starts its clock. No upkeep is charged for
            // time before that.
            if (last <= 0L) {
                EconomyData.setLastUpkeepTick(team, now);
                continue;
            }

            int guard = 0;
            boolean ran = false;
            // At most 30 overdue intervals run. Any backlog beyond them is skipped in whole
            // intervals, so `last` keeps its schedule and later ticks don't charge it either.
            while (now - last >= intervalMs && guard < MAX_CATCHUP_INTERVALS) {
                runOneDay(server, team);
                last += intervalMs;
                guard++;
                ran = true;
            }
            if (now - last >= intervalMs) last += (now - last) / intervalMs * intervalMs;
            if (ran) EconomyData.setLastUpkeepTick(team, last);
        }
    }

    /**
     * The upkeep a nation is currently on track to owe per interval, before Resource Node income
     * is factored in - derived from its live claims. Returns 0 when FTB Chunks isn't loaded.
     */
    public static double projectedUpkeep(MinecraftServer server, Team team) {
        if (!FTBChunksAPI.api().isManagerLoaded()) return 0.0;
        // This mirrors the upkeep calculation in runOneDay; the two must change together. For
        // example, 40 chunks × 5 = 200, × 1.5 for an alliance = 300, plus a 0.2 surcharge = 360.
        ChunkTeamData chunkData = FTBChunksAPI.api().getManager().getOrCreateData(team);
        int chunkCount = chunkData.getClaimedChunks().size();
        double upkeep = chunkCount * CapitalAndWarConfig.CONFIG.upkeepPerChunkPerDay.get();
        if (AllianceService.allianceOf(server, team.getTeamId()).isPresent()) {
            upkeep *= CapitalAndWarConfig.CONFIG.allianceUpkeepMultiplier.get();
        }
        if (upkeep > 0 && PeaceConferenceManager.activePeaceInitiatorCounterpart(server, team.getTeamId()).isPresent()) {
            upkeep += upkeep * CapitalAndWarConfig.CONFIG.peaceTalksUpkeepSurcharge.get();
        }
        return upkeep;
    }

    /**
     * The {@code System.currentTimeMillis()} timestamp of this nation's next scheduled upkeep
     * collection - derived from the stored tick + configured interval. A never-yet-collected
     * nation is treated as due one full interval from now.
     */
    public static long nextUpkeepAt(Team team) {
        long last = EconomyData.getLastUpkeepTick(team);
        long intervalMs = CapitalAndWarConfig.CONFIG.upkeepIntervalHours.get() * 3_600_000L;
        // A nation with no stored tick is reported as due one interval from the current time.
        return last <= 0L ? System.currentTimeMillis() + intervalMs : last + intervalMs;
    }

    private static void runOneDay(MinecraftServer server, Team team) {
        ChunkTeamData chunkData = FTBChunksAPI.api().getManager().getOrCreateData(team);
        int chunkCount = chunkData.getClaimedChunks().size();
        double upkeep = chunkCount * CapitalAndWarConfig.CONFIG.upkeepPerChunkPerDay.get();
        if (AllianceService.allianceOf(server, team.getTeamId()).isPresent()) {
            upkeep *= CapitalAndWarConfig.CONFIG.allianceUpkeepMultiplier.get();
        }
        if (upkeep > 0) {
            // Only the nation that initiated the peace conference owes the surcharge; the
            // counterpart receives it.
            Optional<UUID> counterpartId =
                    PeaceConferenceManager.activePeaceInitiatorCounterpart(server, team.getTeamId());
            if (counterpartId.isPresent()) {
                // The surcharge is applied after the alliance multiplier. The initiator pays it
                // even when the counterpart team can't be found to receive it.
                double surcharge = upkeep * CapitalAndWarConfig.CONFIG.peaceTalksUpkeepSurcharge.get();
                upkeep += surcharge;
                counterpartId.flatMap(id -> FTBTeamsAPI.api().getManager().getTeamByID(id)).ifPresent(counterpart -> {
                    EconomyManager.addTreasury(counterpart, surcharge);
                    announce(counterpart, String.format(
                            "%s is paying elevated upkeep while it seeks peace with you - $%.2f was deposited into your treasury as interim indemnities.",
                            NationNames.displayName(team), surcharge));
                });
            }
        }
        // Upkeep is deducted even if this takes the treasury below zero; a negative treasury is
        // what feeds the bankruptcy count.
        if (upkeep > 0) EconomyManager.addTreasury(team, -upkeep);

        // Resource Node income: pay this nation per node it owns - unless a treaty has it giving
        // its resource rights to another nation, in which case that nation collects the income
        // instead.
        int resourceNodes = ResourceNodeService.countOwnedBy(server, chunkData);
        // Node income is added before the bankruptcy check, so it can keep the treasury positive
        // for this interval.
        if (resourceNodes > 0) {
            double nodeIncome = resourceNodes * CapitalAndWarConfig.CONFIG.resourceNodeDailyIncome.get();
            Optional<Team> rightsHolder = TreatyEffectsService.resourceRightsHolder(server, team.getTeamId())
                    .flatMap(id -> FTBTeamsAPI.api().getManager().getTeamByID(id));
            if (rightsHolder.isPresent()) {
                EconomyManager.addTreasury(rightsHolder.get(), nodeIncome);
                announce(team, "Your Resource Node income was paid to " + NationNames.displayName(rightsHolder.get())
                        + " under the terms of a peace treaty.");
            } else {
                EconomyManager.addTreasury(team, nodeIncome);
            }
        }

        // Bankruptcy: an empty or negative treasury extends the bankrupt-day count, otherwise it resets.
        double treasury = EconomyManager.getTreasury(team);
        int days;
        // A treasury of exactly 0 also counts as a bankrupt day.
        if (treasury <= 0) {
            days = EconomyData.getBankruptDays(team) + 1;
        } else {
            days = 0;
        }
        EconomyData.setBankruptDays(team, days);
        // The warning compares the treasury with this interval's upkeep, including any surcharge.
        // For example, a treasury of 150 against an upkeep of 200 triggers it.
        if (treasury > 0 && upkeep > 0 && treasury < upkeep) {
            announce(team, String.format(
                    "Upkeep warning: your treasury holds $%.2f but tomorrow's upkeep is $%.2f. Deposit funds or unclaim chunks to avoid falling into debt.",
                    treasury, upkeep));
        } else if (treasury <= 0) {
            announce(team, String.format(
                    "Your nation owes $%.2f in upkeep and cannot pay it. Deposit at least $%.2f into the treasury to clear the debt and restore war declarations and shop purchases.",
                    upkeep, Math.max(0, -treasury) + 0.01));
        }

        CapitalAndWarConfig cfg = CapitalAndWarConfig.CONFIG;
        // These use ==, so each notice is sent only on the day the threshold is reached.
        // captureTimeReduced uses >= for the ongoing effect.
        if (days == cfg.bankruptDebtDay.get()) {
            announce(team, "Your nation's treasury is empty - it has entered Debt (no war declarations or shop purchases until it recovers).");
        }
        if (days == cfg.bankruptCaptureReductionDay.get()) {
            announce(team, "Your nation has been bankrupt for " + days + " day(s) - your fort/chunk capture time as a defender is now reduced.");
        }
        // Because this uses >=, one chunk is unclaimed on every interval past the threshold until
        // the treasury recovers.
        if (days >= cfg.bankruptBorderUnclaimDay.get()) {
            unclaimFarthestBorderChunk(server, team, chunkData);
        }
    }

    /** True when this nation has been bankrupt long enough that its capture time as a defender
     * is reduced. */
    public static boolean captureTimeReduced(Team team) {
        return EconomyData.getBankruptDays(team) >= CapitalAndWarConfig.CONFIG.bankruptCaptureReductionDay.get();
    }

    private static void unclaimFarthestBorderChunk(MinecraftServer server, Team team, ChunkTeamData chunkData) {
        ChunkDimPos capital = NationData.getCapital(team);
        ClaimedChunk farthest = null;
        long farthestDist = -1;
        for (var chunk : chunkData.getClaimedChunks()) {
            var pos = chunk.getPos();
            // The capital chunk is never unclaimed.
            if (capital != null && pos.equals(capital)) continue;
            long dist = distance(pos, capital);
            // Strict > keeps the first chunk found when distances tie. Chunks in another
            // dimension, or every chunk when there is no capital, score Long.MAX_VALUE and are
            // removed first.
            if (dist > farthestDist) {
                farthestDist = dist;
                farthest = chunk;
            }
        }
        // This is null when the nation has no claims other than its capital.
        if (farthest == null) return;
        var console = server.createCommandSourceStack();
        chunkData.unclaim(console, farthest.getPos(), false, true);
        announce(team, "Your nation is deep in debt - a border chunk has been automatically unclaimed.");
    }

    /** Squared chunk distance to the capital, or {@code Long.MAX_VALUE} without a capital in the same dimension. */
    private static long distance(ChunkDimPos pos, ChunkDimPos capital) {
        if (capital == null || !pos.dimension().equals(capital.dimension())) return Long.MAX_VALUE;
        long dx = pos.x() - capital.x();
        long dz = pos.z() - capital.z();
        // Squared distance ranks chunks the same way true distance would, without a square root.
        // For example, dx 3 and dz 4 give 25.
        return dx * dx + dz * dz;
    }

    private static void announce(Team team, String message) {
        team.sendMessage(Util.NIL_UUID, Component.literal(message));
    }
}
