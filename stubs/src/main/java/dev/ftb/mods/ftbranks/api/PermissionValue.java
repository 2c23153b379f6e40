// Stand-in for FTB Ranks' dev.ftb.mods.ftbranks.api.PermissionValue, used only by this headless build.
package dev.ftb.mods.ftbranks.api;

import java.util.Optional;

public interface PermissionValue {
    PermissionValue MISSING = Optional::empty;

    /** The boolean set for the node, empty when it is not set. */
    Optional<Boolean> asBoolean();

    default boolean asBooleanOrTrue() {
        return asBoolean().orElse(true);
    }
}
