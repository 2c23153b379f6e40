// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.FTBChunksProperties, used only by this headless build.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;

import net.minecraft.resources.ResourceLocation;

public final class FTBChunksProperties {
    public static final TeamProperty<Boolean> ALLOW_ALL_FAKE_PLAYERS =
            TeamProperty.ofBoolean(id("allow_fake_players"), false);
    public static final TeamProperty<PrivacyMode> BLOCK_EDIT_MODE =
            TeamProperty.ofPrivacy(id("block_edit_mode"), PrivacyMode.ALLIES);
    public static final TeamProperty<PrivacyMode> BLOCK_INTERACT_MODE =
            TeamProperty.ofPrivacy(id("block_interact_mode"), PrivacyMode.ALLIES);
    public static final TeamProperty<PrivacyMode> BLOCK_EDIT_AND_INTERACT_MODE =
            TeamProperty.ofPrivacy(id("block_edit_and_interact_mode"), PrivacyMode.ALLIES);
    public static final TeamProperty<PrivacyMode> LOCATION_MODE =
            TeamProperty.ofPrivacy(id("location_mode"), PrivacyMode.ALLIES);

    private FTBChunksProperties() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("ftbchunks", path);
    }
}
