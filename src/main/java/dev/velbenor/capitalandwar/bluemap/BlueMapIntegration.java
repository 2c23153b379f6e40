package dev.velbenor.capitalandwar.bluemap;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

/**
 * Optional BlueMap integration.
 *
 * <p>All BlueMap types live in {@link Impl}, which is never loaded unless
 * mod "bluemap" is present, so the mod runs cleanly without BlueMap.</p>
 */
public final class BlueMapIntegration {
    /**
     * Checked once at class load. Impl and its BlueMap types are only resolved when one of its
     * methods runs, and that only happens when this flag is true.
     */
    private static final boolean LOADED = ModList.get().isLoaded("bluemap");
    private static volatile boolean dirty = true;

    private BlueMapIntegration() {}

    /** Mark the map data as stale; the next {@link #tick} regenerates it. */
    public static void markDirty() {
        dirty = true;
    }

    /** Subscribe to BlueMap enable once the server is up. */
    public static void init(MinecraftServer server) {
        if (LOADED) {
            Impl.init(server);
        }
    }

    /** Lazily regenerate marker sets when something has changed. */
    public static void tick(MinecraftServer server) {
        if (LOADED && dirty) {
            // The flag is cleared before the refresh, so a markDirty during the refresh schedules
            // another pass.
            dirty = false;
            Impl.refresh(server);
        }
    }
}
