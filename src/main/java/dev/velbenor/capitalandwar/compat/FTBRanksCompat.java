package dev.velbenor.capitalandwar.compat;

import dev.ftb.mods.ftbranks.api.FTBRanksAPI;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Optional FTB Ranks permissions check. Only touches the FTB Ranks API when
 * its mod is actually loaded, otherwise everything passes.
 */
public final class FTBRanksCompat {

    /**
     * Resolved once when the class is first used, so a mod list change after that point is not
     * seen.
     */
    private static final boolean LOADED = ModList.get().isLoaded("ftbranks");

    private FTBRanksCompat() {
    }

    /**
     * Whether the player holds the given FTB Ranks permission node. If FTB
     * Ranks isn't installed, this always returns true.
     */
    public static boolean isAllowed(ServerPlayer player, String node) {
        if (!LOADED) {
            return true;
        }
        return Impl.check(player, node);
    }

    /**
     * Separate holder class, so FTBRanksAPI is only resolved when check runs, which is only after
     * LOADED is true.
     */
    private static final class Impl {
        private static boolean check(ServerPlayer player, String node) {
            return FTBRanksAPI.getPermissionValue(player, node).asBooleanOrTrue();
        }
    }
}
