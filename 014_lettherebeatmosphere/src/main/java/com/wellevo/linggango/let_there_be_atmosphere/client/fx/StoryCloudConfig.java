/*
 * Holds the story-cloud settings as public static fields that other code reads directly, fills
 * them from a Properties object through read, and writes them back with explanatory notes through
 * write. read sends every key through num, bool or hex, which prefix "clouds." and fall back to a
 * default when a key is missing or, for numbers and hex, unparseable. signature folds fourteen of
 * the fields into one int, so a caller can compare it with an earlier value to notice a change.
 * Until read runs, the fields hold their compiled-in defaults.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.config.ConfigText;

import java.util.Properties;

import net.minecraft.util.Mth;

/**
 * Settings for the story-cloud drawing: blocky, slowly drifting cloud banks shaped
 * from noise rather than from a texture.
 *
 * Read from and written to the {@code clouds.} namespace of the properties file.
 */
public final class StoryCloudConfig {

    /**
     * No instances; all state lives in the static fields.
     */
    private StoryCloudConfig() {}

    // --- Values ---
    public static boolean enabled = false;
    /**
     * These defaults match the fallbacks passed in read, so reading a file that lacks every key
     * leaves the fields unchanged.
     */
    public static double cellSize = 24.0;
    public static double thickness = 14.0;
    public static double heightOffset = 0.0;
    public static double coverage = 0.45;
    public static double speed = 1.0;
    public static double widthScale = 1.0;
    public static double lengthScale = 1.0;
    public static double alpha = 0.85;
    public static double bottomFade = 0.25;
    public static double topFade = 0.0;
    public static boolean secondLayer = false;
    public static double secondOffset = 28.0;
    public static double secondCoverage = 0.30;
    public static boolean shading = true;
    public static boolean lighting = true;

    /** Cloud colour; {@code -1} means take whatever colour the game already gives them. */
    public static int tintHex = -1;
    /**
     * read clamps this to 0..1.
     */
    public static double tintStrength = 1.0;
    /** How much distant clouds take on the fog colour as they fade out.
     *  0 never leaves the cloud colour. */
    public static double fogFade = 1.0;

    public static double heightVariation = 0.35;
    public static double detail = 0.35;
    /** Pastel look: see-through cartoon clouds that take on the sky's colour,
     *  with the sides fading soft. Replaces {@link #lighting} and
     *  {@link #shading} rather than stacking on them. */
    public static boolean pastel = false;
    public static double softEdges = 0.0;

    /**
     * Prepended to every key in both read and write, so a key appears in the file as, for example,
     * clouds.cellSize.
     */
    private static final String P = "clouds.";

    /** Pull every value out of the properties file, clamped to its range. */
    public static void read(Properties p) {
        // The file key for this field is storyClouds, not enabled, and write uses the same key.
        enabled = bool(p, "storyClouds", false);
        cellSize = num(p, "cellSize", 24.0, 8.0, 96.0);
        thickness = num(p, "thickness", 14.0, 2.0, 64.0);
        heightOffset = num(p, "heightOffset", 0.0, -64.0, 128.0);
        coverage = num(p, "coverage", 0.45, 0.05, 0.95);
        speed = num(p, "speed", 1.0, 0.0, 10.0);
        widthScale = num(p, "widthScale", 1.0, 0.25, 4.0);
        lengthScale = num(p, "lengthScale", 1.0, 0.25, 4.0);
        alpha = num(p, "alpha", 0.85, 0.1, 1.0);
        bottomFade = num(p, "bottomFade", 0.25, 0.0, 0.95);
        topFade = num(p, "topFade", 0.0, 0.0, 0.95);
        secondLayer = bool(p, "secondLayer", false);
        secondOffset = num(p, "secondOffset", 28.0, -64.0, 128.0);
        secondCoverage = num(p, "secondCoverage", 0.30, 0.05, 0.95);
        shading = bool(p, "shading", true);
        lighting = bool(p, "lighting", true);
        // After reading, this is either -1 or a 24-bit colour in 0..0xFFFFFF, because hex masks
        // every parsed value and its fallback here is -1.
        tintHex = hex(p, "tintHex", -1);
        tintStrength = num(p, "tintStrength", 1.0, 0.0, 1.0);
        fogFade = num(p, "fogFade", 1.0, 0.0, 1.0);
        heightVariation = num(p, "heightVariation", 0.35, 0.0, 1.0);
        detail = num(p, "detail", 0.35, 0.0, 0.9);
        pastel = bool(p, "pastel", false);
        softEdges = num(p, "softEdges", 0.0, 0.0, 3.0);
    }

    /**
     * Write every setting with a note about what it does.
     */
    public static void write(ConfigText out) {
        out.section("Story clouds");
        out.note(
                "Replaces the flat cloud sheet with blocky drifting cloud banks,",
                "shaped from noise rather than from a texture.");
        out.put(P + "storyClouds", enabled);

        out.note("Size of one cloud block across, and how tall it stands.");
        out.put(P + "cellSize", cellSize);
        out.put(P + "thickness", thickness);
        out.note("Height above or below the usual cloud layer.");
        out.put(P + "heightOffset", heightOffset);

        out.note("Share of the sky the banks fill, and how fast they drift.");
        out.put(P + "coverage", coverage);
        out.put(P + "speed", speed);

        out.note("Stretch across and along the wind. Above 1 makes longer banks.");
        out.put(P + "widthScale", widthScale);
        out.put(P + "lengthScale", lengthScale);

        out.note("Body opacity, then how far the bottom and top faces fade out.");
        out.put(P + "alpha", alpha);
        out.put(P + "bottomFade", bottomFade);
        out.put(P + "topFade", topFade);

        out.note("A second bank at its own height and coverage.");
        out.put(P + "secondLayer", secondLayer);
        out.put(P + "secondOffset", secondOffset);
        out.put(P + "secondCoverage", secondCoverage);

        out.note("Face shading. Off gives flat clouds, which is what you want next to",
                "a mod that removes block shading.");
        out.put(P + "shading", shading);

        out.note("Soft lighting: darker cores and brighter, feathered edges underneath, sunlit sides and warm sunsets.");
        out.put(P + "lighting", lighting);

        out.note("Cloud colour. auto keeps the colour the game already gives them;",
                "a hex pulls them toward that colour instead.");
        // A negative value is written as "auto", which hex turns back into -1, so the setting
        // survives a write-then-read round trip.
        if (tintHex < 0) out.put(P + "tintHex", "auto");
        else out.putHex(P + "tintHex", tintHex);
        out.put(P + "tintStrength", tintStrength);

        out.note("How much distant clouds take on the fog colour as they fade out at the",
                "edge of the cloud range. 0 keeps their own colour all the way out.");
        out.put(P + "fogFade", fogFade);

        out.note("How much the bank height varies from cell to cell, and how ragged",
                "the edges are.");
        out.put(P + "heightVariation", heightVariation);
        out.put(P + "detail", detail);

        out.note("Pastel look: see-through cartoon clouds that take on the sky's colour,",
                "with soft fading sides. Replaces Cloud Lighting and face shading.");
        out.put(P + "pastel", pastel);

        out.note("Blurs cloud outlines like a camera focused on the ground. 0 keeps them sharp.");
        out.put(P + "softEdges", softEdges);
    }

    /** Hash of the layout settings; changes whenever one of them changes. */
    public static int signature() {
        // Each step multiplies by 31 and adds the next field, and booleans add 1 or 0. enabled,
        // heightOffset, speed, lighting, tintHex, tintStrength, fogFade, pastel and softEdges
        // never enter the hash, so changing them alone leaves the result unchanged.
        int h = Double.hashCode(cellSize);
        h = h * 31 + Double.hashCode(thickness);
        h = h * 31 + Double.hashCode(coverage);
        h = h * 31 + Double.hashCode(widthScale);
        h = h * 31 + Double.hashCode(lengthScale);
        h = h * 31 + Double.hashCode(alpha);
        h = h * 31 + Double.hashCode(bottomFade);
        h = h * 31 + Double.hashCode(topFade);
        h = h * 31 + (secondLayer ? 1 : 0);
        h = h * 31 + Double.hashCode(secondOffset);
        h = h * 31 + Double.hashCode(secondCoverage);
        h = h * 31 + (shading ? 1 : 0);
        h = h * 31 + Double.hashCode(heightVariation);
        h = h * 31 + Double.hashCode(detail);
        return h;
    }

    private static double num(Properties p, String key, double fallback, double min, double max) {
        String v = p.getProperty(P + key);
        // A missing key yields the fallback passed through the same clamp. A present key is parsed
        // and clamped: for cellSize, "200" becomes 96 and "4" becomes 8. A key that fails to
        // parse, such as "abc", returns the fallback directly, giving 24.
        if (v == null) return Mth.m_14008_(fallback, min, max);
        try { return Mth.m_14008_(Double.parseDouble(v), min, max); }
        catch (Exception e) { return fallback; }
    }

    private static int hex(Properties p, String key, int fallback) {
        String v = p.getProperty(P + key);
        if (v == null) return fallback;
        v = v.trim();
        // Either word, in any letter case, selects the game's own colour (-1), whatever fallback
        // was passed.
        if (v.equalsIgnoreCase("auto") || v.equalsIgnoreCase("none")) return -1;
        // A leading # is dropped before parsing the rest as base 16, so "#FF8800" gives 0xFF8800.
        // The mask keeps the low 24 bits: "1FF8800" also gives 0xFF8800, and "-1" gives 0xFFFFFF.
        // "FFFF8800" exceeds the int range, so parseInt throws and the fallback is returned.
        try { return Integer.parseInt(v.startsWith("#") ? v.substring(1) : v, 16) & 0xFFFFFF; }
        catch (Exception e) { return fallback; }
    }

    private static boolean bool(Properties p, String key, boolean fallback) {
        String v = p.getProperty(P + key);
        // Only a missing key uses the fallback. A present value is true only for "true" in any
        // letter case, so a value such as "yes" or "1" turns the setting off.
        return v == null ? fallback : Boolean.parseBoolean(v.trim());
    }
}
