/*
 * The three phases a war can be in: preparation, active fighting and ended.
 */
package dev.velbenor.capitalandwar.war;

public enum WarState {
    PREP,
    ACTIVE,
    ENDED
}
