package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbteams.api.Team;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mutual alliances between nation teams. Proposals are held in memory only (they clear on
 * restart); a mutual accept writes symmetric ally entries to both teams' Extra Data.
 */
public final class AllianceService {

    /** From-team-id -> set of team-ids proposed to. */
    private static final ConcurrentHashMap<UUID, Set<UUID>> PENDING = new ConcurrentHashMap<>();

    private AllianceService() {
    }

    public static boolean areAllied(Team a, Team b) {
        return NationData.isAllyOf(a, b.getTeamId());
    }

    public static void propose(Team from, Team to) {
        // The value is a set, so proposing again to the same team changes nothing.
        PENDING.computeIfAbsent(from.getTeamId(), k -> ConcurrentHashMap.newKeySet()).add(to.getTeamId());
    }

    public static boolean hasPendingProposal(Team from, Team to) {
        Set<UUID> s = PENDING.get(from.getTeamId());
        return s != null && s.contains(to.getTeamId());
    }

    /** Returns false if no standing proposal exists. */
    public static boolean accept(Team accepter, Team proposer) {
        // The proposal must run from proposer to accepter; one made in the other direction does
        // not count.
        if (!hasPendingProposal(proposer, accepter)) return false;
        Set<UUID> s = PENDING.get(proposer.getTeamId());
        if (s != null) s.remove(accepter.getTeamId());
        // Both sides are written because areAllied reads only one team's list; this keeps the
        // answer the same in either order.
        NationData.addAlly(accepter, proposer.getTeamId());
        NationData.addAlly(proposer, accepter.getTeamId());
        return true;
    }

    public static void cancelProposal(Team from, Team to) {
        Set<UUID> s = PENDING.get(from.getTeamId());
        if (s != null) s.remove(to.getTeamId());
    }

    /** Revoke an existing alliance — affects both teams. No permission check; callers should gate. */
    public static void revoke(Team a, Team b) {
        NationData.removeAlly(a, b.getTeamId());
        NationData.removeAlly(b, a.getTeamId());
    }
}
