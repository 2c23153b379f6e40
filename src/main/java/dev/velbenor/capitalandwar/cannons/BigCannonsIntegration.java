package dev.velbenor.capitalandwar.cannons;

import net.neoforged.fml.ModList;

/**
 * CBC (Create Big Cannons) integration is completely optional. {@link Impl} is
 * only touched when the mod is loaded.
 */
public final class BigCannonsIntegration {
    /**
     * Checked once. Impl, and so the CBC event class, is only loaded when this is true.
     */
    private static final boolean LOADED = ModList.get().isLoaded("createbigcannons");

    private BigCannonsIntegration() {}

    public static void register() {
        if (LOADED) {
            Impl.register();
        }
    }
}
