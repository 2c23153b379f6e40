package dev.velbenor.capitalandwar.economy;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.war.peace.TreatySavedData;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Periodic nation tax collection from member balances. Each period's proceeds may be diverted
 * up to {@code vassalTaxSharePercent} to a vassal's overlord, then - only after any such cut -
 * split further among active tribute treaties where this nation is the one paying. Whatever
 * remains goes to the nation's own treasury. Overdue periods catch up to
 * {@code MAX_CATCHUP_INTERVALS} per tick. A period with nothing to collect still advances its
 * clock without sending anyone a "tax collected" notice.
 */
public final class TaxService {

    private static final int MAX_CATCHUP_INTERVALS = 30;

    private TaxService() {}

    public static void tick(MinecraftServer server) {
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        TeamManager manager = FTBTeamsAPI.api().getManager();
        long now = System.currentTimeMillis();

        for (Team team : manager.getTeams()) {
            if (!team.isPartyTeam()) continue;
            // The interval is clamped to at least one hour, so a zero or negative setting can't
            // run a collection every tick. For example, 24 hours gives 86_400_000 ms.
            long intervalMs = Math.max(1, EconomyData.getTaxIntervalHours(team)) * 3_600_000L;
            long last = EconomyData.getLastTaxTick(team);
            // A team seen for the first time only starts its clock. Nothing is collected for time
            // before that.
            if (last <= 0L) {
                EconomyData.setLastTaxTick(team, now);
                continue;
            }

            int guard = 0;
            boolean collected = false;
            double total = 0.0;
            // At most 30 overdue periods are collected per tick. Because `last` advances by whole
            // intervals and is not reset to `now`, any backlog beyond 30 is collected on later
            // ticks.
            while (now - last >= intervalMs && guard < MAX_CATCHUP_INTERVALS) {
                total += collectOnce(server, team);
                last += intervalMs;
                guard++;
                collected = true;
            }
            if (collected) {
                // The clock is saved even when nothing was collected, so an empty period still
                // counts as done.
                EconomyData.setLastTaxTick(team, last);
                if (total > 0.0) {
                    team.sendMessage(Util.NIL_UUID, Component.literal("Daily tax collected: $"
                            + String.format("%,.2f", total) + " added to the treasury."));
                }
            }
        }
    }

    private static double collectOnce(MinecraftServer server, Team team) {
        EconomyData.TaxMode mode = EconomyData.getTaxMode(team);
        double percent = EconomyData.getTaxPercent(team);
        double flat = EconomyData.getTaxFlat(team);
        // Zero rate for the active mode - skip without walking every member's balance.
        if ((mode == EconomyData.TaxMode.PERCENT && percent <= 0.0)
                || (mode == EconomyData.TaxMode.FLAT && flat <= 0.0)) {
            return 0.0;
        }

        Set<TeamRank> exempt = EconomyData.getTaxExemptRanks(team);
        double collected = 0.0;
        for (UUID member : team.getMembers()) {
            if (exempt.contains(team.getRankForPlayer(member))) continue;
            double balance = EconomyManager.getBalance(server, member);
            // Members with zero or negative balances are skipped, so tax never pushes a balance
            // below zero.
            if (balance <= 0.0) continue;
            double owed = mode == EconomyData.TaxMode.PERCENT ? balance * (percent / 100.0) : flat;
            // The flat amount is capped at the balance: a flat 50 against a balance of 30 charges
            // 30. In percent mode, 10% of 500 charges 50.
            double charge = Math.min(balance, owed);
            if (charge <= 0.0) continue;
            EconomyManager.addBalance(server, member, -charge);
            collected += charge;
        }

        if (collected > 0.0) applyWithVassalTribute(server, team, collected);
        return collected;
    }

    /** Splits {@code collected} among, in order: the overlord's vassal cut (if this nation is a
     * vassal), every active tribute treaty where this nation pays one out, then the leftover into
     * this nation's own treasury. */
    private static void applyWithVassalTribute(MinecraftServer server, Team team, double collected) {
        double remaining = collected;

        UUID overlordId = NationData.getOverlord(team);
        if (overlordId != null) {
            Optional<Team> overlordOpt = FTBTeamsAPI.api().getManager().getTeamByID(overlordId);
            if (overlordOpt.isPresent()) {
                double share = CapitalAndWarConfig.CONFIG.vassalTaxSharePercent.get() / 100.0;
                // The overlord's cut is a share of the full amount collected. If the overlord team
                // can't be found, no cut is taken.
                double cut = Math.min(remaining, collected * share);
                remaining -= cut;
                EconomyManager.addTreasury(overlordOpt.get(), cut);
            }
        }

        long now = System.currentTimeMillis();
        TreatySavedData treaties = TreatySavedData.get(server.overworld());
        for (TreatySavedData.Tribute tribute : treaties.tributes) {
            if (!tribute.fromTeamId().equals(team.getTeamId())) continue;
            // Expired treaties are skipped. Once nothing remains, later treaties get nothing.
            if (tribute.expiresAt() <= now || remaining <= 0.0) continue;
            Optional<Team> creditorOpt = FTBTeamsAPI.api().getManager().getTeamByID(tribute.toTeamId());
            if (creditorOpt.isEmpty()) continue;
            // Each tribute is a percent of the full `collected` amount, capped by what remains, so
            // treaty order matters. For example, 100 collected with a 20% vassal cut leaves 80;
            // two 50% tributes then take 50 and 30, and the treasury gets 0.
            double cut = Math.min(remaining, collected * (tribute.percent() / 100.0));
            remaining -= cut;
            EconomyManager.addTreasury(creditorOpt.get(), cut);
        }

        EconomyManager.addTreasury(team, remaining);
    }
}
