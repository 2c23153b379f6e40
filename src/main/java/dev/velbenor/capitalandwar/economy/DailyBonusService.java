package dev.velbenor.capitalandwar.economy;

import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Player gets a daily bonus for being active and online.
 *
 * One claim per player every 24 hours (wall-clock), and only if the player has at least
 * the configured number of active playtime minutes since the last successful claim.
 */
public final class DailyBonusService {

    /**
     * 24 hours in milliseconds (86,400,000). It is compared against System.currentTimeMillis, so
     * the cooldown follows the wall clock, not game ticks, and server downtime counts toward it.
     */
    private static final long COOLDOWN_MS = 24L * 60 * 60 * 1000;

    private DailyBonusService() {}

	/** Result of attempting a daily bonus claim. */
	public enum ClaimResult {
		SUCCESS,
		TOO_SOON,
		NOT_ENOUGH_PLAYTIME
	}

	/** Last successful claim for this player, or 0 if never. */
	public static long lastClaimAt(MinecraftServer server, ServerPlayer player) {
		return EconomyManager.data(server).lastDailyBonusClaim.getOrDefault(player.getUUID(), 0L);
	}

	/** Whether both the 24h cooldown and the required active minutes are satisfied right now. */
	public static boolean isReady(MinecraftServer server, ServerPlayer player) {
		long now = System.currentTimeMillis();
		long last = lastClaimAt(server, player);
		// A player who has never claimed has last = 0, so now - 0 is far past the cooldown and the
		// first claim is never TOO_SOON.
		boolean cooldownDone = now - last >= COOLDOWN_MS;
		boolean playtimeMet = PlaytimeTracker.getActiveSeconds(player.getUUID())
				>= CapitalAndWarConfig.CONFIG.dailyBonusRequiredActiveMinutes.get() * 60;
		return cooldownDone && playtimeMet;
	}

	/** Attempts the daily claim. Pays the configured amount and resets accrued active time on success. */
	public static ClaimResult claim(MinecraftServer server, ServerPlayer player) {
		long now = System.currentTimeMillis();
		long last = lastClaimAt(server, player);
		// The cooldown is checked before playtime, so a player who fails both gets TOO_SOON.
		if (now - last < COOLDOWN_MS) {
			return ClaimResult.TOO_SOON;
		}

		int requiredSeconds = CapitalAndWarConfig.CONFIG.dailyBonusRequiredActiveMinutes.get() * 60;
		if (PlaytimeTracker.getActiveSeconds(player.getUUID()) < requiredSeconds) {
			return ClaimResult.NOT_ENOUGH_PLAYTIME;
		}

		double amount = CapitalAndWarConfig.CONFIG.dailyBonusAmount.get();
		EconomyManager.addBalance(server, player.getUUID(), amount);

		EconomySavedData d = EconomyManager.data(server);
		d.lastDailyBonusClaim.put(player.getUUID(), now);
		d.setDirty();

		// Accrued seconds are cleared only after the payout and timestamp are recorded. Failed
		// attempts keep the player's progress.
		PlaytimeTracker.reset(player.getUUID());
		return ClaimResult.SUCCESS;
	}
}
