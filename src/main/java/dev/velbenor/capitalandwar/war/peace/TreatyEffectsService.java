/*
 * Keeps treaty effects (DMZs, resource rights, free trade, truces) as rows in one server-wide
 * saved-data object and answers enforcement queries about them. Each writer edits a list on that
 * object and then calls setDirty so the change is saved. Each expiry is an absolute wall-clock
 * millisecond time. The lookups skip expired rows themselves, because those rows stay in the lists
 * until tick sweeps them out. Resource-rights and free-trade writers replace any row for the same
 * ordered pair, while DMZs accumulate.
 */
package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * The {@link TreatySavedData} rows behind treaty effect clauses (DMZs, resource rights, free trade,
 * truces), the lookups used to enforce them, and the sweep that drops them once expired.
 */
public final class TreatyEffectsService {
    private TreatyEffectsService() {
    }

    public static TreatySavedData data(MinecraftServer server) {
        // The Overworld's storage holds the treaty data for the whole server.
        return TreatySavedData.get(server.overworld());
    }

    /**
     * Turns a day count into an absolute expiry time in epoch milliseconds.
     */
    private static long daysFromNow(int days) {
        // The long cast comes before the multiplications, so they cannot overflow int: 30 days is
        // 2,592,000,000 ms, which is above Integer.MAX_VALUE.
        return System.currentTimeMillis() + (long) days * 24 * 3600 * 1000;
    }

    // ----- DMZ -----

    public static void imposeDmz(MinecraftServer server, ChunkDimPos anchor, List<ChunkDimPos> chunks,
                                 UUID imposedOn, UUID beneficiary) {
        TreatySavedData data = data(server);
        // List.copyOf stores an unmodifiable copy, so later edits to the caller's list do not move
        // the zone. A DMZ never replaces an earlier one, and its length comes from config rather
        // than from the caller.
        data.dmzZones.add(new TreatySavedData.Dmz(anchor, List.copyOf(chunks), imposedOn, beneficiary,
                daysFromNow(CapitalAndWarConfig.CONFIG.dmzDurationDays.get())));
        data.setDirty();
    }

    // ----- Resource rights -----

    public static void seizeResourceRights(MinecraftServer server, UUID from, UUID to, int days) {
        TreatySavedData data = data(server);
        // Only the row for this exact from→to direction is replaced; a row for to→from stays.
        data.resourceRights.removeIf(r -> r.fromTeamId().equals(from) && r.toTeamId().equals(to));
        data.resourceRights.add(new TreatySavedData.ResourceRights(from, to, daysFromNow(days)));
        data.setDirty();
    }

    // ----- Free trade -----

    public static void imposeFreeTrade(MinecraftServer server, UUID constrained, UUID beneficiary, int days) {
        TreatySavedData data = data(server);
        // Removing the matching pair first keeps one row per constrained→beneficiary direction, so
        // a new call resets the expiry instead of stacking rows.
        data.freeTradeAgreements.removeIf(f -> f.constrainedTeamId().equals(constrained)
                && f.beneficiaryTeamId().equals(beneficiary));
        data.freeTradeAgreements.add(new TreatySavedData.FreeTrade(constrained, beneficiary, daysFromNow(days)));
        data.setDirty();
    }

    // ----- Durations -----

    /** Clamps a requested treaty duration to the configured maximum, falling back to the default. */
    public static int durationDays(int requestedDays, int configuredDefault) {
        // For example, 0 or -5 returns the default, and 90 with a configured maximum of 30 returns
        // 30. The default itself is not clamped.
        if (requestedDays <= 0) {
            return configuredDefault;
        }
        return Math.min(requestedDays, CapitalAndWarConfig.CONFIG.maxTreatyDurationDays.get());
    }

    // ----- Truces -----

    /** Records a post-conference truce between the pair, replacing any existing one; does nothing if
     *  the configured truce length is not positive. */
    public static void imposeTruce(MinecraftServer server, UUID teamA, UUID teamB) {
        int hours = CapitalAndWarConfig.CONFIG.postConferenceTruceHours.get();
        if (hours <= 0) {
            return;
        }
        TreatySavedData data = data(server);
        data.truces.removeIf(t -> pairMatches(t, teamA, teamB));
        // The length is in hours, not days; the long cast keeps hours × 3,600,000 from
        // overflowing.
        data.truces.add(new TreatySavedData.Truce(teamA, teamB, System.currentTimeMillis() + (long) hours * 3600 * 1000));
        data.setDirty();
    }

    /** Lifts every truce between the pair. */
    public static void liftTruce(MinecraftServer server, UUID teamA, UUID teamB) {
        TreatySavedData data = data(server);
        // The data is marked dirty only when at least one row was actually removed.
        if (data.truces.removeIf(t -> pairMatches(t, teamA, teamB))) {
            data.setDirty();
        }
    }

    /**
     * Team order does not matter, so (A,B) matches a truce stored as (B,A).
     */
    private static boolean pairMatches(TreatySavedData.Truce truce, UUID a, UUID b) {
        return (truce.teamA().equals(a) && truce.teamB().equals(b))
                || (truce.teamA().equals(b) && truce.teamB().equals(a));
    }

    public static boolean truceActiveBetween(MinecraftServer server, UUID a, UUID b) {
        long now = System.currentTimeMillis();
        for (TreatySavedData.Truce truce : data(server).truces) {
            // An expired truce that tick has not yet swept counts as inactive.
            if (truce.expiresAt() > now && pairMatches(truce, a, b)) {
                return true;
            }
        }
        return false;
    }

    /** Remaining truce in ms (0 if none). */
    public static long truceRemaining(MinecraftServer server, UUID a, UUID b) {
        long now = System.currentTimeMillis();
        long latest = 0;
        // Expired rows are included here. Their past expiry makes latest - now negative, and the
        // outer max turns that into 0. A truce ending 5,000 ms from now returns 5000.
        for (TreatySavedData.Truce truce : data(server).truces) {
            if (pairMatches(truce, a, b)) {
                latest = Math.max(latest, truce.expiresAt());
            }
        }
        return Math.max(0, latest - now);
    }

    // ----- Lookups used by enforcement -----

    public static boolean freeTradeEnforced(MinecraftServer server, UUID constrained, UUID beneficiary) {
        long now = System.currentTimeMillis();
        for (TreatySavedData.FreeTrade trade : data(server).freeTradeAgreements) {
            // The check is directional; a row constraining B toward A does not match a query about
            // A toward B.
            if (trade.expiresAt() > now && trade.constrainedTeamId().equals(constrained)
                    && trade.beneficiaryTeamId().equals(beneficiary)) {
                return true;
            }
        }
        return false;
    }

    public static Optional<UUID> resourceRightsHolder(MinecraftServer server, UUID owner) {
        long now = System.currentTimeMillis();
        // Returns the holder from the first unexpired row in list order, even if the owner has
        // granted rights to several teams.
        for (TreatySavedData.ResourceRights rights : data(server).resourceRights) {
            if (rights.expiresAt() > now && rights.fromTeamId().equals(owner)) {
                return Optional.of(rights.toTeamId());
            }
        }
        return Optional.empty();
    }

    public static Optional<TreatySavedData.Dmz> dmzAt(MinecraftServer server, ChunkDimPos pos) {
        long now = System.currentTimeMillis();
        for (TreatySavedData.Dmz dmz : data(server).dmzZones) {
            // A chunk matches by ChunkDimPos equality, so a DMZ chunk in another dimension does
            // not count.
            if (dmz.expiresAt() > now && dmz.chunks().contains(pos)) {
                return Optional.of(dmz);
            }
        }
        return Optional.empty();
    }

    // ----- Expiry sweep -----

    /** Drops expired rows; easements with no expiry (0) are kept. */
    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        TreatySavedData data = data(server);
        // The non-short-circuit |= runs every removeIf. With || the later lists would not be swept
        // once an earlier one had changed.
        boolean changed = data.dmzZones.removeIf(d -> d.expiresAt() <= now);
        changed |= data.resourceRights.removeIf(r -> r.expiresAt() <= now);
        changed |= data.freeTradeAgreements.removeIf(f -> f.expiresAt() <= now);
        changed |= data.truces.removeIf(t -> t.expiresAt() <= now);
        changed |= data.tributes.removeIf(t -> t.expiresAt() <= now);
        // An expiry of 0 means the easement never lapses, so it is excluded before the time test.
        changed |= data.easements.removeIf(e -> e.expiresAt() > 0 && e.expiresAt() <= now);
        if (changed) {
            data.setDirty();
        }
    }
}
