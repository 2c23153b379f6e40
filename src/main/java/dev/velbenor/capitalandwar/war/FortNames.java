package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.Set;

/**
 * Player-facing names of forts, shared by the war screen, capture boss bars and BlueMap so
 * they all call a fort the same thing.
 */
public final class FortNames {

    private FortNames() {}

    /**
     * "Fort N", where N is the fort's 1-based position on its front in placement order (the
     * front's set keeps insertion order). Removing a fort renumbers the ones placed after it.
     * A position that is not on the front gets the plain "Fort".
     */
    public static String fortName(Set<ChunkDimPos> forts, ChunkDimPos pos) {
        int index = 1;
        for (ChunkDimPos fort : forts) {
            if (fort.equals(pos)) return "Fort " + index;
            index++;
        }
        return "Fort";
    }
}
