package com.wellevo.linggango.world_corruption_fixer;

import com.wellevo.linggango.world_corruption_fixer.mixin.DimensionTypeAccessor;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2861;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_5216;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_6880;
import net.minecraft.class_6903;
import net.minecraft.class_7726;
import net.minecraft.class_7871;
import net.minecraft.class_7924;
import net.minecraft.class_9240;

import org.jetbrains.annotations.Nullable;

/**
 * Safety net for {@code level.dat}.
 *
 * <p>Repairs the {@code dimensions} block while the world data is parsed: dimensions that cannot be
 * read are removed, missing vanilla dimensions are restored, an overworld with unreadable inline
 * generator settings is relinked to the installed settings, surface rules that reference things
 * nothing provides are switched off, configured namespace aliases are applied, and dimension types
 * are widened to cover the chunks already on disk.
 */
public final class LevelDataRepair {
    /**
     * What was changed while the world data was read.
     *
     * @param removed dimensions removed from {@code level.dat} because they could not be read
     * @param restored vanilla dimensions that were missing and were put back
     * @param relinked dimensions whose inline generator settings were replaced by the installed ones
     * @param neutralisedNoises surface rule types and noises that were switched off because nothing
     *     installed provides them
     * @param renamedNamespaces namespace renames that were applied, with how many references each
     *     touched
     * @param keptHeights dimensions whose dimension type was widened to cover the chunks on disk
     * @param narrowGenerators dimensions whose generator fills less height than their chunks need
     * @param loadedFromBackupFile whether the data was read from the backup copy of {@code level.dat}
     * @param savedCopy name of the file the untouched world data was copied to, or {@code null} when
     *     no copy was made
     */
    public record Report(
            List<String> removed,
            List<String> restored,
            List<String> relinked,
            List<String> neutralisedNoises,
            List<String> renamedNamespaces,
            List<String> keptHeights,
            List<String> narrowGenerators,
            boolean loadedFromBackupFile,
            @Nullable String savedCopy) {
        /** Whether the world was left exactly as it was. */
        public boolean isClean() {
            // A read from the backup file counts as a change even when the tree was untouched, so
            // it also triggers a copy.
            return removed.isEmpty()
                    && restored.isEmpty()
                    && relinked.isEmpty()
                    && neutralisedNoises.isEmpty()
                    && renamedNamespaces.isEmpty()
                    && keptHeights.isEmpty()
                    && narrowGenerators.isEmpty()
                    && !loadedFromBackupFile;
        }

        @Nullable
        public String savedCopy() {
            return savedCopy;
        }
    }

    /**
     * The report used for any read that changed nothing.
     */
    private static final Report NOTHING = new Report(List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), false, null);

    /**
     * A dimension that is always safe to add: its generator and biome source are built into vanilla
     * and reference no mod-provided registry entries.
     */
    private record VanillaDimension(
            class_2960 id,
            String dimensionType,
            String noiseSettings,
            String biomeSourceType,
            @Nullable String biomeSourcePreset) {
    }

    /**
     * Only these two can be restored. The overworld is never rebuilt, because its generator cannot
     * be inferred.
     */
    private static final List<VanillaDimension> RESTORABLE = List.of(
            new VanillaDimension(
                    class_5363.field_25413.method_29177(),
                    "minecraft:the_nether",
                    "minecraft:nether",
                    "minecraft:multi_noise",
                    "minecraft:nether"),
            new VanillaDimension(
                    class_5363.field_25414.method_29177(),
                    "minecraft:the_end",
                    "minecraft:end",
                    "minecraft:the_end",
                    null));

    private static final DateTimeFormatter COPY_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private static final int NO_HEIGHT = Integer.MIN_VALUE;

    /** Repaired in memory but not yet confirmed. */
    @Nullable
    private static volatile Report pending;

    @Nullable
    private static volatile Path settingsFile;

    /** The world's own directory, used to measure the chunks on disk. */
    @Nullable
    private static volatile Path worldDirectory;

    /** Whether the backup copy of {@code level.dat} supplied the data currently being read. */
    private static volatile boolean readingBackupFile;

    /** How many region files per dimension are inspected when measuring the chunks on disk. */
    private static final int REGION_FILES_SAMPLED = 4;

    /** A vertical range: {@code minY} and its {@code height}. */
    private record StoredRange(int minY, int height) {
        /**
         * The top is exclusive: minY -64 with height 384 gives 320, so the highest block is at y
         * 319.
         */
        int maxY() {
            return minY + height;
        }

        /** The smallest range containing both. */
        StoredRange union(@Nullable StoredRange other) {
            if (other == null) {
                return this;
            }
            // For example, (-64, 384) joined with (0, 256) gives low -64 and top max(320, 256) =
            // 320, so the height is 384.
            final int low = Math.min(minY, other.minY);
            return new StoredRange(low, Math.max(maxY(), other.maxY()) - low);
        }
    }

    private static volatile Report lastReport = NOTHING;

    private LevelDataRepair() {}

    public static Report lastReport() {
        return lastReport;
    }

    /** Record whether the data about to be read comes from the backup file. */
    public static void noteBackupFile(boolean fromBackupFile) {
        readingBackupFile = fromBackupFile;
    }

    /**
     * Record which file {@link #parseOrRepair} is about to parse.
     *
     * @param world the world's own directory, used to measure the chunks on disk
     */
    public static void beginRead(Path file, Path world) {
        // Clears any report left by an earlier read that was never settled.
        pending = null;
        settingsFile = file;
        worldDirectory = world;
    }

    /**
     * Settle what was repaired once reading is done, copying the untouched file aside when something
     * was changed or the data came from the backup file.
     */
    public static void finishRead() {
        final Report repairs = pending;
        final Path source = settingsFile;
        final boolean fromBackupFile = readingBackupFile;
        // All read state is cleared before copying, so the next read never sees values left over
        // from this one.
        pending = null;
        settingsFile = null;
        worldDirectory = null;
        readingBackupFile = false;
        // Null here means parseOrRepair did not run for this read, so the previous report stays in
        // place.
        if (repairs == null || source == null) {
            return;
        }
        String savedCopy = null;
        // level.dat itself is never rewritten here. The copy preserves the file as read, before
        // the repaired data can be saved over it.
        if (fromBackupFile || !repairs.isClean()) {
            savedCopy = copyAside(source);
        }
        lastReport = new Report(
                repairs.removed(),
                repairs.restored(),
                repairs.relinked(),
                repairs.neutralisedNoises(),
                repairs.renamedNamespaces(),
                repairs.keptHeights(),
                repairs.narrowGenerators(),
                fromBackupFile,
                savedCopy);
    }

    /**
     * Parse {@code level.dat}, repairing the {@code dimensions} block first if it is going to fail.
     */
    public static <T> DataResult<class_7726> parseOrRepair(Codec<class_7726> codec, Dynamic<T> serialized) {
        final DataResult<class_7726> asStored = parse(codec, serialized);

        /* Configured namespace aliases are applied before anything else looks at the tree. */
        final Map<String, String> aliases = WorldFixerConfig.namespaceAliases();
        final Map<String, Integer> counts = new LinkedHashMap<>();
        // With no aliases, counts stays empty, so renamed is empty and the parse done as stored is
        // reused.
        final Dynamic<T> source = aliases.isEmpty() ? serialized : renameNamespaces(serialized, aliases, counts);
        final List<String> renamed = counts.entrySet().stream()
                .map(count -> count.getKey() + " -> " + aliases.get(count.getKey())
                        + " (" + count.getValue() + " references)")
                .toList();

        /* Checked before the shortcut that leaves a clean world alone, so that a world whose chunks
         * reach past its dimension type is never loaded with the shorter height. */
        final Set<String> keptHeights = new TreeSet<>();
        final Set<String> narrowGenerators = new TreeSet<>();
        // The widening in keepStoredHeights happens here, before any decision about the tree. This
        // is why it applies even when the world is otherwise left alone.
        final String heightProblem = WorldFixerConfig.preserveWorldHeight()
                ? keepStoredHeights(source, keptHeights, narrowGenerators)
                : null;
        if (heightProblem != null) {
            WorldFixer.LOGGER.error("[World Corruption Fixer] {} Loading it now would delete every block outside the new height from each chunk as it is read, so the world was not loaded. Set preserveWorldHeight=false in config/worldfixer-common.toml to load it anyway and accept that loss.", heightProblem);
            // Setting NOTHING rather than leaving this null makes finishRead still record a
            // report. A copy is made only when the data came from the backup file.
            pending = NOTHING;
            final String message = heightProblem;
            return DataResult.error(() -> "[World Corruption Fixer] " + message);
        }

        /* Judged over the renamed tree when anything was renamed, because that is what is parsed next. */
        final boolean everyEntryDecodes = renamed.isEmpty()
                ? asStored.error().isEmpty()
                : parse(codec, source).error().isEmpty();

        final List<String> removed = new ArrayList<>();
        final List<String> restored = new ArrayList<>();
        final List<String> relinked = new ArrayList<>();
        final Set<String> neutralised = new TreeSet<>();
        final Dynamic<T> repaired =
                rebuildDimensions(source, everyEntryDecodes, removed, restored, relinked, neutralised);

        // With nothing to change, the original parse result is returned, including its error if it
        // had one.
        if (renamed.isEmpty()
                && removed.isEmpty()
                && restored.isEmpty()
                && relinked.isEmpty()
                && neutralised.isEmpty()
                && keptHeights.isEmpty()
                && narrowGenerators.isEmpty()) {
            pending = NOTHING;
            return asStored;
        }

        /* A repair that still does not parse is discarded and the original result is returned. */
        final DataResult<class_7726> afterRepair = parse(codec, repaired);
        if (afterRepair.error().isPresent()) {
            WorldFixer.LOGGER.error("[World Corruption Fixer] Repair would not make this world loadable, so level.dat is being left exactly as it is. Remaining problem: {}", afterRepair.error().get().message());
            pending = NOTHING;
            return asStored;
        }

        for (final String rename : renamed) {
            WorldFixer.LOGGER.warn("[World Corruption Fixer] Namespace alias {} applied to this world's generator settings. The chunks already on disk were generated by the old mod, so they only line up with new ones if both versions build the same terrain.", rename);
        }
        for (final String id : removed) {
            WorldFixer.LOGGER.warn("[World Corruption Fixer] Removed dimension '{}' from level.dat because nothing installed can read it. Its region files were left alone.", id);
        }
        for (final String id : restored) {
            WorldFixer.LOGGER.warn("[World Corruption Fixer] Restored missing dimension '{}' in level.dat.", id);
        }

        pending = new Report(
                List.copyOf(removed),
                List.copyOf(restored),
                List.copyOf(relinked),
                List.copyOf(neutralised),
                renamed,
                List.copyOf(keptHeights),
                List.copyOf(narrowGenerators),
                false,
                null);
        return afterRepair;
    }

    private static <T> Dynamic<T> rebuildDimensions(
            Dynamic<T> serialized,
            boolean everyEntryDecodes,
            List<String> removed,
            List<String> restored,
            List<String> relinked,
            Set<String> neutralised) {
        final Dynamic<T> dimensions = serialized.get("dimensions").result().orElse(null);
        if (dimensions == null) {
            return serialized;
        }
        final Map<Dynamic<T>, Dynamic<T>> stored = dimensions.getMapValues().result().orElse(null);
        if (stored == null) {
            return serialized;
        }

        // Only dimensions that end up readable block restoration. A vanilla dimension removed
        // above is put back if its rebuilt form reads.
        final Set<class_2960> readable = new HashSet<>();
        Dynamic<T> rebuilt = dimensions;
        for (final var entry : stored.entrySet()) {
            final String key = entry.getKey().asString().result().orElse(null);
            final class_2960 id = key == null ? null : class_2960.method_12829(key);
            Dynamic<T> stem = entry.getValue();

            /* Switch off surface rules built on things nothing installed provides, but only when the
             * entry still reads afterwards. */
            final Set<String> deadNoises = new TreeSet<>();
            final Dynamic<T> healed = healSurfaceRules(stem, deadNoises);
            // An entry without a string key cannot be replaced by name, so its surface rules are
            // left as they are.
            if (!deadNoises.isEmpty() && key != null) {
                final String brokeIt = readError(healed);
                if (brokeIt != null) {
                    WorldFixer.LOGGER.error("[World Corruption Fixer] Switching off the dead surface rules in '{}' would have made it unreadable, so it was left exactly as it was. Reason: {}", key, shorten(brokeIt));
                } else {
                    // Later checks in this iteration read the healed entry, not the stored one.
                    stem = healed;
                    rebuilt = rebuilt.set(key, stem);
                    neutralised.addAll(deadNoises);
                    WorldFixer.LOGGER.warn("[World Corruption Fixer] Dimension '{}' had surface rules built on things no installed mod provides ({}). They are switched off instead of stopping the world from loading or crashing the server when a chunk is generated.", key, String.join(", ", deadNoises));
                }
            }

            /* Each entry is only read on its own when the whole document failed to decode. */
            String problem = null;
            if (id == null) {
                problem = "the dimension name is not a valid id";
            } else if (!everyEntryDecodes) {
                problem = readError(stem);
            }
            if (problem == null) {
                if (id != null) {
                    readable.add(id);
                }
                continue;
            }

            /* The overworld is never removed: it is either relinked to the installed generator
             * settings or the whole file is left alone. */
            if (class_5363.field_25412.method_29177().equals(id)) {
                final Dynamic<T> relinkedStem = relinkNoiseSettings(stem, id);
                if (relinkedStem != null) {
                    rebuilt = rebuilt.set(key, relinkedStem);
                    readable.add(id);
                    relinked.add(key);
                    WorldFixer.LOGGER.warn("[World Corruption Fixer] The overworld in level.dat kept its own copy of terrain generator settings that the installed mods no longer provide, so the world could never load again. It now uses the installed '{}' settings, the same as a world that stores them by name. Chunks already on disk are untouched; new chunks follow the installed generator, so you may see walls where old meets new. Reason it could not be read: {}", id, shorten(problem));
                    continue;
                }
                WorldFixer.LOGGER.error("[World Corruption Fixer] The overworld entry in level.dat cannot be read, so nothing was touched: replacing it would silently change the terrain generator of an existing world. Whatever it names below is what this world needs back. Exact reason: {}", shorten(problem));
                // Every change planned so far is dropped together with the tree, so the report
                // never lists repairs that were not applied.
                removed.clear();
                restored.clear();
                relinked.clear();
                neutralised.clear();
                return serialized;
            }

            if (key == null) {
                /* A key that is not a string cannot be removed by name. */
                continue;
            }
            // Only the level.dat entry is removed, and the dimension's files on disk are not
            // touched.
            rebuilt = rebuilt.remove(key);
            removed.add(key);
            WorldFixer.LOGGER.warn("[World Corruption Fixer] Dimension '{}' cannot be read. Reason: {}", key, shorten(problem));
        }

        if (WorldFixerConfig.restoreMissingVanillaDimensions()) {
            for (final VanillaDimension dimension : RESTORABLE) {
                if (readable.contains(dimension.id())) {
                    continue;
                }
                final Dynamic<T> stem = buildDimension(serialized.getOps(), dimension);
                /* Only added when it actually reads. */
                if (readError(stem) != null) {
                    continue;
                }
                rebuilt = rebuilt.set(dimension.id().toString(), stem);
                restored.add(dimension.id().toString());
            }
        }

        // Returning the input unchanged drops the rebuilt copy when nothing was changed.
        if (removed.isEmpty() && restored.isEmpty() && relinked.isEmpty() && neutralised.isEmpty()) {
            return serialized;
        }
        return serialized.set("dimensions", rebuilt);
    }

    /**
     * Replace the inline {@code settings} of a {@code minecraft:noise} generator with a reference to
     * the installed settings of the same id. Returns {@code null} when the entry holds no inline
     * settings, is not a noise generator, or still does not read afterwards.
     */
    @Nullable
    private static <T> Dynamic<T> relinkNoiseSettings(Dynamic<T> stem, class_2960 id) {
        final Dynamic<T> generator = stem.get("generator").result().orElse(null);
        final Dynamic<T> settings = generator == null ? null : generator.get("settings").result().orElse(null);
        // Settings that are not a map are already a reference by name, so there is nothing to
        // relink.
        if (settings == null || settings.getMapValues().result().isEmpty()) {
            return null;
        }
        // A generator with no type counts as minecraft:noise.
        if (!"minecraft:noise".equals(generator.get("type").asString("minecraft:noise"))) {
            return null;
        }
        // The inline settings are replaced by the dimension's own id. This works only when noise
        // settings are registered under that same id, and readError checks that they are.
        final Dynamic<T> relinked = stem.set("generator", generator.set("settings", generator.createString(id.toString())));
        return readError(relinked) == null ? relinked : null;
    }

    /**
     * Widen each dimension type whose range does not cover the chunks on disk or the height declared
     * inline in {@code level.dat}, so no block outside the shorter range is dropped when chunks are
     * read.
     *
     * @param widened receives the dimensions that were widened
     * @param generators receives the dimensions whose generator fills less than the widened range
     * @return why a dimension could not be widened, or {@code null} when every dimension is in reach
     */
    @Nullable
    private static <T> String keepStoredHeights(
            Dynamic<T> serialized, Set<String> widened, Set<String> generators) {
        // Height checks need class_6903 ops for the registry lookups. With any other ops, nothing
        // is widened.
        if (!(serialized.getOps() instanceof class_6903<?> registryOps)) {
            return null;
        }
        final Optional<class_7871<class_2874>> types = registryOps.method_46634(class_7924.field_41241);
        if (types.isEmpty()) {
            return null;
        }
        final Map<Dynamic<T>, Dynamic<T>> stored = serialized.get("dimensions").result()
                .flatMap(dimensions -> dimensions.getMapValues().result())
                .orElse(null);
        if (stored == null) {
            return null;
        }

        for (final var entry : stored.entrySet()) {
            final String key = entry.getKey().asString().result().orElse(null);
            final Dynamic<T> stem = entry.getValue();
            // Only a dimension type referenced by id can be widened. Inline types are skipped.
            final String typeId = stem.get("type").asString().result().orElse(null);
            final class_2960 typeName = typeId == null ? null : class_2960.method_12829(typeId);
            if (key == null || typeName == null) {
                continue;
            }
            final class_6880.class_6883<class_2874> holder = types.get()
                    .method_46746(class_5321.method_29179(class_7924.field_41241, typeName))
                    .orElse(null);
            // Entries the lookup does not return, or that fail method_40227, are skipped.
            if (holder == null || !holder.method_40227()) {
                continue;
            }

            /* Both the chunks on disk and the range declared in the file count. */
            final class_2960 dimensionName = class_2960.method_12829(key);
            StoredRange built = dimensionName == null ? null
                    : readChunkRange(class_5321.method_29179(class_7924.field_41223, dimensionName));
            final StoredRange declared = declaredRange(stem);
            // The chunks on disk and the inline settings are joined, so either one alone is enough
            // to widen.
            built = built == null ? declared : built.union(declared);
            if (built == null) {
                continue;
            }

            class_2874 current = holder.comp_349();
            // The result only ever grows and never shrinks the installed range. For example, an
            // installed type at -64 with height 384 and chunks at -128 with height 512 give minY
            // -128 and maxY max(320, 384) = 384, so the height is 512.
            final int minY = Math.min(current.comp_651(), built.minY());
            final int maxY = Math.max(current.comp_651() + current.comp_652(), built.maxY());
            final int height = maxY - minY;
            if (minY == current.comp_651() && height == current.comp_652()) {
                continue;
            }

            // Both ranges are shown with an inclusive top, which is minY + height - 1.
            final String was = current.comp_651() + " to " + (current.comp_651() + current.comp_652() - 1);
            final String wants = minY + " to " + (maxY - 1);
            /* A dimension type has to start and span multiples of 16 within the build limits. */
            if (minY % 16 != 0 || height % 16 != 0 || height < 16
                    || minY < class_2874.field_28136 || maxY - 1 > class_2874.field_28135) {
                return "The chunks in '" + key + "' were built for y " + wants
                        + ", but that is not a height Minecraft can use, and the installed dimension type only covers y " + was + ".";
            }

            // Logical height is capped at the new height. Otherwise it grows to the larger of the
            // installed value and the measured height. For example, an installed 384 with a
            // measured 512 and a new height of 512 gives 512.
            final int logicalHeight = Math.min(height, Math.max(current.comp_653(), built.height()));
            // This changes the dimension type object held by the lookup in place, so everything
            // that reads this holder afterwards sees the wider range. This happens before the tree
            // repair is tried and stays in effect even when that repair is later discarded.
            final DimensionTypeAccessor widened_current = (DimensionTypeAccessor) current;
            widened_current.worldfixer$setMinY(minY);
            widened_current.worldfixer$setHeight(height);
            widened_current.worldfixer$setLogicalHeight(logicalHeight);
            widened.add(key + " y " + wants + " (" + typeName + " only covered y " + was + ")");
            WorldFixer.LOGGER.warn("[World Corruption Fixer] '{}' holds chunks built for y {}, but '{}' now only covers y {}. The dimension was widened back to fit them. Without this, Minecraft drops every block outside the shorter range as each chunk is read and never writes it back.", key, wants, typeName, was);

            /* Warn when the generator cannot fill the widened range. */
            final StoredRange generator = generatorRange(stem, registryOps);
            // This is a warning only. The dimension is still widened and the load goes ahead.
            if (generator != null && (generator.minY() > minY || generator.maxY() < maxY)) {
                final String fills = generator.minY() + " to " + (generator.maxY() - 1);
                generators.add(key + " only fills y " + fills);
                WorldFixer.LOGGER.warn("[World Corruption Fixer] The generator left in '{}' only fills y {}, which is narrower than the y {} its chunks need. Everything already saved is safe, but chunks generated from now on will be empty outside y {} - with no floor underneath if the gap is at the bottom. Only the mod that built this world generates its full height.", key, fills, wants, fills);
            }
        }

        return null;
    }

    /**
     * The vertical range a dimension's generator fills: its inline noise settings when present,
     * otherwise the registered noise settings it names, or {@code null} when neither is known.
     */
    @Nullable
    private static <T> StoredRange generatorRange(Dynamic<T> stem, class_6903<?> registryOps) {
        final StoredRange inline = declaredRange(stem);
        if (inline != null) {
            return inline;
        }
        final String id = stem.get("generator").get("settings").asString().result().orElse(null);
        final class_2960 name = id == null ? null : class_2960.method_12829(id);
        if (name == null) {
            return null;
        }
        return registryOps.method_46634(class_7924.field_41243)
                .flatMap(getter -> getter.method_46746(class_5321.method_29179(class_7924.field_41243, name)))
                .filter(class_6880.class_6883::method_40227)
                .map(class_6880.class_6883::comp_349)
                .map(class_5284::comp_474)
                .map(noise -> new StoredRange(noise.comp_173(), noise.comp_174()))
                .orElse(null);
    }

    /** The range a generator spelled out inline in {@code level.dat}. */
    @Nullable
    private static <T> StoredRange declaredRange(Dynamic<T> stem) {
        // Integer.MIN_VALUE marks a missing field. A height of zero or less is also treated as no
        // range.
        final int minY = stem.get("generator").get("settings").get("noise").get("min_y").asInt(Integer.MIN_VALUE);
        final int height = stem.get("generator").get("settings").get("noise").get("height").asInt(Integer.MIN_VALUE);
        if (minY == Integer.MIN_VALUE || height == Integer.MIN_VALUE || height <= 0) {
            return null;
        }
        return new StoredRange(minY, height);
    }

    /**
     * The vertical range of the chunks saved in a dimension's {@code region/} folder, measured from
     * the first few region files that hold a chunk with block data.
     *
     * @return {@code null} when no region file could be read or none held block data
     */
    @Nullable
    private static StoredRange readChunkRange(class_5321<class_1937> dimension) {
        final Path world = worldDirectory;
        if (world == null) {
            return null;
        }
        final Path folder = class_2874.method_12488(dimension, world).resolve("region");
        if (!Files.isDirectory(folder)) {
            return null;
        }
        final List<Path> files;
        try (Stream<Path> listing = Files.list(folder)) {
            // Only the first four .mca files in listing order are tried. The first chunk with
            // block data in the first usable file decides the range for the whole dimension.
            files = listing.filter(file -> file.getFileName().toString().endsWith(".mca"))
                    .limit(REGION_FILES_SAMPLED)
                    .toList();
        } catch (final IOException unreadable) {
            return null;
        }
        for (final Path region : files) {
            final StoredRange range = readChunkRange(dimension, folder, region);
            if (range != null) {
                return range;
            }
        }
        return null;
    }

    @Nullable
    private static StoredRange readChunkRange(class_5321<class_1937> dimension, Path folder, Path file) {
        // A region file name is expected as r.<x>.<z>.mca. Anything else yields no range instead
        // of a guessed origin.
        final String[] parts = file.getFileName().toString().split("\\.");
        if (parts.length != 4) {
            return null;
        }
        final int originX;
        final int originZ;
        try {
            // Region coordinates count 32 chunks each, so r.-1.2.mca starts at chunk x -32, z 64.
            originX = Integer.parseInt(parts[1]) * 32;
            originZ = Integer.parseInt(parts[2]) * 32;
        } catch (final NumberFormatException notARegion) {
            return null;
        }
        try (class_2861 region = new class_2861(
                new class_9240("worldfixer", dimension, "chunk"), file, folder, true)) {
            /* The first chunk holding block data decides. */
            for (int slot = 0; slot < 32 * 32; slot++) {
                // Slots run row by row: the low five bits give the x offset and the next bits the
                // z offset, so slot 33 is chunk (originX + 1, originZ + 1) and slot 1023 is the
                // far corner (originX + 31, originZ + 31).
                final class_1923 position = new class_1923(originX + (slot & 31), originZ + (slot >> 5));
                if (!region.method_12423(position)) {
                    continue;
                }
                final class_2487 chunk;
                try (DataInputStream data = region.method_21873(position)) {
                    // Null data means the slot holds no readable chunk.
                    if (data == null) {
                        continue;
                    }
                    chunk = class_2507.method_10627(data);
                }
                if (chunk == null) {
                    continue;
                }
                // A chunk without yPos gives no bottom to measure from, so the next chunk is
                // tried.
                final int chunkY = chunk.method_68083("yPos", Integer.MIN_VALUE);
                final class_2499 sections = chunk.method_68569("sections");
                if (chunkY == Integer.MIN_VALUE) {
                    continue;
                }
                /* The highest section holding block states marks the top. */
                int top = Integer.MIN_VALUE;
                for (int i = 0; i < sections.size(); i++) {
                    final class_2487 section = sections.method_68582(i);
                    if (section.method_10545("block_states")) {
                        // Sections without block_states do not count toward the top.
                        top = Math.max(top, section.method_68083("Y", Integer.MIN_VALUE));
                    }
                }
                if (top == Integer.MIN_VALUE) {
                    continue;
                }
                // The bottom comes from yPos and the top from the highest section with block
                // states. For example, yPos -4 and a top section of 19 give minY -64 and height
                // (19 + 1) * 16 + 64 = 384, which is y -64 to 319.
                final int minY = chunkY * 16;
                final int height = (top + 1) * 16 - minY;
                // Guards against a top section below yPos, which would give a height of zero or
                // less.
                if (height <= 0) {
                    continue;
                }
                return new StoredRange(minY, height);
            }
            return null;
        } catch (final IOException | RuntimeException unreadable) {
            return null;
        }
    }

    /**
     * Rewrite every namespace in {@code aliases} wherever it appears in an id-shaped string, and
     * tally one per rewrite.
     */
    private static <T> Dynamic<T> renameNamespaces(
            Dynamic<T> node, Map<String, String> aliases, Map<String, Integer> counts) {
        final DynamicOps<T> ops = node.getOps();

        final String text = node.asString().result().orElse(null);
        if (text != null) {
            // Only a non-empty namespace before the first colon is matched. With oldmod aliased to
            // newmod, "oldmod:stone" becomes "newmod:stone", while ":x" and "stone" are left as
            // they are.
            final int colon = text.indexOf(':');
            final String namespace = colon <= 0 ? null : text.substring(0, colon);
            final String target = namespace == null ? null : aliases.get(namespace);
            if (target == null) {
                return node;
            }
            // The tally is kept per source namespace, one per rewritten string.
            counts.merge(namespace, 1, Integer::sum);
            return new Dynamic<>(ops, ops.createString(target + text.substring(colon)));
        }

        final Map<Dynamic<T>, Dynamic<T>> fields = node.getMapValues().result().orElse(null);
        if (fields != null) {
            final Map<T, T> rebuilt = new LinkedHashMap<>();
            boolean changed = false;
            for (final var field : fields.entrySet()) {
                // Map keys are renamed as well as values, since ids also appear as keys.
                final Dynamic<T> key = renameNamespaces(field.getKey(), aliases, counts);
                final Dynamic<T> value = renameNamespaces(field.getValue(), aliases, counts);
                // Changes are detected by identity. Untouched subtrees come back as the same
                // object, so an unchanged node is returned without being rebuilt.
                changed |= key != field.getKey() || value != field.getValue();
                rebuilt.put(key.getValue(), value.getValue());
            }
            return changed ? new Dynamic<>(ops, ops.createMap(rebuilt)) : node;
        }

        final List<Dynamic<T>> items = node.asStreamOpt().result().map(Stream::toList).orElse(null);
        if (items != null) {
            final List<T> rebuilt = new ArrayList<>(items.size());
            boolean changed = false;
            for (final Dynamic<T> item : items) {
                final Dynamic<T> renamed = renameNamespaces(item, aliases, counts);
                changed |= renamed != item;
                rebuilt.add(renamed.getValue());
            }
            return changed ? new Dynamic<>(ops, ops.createList(rebuilt.stream())) : node;
        }

        return node;
    }

    /** The decode error for a surface rule or condition type that is not registered. */
    private static final Pattern UNKNOWN_TYPE = Pattern.compile(
            "Unknown registry key in ResourceKey\\[minecraft:root / minecraft:worldgen/material_"
                    + "(condition|rule)\\]: ([a-z0-9_.-]+:[a-z0-9_./-]+)");

    /**
     * Replace surface rules and conditions whose type is not registered, and noise conditions whose
     * noise is not registered, with stand-ins that do nothing. Up to ten passes are made, learning
     * unknown types from each decode error, until the dimension reads.
     *
     * <p>Returns the node untouched when nothing needed replacing.
     */
    private static <T> Dynamic<T> healSurfaceRules(Dynamic<T> stem, Set<String> switchedOff) {
        if (!(stem.getOps() instanceof class_6903<?> registryOps)) {
            return stem;
        }
        final Optional<class_7871<class_5216.class_5487>> noises =
                registryOps.method_46634(class_7924.field_41244);
        if (noises.isEmpty()) {
            return stem;
        }

        Dynamic<T> current = stem;
        /* Unknown type id, mapped to whether it was a rule (true) or a condition (false). */
        final Map<String, Boolean> badTypes = new LinkedHashMap<>();
        // At most ten passes are made. Each pass can reveal new unknown types once the earlier
        // ones are replaced. If the entry still does not read after ten passes, the last attempt
        // is returned, and the caller rejects it through readError.
        for (int pass = 0; pass < 10; pass++) {
            final String error = readError(current);
            // On a pass whose entry already reads, only unregistered noises in noise_threshold
            // conditions can still be replaced.
            if (error != null) {
                final Matcher matcher = UNKNOWN_TYPE.matcher(error);
                while (matcher.find()) {
                    badTypes.put(matcher.group(2), "rule".equals(matcher.group(1)));
                }
            }
            final Dynamic<T> generator = current.get("generator").result().orElse(null);
            final Dynamic<T> settings = generator == null ? null
                    : generator.get("settings").result().orElse(null);
            final Dynamic<T> rule = settings == null
                    ? null : settings.get("surface_rule").result().orElse(null);
            if (rule == null) {
                return current;
            }
            final Dynamic<T> healed = walkSurfaceRule(rule, badTypes, noises.get(), switchedOff, false);
            // Identity check: walkSurfaceRule returns the same node when nothing was replaced.
            // Another pass would learn nothing new, so the loop stops.
            if (healed == rule) {
                return current;
            }
            current = current.set("generator", generator.set("settings",
                    settings.set("surface_rule", healed)));
            if (readError(current) == null) {
                return current;
            }
        }
        return current;
    }

    /** One rule or condition, with every reference it holds resolved or neutralised. */
    private static <T> Dynamic<T> walkSurfaceRule(Dynamic<T> node, Map<String, Boolean> badTypes,
            class_7871<class_5216.class_5487> noises, Set<String> switchedOff, boolean negated) {
        final DynamicOps<T> ops = node.getOps();

        final Map<Dynamic<T>, Dynamic<T>> fields = node.getMapValues().result().orElse(null);
        if (fields != null) {
            final String type = node.get("type").asString().result().orElse(null);
            final Boolean isRule = type == null ? null : badTypes.get(type);
            if (isRule != null) {
                switchedOff.add(type);
                // An unknown rule becomes an empty sequence. An unknown condition becomes false,
                // or true under an odd number of not-inverts, so the surrounding not evaluates to
                // false. For example, not(unknown) becomes not(always true).
                return isRule ? emptySequence(ops) : negated ? alwaysTrue(ops) : neverTrue(ops);
            }
            if ("minecraft:noise_threshold".equals(type)) {
                final String noise = node.get("noise").asString().result().orElse(null);
                final class_2960 noiseId = noise == null ? null : class_2960.method_12829(noise);
                // Only a valid id that the noise lookup lacks is switched off. An unparseable
                // noise name is left for the decoder to report.
                if (noiseId != null
                        && noises.method_46746(class_5321.method_29179(class_7924.field_41244, noiseId)).isEmpty()) {
                    switchedOff.add(noise);
                    return negated ? alwaysTrue(ops) : neverTrue(ops);
                }
                return node;
            }

            /* Conditions under the invert field of a minecraft:not are negated. */
            final boolean inverting = "minecraft:not".equals(type);
            final Map<T, T> rebuilt = new LinkedHashMap<>();
            boolean changed = false;
            for (final var field : fields.entrySet()) {
                final String name = field.getKey().asString().result().orElse("");
                // Only the invert field of a minecraft:not flips the polarity. Every other field,
                // and each nesting below it, inherits the current polarity unchanged.
                final boolean flipped = inverting && "invert".equals(name) ? !negated : negated;
                final Dynamic<T> healed = walkSurfaceRule(field.getValue(), badTypes, noises, switchedOff, flipped);
                changed |= healed != field.getValue();
                rebuilt.put(field.getKey().getValue(), healed.getValue());
            }
            return changed ? new Dynamic<>(ops, ops.createMap(rebuilt)) : node;
        }

        final List<Dynamic<T>> items = node.asStreamOpt().result().map(Stream::toList).orElse(null);
        if (items != null) {
            final List<T> rebuilt = new ArrayList<>(items.size());
            boolean changed = false;
            for (final Dynamic<T> item : items) {
                final Dynamic<T> healed = walkSurfaceRule(item, badTypes, noises, switchedOff, negated);
                changed |= healed != item;
                rebuilt.add(healed.getValue());
            }
            return changed ? new Dynamic<>(ops, ops.createList(rebuilt.stream())) : node;
        }

        return node;
    }

    /** A condition that never holds: y above the highest possible block. */
    private static <T> Dynamic<T> neverTrue(DynamicOps<T> ops) {
        return yCondition(ops, class_2874.field_28135);
    }

    /** A {@code minecraft:y_above} condition anchored at an absolute y. */
    private static <T> Dynamic<T> yCondition(DynamicOps<T> ops, int y) {
        final Map<T, T> anchor = new LinkedHashMap<>();
        anchor.put(ops.createString("absolute"), ops.createInt(y));
        final Map<T, T> condition = new LinkedHashMap<>();
        condition.put(ops.createString("type"), ops.createString("minecraft:y_above"));
        condition.put(ops.createString("anchor"), ops.createMap(anchor));
        // A zero multiplier and no stone depth leave the absolute anchor as the only term.
        condition.put(ops.createString("surface_depth_multiplier"), ops.createInt(0));
        condition.put(ops.createString("add_stone_depth"), ops.createBoolean(false));
        return new Dynamic<>(ops, ops.createMap(condition));
    }

    /** A rule that applies nothing. */
    private static <T> Dynamic<T> emptySequence(DynamicOps<T> ops) {
        final Map<T, T> rule = new LinkedHashMap<>();
        rule.put(ops.createString("type"), ops.createString("minecraft:sequence"));
        rule.put(ops.createString("sequence"), ops.createList(Stream.empty()));
        return new Dynamic<>(ops, ops.createMap(rule));
    }

    /** A condition that always holds: y above the lowest possible block. */
    private static <T> Dynamic<T> alwaysTrue(DynamicOps<T> ops) {
        return yCondition(ops, class_2874.field_28136);
    }

    /** Null when the dimension entry decodes, otherwise why it does not. */
    @Nullable
    private static <T> String readError(Dynamic<T> stem) {
        try {
            // Exceptions are turned into a message, so one bad entry cannot abort the loop over
            // dimensions.
            return class_5363.field_25411.parse(stem)
                    .error()
                    .map(error -> error.message())
                    .orElse(null);
        } catch (final RuntimeException thrown) {
            return "threw while decoding: " + thrown;
        }
    }

    private static String shorten(String message) {
        final String single = message.replace('\n', ' ');
        // Messages are flattened to one line and capped at 900 characters, so a long decode error
        // fits in one log entry.
        return single.length() <= 900 ? single : single.substring(0, 900) + " ... (truncated)";
    }

    private static <T> Dynamic<T> buildDimension(DynamicOps<T> ops, VanillaDimension dimension) {
        final Map<T, T> biomeSource = new LinkedHashMap<>();
        biomeSource.put(ops.createString("type"), ops.createString(dimension.biomeSourceType()));
        if (dimension.biomeSourcePreset() != null) {
            biomeSource.put(ops.createString("preset"), ops.createString(dimension.biomeSourcePreset()));
        }

        final Map<T, T> generator = new LinkedHashMap<>();
        generator.put(ops.createString("type"), ops.createString("minecraft:noise"));
        generator.put(ops.createString("settings"), ops.createString(dimension.noiseSettings()));
        generator.put(ops.createString("biome_source"), ops.createMap(biomeSource));

        final Map<T, T> stem = new LinkedHashMap<>();
        stem.put(ops.createString("type"), ops.createString(dimension.dimensionType()));
        stem.put(ops.createString("generator"), ops.createMap(generator));

        return new Dynamic<>(ops, ops.createMap(stem));
    }

    /**
     * A decoder that throws is reported as an ordinary error result, so callers only need to check
     * error().
     */
    private static <T> DataResult<class_7726> parse(Codec<class_7726> codec, Dynamic<T> serialized) {
        try {
            return codec.parse(serialized);
        } catch (final RuntimeException thrown) {
            return DataResult.error(() -> "threw while decoding: " + thrown);
        }
    }

    /**
     * Copy the untouched file aside under a time-stamped name.
     *
     * @return the name of the copy, or {@code null} when copying failed
     */
    @Nullable
    private static String copyAside(Path source) {
        final Path copy = source.resolveSibling(
                source.getFileName() + "_worldfixer_" + LocalDateTime.now().format(COPY_STAMP));
        // The stamp has one-second resolution, so a second read within the same second reuses the
        // existing copy instead of overwriting it.
        if (Files.exists(copy)) {
            /* A copy with this stamp is already there. */
            return copy.getFileName().toString();
        }
        try {
            // Without REPLACE_EXISTING, a file that appears after the exists check makes the copy
            // fail, and null is returned.
            Files.copy(source, copy, StandardCopyOption.COPY_ATTRIBUTES);
            WorldFixer.LOGGER.warn("[World Corruption Fixer] Copied the untouched world data to {} before anything else could overwrite it.", copy);
            return copy.getFileName().toString();
        } catch (final IOException failed) {
            WorldFixer.LOGGER.error("[World Corruption Fixer] Could not copy {} aside.", source, failed);
            return null;
        }
    }
}
