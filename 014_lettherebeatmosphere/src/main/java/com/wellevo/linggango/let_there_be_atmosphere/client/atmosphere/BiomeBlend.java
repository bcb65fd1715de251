package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.phys.Vec3;

/**
 * Blends the configured atmosphere settings of the biomes around the camera.
 *
 * A 6x6x6 window of biome cells (four blocks each) around the camera is weighted
 * per axis by a 1-4-6-4-1 kernel, interpolated by the camera's fraction within its
 * cell. Unconfigured cells vote with neutral values taken from the dynamic fog
 * defaults. The weighted target is stored in WANT, and ease() moves HAVE toward it
 * each frame and publishes the result into BLEND.
 */
public final class BiomeBlend {
    private BiomeBlend() {}

    // Per-axis kernel; each tap weight is interpolated between two neighbouring entries.
    private static final double[] KERNEL = {0, 1, 4, 6, 4, 1, 0};
    private static final int BREADTH = 6;
    private static final int RADIUS = 2;

    // Per-axis weights for the current camera position, reused every update.
    private static final double[] WX = new double[BREADTH], WY = new double[BREADTH], WZ = new double[BREADTH];
    // The eased, blended settings served to the renderer.
    private static final AtmosphereConfigManager.AtmosphereSettings BLEND = new AtmosphereConfigManager.AtmosphereSettings();
    // Values used for cells whose biome has no configured atmosphere.
    private static final AtmosphereConfigManager.AtmosphereSettings NEUTRAL = new AtmosphereConfigManager.AtmosphereSettings();

    private static boolean anyConfigured = false;

    // Eased fraction of the window that is configured, 0-1.
    private static float configuredWeight = 0f;

    // Blended fog colour, 0-1 per channel.
    private static float fogR = 0.5f, fogG = 0.6f, fogB = 0.7f;

    // Eased coverage, 0-1, of the cells that set each colour.
    private static float covSky, covAmbient, covDawn, covNight, covHaze;

    // Layout of WANT/HAVE: fog rgb at 0-2, configured weight, fog start/end, the
    // scalars from FLOATS, then four floats (r, g, b, weight) per colour slot from HEXES.
    private static final int CONFIGURED = 3, START = 4, END = 5;
    /**
     * HEXES must equal FLOATS plus the fifteen scalars update() writes, since the colour slots
     * begin there. Adding a scalar means raising HEXES.
     */
    private static final int FLOATS = 6, HEXES = 21;

    private static final int SKY = 0, AMBIENT = 1, DAWN = 2, NIGHT = 3, HAZE = 4, RAIN = 5, THUNDER = 6, WATER = 7;

    // Fraction of the remaining distance closed per frame.
    private static final float EASE = 0.045f;
    // The target values computed by update().
    private static final float[] WANT = new float[HEXES + 8 * 4];
    // The eased values, moved toward WANT by ease().
    private static final float[] HAVE = new float[HEXES + 8 * 4];

    public static AtmosphereConfigManager.AtmosphereSettings settings() {
        return anyConfigured ? BLEND : null;
    }

    public static float coverage() { return configuredWeight; }

    /** The blended fog colour. Only means anything under {@link #settings()}. */
    public static float fogR() { return fogR; }
    public static float fogG() { return fogG; }
    public static float fogB() { return fogB; }

    public static float skyHexCoverage() { return covSky; }
    public static float ambientHexCoverage() { return covAmbient; }
    public static float dawnDuskHexCoverage() { return covDawn; }
    public static float nightHexCoverage() { return covNight; }
    public static float hazeHexCoverage() { return covHaze; }

    public static void reset() {
        anyConfigured = false;
        // WANT and HAVE are not cleared, so the next ease() continues from their old values.
        configuredWeight = covHaze = covNight = covDawn = covAmbient = covSky = 0f;
    }

    /** Weights the settings of the biome cells around the camera into WANT. */
    public static void update(Level level, Vec3 cam) {
        // Nothing configured: target the default fog colour and drop all biome weights.
        if (AtmosphereConfigManager.ATMOSPHERES.isEmpty()) {
            int fc = DynamicFogHandler.defaultFogHex;
            WANT[0] = ((fc >> 16) & 0xFF) / 255f;
            WANT[1] = ((fc >> 8) & 0xFF) / 255f;
            WANT[2] = (fc & 0xFF) / 255f;
            forgetBiomes();
            return;
        }

        // Camera position in biome cells (four blocks each), relative to cell centres.
        double qx = cam.f_82479_ * 0.25 - 0.5;
        double qy = cam.f_82480_ * 0.25 - 0.5;
        double qz = cam.f_82481_ * 0.25 - 0.5;
        int ix = Mth.m_14107_(qx), iy = Mth.m_14107_(qy), iz = Mth.m_14107_(qz);
        double rx = qx - ix, ry = qy - iy, rz = qz - iz;
        for (int i = 0; i < BREADTH; i++) {
            // Each weight blends the same two neighbouring kernel entries, so every axis sums to
            // 16 whatever the fraction, and the window to 4096. With a fraction of 0.5 the weights
            // are 0.5, 2.5, 5, 5, 2.5, 0.5.
            WX[i] = Mth.m_14139_(rx, KERNEL[i + 1], KERNEL[i]);
            WY[i] = Mth.m_14139_(ry, KERNEL[i + 1], KERNEL[i]);
            WZ[i] = Mth.m_14139_(rz, KERNEL[i + 1], KERNEL[i]);
        }

        BiomeManager biomes = level.m_7062_();

        // Neutral values follow the current dynamic fog settings.
        var neutral = NEUTRAL;
        // NEUTRAL is shared and rewritten on every update. Only these four fields follow the fog
        // handler; the rest stay as constructed.
        neutral.skyTintStr = (float) DynamicFogHandler.skyFogBlendStrength;
        neutral.fogDensity = (float) DynamicFogHandler.fogDensity;
        neutral.nightFogStartMul = (float) DynamicFogHandler.nightFogStartMul;
        neutral.nightFogEndMul = (float) DynamicFogHandler.nightFogEndMul;

        // Each colour is averaged over the cells that set it, with its own weight sum.
        double total = 0;
        double configured = 0, fr = 0, fg = 0, fb = 0, fogStart = 0, fogEnd = 0;
        double skyTint = 0, rainMult = 0, nearHaze = 0, voidStr = 0, waterDist = 0;
        double sat = 0, bright = 0, dawnStr = 0, nightStr = 0, heightFog = 0, sphere = 0;
        double fogDensity = 0, nightNear = 0, nightFar = 0, hazeStr = 0;
        double skyR = 0, skyG = 0, skyB = 0, skyW = 0;
        double rainR = 0, rainG = 0, rainB = 0, rainW = 0;
        double thunR = 0, thunG = 0, thunB = 0, thunW = 0;
        double watR = 0, watG = 0, watB = 0, watW = 0;
        double ambR = 0, ambG = 0, ambB = 0, ambW = 0;
        double dawnR = 0, dawnG = 0, dawnB = 0, dawnW = 0;
        double nitR = 0, nitG = 0, nitB = 0, nitW = 0, hazR = 0, hazG = 0, hazB = 0, hazW = 0;

        // Neighbouring cells usually share a biome, so the last lookup is reused.
        Holder<Biome> last = null;
        AtmosphereConfigManager.AtmosphereSettings p = null;
        for (int z = 0; z < BREADTH; z++) {
            double wz = WZ[z];
            // Zero weights at the kernel's ends are skipped, so those cells cost no biome lookup.
            if (wz <= 0) continue;
            for (int x = 0; x < BREADTH; x++) {
                double wxz = WX[x] * wz;
                if (wxz <= 0) continue;
                for (int y = 0; y < BREADTH; y++) {
                    double w = wxz * WY[y];
                    if (w <= 0) continue;

                    // The window spans cells ix-2 to ix+3 on each axis, matching the six weights.
                    Holder<Biome> holder = biomes.m_204210_(ix - RADIUS + x, iy - RADIUS + y, iz - RADIUS + z);
                    AtmosphereConfigManager.AtmosphereSettings s;
                    // Holders are compared by identity. The cached settings may be null, so an
                    // unconfigured biome is also looked up only once per run of equal holders.
                    if (holder == last) {
                        s = p;
                    } else {
                        // A holder that is not a Reference has no key and counts as unconfigured.
                        ResourceKey<Biome> key = holder instanceof Holder.Reference<Biome> ref
                            ? ref.m_205785_() : null;
                        s = key == null ? null :
                            AtmosphereConfigManager.ATMOSPHERES.get(key.m_135782_());
                        last = holder;
                        p = s;
                    }
                    // Unconfigured cells vote with the neutral values instead of dropping out.
                    var v = s != null ? s : neutral;

                    total += w;
                    if (s != null) {
                        configured += w;
                        fogStart += s.fogStart * w;
                        fogEnd += s.fogEnd * w;
                    }
                    // Unconfigured cells contribute the default fog colour.
                    int fc = s != null ? s.fogHex : DynamicFogHandler.defaultFogHex;
                    // The fog colour is kept as 0-1 per channel, while the colour slots below hold
                    // 0-255 channels. hex() rounds and clamps on that 0-255 scale.
                    fr += ((fc >> 16) & 0xFF) / 255.0 * w;
                    fg += ((fc >> 8) & 0xFF) / 255.0 * w;
                    fb += (fc & 0xFF) / 255.0 * w;
                    skyTint += v.skyTintStr * w;
                    rainMult += v.rainMult * w;
                    nearHaze += v.nearHaze * w;
                    voidStr += v.voidFogStr * w;
                    waterDist += v.waterFogDist * w;
                    sat += v.satBoost * w;
                    bright += v.brightness * w;
                    dawnStr += v.dawnDuskStr * w;
                    nightStr += v.nightStr * w;
                    heightFog += v.heightFogStr * w;
                    fogDensity += v.fogDensity * w;
                    nightNear += v.nightFogStartMul * w;
                    nightFar += v.nightFogEndMul * w;
                    hazeStr += v.hazeStrength * w;
                    // Sphere fog is averaged as a weight. ease() turns it back into a flag when it
                    // covers more than half of the eased window.
                    if (v.sphereFog) sphere += w;

                    // A negative hex means the cell leaves that colour unset, and it then adds
                    // nothing to the slot's colour or its weight.
                    if (v.skyHex >= 0) { skyW += w; skyR += red(v.skyHex) * w; skyG += green(v.skyHex) * w; skyB += blue(v.skyHex) * w; }
                    if (v.rainFogHex >= 0) { rainW += w; rainR += red(v.rainFogHex) * w; rainG += green(v.rainFogHex) * w; rainB += blue(v.rainFogHex) * w; }
                    if (v.thunderFogHex >= 0) { thunW += w; thunR += red(v.thunderFogHex) * w; thunG += green(v.thunderFogHex) * w; thunB += blue(v.thunderFogHex) * w; }
                    if (v.waterFogHex >= 0) { watW += w; watR += red(v.waterFogHex) * w; watG += green(v.waterFogHex) * w; watB += blue(v.waterFogHex) * w; }
                    if (v.ambientHex >= 0) { ambW += w; ambR += red(v.ambientHex) * w; ambG += green(v.ambientHex) * w; ambB += blue(v.ambientHex) * w; }
                    if (v.dawnDuskHex >= 0) { dawnW += w; dawnR += red(v.dawnDuskHex) * w; dawnG += green(v.dawnDuskHex) * w; dawnB += blue(v.dawnDuskHex) * w; }
                    if (v.nightHex >= 0) { nitW += w; nitR += red(v.nightHex) * w; nitG += green(v.nightHex) * w; nitB += blue(v.nightHex) * w; }
                    if (v.hazeHex >= 0) { hazW += w; hazR += red(v.hazeHex) * w; hazG += green(v.hazeHex) * w; hazB += blue(v.hazeHex) * w; }
                }
            }
        }

        if (total <= 0) {
            forgetBiomes();
            return;
        }

        WANT[0] = (float) (fr / total);
        WANT[1] = (float) (fg / total);
        WANT[2] = (float) (fb / total);
        // Fog distances are averaged over the configured cells only; with none, the
        // previous targets are kept.
        WANT[CONFIGURED] = (float) (configured / total);
        if (configured > 0) {
            WANT[START] = (float) (fogStart / configured);
            WANT[END] = (float) (fogEnd / configured);
        }

        // Scalars are averaged over every cell, neutral ones included.
        double[] scalars = {
            skyTint, rainMult, nearHaze, voidStr, waterDist,
            sat, bright, dawnStr, nightStr, heightFog,
            fogDensity, nightNear, nightFar, hazeStr, sphere
        };
        // The order of this array must match the order in which ease() reads HAVE into BLEND,
        // field for field. A swap silently feeds one setting into another.
        for (int i = 0; i < scalars.length; i++) WANT[FLOATS + i] = (float) (scalars[i] / total);

        want(SKY, skyR, skyG, skyB, skyW, total);
        want(AMBIENT, ambR, ambG, ambB, ambW, total);
        want(DAWN, dawnR, dawnG, dawnB, dawnW, total);
        want(NIGHT, nitR, nitG, nitB, nitW, total);
        want(HAZE, hazR, hazG, hazB, hazW, total);
        want(RAIN, rainR, rainG, rainB, rainW, total);
        want(THUNDER, thunR, thunG, thunB, thunW, total);
        want(WATER, watR, watG, watB, watW, total);
    }

    /** Targets zero configured weight and zero weight for every colour slot. */
    private static void forgetBiomes() {
        WANT[CONFIGURED] = 0f;
        // Colour and scalar targets are left as they are and only weights fade, so ease() winds
        // the colours down without changing their hue.
        for (int slot = 0; slot < 8; slot++) WANT[HEXES + slot * 4 + 3] = 0f;
    }

    private static void want(int slot, double r, double g, double b, double w, double total) {
        int at = HEXES + slot * 4;
        if (w > 0) {
            WANT[at] = (float) (r / w);
            WANT[at + 1] = (float) (g / w);
            WANT[at + 2] = (float) (b / w);
        }
        // When no cell sets the colour, its previous r, g, b are kept and only the weight target
        // drops to 0. The colour then fades out in place instead of jumping.
        WANT[at + 3] = (float) (w / total);
    }

    /** Call once per frame, after {@link #update}. */
    public static void ease(boolean snap) {
        float k = snap ? 1f : EASE;
        // Each frame closes 4.5% of the gap, so about half of a change remains after 15 frames
        // (0.955^15 is about 0.50). The rate is per frame, not per second. A snap jumps straight
        // to WANT.
        for (int i = 0; i < HAVE.length; i++) HAVE[i] += (WANT[i] - HAVE[i]) * k;

        int o = 0;
        fogR = HAVE[o++]; fogG = HAVE[o++]; fogB = HAVE[o++];
        configuredWeight = HAVE[o++];

        // Below this threshold settings() returns null and BLEND keeps its last values, but the
        // fog colour above is still published.
        anyConfigured = configuredWeight > 0.002f;
        if (!anyConfigured) {
            configuredWeight = covSky = covAmbient = covDawn = covNight = covHaze = 0f;
            return;
        }

        BLEND.fogStart = HAVE[o++]; BLEND.fogEnd = HAVE[o++];
        BLEND.skyTintStr = HAVE[o++]; BLEND.rainMult = HAVE[o++]; BLEND.nearHaze = HAVE[o++];
        BLEND.voidFogStr = HAVE[o++]; BLEND.waterFogDist = HAVE[o++];
        BLEND.satBoost = HAVE[o++]; BLEND.brightness = HAVE[o++]; BLEND.dawnDuskStr = HAVE[o++]; BLEND.nightStr = HAVE[o++];
        BLEND.heightFogStr = HAVE[o++];
        BLEND.fogDensity = HAVE[o++];
        BLEND.nightFogStartMul = HAVE[o++]; BLEND.nightFogEndMul = HAVE[o++];
        BLEND.hazeStrength = HAVE[o++];
        BLEND.sphereFog = HAVE[o++] > 0.5f;

        covSky = cover(SKY);
        BLEND.skyHex = hex(SKY);
        covAmbient = cover(AMBIENT);
        BLEND.ambientHex = hex(AMBIENT);
        covDawn = cover(DAWN);
        BLEND.dawnDuskHex = hex(DAWN);
        covNight = cover(NIGHT);
        BLEND.nightHex = hex(NIGHT);
        covHaze = cover(HAZE);
        BLEND.hazeHex = hex(HAZE);
        BLEND.rainFogHex = hex(RAIN);
        BLEND.thunderFogHex = hex(THUNDER);
        BLEND.waterFogHex = hex(WATER);
    }

    /** The eased fraction of the window that sets this colour. */
    private static float cover(int slot) {
        return HAVE[HEXES + slot * 4 + 3];
    }

    /** The eased colour of a slot, or -1 when almost no cell sets it. */
    private static int hex(int slot) {
        int at = HEXES + slot * 4;
        // This is the same 0.002 cut-off as for the whole blend: a slot set by almost no cell
        // reports -1, meaning unset.
        if (HAVE[at + 3] <= 0.002f) return -1;
        int r = Mth.m_14045_(Math.round(HAVE[at]), 0, 255);
        int g = Mth.m_14045_(Math.round(HAVE[at + 1]), 0, 255);
        int b = Mth.m_14045_(Math.round(HAVE[at + 2]), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    private static int red(int c) { return (c >> 16) & 255; }
    private static int green(int c) { return (c >> 8) & 255; }
    private static int blue(int c) { return c & 255; }
}
