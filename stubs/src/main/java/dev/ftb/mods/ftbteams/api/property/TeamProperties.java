// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.property.TeamProperties, used only by this headless build.
package dev.ftb.mods.ftbteams.api.property;

import net.minecraft.resources.ResourceLocation;

public final class TeamProperties {
    public static final TeamProperty<String> DISPLAY_NAME =
            TeamProperty.ofString(ResourceLocation.fromNamespaceAndPath("ftbteams", "display_name"), "Unknown");

    private TeamProperties() {}
}
