/*
 * Moves money between player balances, kept in the overworld's EconomySavedData, and nation
 * treasuries, kept in each team's EconomyData. Every transfer method follows the same order:
 * reject a bad amount or self-transfer, check sanctions between the two sides' nations, withdraw
 * from the source, then credit the destination and message the recipient if they are online. The
 * withdrawal is the last step that can fail, so a rejected transfer leaves both sides unchanged.
 */
package dev.velbenor.capitalandwar.economy;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Single entry point for all money movement and balance lookups.
 */
public final class EconomyManager {

	private EconomyManager() {}

	/**
	 * Balances and claim times live in the overworld's data storage, so every lookup uses that one
	 * instance whatever dimension the player is in.
	 */
	public static EconomySavedData data(MinecraftServer server) {
		return EconomySavedData.get(server.overworld());
	}

	public static double getBalance(MinecraftServer server, UUID player) {
		// A player with no stored entry reads the configured starting balance without it being
		// stored; the first write then persists it, e.g. a starting balance of 100 and addBalance
		// of 25 stores 125.
		return data(server).balances.getOrDefault(player, CapitalAndWarConfig.CONFIG.startingBalance.get());
	}

	public static void setBalance(MinecraftServer server, UUID player, double amount) {
		EconomySavedData d = data(server);
		d.balances.put(player, amount);
		// setDirty flags the saved data so the new value is written on the next world save.
		d.setDirty();
	}

	public static void addBalance(MinecraftServer server, UUID player, double delta) {
		setBalance(server, player, getBalance(server, player) + delta);
	}

	public static boolean withdraw(MinecraftServer server, UUID player, double amount) {
		double balance = getBalance(server, player);
		// The check is strict, so withdrawing the exact balance succeeds: balance 10, amount 10
		// gives 10 < 10 false and stores 0.
		if (balance < amount) {
			return false;
		}

		setBalance(server, player, balance - amount);
		return true;
	}

	public static double getTreasury(Team team) {
		return EconomyData.getTreasury(team);
	}

	/**
	 * Adds (or, with a negative delta, removes) from a nation's treasury. Once the treasury climbs
	 * back above zero, any bankruptcy day count is cleared and the nation is told the penalties
	 * are lifted.
	 */
	public static void addTreasury(Team team, double delta) {
		double updated = EconomyData.getTreasury(team) + delta;
		EconomyData.setTreasury(team, updated);

		// Only a strictly positive result clears the counter; a treasury landing on exactly 0
		// keeps its day count.
		if (updated > 0 && EconomyData.getBankruptDays(team) > 0) {
			EconomyData.setBankruptDays(team, 0);
			team.sendMessage(Util.NIL_UUID, Component.literal(
					"Your nation's treasury is back in the black - bankruptcy penalties lifted."));
		}
	}

	/**
	 * Unlike addTreasury, this never touches the bankruptcy day count.
	 */
	public static boolean withdrawTreasury(Team team, double amount) {
		double balance = EconomyData.getTreasury(team);
		if (balance < amount) {
			return false;
		}

		EconomyData.setTreasury(team, balance - amount);
		return true;
	}

    /**
     * Whether a nation has been bankrupt for at least the configured number of days.
     */
    public static boolean isInDebt(Team team) {
        return EconomyData.getBankruptDays(team) >= CapitalAndWarConfig.CONFIG.bankruptDebtDay.get();
    }

    /**
	 * Outcome of a money transfer between personal balances and nation treasuries.
	 */
	public enum TransferResult {
		SUCCESS,
		INSUFFICIENT_FUNDS,
		SANCTIONED,
		INVALID_TARGET
	}

	/** Nation (PARTY team) a player belongs to, if any. */
	public static Optional<Team> nationOf(UUID player) {
		// Before the FTBTeams manager is loaded no player has a nation, so sanctions cannot block
		// a transfer.
		if (!FTBTeamsAPI.api().isManagerLoaded()) {
			return Optional.empty();
		}

		Optional<Team> team = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player);
		// Only party teams count as nations; a player whose team is not a party team gets an empty
		// result.
		return team.filter(Team::isPartyTeam);
	}

	/** True if either nation has sanctioned the other (bidirectional, either direction blocks). */
	private static boolean sanctioned(Optional<Team> a, Optional<Team> b) {
		// An absent nation on either side, or both sides in the same nation, never counts as
		// sanctioned.
		return a.isPresent() && b.isPresent() &&
		       !a.get().getTeamId().equals(b.get().getTeamId()) &&
		       EconomyData.isSanctioned(a.get(), b.get());
	}

	public static TransferResult transferPlayerToPlayer(MinecraftServer server, UUID from,
	                                                    UUID to, double amount) {
		// Zero, negative and NaN amounts also report INVALID_TARGET. There is no separate result
		// for them.
		if (from.equals(to) || !(amount > 0)) {
			return TransferResult.INVALID_TARGET;
		}

		if (sanctioned(nationOf(from), nationOf(to))) {
			return TransferResult.SANCTIONED;
		}

		if (!withdraw(server, from, amount)) {
			return TransferResult.INSUFFICIENT_FUNDS;
		}

		addBalance(server, to, amount);
		notifyPlayer(server, to, "You received $" + fmt(amount) + " from " + playerName(server, from) + ".");
		return TransferResult.SUCCESS;
	}

	public static TransferResult transferPlayerToTreasury(MinecraftServer server, UUID from,
	                                                      Team to, double amount) {
		// There is no self-transfer check here because source and destination are different kinds
		// of account; !(amount > 0) also rejects NaN, which a plain amount <= 0 test would let
		// through.
		if (!(amount > 0)) {
			return TransferResult.INVALID_TARGET;
		}

		if (sanctioned(nationOf(from), Optional.of(to))) {
			return TransferResult.SANCTIONED;
		}

		if (!withdraw(server, from, amount)) {
			return TransferResult.INSUFFICIENT_FUNDS;
		}

		addTreasury(to, amount);
		notifyOfficers(to, "Your nation's treasury received $" + fmt(amount) + " from " +
		                   playerName(server, from) + ".");
		return TransferResult.SUCCESS;
	}

	public static TransferResult transferTreasuryToPlayer(MinecraftServer server, Team from,
	                                                      UUID to, double amount) {
		if (!(amount > 0)) {
			return TransferResult.INVALID_TARGET;
		}

		// A member paid from their own nation's treasury passes this check, since sanctioned
		// ignores pairs within one nation.
		if (sanctioned(Optional.of(from), nationOf(to))) {
			return TransferResult.SANCTIONED;
		}

		if (!withdrawTreasury(from, amount)) {
			return TransferResult.INSUFFICIENT_FUNDS;
		}

		addBalance(server, to, amount);
		notifyPlayer(server, to, "You received $" + fmt(amount) + " from " +
		                         NationNames.displayName(from) + "'s treasury.");
		return TransferResult.SUCCESS;
	}

	public static TransferResult transferTreasuryToTreasury(Team from, Team to, double amount) {
		// Team ids are compared, so sending a treasury to itself is rejected as an invalid target.
		if (from.getTeamId().equals(to.getTeamId()) || !(amount > 0)) {
			return TransferResult.INVALID_TARGET;
		}

		if (sanctioned(Optional.of(from), Optional.of(to))) {
			return TransferResult.SANCTIONED;
		}

		if (!withdrawTreasury(from, amount)) {
			return TransferResult.INSUFFICIENT_FUNDS;
		}

		addTreasury(to, amount);
		notifyOfficers(to, "Your nation's treasury received $" + fmt(amount) + " from " +
		                   NationNames.displayName(from) + ".");
		return TransferResult.SUCCESS;
	}

	private static String fmt(double amount) {
		// Formats with two decimals, e.g. 12.5 becomes "12.50"; the rounding only affects the
		// message, not the amount moved.
		return String.format("%.2f", amount);
	}

	private static String playerName(MinecraftServer server, UUID id) {
		ServerPlayer player = server.getPlayerList().getPlayer(id);
		// A sender who is not online is named "another player" because only online players are
		// looked up.
		return player != null ? player.getGameProfile().getName() : "another player";
	}

	private static void notifyPlayer(MinecraftServer server, UUID id, String message) {
		// A recipient who is not online gets no message, but the money is still credited.
		ServerPlayer player = server.getPlayerList().getPlayer(id);
		if (player != null) {
			player.sendSystemMessage(Component.literal(message));
		}
	}

	private static void notifyOfficers(Team team, String message) {
		// Only online members whose rank is officer or higher are told; other members and offline
		// officers receive nothing.
		for (ServerPlayer member : team.getOnlineMembers()) {
			if (team.getRankForPlayer(member.getUUID()).isOfficerOrBetter()) {
				member.sendSystemMessage(Component.literal(message));
			}
		}
	}

}
