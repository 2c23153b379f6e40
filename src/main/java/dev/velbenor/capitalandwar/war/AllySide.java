package dev.velbenor.capitalandwar.war;

/**
 * Side of a war: attacker or defender.
 */
public enum AllySide {
    /**
     * Ordinals follow declaration order, with ATTACKER 0 and DEFENDER 1. Reordering changes
     * ordinal().
     */
    ATTACKER,
    DEFENDER
}
