package dev.velbenor.capitalandwar.economy;

import dev.ftb.mods.ftbteams.api.Team;

/**
 * Thin facade over EconomyData's sanction storage. Transfer enforcement happens in
 * EconomyManager.transfer* - this class only reads and writes the flags themselves.
 */
public final class SanctionService {

	private SanctionService() {}

	/** True if either nation has sanctioned the other (a sanction always blocks both directions). */
	public static boolean isSanctioned(Team a, Team b) {
		// Either nation's list blocks, so the check is symmetric.
		return EconomyData.isSanctioned(a, b);
	}

	/**
	 * Adds or removes a sanction on {@code target} for {@code nation}. Performs no permission
	 * checks of its own.
	 */
	public static void setSanctioned(Team nation, Team target, boolean sanctioned) {
		// Writes only to the acting nation's list. The block still applies both ways through
		// isSanctioned.
		EconomyData.setSanction(nation, target.getTeamId(), sanctioned);
	}

	/**
	 * Whether {@code itemId} is embargoed for {@code buyer}'s nation. Unlike
	 * {@link #isSanctioned}, an item sanction is unilateral - it only concerns the buyer's own list.
	 */
	public static boolean isItemSanctioned(Team buyer, String itemId) {
		// Exact string match on the buyer's own list only. The seller's list is never consulted.
		return EconomyData.getItemSanctions(buyer).contains(itemId);
	}

	public static void setItemSanctioned(Team nation, String itemId, boolean sanctioned) {
		EconomyData.setItemSanction(nation, itemId, sanctioned);
	}
}
