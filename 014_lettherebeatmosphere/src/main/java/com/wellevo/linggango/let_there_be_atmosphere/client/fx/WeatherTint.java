package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.util.Mth;

/**
 * Overcast tint for rain and thunder:
 *
 * <pre>amount = clamp01( smooth(rain) * (1 + 0.35 * smooth(thunder)) * skyVisible * (0.25 + 0.75 * daylight) * strength * 0.24 )</pre>
 */
public final class WeatherTint {
    /** The alpha ceiling. */
    private static final float PEAK_ALPHA = 0.24f;
    /** Thunder darkens a touch more than plain rain. */
    private static final float THUNDER_BOOST = 0.35f;
    /** Share of the tint that remains at zero daylight. */
    private static final float NIGHT_FLOOR = 0.25f;

    private WeatherTint() {
    }

    /** The overcast alpha in [0, 1], from the level's rain/thunder levels. */
    public static float amount(float rain, float thunder, float skyVisible, float daylight, double strength) {
        // Non-positive strength turns the tint off entirely.
        if (strength <= 0.0)
            return 0.0f;
        float wet = Mth.m_14036_(rain, 0.0f, 1.0f);
        if (wet <= 0.0f || skyVisible <= 0.0f)
            return 0.0f;
        float rainSmooth = smooth(wet);
        float storm = 1.0f + THUNDER_BOOST * smooth(Mth.m_14036_(thunder, 0.0f, 1.0f));
        float lit = NIGHT_FLOOR + 0.75f * Mth.m_14036_(daylight, 0.0f, 1.0f);
        float exposure = Mth.m_14036_(skyVisible, 0.0f, 1.0f);
        // Full rain, thunder, sky and daylight at strength 1 gives 1.35 × 0.24 = 0.324. At night
        // it falls to a quarter, about 0.081.
        return Mth.m_14036_(rainSmooth * storm * exposure * lit * (float) strength * PEAK_ALPHA, 0.0f, 1.0f);
    }

    /** Blends the rain and snow tint colors by the snow fraction. */
    public static int color(int rainHex, int snowHex, float snow) {
        float t = Mth.m_14036_(snow, 0.0f, 1.0f);
        int r = channel(rainHex, snowHex, t, 16);
        int g = channel(rainHex, snowHex, t, 8);
        int b = channel(rainHex, snowHex, t, 0);
        // Only the low 24 bits are produced, so any alpha byte in the inputs is dropped.
        return r << 16 | g << 8 | b;
    }

    private static int channel(int rainHex, int snowHex, float t, int shift) {
        int a = (rainHex >> shift) & 0xFF;
        int b = (snowHex >> shift) & 0xFF;
        // Per-channel blend rounded: halfway between 0x00 and 0xFF gives round(127.5) = 128.
        return Mth.m_14045_(Math.round(Mth.m_14179_(t, a, b)), 0, 255);
    }

    private static float smooth(float v) {
        return v * v * (3.0f - 2.0f * v);
    }
}
