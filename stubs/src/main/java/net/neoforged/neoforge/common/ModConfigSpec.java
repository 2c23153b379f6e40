// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec, used only by this headless build.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    // Values by their dotted path ("section.key").
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    // Resets every value to its default, then applies the file's plain "key = value" lines under
    // [section] headers. Unknown keys, unreadable values and values out of range keep the default.
    public void load(Path file) {
        for (ConfigValue<?> value : values.values()) {
            value.reset();
        }
        if (!Files.exists(file)) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String section = "";
        for (String line : lines) {
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            if (text.startsWith("[")) {
                int end = text.indexOf(']');
                if (end > 0) {
                    section = text.substring(1, end).trim();
                }
                continue;
            }
            int eq = text.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = unquote(text.substring(0, eq).trim());
            String raw = text.substring(eq + 1).trim();
            String path = section.isEmpty() ? key : section + "." + key;
            ConfigValue<?> value = values.get(path);
            if (value == null) {
                LOGGER.warn("Unknown config key {} in {}", path, file);
                continue;
            }
            if (!value.accept(raw)) {
                LOGGER.warn("Config value {} = {} is invalid or out of range; keeping default {}",
                        path, raw, value.getDefault());
            }
        }
    }

    private static String unquote(String key) {
        if (key.length() >= 2 && (key.startsWith("\"") && key.endsWith("\"")
                || key.startsWith("'") && key.endsWith("'"))) {
            return key.substring(1, key.length() - 1);
        }
        return key;
    }

    // Reads a TOML scalar: a quoted string, or a bare word with any trailing comment cut off.
    // Returns the string itself for quoted text, or null when a quoted string is not closed.
    static String readString(String raw) {
        // A triple-quoted TOML string, literal or basic, ends at its second quote here and reads
        // as the empty string.
        if (raw.startsWith("'")) {
            int end = raw.indexOf('\'', 1);
            return end < 0 ? null : raw.substring(1, end);
        }
        if (!raw.startsWith("\"")) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '"') {
                return out.toString();
            }
            if (c == '\\' && i + 1 < raw.length()) {
                char n = raw.charAt(++i);
                switch (n) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    default -> out.append(n);
                }
            } else {
                out.append(c);
            }
        }
        return null;
    }

    static String bare(String raw) {
        int hash = raw.indexOf('#');
        String text = hash >= 0 ? raw.substring(0, hash) : raw;
        return text.trim().replace("_", "");
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder push(String name) {
            currentPath.add(name);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("Attempted to pop past the root of the config");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        // Comments only describe the file; nothing reads them here.
        public Builder comment(String... comment) {
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, v -> true));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            checkDefault(path, defaultValue, min, max);
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            checkDefault(path, defaultValue, min, max);
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Config has unclosed sections: " + currentPath);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private List<String> fullPath(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String key = String.join(".", value.getPath());
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Config key defined twice: " + key);
            }
            values.put(key, value);
            return value;
        }

        private static void checkDefault(String path, double value, double min, double max) {
            if (value < min || value > max) {
                throw new IllegalArgumentException("Default of " + path + " (" + value + ") is not in range "
                        + min + " to " + max);
            }
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<T> validator;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<T> validator) {
            this.path = Collections.unmodifiableList(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Before any load this gives the default, where NeoForge's config value throws an
            // IllegalStateException.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        void reset() {
            value = defaultValue;
        }

        // Parses a raw file value as the default's type; keeps the current value and returns false
        // when it cannot be read or fails the range check.
        @SuppressWarnings("unchecked")
        boolean accept(String raw) {
            Object parsed;
            try {
                parsed = parse(raw);
            } catch (NumberFormatException e) {
                return false;
            }
            if (parsed == null || !validator.test((T) parsed)) {
                return false;
            }
            value = (T) parsed;
            return true;
        }

        private Object parse(String raw) {
            if (defaultValue instanceof String) {
                return readString(raw);
            }
            String word = bare(raw);
            if (defaultValue instanceof Boolean) {
                return switch (word) {
                    case "true" -> Boolean.TRUE;
                    case "false" -> Boolean.FALSE;
                    default -> null;
                };
            }
            if (defaultValue instanceof Integer) {
                // Hex, octal and binary integers, and TOML's inf and nan floats, fail to parse
                // here and keep the default, although TOML allows them.
                return Integer.parseInt(word);
            }
            if (defaultValue instanceof Long) {
                return Long.parseLong(word);
            }
            if (defaultValue instanceof Double) {
                return Double.parseDouble(word);
            }
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, v -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v >= min && v <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, v -> !v.isNaN() && v >= min && v <= max);
        }
    }
}
