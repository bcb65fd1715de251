/*
 * Loads the warning list from warningscreen.json in the config folder with Gson, and writes a
 * default file holding one example entry when nothing usable could be read. load and save share
 * one pretty-printing Gson instance and the fixed file path.
 */
package com.wellevo.linggango.warningscreen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

public class WarningConfig {
    public List<WarningEntry> warnings = new ArrayList<>();

    public static class WarningEntry {
        public String title = "DISCLAIMER";
        public String warning = "This pack contains intense flashing lights and visual effects.";
        public String smallText = "We are not responsible if something happens, you have been warned.";
        public long fadeInMs = 1500L;
        public long displayMs = 3500L;
        public long fadeOutMs = 1500L;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File(FMLPaths.CONFIGDIR.get().toFile(), "warningscreen.json");

    public static WarningConfig load() {
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                // Gson builds objects through the no-argument constructors, so fields absent from
                // the JSON keep the defaults declared above.
                WarningConfig loaded = GSON.fromJson(reader, WarningConfig.class);
                // An empty file parses to null; fall back to the defaults below
                if (loaded != null) {
                    return loaded;
                }
            } catch (Exception e) {
                // After a read or parse failure control falls through, and the default config is
                // saved over the unreadable file.
                WarningScreenMod.LOGGER.error("Failed to load Warning Screen config!", e);
            }
        }

        WarningConfig config = new WarningConfig();
        config.warnings.add(new WarningEntry()); // Generate a default example entry
        save(config);
        return config;
    }

    public static void save(WarningConfig config) {
        try {
            // Creates the config folder first so FileWriter does not fail on a missing directory;
            // any error here is only logged.
            CONFIG_FILE.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(config, writer);
            }
        } catch (Exception e) {
            WarningScreenMod.LOGGER.error("Failed to save Warning Screen config!", e);
        }
    }
}
