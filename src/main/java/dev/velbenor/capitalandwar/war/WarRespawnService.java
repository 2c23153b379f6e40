package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Delays the return of players who die in a war: after respawning they wait as spectators,
 * pinned at their respawn point, until the configured delay has passed, then get their
 * previous game mode back. State is in-memory only.
 */
public final class WarRespawnService {

	/**
	 * Static-only holder, never instantiated.
	 */
	private WarRespawnService() {}

	/** Held players and the instant each returns to the fight. */
	private static final Map<UUID, Long> heldUntil = new HashMap<>();
	/** The game mode to restore on return. */
	private static final Map<UUID, GameType> previousMode = new HashMap<>();
	/** The point a held player is pinned to until their delay runs out. */
	private static final Map<UUID, Vec3> anchor = new HashMap<>();

	/** A survival player has just died in a war: hold them out for the configured delay. */
	public static void onWarDeath(ServerPlayer player) {
		int seconds = CapitalAndWarConfig.CONFIG.warRespawnDelaySeconds.get();
		// A delay of zero or less turns the hold off entirely.
		if (seconds <= 0) return;
		// Only survival deaths are held. Creative, adventure and spectator deaths pass through
		// untouched.
		if (player.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) return;
		previousMode.put(player.getUUID(), player.gameMode.getGameModeForPlayer());
		// The multiplication is done in long. For example, 30 seconds gives now + 30000 ms.
		heldUntil.put(player.getUUID(), System.currentTimeMillis() + seconds * 1000L);
	}

	/**
	 * On respawn: a held player becomes a spectator pinned where they respawned; one whose
	 * delay has already passed is released on the spot.
	 */
	public static void onRespawn(ServerPlayer player) {
		Long until = heldUntil.get(player.getUUID());
		if (until == null) return;
		// If the delay ran out on the death screen, the player comes back at once and never
		// becomes a spectator.
		if (until <= System.currentTimeMillis()) {
			release(player);
			return;
		}
		player.setGameMode(GameType.SPECTATOR);
		anchor.put(player.getUUID(), player.position());
		// The message shows the full configured delay, not the time actually left.
		player.sendSystemMessage(Component.literal("[Capital & War] You fell in battle - rejoining in "
				+ CapitalAndWarConfig.CONFIG.warRespawnDelaySeconds.get() + " seconds.").withStyle(ChatFormatting.RED));
	}

	/** Server tick: release held players whose time is up and keep the rest pinned. */
	public static void tick(MinecraftServer server) {
		if (heldUntil.isEmpty()) return;
		long now = System.currentTimeMillis();
		// The keys are copied first, because release removes entries while the loop runs.
		for (UUID id : new ArrayList<>(heldUntil.keySet())) {
			ServerPlayer player = server.getPlayerList().getPlayer(id);
			if (player == null) continue; // offline - onLogin handles their return
			long remaining = heldUntil.get(id) - now;
			if (remaining <= 0) {
				release(player);
				continue;
			}
			Vec3 pinned = anchor.get(id);
			// A squared distance above 1.0 means the player drifted more than one block, so they
			// are pulled back.
			if (pinned != null && player.position().distanceToSqr(pinned) > 1.0) player.teleportTo(pinned.x, pinned.y, pinned.z);
			// Rounds the shown seconds up. For example, 2500 ms left shows "3s".
			player.displayClientMessage(Component.literal("Rejoining the fight in " + (remaining / 1000 + 1) + "s")
					.withStyle(ChatFormatting.RED), true);
		}
	}

	/** Bring a held player back into the game. */
	private static void release(ServerPlayer player) {
		// Falls back to survival if no earlier mode was recorded.
		GameType restore = previousMode.getOrDefault(player.getUUID(), GameType.SURVIVAL);
		heldUntil.remove(player.getUUID());
		previousMode.remove(player.getUUID());
		anchor.remove(player.getUUID());
		// The saved mode is restored only if the player is still a spectator. A mode set elsewhere
		// in the meantime is left alone.
		if (player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) player.setGameMode(restore);
		player.displayClientMessage(Component.literal("Back in the fight.").withStyle(ChatFormatting.GREEN), true);
	}

	/** Re-apply spectator to a held player who logs back in, or release them if their delay has passed. */
	public static void onLogin(ServerPlayer player) {
		Long until = heldUntil.get(player.getUUID());
		if (until == null) return;
		if (until <= System.currentTimeMillis()) release(player);
		else player.setGameMode(GameType.SPECTATOR);
	}

	/** True while the player's team is in an active war that is not under ceasefire. */
	public static boolean isInActiveWar(MinecraftServer server, ServerPlayer player) {
		// Returns false while the teams manager is not loaded.
		if (!FTBTeamsAPI.api().isManagerLoaded()) return false;
		Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
		if (teamOpt.isEmpty()) return false;
		long now = System.currentTimeMillis();
		for (War war : WarManager.warsInvolving(server, teamOpt.get().getTeamId())) {
			// Only ACTIVE wars count, so other states never hold a player back.
			if (war.state == WarState.ACTIVE && !war.isCeasefireActive(now)) return true;
		}
		return false;
	}

}
