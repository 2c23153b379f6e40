package dev.velbenor.capitalandwar.war;

/** How a war ended. */
public enum WarResult {
	/** The war is still on. */
	ONGOING,
	PEACE,
	TIMEOUT,
	CONQUEST,
	ANNIHILATION,
	TREATY;

	/** Whether the war ended in conquest or annihilation. */
	public boolean isTotalVictory() {
		// ONGOING, PEACE, TIMEOUT and TREATY all return false.
		return this == CONQUEST || this == ANNIHILATION;
	}
}
