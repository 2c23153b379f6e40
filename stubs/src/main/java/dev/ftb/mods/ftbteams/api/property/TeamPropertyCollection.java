// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection, used only by this headless build.
package dev.ftb.mods.ftbteams.api.property;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public final class TeamPropertyCollection {
    private final Map<TeamProperty<?>, Object> values = new LinkedHashMap<>();
    // Values read from NBT, by property id, until the property is first asked for.
    private final Map<String, String> unresolved = new LinkedHashMap<>();

    public TeamPropertyCollection copy() {
        TeamPropertyCollection copy = new TeamPropertyCollection();
        copy.values.putAll(values);
        copy.unresolved.putAll(unresolved);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(TeamProperty<T> property) {
        if (values.containsKey(property)) {
            return (T) values.get(property);
        }
        String raw = unresolved.remove(property.getId().toString());
        if (raw != null) {
            T parsed = property.fromString(raw).orElse(property.getDefaultValue());
            values.put(property, parsed);
            return parsed;
        }
        return property.getDefaultValue();
    }

    public <T> void set(TeamProperty<T> property, T value) {
        unresolved.remove(property.getId().toString());
        values.put(property, value);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        unresolved.forEach(tag::putString);
        values.forEach((property, value) -> tag.putString(property.getId().toString(), text(property, value)));
        return tag;
    }

    public void read(CompoundTag tag) {
        values.clear();
        unresolved.clear();
        for (String key : tag.getAllKeys()) {
            unresolved.put(key, tag.getString(key));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> String text(TeamProperty<T> property, Object value) {
        return property.toString((T) value);
    }
}
