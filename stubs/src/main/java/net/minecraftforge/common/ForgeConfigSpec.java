// Working replacement for Forge's ForgeConfigSpec on night-config: defines typed values under TOML
// paths, corrects a loaded file against them (missing or invalid entries get their defaults and
// comments) and reads and writes the values through the loaded file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import org.apache.commons.lang3.tuple.Pair;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<List<String>, ValueSpec> specs;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> specs, Map<List<String>, String> sectionComments) {
        this.specs = specs;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return childConfig != null; }

    @Override
    public void acceptConfig(CommentedConfig data) {
        childConfig = data;
        specs.values().forEach(v -> v.owner.clearCache());
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        for (Map.Entry<List<String>, ValueSpec> e : specs.entrySet()) {
            if (!e.getValue().test(config.get(e.getKey()))) return false;
        }
        return true;
    }

    /**
     * Entries in the file that no value defines are kept here and not counted, so isCorrect also
     * ignores them, while Forge's correct removes them and its isCorrect fails on them.
     */
    @Override
    public int correct(CommentedConfig config) {
        int count = 0;
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            config.setComment(e.getKey(), e.getValue());
        }
        for (Map.Entry<List<String>, ValueSpec> e : specs.entrySet()) {
            ValueSpec spec = e.getValue();
            Object raw = config.get(e.getKey());
            if (!spec.test(raw)) {
                config.set(e.getKey(), spec.correct(raw));
                count++;
            }
            if (spec.comment != null) config.setComment(e.getKey(), spec.comment);
        }
        return count;
    }

    public void save() {
        if (childConfig instanceof FileConfig file) file.save();
    }

    private static final class ValueSpec {
        private final String comment;
        private final Supplier<?> defaultSupplier;
        private final Predicate<Object> validator;
        private final Function<Object, Object> corrector;
        private ConfigValue<?> owner;

        private ValueSpec(String comment, Supplier<?> defaultSupplier, Predicate<Object> validator, Function<Object, Object> corrector) {
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.corrector = corrector;
        }

        boolean test(Object value) { return value != null && validator.test(value); }

        Object correct(Object value) {
            Object fixed = corrector == null || value == null ? null : corrector.apply(value);
            return fixed != null ? fixed : defaultSupplier.get();
        }
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> specs = new LinkedHashMap<>();
        private final Map<List<String>, String> sectionComments = new HashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        /**
         * These three calls ignore their input and record nothing, while Forge stores the
         * translation key and the restart flags.
         */
        public Builder translation(String translationKey) { return this; }

        public Builder worldRestart() { return this; }

        public Builder gameRestart() { return this; }

        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, this.build());
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return full;
        }

        private <V extends ConfigValue<?>> V add(List<String> path, Supplier<?> def, Predicate<Object> validator,
                                                 Function<Object, Object> corrector, V value) {
            ValueSpec spec = new ValueSpec(comment, def, validator, corrector);
            spec.owner = value;
            specs.put(path, spec);
            values.add(value);
            comment = null;
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(path, () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            List<String> full = fullPath(path);
            return add(full, defaultSupplier, validator, null, new ConfigValue<>(full, defaultSupplier));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = fullPath(path);
            Supplier<Boolean> def = () -> defaultValue;
            return add(full, def, o -> o instanceof Boolean || "true".equalsIgnoreCase(String.valueOf(o)) || "false".equalsIgnoreCase(String.valueOf(o)),
                    null, new BooleanValue(full, def));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            List<String> full = fullPath(path);
            Supplier<Integer> def = () -> defaultValue;
            // An out-of-range number is reset to the default here, because no corrector is given,
            // while Forge clamps it to the nearer bound. For example, with range 1 to 10 and
            // default 5, a stored 12 becomes 5 here and 10 in Forge.
            return add(full, def, o -> o instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= min && n.intValue() <= max,
                    null, new IntValue(full, def));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            List<String> full = fullPath(path);
            Supplier<Long> def = () -> defaultValue;
            // Out-of-range numbers likewise go to the default here, where Forge clamps them.
            return add(full, def, o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max,
                    null, new LongValue(full, def));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            List<String> full = fullPath(path);
            Supplier<Double> def = () -> defaultValue;
            // Out-of-range numbers likewise go to the default here, where Forge clamps them.
            return add(full, def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    null, new DoubleValue(full, def));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            List<String> full = fullPath(path);
            Class<V> type = defaultValue.getDeclaringClass();
            Supplier<V> def = () -> defaultValue;
            return add(full, () -> defaultValue.name(), o -> parseEnum(type, o) != null, null, new EnumValue<>(full, def, type));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            List<String> full = fullPath(path);
            return add(full, defaultSupplier, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator),
                    o -> o instanceof List<?> l ? new ArrayList<>(l.stream().filter(elementValidator).toList()) : null,
                    new ConfigValue<>(full, defaultSupplier));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(String.join(".", path), defaultSupplier, elementValidator);
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(specs), new HashMap<>(sectionComments));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    static <V extends Enum<V>> V parseEnum(Class<V> type, Object raw) {
        if (type.isInstance(raw)) return type.cast(raw);
        if (raw == null) return null;
        for (V v : type.getEnumConstants()) {
            if (v.name().equalsIgnoreCase(String.valueOf(raw))) return v;
        }
        return null;
    }

    private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private ForgeConfigSpec spec;
        private T cached;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() { return path; }

        @Override
        public T get() {
            if (spec == null) throw new NullPointerException("Cannot get config value before spec is built");
            if (spec.childConfig == null) return defaultSupplier.get();
            if (cached == null) {
                Object raw = spec.childConfig.get(path);
                cached = raw == null ? defaultSupplier.get() : convert(raw);
            }
            return cached;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        public T getDefault() { return defaultSupplier.get(); }

        public void set(T value) {
            if (spec == null || spec.childConfig == null) throw new IllegalStateException("Cannot set config value before config is loaded");
            spec.childConfig.set(path, value instanceof Enum<?> e ? e.name() : value);
            cached = null;
        }

        public void save() { spec.save(); }

        public void clearCache() { cached = null; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> def) { super(path, def); }

        @Override
        Boolean convert(Object raw) { return raw instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(raw)); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> def) { super(path, def); }

        @Override
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, Supplier<Long> def) { super(path, def); }

        @Override
        Long convert(Object raw) { return ((Number) raw).longValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> def) { super(path, def); }

        @Override
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, Supplier<T> def, Class<T> type) {
            super(path, def);
            this.type = type;
        }

        @Override
        T convert(Object raw) {
            T v = parseEnum(type, raw);
            return v != null ? v : getDefault();
        }
    }
}
