// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.property.TeamProperty, used only by this headless build.
package dev.ftb.mods.ftbteams.api.property;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * FTB Teams has a subclass for each kind, such as StringProperty and BooleanProperty, rather than
 * these static factories.
 */
public abstract class TeamProperty<T> {
    private final ResourceLocation id;
    private final T defaultValue;

    protected TeamProperty(ResourceLocation id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public ResourceLocation getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** Text form used when the team is saved. */
    public abstract String toString(T value);

    public abstract Optional<T> fromString(String string);

    // Factories for the property kinds the stand-ins declare.

    public static TeamProperty<String> ofString(ResourceLocation id, String defaultValue) {
        return new TeamProperty<>(id, defaultValue) {
            @Override
            public String toString(String value) {
                return value;
            }

            @Override
            public Optional<String> fromString(String string) {
                return Optional.of(string);
            }
        };
    }

    public static TeamProperty<Boolean> ofBoolean(ResourceLocation id, boolean defaultValue) {
        return new TeamProperty<>(id, defaultValue) {
            @Override
            public String toString(Boolean value) {
                return value.toString();
            }

            @Override
            public Optional<Boolean> fromString(String string) {
                return switch (string) {
                    case "true" -> Optional.of(true);
                    case "false" -> Optional.of(false);
                    default -> Optional.empty();
                };
            }
        };
    }

    public static TeamProperty<PrivacyMode> ofPrivacy(ResourceLocation id, PrivacyMode defaultValue) {
        return new TeamProperty<>(id, defaultValue) {
            @Override
            public String toString(PrivacyMode value) {
                return value.name();
            }

            @Override
            public Optional<PrivacyMode> fromString(String string) {
                try {
                    return Optional.of(PrivacyMode.valueOf(string.toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    return Optional.empty();
                }
            }
        };
    }
}
