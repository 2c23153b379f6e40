// Stand-in for NeoForge's net.neoforged.fml.ModList, used only by this headless build.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    // Every mod counts as loaded unless marked absent here.
    private final Set<String> absent = new HashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return !absent.contains(modId);
    }
}
