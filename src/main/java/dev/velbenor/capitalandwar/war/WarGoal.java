package dev.velbenor.capitalandwar.war;

/**
 * The goal a war is declared for.
 */
public enum WarGoal {
	CONQUEST,
	BORDER_RAID,
	ANTI_TARIFF
}
