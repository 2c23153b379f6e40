package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Wraps {@link JustificationSavedData} with a server-scoped state-machine API.
 * The backing saved-data also holds admin-panel runtime overrides for the
 * enable flag and the hours, so those values persist across restarts;
 * {@link CapitalAndWarConfig} supplies the fallback defaults.
 *
 * The state machine:
 *
 * <ul>
 *   <li>{@link #start(MinecraftServer, Team, Team, WarGoal, int)} —
 *       withdraws the treasury cost and registers a justification with the
 *       chosen hours. Returns a {@link StartResult} describing success or
 *       why it failed (already justifying, insufficient funds, hours out of
 *       range, or casus belli disabled).</li>
 *   <li>{@link #isReady(MinecraftServer, UUID, UUID)} — pollable from
 *       any place that needs to check whether a declaration can proceed.</li>
 *   <li>{@link #consume(MinecraftServer, UUID, UUID)} — clears the
 *       justification entry for a pair.</li>
 * </ul>
 */
public final class CasusBelliService {

    private CasusBelliService() {}

    public static JustificationSavedData data(MinecraftServer server) {
        return JustificationSavedData.get(server.overworld());
    }

    public static Optional<Justification> find(MinecraftServer server, UUID attackerTeamId, UUID targetTeamId) {
        // Linear scan returning the first entry. Pairs are directional, so (A, B) and (B, A) are
        // separate entries.
        for (Justification j : data(server).justifications) {
            if (j.attackerTeamId.equals(attackerTeamId) && j.targetTeamId.equals(targetTeamId)) {
                return Optional.of(j);
            }
        }
        return Optional.empty();
    }

    /** Convenience: is the {@code (attacker, target)} pair currently able to declare? */
    public static boolean isReady(MinecraftServer server, UUID attackerTeamId, UUID targetTeamId) {
        // A pair with no entry is never ready.
        return find(server, attackerTeamId, targetTeamId)
                .map(j -> j.isReady(System.currentTimeMillis()))
                .orElse(false);
    }

    /** True when casus-belli gating is on. Honours an admin-panel override
     *  set at runtime, falling back to {@link CapitalAndWarConfig}. */
    public static boolean isEnabled(MinecraftServer server) {
        Boolean override = data(server).enabledOverride;
        // A non-null override wins over config in either direction.
        return override != null ? override : CapitalAndWarConfig.CONFIG.casusBelliEnabled.get();
    }

    /** Set the admin-panel enable override and persist it. */
    public static void setEnabled(MinecraftServer server, boolean enabled) {
        JustificationSavedData d = data(server);
        d.enabledOverride = enabled;
        d.setDirty();
    }

    /** Minimum allowed justification hours; honours the admin-panel override. */
    public static int minHours(MinecraftServer server) {
        Integer override = data(server).hoursOverride;
        // With an override set, minHours and maxHours both return it, so start accepts only that
        // exact hour count.
        return override != null ? override : CapitalAndWarConfig.CONFIG.casusBelliMinHours.get();
    }

    /** Maximum allowed justification hours; honours the admin-panel override. */
    public static int maxHours(MinecraftServer server) {
        Integer override = data(server).hoursOverride;
        return override != null ? override : CapitalAndWarConfig.CONFIG.casusBelliMaxHours.get();
    }

    /**
     * Set the admin-panel hour window override and persist it. Both bounds
     * are kept equal so the single fixed hours value is what gets used.
     * Pass {@code null} to clear the override and fall back to config.
     */
    public static void setHours(MinecraftServer server, Integer hours) {
        JustificationSavedData d = data(server);
        // Passing null clears the override, and minHours and maxHours fall back to config again.
        d.hoursOverride = hours;
        d.setDirty();
    }

    public enum StartResult {
        SUCCESS,
        ALREADY_JUSTIFYING,
        INSUFFICIENT_FUNDS,
        INVALID_HOURS,
        DISABLED
    }

    /**
     * Begin justifying a war against {@code target}. Withdraws the cost
     * from the attacker's treasury; the justification completes after
     * {@code hours} real hours.
     */
    public static StartResult start(MinecraftServer server, Team attacker, Team target,
                                     WarGoal goal, int hours) {
        // The order of checks decides which result is reported. Treasury money is withdrawn only
        // after the enable, duplicate and hours checks have all passed.
        if (!isEnabled(server)) return StartResult.DISABLED;
        // Any existing entry for the pair blocks a new one, whether it is ready or still counting
        // down.
        if (find(server, attacker.getTeamId(), target.getTeamId()).isPresent()) {
            return StartResult.ALREADY_JUSTIFYING;
        }
        CapitalAndWarConfig cfg = CapitalAndWarConfig.CONFIG;
        // Both bounds are inclusive.
        if (hours < minHours(server) || hours > maxHours(server)) return StartResult.INVALID_HOURS;

        double cost = cfg.casusBelliCost.get();
        // A failed withdrawal returns before anything is registered, so no entry is stored and no
        // message is sent.
        if (!EconomyManager.withdrawTreasury(attacker, cost)) {
            return StartResult.INSUFFICIENT_FUNDS;
        }

        long now = System.currentTimeMillis();
        Justification justification = new Justification(
                UUID.randomUUID(),
                attacker.getTeamId(),
                target.getTeamId(),
                goal,
                now,
                now + hours * 3_600_000L
        );
        JustificationSavedData d = data(server);
        d.justifications.add(justification);
        d.setDirty();

        // Only the target nation is messaged here. The attacker gets no notice from this method.
        target.sendMessage(Util.NIL_UUID, Component.literal(
                NationNames.displayName(attacker) + " has begun justifying a "
                        + goal.name() + " war goal against your nation! "
                        + "Ready to declare in " + hours + " hour(s)."));
        return StartResult.SUCCESS;
    }

    /**
     * Grant the attacker an instant justification against {@code target}
     * with the given war goal, for when the target breaks a treaty. No cost
     * is withdrawn and no timer is set — the justification is ready
     * immediately. No-op if a justification is already open for the pair.
     */
    public static void grantInstant(MinecraftServer server, Team attacker, Team target, WarGoal goal) {
        // An existing entry is left as is, even if it is still counting down or has a different
        // goal, and no messages are sent.
        if (find(server, attacker.getTeamId(), target.getTeamId()).isPresent()) {
            return;
        }
        long now = System.currentTimeMillis();
        JustificationSavedData d = data(server);
        d.justifications.add(new Justification(
                UUID.randomUUID(),
                attacker.getTeamId(),
                target.getTeamId(),
                goal,
                now,
                now // endsAt == startedAt → isReady() is true immediately
        ));
        d.setDirty();
        attacker.sendMessage(Util.NIL_UUID, Component.literal(
                NationNames.displayName(target)
                        + " has violated its treaty obligations - you now have an immediate " + goal.name()
                        + " war goal against them."));
        target.sendMessage(Util.NIL_UUID, Component.literal(
                "Your treaty violation has handed " + NationNames.displayName(attacker)
                        + " an immediate " + goal.name() + " war goal against your nation."));
    }

    /**
     * Force a justification to be considered already complete, for
     * {@code (attacker, target)}.
     *
     * If a justification already exists for the pair it is updated in
     * place, keeping its original war goal; otherwise a fresh entry with
     * {@code goal} is inserted. The new/updated entry has {@code endsAt}
     * set to now so {@link #isReady} returns true instantly.
     *
     * Skips the cost withdrawal.
     */
    public static void forceJustified(MinecraftServer server, Team attacker, Team target, WarGoal goal) {
        JustificationSavedData d = data(server);
        long now = System.currentTimeMillis();

        Optional<Justification> existing = find(server, attacker.getTeamId(), target.getTeamId());
        if (existing.isPresent()) {
            Justification j = existing.get();
            // Replaces the entry at the same position with a copy whose endsAt is now. The
            // id, goal and start time are kept, and the goal argument is ignored.
            int index = d.justifications.indexOf(j);
            d.justifications.set(index, new Justification(
                    j.id, j.attackerTeamId, j.targetTeamId, j.warGoal, j.startedAt, now));
        } else {
            d.justifications.add(new Justification(
                    UUID.randomUUID(),
                    attacker.getTeamId(),
                    target.getTeamId(),
                    goal,
                    now,
                    now
            ));
        }
        // Unlike grantInstant, no messages are sent to either team.
        d.setDirty();
    }

    /** Drop the justification entries for the {@code (attacker, target)} pair. */
    public static void consume(MinecraftServer server, UUID attackerTeamId, UUID targetTeamId) {
        JustificationSavedData d = data(server);
        // Removes every entry for this direction of the pair. The reverse pair is untouched, and
        // the data is marked dirty even when nothing matched.
        d.justifications.removeIf(j -> j.attackerTeamId.equals(attackerTeamId) && j.targetTeamId.equals(targetTeamId));
        d.setDirty();
    }
}
