package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.config.SettingsWriter;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Presets: named snapshots of the effect settings in {@code config/let_there_be_atmosphere/presets/<name>/}
 * (settings.properties + biomes.json). Applying one writes the files and reloads the live effects.
 */
public final class PresetManager {

    private PresetManager() {}

    /** Curated looks under {@code assets/let_there_be_atmosphere/presets/<key>/settings.properties},
     *  each copied into a folder named by the second field. The third field is the built-in set the
     *  preset first appeared in: {@link #seed(Path)} copies a preset in only when that number exceeds
     *  the previous marker's, so later sets add their new looks without respawning presets the player
     *  deleted (markers: .built-in-presets-N). */
    private static final String[][] BUILT_IN = {
        {"vanilla_plus", "Vanilla Plus", "1"},
        {"storybook", "Storybook", "1"},
        {"comic", "Comic", "2"},
        {"stormy", "Stormy", "1"},
        {"fast", "Fast", "2"},
        {"soft_vanilla", "Soft Vanilla", "3"},
    };
    private static final String SETTINGS_FILE = "settings.properties";
    private static final String BIOMES_FILE = "biomes.json";

    public static Path folder() {
        return FMLPaths.CONFIGDIR.get().resolve("let_there_be_atmosphere").resolve("presets");
    }

    /** Preset names in the folder, seeding the curated built-ins on first use. */
    public static List<String> list() {
        List<String> names = new ArrayList<>();
        Path dir = folder();
        seed(dir);
        if (!Files.isDirectory(dir)) return names;
        try (Stream<Path> entries = Files.list(dir)) {
            entries.filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString())
                    .sorted(Comparator.naturalOrder())
                    .forEach(names::add);
        } catch (Exception ignored) {}
        return names;
    }

    /** Copy the built-ins a player hasn't seen yet: anything beyond what the previous marker
     *  recorded. Fresh installs (no marker yet) get every built-in. */
    private static void seed(Path dir) {
        // Marker 3 means every current set is already seeded. A new set must bump this marker, the
        // one written below and the chain checked next.
        if (Files.exists(dir.resolve(".built-in-presets-3"))) return;
        try {
            Files.createDirectories(dir);
            // The newest older marker gives the sets already copied. With no marker the value is 0
            // and every built-in is copied.
            int seeded = Files.exists(dir.resolve(".built-in-presets-2")) ? 2
                    : Files.exists(dir.resolve(".built-in-presets-1")) ? 1 : 0;
            for (String[] preset : BUILT_IN) {
                Path target = dir.resolve(preset[1]);
                // An existing folder with the display name is never overwritten, so a player's
                // edited copy survives.
                if (Files.exists(target) || Integer.parseInt(preset[2]) <= seeded) continue;
                try (InputStream in = PresetManager.class.getResourceAsStream(
                        "/assets/let_there_be_atmosphere/presets/" + preset[0] + "/" + SETTINGS_FILE)) {
                    // A missing resource is skipped, and the marker below still records it as
                    // seeded.
                    if (in == null) continue;
                    Files.createDirectories(target);
                    // Built-ins ship only settings.properties, so applying one leaves the biome
                    // config untouched.
                    Files.copy(in, target.resolve(SETTINGS_FILE));
                }
            }
            // Any exception earlier leaves no marker, so seeding is retried on the next list().
            Files.writeString(dir.resolve(".built-in-presets-3"), "");
        } catch (Exception ignored) {}
    }

    /** A preset name safe to use as a folder name, or empty if nothing survives. */
    public static String sanitize(String name) {
        String trimmed = name == null ? "" : name.trim();
        // Only letters, digits, space, '_' and '-' survive, then edges are trimmed again. For
        // example, "  My/Look! " becomes "MyLook".
        String cleaned = trimmed.replaceAll("[^A-Za-z0-9 _-]", "").trim();
        return cleaned.length() > 32 ? cleaned.substring(0, 32) : cleaned;
    }

    /** Snapshot the live settings into a preset folder; false on invalid name or I/O failure. */
    public static boolean save(String name) {
        String safe = sanitize(name);
        if (safe.isEmpty()) return false;
        try {
            Path dir = folder().resolve(safe);
            // Saving under an existing name overwrites both files.
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(SETTINGS_FILE), DynamicFogHandler.settingsText());
            Files.writeString(dir.resolve(BIOMES_FILE), AtmosphereConfigManager.toJson());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Load a preset into the live config and refresh all effects; false if missing or broken. */
    public static boolean apply(String name) {
        Path dir = folder().resolve(name);
        if (!Files.isDirectory(dir)) return false;
        // Flushed first so the settings file is replaced after whatever SettingsWriter still
        // holds.
        SettingsWriter.flush();
        try {
            Path settings = dir.resolve(SETTINGS_FILE);
            Path biomes = dir.resolve(BIOMES_FILE);
            // A missing file leaves that part of the live config as it is.
            if (Files.exists(settings)) {
                Files.writeString(configFile(SETTINGS_FILE), Files.readString(settings));
            }
            if (Files.exists(biomes)) {
                AtmosphereConfigManager.fromJson(Files.readString(biomes));
                AtmosphereConfigManager.save();
            }
            // Settings are reloaded before the stars and biome colours are rebuilt from them.
            DynamicFogHandler.load();
            DynamicFogHandler.rebuildStars();
            DynamicFogHandler.refreshBiomeColors();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Delete a preset's files and its folder; false if missing, if other files remain, or on I/O failure. */
    public static boolean delete(String name) {
        Path dir = folder().resolve(name);
        if (!Files.isDirectory(dir)) return false;
        try {
            Files.deleteIfExists(dir.resolve(SETTINGS_FILE));
            Files.deleteIfExists(dir.resolve(BIOMES_FILE));
            // If other files remain this throws and returns false, but the two preset files are
            // already gone.
            Files.deleteIfExists(dir);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Path configFile(String file) {
        return FMLPaths.CONFIGDIR.get().resolve("let_there_be_atmosphere").resolve(file);
    }
}
