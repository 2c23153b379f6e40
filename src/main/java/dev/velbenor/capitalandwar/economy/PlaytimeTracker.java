package dev.velbenor.capitalandwar.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Tracks active playtime for the daily bonus.
 *
 * "Active" here means the game has been running while the player is still connected - it does not
 * distinguish real input from an idle/AFK client. Tracked in memory only; a server restart resets
 * accrued time.
 */
public final class PlaytimeTracker {

	/**
	 * Entries are not removed on logout, so accrued seconds survive reconnects until a claim or
	 * restart.
	 */
	private static final Map<UUID, Integer> activeSeconds = new HashMap<>();

	private PlaytimeTracker() {}

	/** Credits 1 second of active time to every online player. */
	public static void tick(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// Each call adds exactly 1, so the count is seconds only if tick runs once per second.
			activeSeconds.merge(player.getUUID(), 1, Integer::sum);
		}
	}

	/** Accrued active seconds since the player's last successful daily claim. */
	public static int getActiveSeconds(UUID player) {
		// Reads 0 for players never credited or just reset.
		return activeSeconds.getOrDefault(player, 0);
	}

	/** Forget accrued time - called when a player successfully claims their daily bonus. */
	public static void reset(UUID player) {
		activeSeconds.remove(player);
	}
}
