package com.wellevo.linggango.let_there_be_atmosphere.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * The per-biome tuning file, config/let_there_be_atmosphere/biomes.json.
 *
 * When it holds no biome entries it is seeded from the bundled defaults and
 * written back. Only biomes listed here change. An earlier file at the flat
 * config path is moved into the folder on first load.
 */
public class AtmosphereConfigManager {

    /** Loaded biome entries, keyed by biome id. */
    public static final Map<ResourceLocation, AtmosphereSettings> ATMOSPHERES = new ConcurrentHashMap<>();

    private static final String CONFIG_DIR = "let_there_be_atmosphere";
    private static final String CONFIG_FILE = "biomes.json";

    /** Bundled starting values (re-seeds the file when it holds no biome entries). */
    private static final String DEFAULTS = "/assets/let_there_be_atmosphere/defaults/biomes.json";

    /** Where biomes.json used to live before it moved into its folder. */
    private static final String LEGACY_FILE = "linggango_atmospheres.json";

    /**
     * Pretty printing keeps the file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** One biome's looks. */
    public static class AtmosphereSettings {

        /** Distance-fog color. */
        public int fogHex = 0x88BFEA;
        /** Distance-fog start and end in blocks. */
        public float fogStart = 5f, fogEnd = 30f;

        /** Sky tint color (-1 off) and how strongly to apply it. */
        public int skyHex = -1; public float skyTintStr = 0.55f;

        /** Rain fog color (-1 auto) and rain multiplier. */
        public int rainFogHex = -1; public float rainMult = 1f;

        /** Thunder fog color (-1 auto). */
        public int thunderFogHex = -1;

        /** Near haze amount. */
        public float nearHaze = 0.0f;

        /** Void fog strength. */
        public float voidFogStr = 1.0f;

        /** Underwater fog color (-1 auto) and distance scale. */
        public int waterFogHex = -1; public float waterFogDist = 1.0f;

        /** Ambient color (-1 none). */
        public int ambientHex = -1;
        public float satBoost = 0f, brightness = 0f;

        /** Dawn and dusk tint (-1 auto) and strength. */
        public int dawnDuskHex = -1; public float dawnDuskStr = 1.0f;

        /** Night tint (-1 auto) and strength. */
        public int nightHex = -1; public float nightStr = 1.0f;

        public boolean sphereFog = false;
        public float heightFogStr = 0.5f;

        public float fogDensity = 1.0f;
        public float nightFogStartMul = 1f, nightFogEndMul = 1f;

        /** Haze tint (-1 auto) and strength. */
        public int hazeHex = -1; public float hazeStrength = 1.0f;
        /**
         * Stored as read after trimming. "none" is the default.
         */
        public String mistParticle = "none"; public float mistRate = 1.0f;

        // Biome colors: -1 keeps the biome's own color, a hex repaints.
        public int grassHex = -1, foliageHex = -1, waterHex = -1;

        /** Per-biome tweaks to effects you stand in: name mapped to false, true,
         *  or a strength number, overriding the settings.properties rows for
         *  THIS biome only. Null = no overrides. See BiomeFx for the names. */
        public com.google.gson.JsonObject effects = null;

        /**
         * fromJson starts each entry from these field defaults, so keys left out of the file keep
         * them.
         */
        public AtmosphereSettings() {}

        /**
         * Every field not named here keeps its default.
         */
        public AtmosphereSettings(int fogHex, int skyHex, float fogStart, float fogEnd) {
            this.fogHex = fogHex; this.skyHex = skyHex; this.fogStart = fogStart; this.fogEnd = fogEnd;
        }

        /**
         * Effects are deep-copied, so tweaking the copy's block never alters the original.
         */
        public AtmosphereSettings copy() { AtmosphereSettings c = new AtmosphereSettings(); c.copyFrom(this); return c; }

        public void copyFrom(AtmosphereSettings o) {
            fogHex = o.fogHex; fogStart = o.fogStart; fogEnd = o.fogEnd; skyHex = o.skyHex; skyTintStr = o.skyTintStr;
            rainFogHex = o.rainFogHex; rainMult = o.rainMult; thunderFogHex = o.thunderFogHex; nearHaze = o.nearHaze;
            voidFogStr = o.voidFogStr; waterFogHex = o.waterFogHex; waterFogDist = o.waterFogDist;
            ambientHex = o.ambientHex; satBoost = o.satBoost; brightness = o.brightness;
            dawnDuskHex = o.dawnDuskHex; dawnDuskStr = o.dawnDuskStr;
            nightHex = o.nightHex; nightStr = o.nightStr; sphereFog = o.sphereFog; heightFogStr = o.heightFogStr;
            fogDensity = o.fogDensity; nightFogStartMul = o.nightFogStartMul; nightFogEndMul = o.nightFogEndMul;
            hazeHex = o.hazeHex; hazeStrength = o.hazeStrength; mistParticle = o.mistParticle;
            mistRate = o.mistRate; grassHex = o.grassHex; foliageHex = o.foliageHex; waterHex = o.waterHex;
            effects = o.effects == null ? null : o.effects.deepCopy();
        }
    }

    // ---- file plumbing ----

    private static java.nio.file.Path biomesPath() throws java.io.IOException {
        java.nio.file.Path dir = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve(CONFIG_DIR);
        java.nio.file.Path path = dir.resolve(CONFIG_FILE);
        // Pick up the pre-folder file on first load and move it home, so existing tuning survives.
        java.nio.file.Path legacy = net.minecraftforge.fml.loading.FMLPaths.CONFIGDIR.get().resolve(LEGACY_FILE);
        // The move happens only when the new file is absent, so an existing biomes.json is never
        // replaced. The folder is created first because the move does not create parent
        // directories.
        if (!java.nio.file.Files.exists(path) && java.nio.file.Files.exists(legacy)) {
            java.nio.file.Files.createDirectories(dir);
            java.nio.file.Files.move(legacy, path);
        }
        return path;
    }

    /** Loads the per-biome looks, seeding the file with the bundled defaults the
     *  first time so every tunable value is sitting in front of you. If the file
     *  exists but holds no biome entries (say someone deleted them all), the
     *  defaults are re-applied the same way. */
    public static void load() {
        try {
            java.nio.file.Path path = biomesPath();
            if (java.nio.file.Files.exists(path)) {
                String text = java.nio.file.Files.readString(path);
                // Text that does not parse throws here, so the file is left as it is. A blank file
                // holds no entries and is reseeded below.
                if (!text.isBlank()) JsonParser.parseString(text).getAsJsonObject();
                fromJson(text);
            }
            // An existing file that yields no entries is treated like a missing one and reseeded.
            if (ATMOSPHERES.isEmpty()) {
                loadDefaults();
                save();
            }
            Diagnostics.LOG.info("[atmosphere] biomes loaded: {} tuned from {}", ATMOSPHERES.size(), path);
        } catch (Exception e) {
            Diagnostics.LOG.error("[atmosphere] biome file failed to load", e);
        }
    }

    /** Re-seeds the per-biome looks from the bundled defaults resource without
     *  writing the file; call save() after this if you want the defaults on disk too. */
    public static void loadDefaults() {
        try (java.io.InputStream in = AtmosphereConfigManager.class.getResourceAsStream(DEFAULTS)) {
            // A missing bundled resource leaves the map empty rather than keeping stale entries.
            if (in == null) {
                ATMOSPHERES.clear();
                return;
            }
            fromJson(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            Diagnostics.LOG.error("[atmosphere] built-in vanilla biome looks failed to load", e);
        }
    }

    /** Parses biome entries from JSON onto the defaults (only the keys present change). */
    public static void fromJson(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Clearing comes after the root parses, so text that is not a JSON object leaves the
            // previous entries untouched. load() checks the text before calling here, so it does not
            // write the defaults over a file that fails to parse.
            ATMOSPHERES.clear();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                try {
                    JsonObject o = entry.getValue().getAsJsonObject();
                    AtmosphereSettings s = new AtmosphereSettings();
                    s.fogHex = hex(o, "fogHex", s.fogHex);
                    s.fogStart = readFloat(o, "fogStart", s.fogStart);
                    s.fogEnd = readFloat(o, "fogEnd", s.fogEnd);
                    s.skyHex = hex(o, "skyHex", s.skyHex);
                    s.skyTintStr = readFloat(o, "skyTintStr", s.skyTintStr);
                    s.rainFogHex = hex(o, "rainFogHex", s.rainFogHex);
                    s.rainMult = readFloat(o, "rainMult", s.rainMult);
                    s.thunderFogHex = hex(o, "thunderFogHex", s.thunderFogHex);
                    s.nearHaze = readFloat(o, "nearHaze", s.nearHaze);
                    s.waterFogHex = hex(o, "waterFogHex", s.waterFogHex);
                    s.waterFogDist = readFloat(o, "waterFogDist", s.waterFogDist);
                    s.heightFogStr = readFloat(o, "heightFogStr", s.heightFogStr);
                    s.voidFogStr = readFloat(o, "voidFogStr", s.voidFogStr);
                    s.ambientHex = hex(o, "ambientHex", s.ambientHex);
                    s.satBoost = readFloat(o, "satBoost", s.satBoost);
                    s.brightness = readFloat(o, "brightness", s.brightness);
                    s.dawnDuskHex = hex(o, "dawnDuskHex", s.dawnDuskHex);
                    s.dawnDuskStr = readFloat(o, "dawnDuskStr", s.dawnDuskStr);
                    s.nightHex = hex(o, "nightHex", s.nightHex);
                    s.nightStr = readFloat(o, "nightStr", s.nightStr);
                    s.sphereFog = readSphereFog(o, s.sphereFog);
                    s.fogDensity = readFloat(o, "fogDensity", s.fogDensity);
                    s.nightFogStartMul = readFloat(o, "nightFogStartMul", s.nightFogStartMul);
                    s.nightFogEndMul = readFloat(o, "nightFogEndMul", s.nightFogEndMul);
                    s.hazeHex = hex(o, "hazeHex", s.hazeHex);
                    s.hazeStrength = readFloat(o, "hazeStrength", s.hazeStrength);
                    s.mistParticle = str(o, "mistParticle", s.mistParticle);
                    s.mistRate = readFloat(o, "mistRate", s.mistRate);
                    s.grassHex = hex(o, "grassHex", s.grassHex);
                    s.foliageHex = hex(o, "foliageHex", s.foliageHex);
                    s.waterHex = hex(o, "waterHex", s.waterHex);
                    // Per-biome effect tweaks, kept as a block so each biome
                    // carries only what it changes.
                    if (o.has("effects") && o.get("effects").isJsonObject()) {
                        // The parsed block is held by reference. copyFrom and serialize take deep
                        // copies, so edits made through either don't reach this tree. Unknown
                        // names are only warned about and are still kept and saved.
                        s.effects = o.getAsJsonObject("effects");
                        for (String key : s.effects.keySet()) {
                            if (BiomeFx.index(key) < 0) Diagnostics.LOG.warn(
                                "[atmosphere] biome {} has an unknown effect '{}' in biomes.json",
                                entry.getKey(), key);
                        }
                    }
                    // The _notes array fails getAsJsonObject above and lands in the empty catch,
                    // so it never becomes an entry. Only a non-null key result is stored.
                    ResourceLocation loc = ResourceLocation.m_135820_(entry.getKey());
                    if (loc != null) ATMOSPHERES.put(loc, s);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // This runs even when parsing failed, so effectsVersion still bumps and callers re-check
        // their caches.
        refreshOverrideFlags();
    }

    // --- Override counts, so callers can skip work when nothing is set ---
    private static volatile int colorOverrideCount = 0;

    private static volatile int skyOverrideCount = 0;

    private static volatile int effectOverrideCount = 0;

    /** Bumped on every refresh. */
    private static volatile int effectsVersion = 0;

    /** True only if at least one entry sets a biome color (grass/foliage/water). */
    public static boolean hasColorOverrides() { return colorOverrideCount > 0; }

    /** True only if at least one entry sets its own skyHex. */
    public static boolean hasSkyOverrides() { return skyOverrideCount > 0; }

    /** True only if at least one biome entry carries a non-empty effects overrides block. */
    public static boolean hasEffectOverrides() { return effectOverrideCount > 0; }

    /** Bumps whenever the biomes.json entries are refreshed, so callers can tell
     *  when cached per-biome data is stale. */
    public static int effectsVersion() { return effectsVersion; }

    /** Recounts what the biome file overrides so callers can skip work cheaply
     *  when nothing is set. */
    public static void refreshOverrideFlags() {
        int colors = 0, skies = 0, effects = 0;
        for (AtmosphereSettings s : ATMOSPHERES.values()) {
            // Colors below zero mean keep the biome's own, so only values of zero or above count
            // as overrides.
            if (s.grassHex >= 0 || s.foliageHex >= 0 || s.waterHex >= 0) colors++;
            if (s.skyHex >= 0) skies++;
            if (s.effects != null && s.effects.size() > 0) effects++;
        }
        colorOverrideCount = colors;
        skyOverrideCount = skies;
        effectOverrideCount = effects;
        effectsVersion++;
    }

    /** Writes the per-biome looks to config. */
    public static void save() {
        try {
            // The text is built here, before submit, so what gets written is the map as it stood
            // at this call.
            String json = toJson();
            SettingsWriter.submit("biomes", () -> {
                java.nio.file.Path path = biomesPath();
                // The folder may not exist yet on a fresh install.
                java.nio.file.Files.createDirectories(path.getParent());
                java.nio.file.Files.writeString(path, json);
            });
        } catch (Exception ignored) {
        }
        // The counts are recomputed whether or not the write succeeded.
        refreshOverrideFlags();
    }

    /** Builds the file text: the _notes block followed by one entry per biome. */
    public static String toJson() {
        JsonObject root = new JsonObject();
        com.google.gson.JsonArray notes = new com.google.gson.JsonArray();
        for (String line : NOTES) notes.add(line);
        root.add("_notes", notes);
        for (Map.Entry<ResourceLocation, AtmosphereSettings> e : ATMOSPHERES.entrySet()) {
            root.add(e.getKey().toString(), serialize(e.getValue()));
        }
        return GSON.toJson(root);
    }

    private static JsonObject serialize(AtmosphereSettings s) {
        JsonObject o = new JsonObject();
        o.addProperty("fogHex", hexStr(s.fogHex));
        o.addProperty("fogStart", s.fogStart);
        o.addProperty("fogEnd", s.fogEnd);
        // Sentinel fields round-trip as words ("auto", or "none" for ambient), which hex() reads
        // back as -1.
        o.addProperty("skyHex", s.skyHex < 0 ? "auto" : hexStr(s.skyHex));
        o.addProperty("skyTintStr", s.skyTintStr);
        o.addProperty("rainFogHex", s.rainFogHex < 0 ? "auto" : hexStr(s.rainFogHex));
        o.addProperty("rainMult", s.rainMult);
        o.addProperty("thunderFogHex", s.thunderFogHex < 0 ? "auto" : hexStr(s.thunderFogHex));
        o.addProperty("nearHaze", s.nearHaze);
        o.addProperty("waterFogHex", s.waterFogHex < 0 ? "auto" : hexStr(s.waterFogHex));
        o.addProperty("waterFogDist", s.waterFogDist);
        o.addProperty("heightFogStr", s.heightFogStr);
        o.addProperty("voidFogStr", s.voidFogStr);
        o.addProperty("ambientHex", s.ambientHex < 0 ? "none" : hexStr(s.ambientHex));
        o.addProperty("satBoost", s.satBoost);
        o.addProperty("brightness", s.brightness);
        o.addProperty("dawnDuskHex", s.dawnDuskHex < 0 ? "auto" : hexStr(s.dawnDuskHex));
        o.addProperty("dawnDuskStr", s.dawnDuskStr);
        o.addProperty("nightHex", s.nightHex < 0 ? "auto" : hexStr(s.nightHex));
        o.addProperty("nightStr", s.nightStr);
        o.addProperty("sphereFog", s.sphereFog);
        o.addProperty("fogDensity", s.fogDensity);
        o.addProperty("nightFogStartMul", s.nightFogStartMul);
        o.addProperty("nightFogEndMul", s.nightFogEndMul);
        o.addProperty("hazeHex", s.hazeHex < 0 ? "auto" : hexStr(s.hazeHex));
        o.addProperty("hazeStrength", s.hazeStrength);
        o.addProperty("mistParticle", s.mistParticle);
        o.addProperty("mistRate", s.mistRate);
        o.addProperty("grassHex", s.grassHex < 0 ? "auto" : hexStr(s.grassHex));
        o.addProperty("foliageHex", s.foliageHex < 0 ? "auto" : hexStr(s.foliageHex));
        o.addProperty("waterHex", s.waterHex < 0 ? "auto" : hexStr(s.waterHex));
        // Only written when set, so unused biomes stay terse.
        if (s.effects != null && s.effects.size() > 0) o.add("effects", s.effects.deepCopy());
        return o;
    }

    // The biome-looks file's inline notes, kept short around the effect rules.
    private static final String[] NOTES = {
        "Each entry below is one biome, named by its id. Only biomes listed here are changed.",
        "Per-biome effects: add an \"effects\" block to a biome to change effects only while you stand in it.",
        "  false (or \"off\") turns the effect off in that biome. true (or \"on\") turns it on there even if it is off in settings.",
        "  A number multiplies the effect's amount or strength from settings: 0.5 is half, 2 is double, 0 hides it.",
        "  To set both, write {\"on\": true, \"amount\": 1.5}. Effects you leave out follow settings.properties.",
        "  Example: \"effects\": { \"heatHaze\": false, \"netherDust\": 0.5 }",
        "Effects you can use: heatHaze (also the Nether's wobbly heat air), coldAir, netherMist, netherRays, netherDust,",
        "  netherStorms, caveDust, caveSparkle, groundMist, swampMist, fireflies, butterflies, birds, fallingLeaves,",
        "  tumbleweeds, windParticles, windBits, endDust, endMist, endFog.",
        "The biome is the one at your eyes, so effects switch as you cross a biome border.",
        "This _notes block is rewritten on every save; editing it does nothing."
    };

    /**
     * Only the low 24 bits are written: 0x1FF0000 becomes "#FF0000". -1 would print as "#FFFFFF",
     * which is why callers write "auto" or "none" for negatives first.
     */
    private static String hexStr(int v) { return String.format("#%06X", v & 0xFFFFFF); }
    private static int hex(JsonObject o, String key, int def) {
        if (!o.has(key)) return def;
        // An object, array or null value keeps def for that key only, so the biome itself stays.
        // A JSON number is read through its text as hex: 255 becomes 0x255.
        String v;
        try { v = o.get(key).getAsString().trim(); } catch (Exception ignored) { return def; }
        // Both words map to the -1 sentinel used throughout, whichever one the field's writer
        // uses.
        if (v.equalsIgnoreCase("auto") || v.equalsIgnoreCase("none")) return -1;
        try {
            // A leading '#' is optional: "#88BFEA" and "88BFEA" both give 0x88BFEA. Eight digits
            // above 7FFFFFFF overflow int and fall back to def.
            return Integer.parseInt(v.startsWith("#") ? v.substring(1) : v, 16);
        } catch (Exception ignored) { return def; }
    }
    private static String str(JsonObject o, String key, String def) {
        if (!o.has(key)) return def;
        try { return o.get(key).getAsString().trim(); } catch (Exception ignored) { return def; }
    }
    private static float readFloat(JsonObject o, String key, float def) {
        if (!o.has(key)) return def;
        // Gson also accepts a numeric string such as "2.5". Anything unreadable keeps def.
        try { return o.get(key).getAsFloat(); } catch (Exception ignored) { return def; }
    }
    /** Reads the sphereFog key: a JSON boolean, so true/false. */
    private static boolean readSphereFog(JsonObject o, boolean def) {
        if (!o.has("sphereFog")) return def;
        // A non-boolean value goes through Gson's string-to-boolean reading, so only the text
        // "true" gives true.
        try { return o.get("sphereFog").getAsBoolean(); } catch (Exception ignored) { return def; }
    }
}
