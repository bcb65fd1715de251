package com.wellevo.linggango.linggango_fixes.attributefix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * The {@code config/attributefix.json} store behind {@link AttributeFix}.
 *
 * <p>If the file is missing, every default entry is written to it. If it is present, attributes not yet
 * listed are added under their default range.
 *
 * <p>Each bound holds a required {@code value}, the range end that is applied, and an optional
 * {@code default}, which falls back to {@code value} when absent.
 *
 * <p>Pure data and Gson, it touches no Minecraft class and can be exercised without a running game.
 */
public final class AttributeRangeFile {

    /**
     * One end point of an attribute's range.
     *
     * @param fallback The default range value.
     * @param value    The range value that is applied onto the live attribute.
     */
    public record Bound(double fallback, double value) {
    }

    /**
     * One configured attribute.
     *
     * @param enabled The entry's {@code enabled} flag.
     * @param min     The entry's minimum range.
     * @param max     The entry's maximum range.
     */
    public record Entry(boolean enabled, Bound min, Bound max) {
    }

    /**
     * Pretty-printed, with special floating-point values allowed so that non-finite bounds can be written.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .serializeSpecialFloatingPointValues()
            .create();

    private AttributeRangeFile() {
    }

    /**
     * Reconciles the file at {@code path} with the freshly derived {@code defaults}, and writes it back
     * out whenever it is missing or gained an entry.
     *
     * <p>Entries already on disk are kept as they are. File I/O problems are logged and survived; the
     * defaults are used rather than crashing load.
     *
     * <p>An entry whose {@code min} or {@code max} cannot be read is malformed, its attribute is left at
     * its default and the file is preserved as-is rather than overwritten.
     */
    public static Map<String, Entry> sync(Path path, Map<String, Entry> defaults, Logger log) {
        // Insertion order keeps entries read from the file first, followed by new defaults, so a
        // rewrite does not reshuffle the file.
        Map<String, Entry> entries = new LinkedHashMap<>();
        boolean existed = Files.exists(path);
        boolean intact = true;
        if (existed) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                // A root of JSON null counts as an empty file and is filled with every default. A
                // root that is not an object, or has no "attributes" object, throws and is handled
                // below.
                for (Map.Entry<String, JsonElement> saved : root.isJsonNull()
                        ? Set.<Map.Entry<String, JsonElement>>of()
                        : root.getAsJsonObject().getAsJsonObject("attributes").entrySet()) {
                    Entry entry = parse(saved.getValue());
                    if (entry == null) {
                        log.error("Attribute '{}' in {} is malformed, its default range is used and the file is left untouched",
                                saved.getKey(), path);
                        // One malformed entry blocks every write, so hand edits are never
                        // overwritten with defaults.
                        intact = false;
                        continue;
                    }
                    entries.put(saved.getKey(), entry);
                }
            } catch (IOException | RuntimeException e) {
                log.error("Could not read {}, default ranges are used and the file is left untouched", path, e);
                // Entries that were already read are dropped, so a half-read file is never mixed
                // with defaults.
                entries.clear();
                intact = false;
            }
        }
        int loaded = entries.size();
        // Entries already read win, and only unseen ids receive their default. For example, 40
        // loaded entries plus 2 new attributes gives 42, which differs from loaded and triggers a
        // write.
        defaults.forEach(entries::putIfAbsent);
        // Writes only after a clean read, and only when the file was missing or gained entries.
        if (intact && (!existed || entries.size() != loaded)) {
            try {
                write(path, entries);
            } catch (IOException e) {
                log.error("Could not write {}", path, e);
            }
        }
        return entries;
    }

    /**
     * Returns null unless both min and max are readable. enabled is true only for a JSON boolean
     * true, so a missing flag or the string "true" reads as false.
     */
    static Entry parse(JsonElement element) {
        if (!(element instanceof JsonObject object)) {
            return null;
        }
        Bound min = bound(object.get("min"));
        Bound max = bound(object.get("max"));
        if (min == null || max == null) {
            return null;
        }
        JsonElement enabled = object.get("enabled");
        return new Entry(enabled instanceof JsonPrimitive primitive && primitive.isBoolean() && primitive.getAsBoolean(), min, max);
    }

    private static Bound bound(JsonElement element) {
        if (!(element instanceof JsonObject object)) {
            return null;
        }
        Double value = number(object.get("value"));
        if (value == null) {
            return null;
        }
        // A missing or unreadable default falls back to value. For example, {"value": 5} gives
        // Bound(5, 5).
        Double fallback = number(object.get("default"));
        return new Bound(fallback == null ? value : fallback, value);
    }

    private static Double number(JsonElement element) {
        // Numeric strings such as "20" are accepted as well as numbers. Booleans are refused.
        if (element instanceof JsonPrimitive primitive && !primitive.isBoolean()) {
            try {
                return primitive.getAsDouble();
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static String serialize(Map<String, Entry> entries) {
        JsonObject attributes = new JsonObject();
        entries.forEach((id, entry) -> {
            JsonObject object = new JsonObject();
            object.addProperty("enabled", entry.enabled());
            object.add("min", json(entry.min()));
            object.add("max", json(entry.max()));
            attributes.add(id, object);
        });
        JsonObject root = new JsonObject();
        root.add("attributes", attributes);
        return GSON.toJson(root);
    }

    private static JsonObject json(Bound bound) {
        JsonObject object = new JsonObject();
        object.add("default", json(bound.fallback()));
        object.add("value", json(bound.value()));
        return object;
    }

    // Whole numbers are written without a fractional part.
    private static JsonPrimitive json(double value) {
        // NaN and infinities bypass BigDecimal, which cannot hold them. GSON writes them because
        // special floating-point values are enabled.
        if (!Double.isFinite(value)) {
            return new JsonPrimitive(value);
        }

        BigDecimal decimal = BigDecimal.valueOf(value);
        // For example, 20.0 is written as 20 and 1.0E6 as 1000000, while 0.5 stays 0.5.
        return new JsonPrimitive(decimal.stripTrailingZeros().scale() <= 0 ? new BigDecimal(decimal.toBigIntegerExact()) : decimal);
    }

    private static void write(Path path, Map<String, Entry> entries) throws IOException {
        // toAbsolutePath gives a bare file name a parent directory to create.
        Files.createDirectories(path.toAbsolutePath().getParent());
        // Writing to a sibling first means a failed write leaves the old file in place. The move
        // then replaces it in one step where the file system allows.
        Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
            writer.write(serialize(entries));
        }
        try {
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Falls back to a plain replace when atomic moves are unsupported.
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
