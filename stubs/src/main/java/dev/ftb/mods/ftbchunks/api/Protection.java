// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.Protection, used only by this headless build.
package dev.ftb.mods.ftbchunks.api;

/** What an actor is trying to do in a claim. */
public enum Protection {
    EDIT_BLOCK,
    INTERACT_BLOCK,
    EDIT_AND_INTERACT_BLOCK
}
