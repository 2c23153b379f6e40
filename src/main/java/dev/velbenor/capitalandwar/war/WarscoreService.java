/*
 * Tracks each team's warscore inside a War and awards it from occupation, siege damage and shared
 * side payouts. Scores live in the war's warscore map. Siege block counts not yet worth a full
 * point carry over in siegeBlockRemainder. tick is the server-side driver: for active wars outside
 * a ceasefire it runs tickOccupation and marks war data dirty once. contributionShares and
 * scoresForSide read the same map to split rewards among allies.
 */
package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class WarscoreService {
    private WarscoreService() {
    }

    public static double get(War war, UUID team) {
        return war.warscore.getOrDefault(team, 0.0);
    }

    public static void award(War war, UUID team, double amount) {
        // Non-positive amounts are ignored, so award never lowers a score; adminAdjust is the path
        // that can reduce one.
        if (team == null || amount <= 0) return;
        war.warscore.merge(team, amount, Double::sum);
    }

    public static void adminAdjust(War war, UUID team, double delta) {
        if (team == null) return;
        // The result is clamped at 0: a score of 5 adjusted by -8 becomes 0, not -3.
        war.warscore.put(team, Math.max(0, get(war, team) + delta));
    }

    public static boolean spend(War war, UUID team, double amount) {
        double current = get(war, team);
        // A team with no entry counts as 0, so any positive spend fails for it and nothing
        // changes.
        if (current < amount) return false;
        war.warscore.put(team, current - amount);
        return true;
    }

    public static void awardSiegeBlocks(War war, UUID team, int blocksDestroyed) {
        if (team == null || blocksDestroyed <= 0) return;
        int per = CapitalAndWarConfig.CONFIG.warscoreSiegeBlocksPerPoint.get();
        // Partial progress carries over: with 10 blocks per point, a remainder of 7 plus 5 new
        // blocks gives 12, so 1 point is awarded and 2 is kept.
        double pending = war.siegeBlockRemainder.getOrDefault(team, 0.0) + blocksDestroyed;
        int points = (int) (pending / per);
        if (points > 0) {
            award(war, team, points);
            pending -= points * (double) per;
        }
        war.siegeBlockRemainder.put(team, pending);
    }

    public static void tickOccupation(War war) {
        CapitalAndWarConfig cfg = CapitalAndWarConfig.CONFIG;
        double perChunk = cfg.warscorePerRegionChunkPerMinute.get();
        double perFort = cfg.warscorePerFortPerMinute.get();

        for (WarFront front : new WarFront[]{war.attackerFront, war.defenderFront}) {
            double total = 0;
            for (ChunkDimPos p : front.capturedChunks) {
                // A captured fort pays the fort rate instead of the chunk rate, not both.
                total += front.forts.contains(p) ? perFort : perChunk;
            }
            // Each front pays its invader, and a total of 0 is dropped by award.
            award(war, front.invaderTeamId, total);
        }
    }

    public static void awardToSide(War war, AllySide side, double amount) {
        List<UUID> teams = war.teamsOnSide(side);
        if (teams.isEmpty() || amount <= 0) return;
        double totalScore = 0;
        for (UUID t : teams) totalScore += get(war, t);
        // With no score on the side yet, the amount is split evenly so it is not lost.
        if (totalScore <= 0) {
            double share = amount / teams.size();
            for (UUID t : teams) award(war, t, share);
            return;
        }
        for (UUID t : teams) {
            // Proportional split: 10 over teams at 3 and 1 gives 7.5 and 2.5, while a team at 0
            // receives nothing.
            award(war, t, amount * (get(war, t) / totalScore));
        }
    }

    /**
     * Each team's share [0..1] of the side's total warscore. Every team gets
     * 0 when the side has no warscore at all.
     */
    public static Map<UUID, Double> contributionShares(War war, AllySide side) {
        Map<UUID, Double> shares = new HashMap<>();
        List<UUID> teams = war.teamsOnSide(side);
        double total = 0;
        for (UUID t : teams) total += get(war, t);
        for (UUID t : teams) {
            shares.put(t, total <= 0.0 ? 0.0 : get(war, t) / total);
        }
        return shares;
    }

    /**
     * A snapshot of every positive warscore entry belonging to the given side.
     */
    public static Map<UUID, Double> scoresForSide(War war, AllySide side) {
        Map<UUID, Double> result = new HashMap<>();
        for (var e : war.warscore.entrySet()) {
            if (war.sideOf(e.getKey()) == side && e.getValue() > 0) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (War war : WarManager.activeWars(server)) {
            // Wars in prep, ended wars and wars under ceasefire earn nothing on this tick.
            if (war.state != WarState.ACTIVE || war.isCeasefireActive(now)) continue;
            tickOccupation(war);
            changed = true;
        }
        if (changed) WarManager.markDirty(server);
    }
}
