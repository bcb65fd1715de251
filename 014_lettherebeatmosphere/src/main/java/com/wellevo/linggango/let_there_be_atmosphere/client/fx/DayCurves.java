package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.util.Mth;

/**
 * The day, crossfaded. Each track is a periodic sequence of keys around the
 * 24000 tick day: the last and first entries are neighbours, so the cycle
 * never seams and any time lands between two samples.
 */
public final class DayCurves {

    private DayCurves() {}

    /** Length of a day in ticks. */
    public static final int PERIOD = 24000;

    /** Sunrise and sunset pass: tick, intensity, then rgb. */
    private static final int[] SUNRISE = {
            71,  95,239,163, 51,
            310, 41,245,186, 51,
            565,  6,251,212, 51,
            730,  0,255,229, 51,
            11270,0,255,229, 51,
            11397,4,252,216, 51,
            11522,15,249,203, 51,
            11690,41,245,186, 51,
            11929,95,239,163, 51,
            12243,177,231,135, 51,
            12358,204,228,126, 51,
            12512,233,224,114, 51,
            12613,246,221,107, 51,
            12732,254,218, 99, 51,
            12841,254,215, 92, 51,
            13035,236,210, 81, 51,
            13252,193,204, 71, 51,
            13775, 54,190, 55, 51,
            13888, 31,187, 53, 51,
            14039,  9,183, 51, 51,
            14192,  0,179, 51, 51,
            21807,  0,178, 51, 51,
            21961,  9,183, 51, 51,
            22112, 31,187, 53, 51,
            22225, 54,190, 55, 51,
            22748,193,204, 71, 51,
            22965,236,210, 81, 51,
            23159,254,215, 92, 51,
            23272,254,218, 99, 51,
            23488,233,224,114, 51,
            23642,204,228,126, 51,
            23757,177,231,135, 51};
    /**
     * Five ints per key: tick, intensity, red, green, blue. Keys must ascend by tick within
     * 0..PERIOD.
     */
    private static final int SUNRISE_STRIDE = 5;

    /** Star intensity plateaus and the dusk and dawn ramps around them. */
    private static final float[] STAR_BRIGHTNESS = {
            92.0F, 0.037F, 627.0F, 0.0F,
            11373.0F, 0.0F, 11732.0F, 0.016F,
            11959.0F, 0.044F, 12399.0F, 0.143F, 12729.0F, 0.258F,
            13228.0F, 0.5F, 22772.0F, 0.5F,
            23032.0F, 0.364F, 23356.0F, 0.225F, 23758.0F, 0.101F};

    /** Fog colour multiplier: tick, then rgb. */
    private static final int[] FOG_MULTIPLY = {
            133,255,255,255, 11867,255,255,255,
            13670, 12, 12, 22, 22330, 22, 22, 22};
    /**
     * Four ints per key: tick, red, green, blue. SKY_LIGHT_COLOR uses the same layout but is read
     * with a literal 4.
     */
    private static final int FOG_STRIDE = 4;

    /** Sky light colour: white through the day, blue at night. */
    private static final int[] SKY_LIGHT_COLOR = {
            730,255,255,255, 11270,255,255,255,
            13140,122,122,255, 22860,122,122,255};

    /** Sky-light factor: 1 through the day, down to the floor at night. */
    private static final float[] SKY_LIGHT_FACTOR = {
            730.0F, 1.0F, 11270.0F, 1.0F,
            13140.0F, 0.24F, 22860.0F, 0.24F};

    /** The lowest sky-light factor, which nightFraction normalises against. */
    private static final float SKY_LIGHT_FLOOR = 0.24F;

    /** Linear interpolated sky light rgb, 0..1. */
    public static void skyLightColor(float dayTimeTicks, float[] out) {
        float t = wrap(dayTimeTicks);
        int keys = SKY_LIGHT_COLOR.length / 4;
        int i = segment(t, SKY_LIGHT_COLOR, 4, keys);
        int a = i * 4;
        int b = next(i, keys) * 4;
        float f = fraction(t, SKY_LIGHT_COLOR[a], SKY_LIGHT_COLOR[b]);
        // Channels are divided by 255 to give 0..1. out needs at least three slots.
        out[0] = Mth.m_14179_(f, SKY_LIGHT_COLOR[a + 1], SKY_LIGHT_COLOR[b + 1]) / 255.0F;
        out[1] = Mth.m_14179_(f, SKY_LIGHT_COLOR[a + 2], SKY_LIGHT_COLOR[b + 2]) / 255.0F;
        out[2] = Mth.m_14179_(f, SKY_LIGHT_COLOR[a + 3], SKY_LIGHT_COLOR[b + 3]) / 255.0F;
    }

    /** 1 in the light, the floor in the dark. */
    public static float skyLightFactor(float dayTimeTicks) {
        float t = wrap(dayTimeTicks);
        int keys = SKY_LIGHT_FACTOR.length / 2;
        int i = segmentF(t, SKY_LIGHT_FACTOR, 2, keys);
        int a = i * 2;
        int b = next(i, keys) * 2;
        return Mth.m_14179_(fraction(t, SKY_LIGHT_FACTOR[a], SKY_LIGHT_FACTOR[b]),
                SKY_LIGHT_FACTOR[a + 1], SKY_LIGHT_FACTOR[b + 1]);
    }

    /** 0 in the light, 1 at true night -- normalised across the sky-light factor's range. */
    public static float nightFraction(float dayTimeTicks) {
        float factor = skyLightFactor(dayTimeTicks);
        // Scales the drop from 1 so the floor maps to 1. A factor of 0.62 gives 0.38 / 0.76 = 0.5.
        // The clamp caps the result if the table ever dips below SKY_LIGHT_FLOOR.
        return Mth.m_14036_((1.0F - factor) / (1.0F - SKY_LIGHT_FLOOR), 0.0F, 1.0F);
    }

    /**
     * Linear interpolated sunrise/sunset colour (rgb) and intensity (a).
     * Returns false off the pass, so callers skip instead of multiplying by
     * black.
     */
    public static boolean sunriseSunset(float dayTimeTicks, float[] out) {
        float t = wrap(dayTimeTicks);
        int keys = SUNRISE.length / SUNRISE_STRIDE;
        int i = segment(t, SUNRISE, SUNRISE_STRIDE, keys);
        int a = i * SUNRISE_STRIDE;
        int b = next(i, keys) * SUNRISE_STRIDE;
        float f = fraction(t, SUNRISE[a], SUNRISE[b]);
        out[0] = Mth.m_14179_(f, SUNRISE[a + 2], SUNRISE[b + 2]) / 255.0F;
        out[1] = Mth.m_14179_(f, SUNRISE[a + 3], SUNRISE[b + 3]) / 255.0F;
        out[2] = Mth.m_14179_(f, SUNRISE[a + 4], SUNRISE[b + 4]) / 255.0F;
        // Intensity is stored second but written last, so out needs at least four slots.
        out[3] = Mth.m_14179_(f, SUNRISE[a + 1], SUNRISE[b + 1]) / 255.0F;
        // Intensity is zero at both ends of 730..11270 and of 14192..21807, so those spans return
        // false.
        return out[3] > 0.0F;
    }

    /** Star brightness, 0 in the day up to 0.5 through the night. */
    public static float starBrightness(float dayTimeTicks) {
        float t = wrap(dayTimeTicks);
        int keys = STAR_BRIGHTNESS.length / 2;
        int i = segmentF(t, STAR_BRIGHTNESS, 2, keys);
        int a = i * 2;
        int b = next(i, keys) * 2;
        return Mth.m_14179_(fraction(t, STAR_BRIGHTNESS[a], STAR_BRIGHTNESS[b]),
                STAR_BRIGHTNESS[a + 1], STAR_BRIGHTNESS[b + 1]);
    }

    /**
     * Linear interpolated fog multiply (rgb). Held at white through the day
     * and darkened through the night.
     */
    public static void fogMultiply(float dayTimeTicks, float[] out) {
        float t = wrap(dayTimeTicks);
        int keys = FOG_MULTIPLY.length / FOG_STRIDE;
        int i = segment(t, FOG_MULTIPLY, FOG_STRIDE, keys);
        int a = i * FOG_STRIDE;
        int b = next(i, keys) * FOG_STRIDE;
        float f = fraction(t, FOG_MULTIPLY[a], FOG_MULTIPLY[b]);
        out[0] = Mth.m_14179_(f, FOG_MULTIPLY[a + 1], FOG_MULTIPLY[b + 1]) / 255.0F;
        out[1] = Mth.m_14179_(f, FOG_MULTIPLY[a + 2], FOG_MULTIPLY[b + 2]) / 255.0F;
        out[2] = Mth.m_14179_(f, FOG_MULTIPLY[a + 3], FOG_MULTIPLY[b + 3]) / 255.0F;
    }

    /** Index of the key whose span contains t, wrapping from the last key to the first. */
    private static int segment(float t, int[] track, int stride, int keys) {
        // Linear scan that relies on ascending key ticks. Unsorted keys would pick the wrong span.
        for (int k = 0; k < keys - 1; k++) {
            if (t >= track[k * stride] && t < track[(k + 1) * stride]) return k;
        }
        // A time before the first key, or at or after the last, falls in the span that wraps from
        // the last key back to the first.
        return keys - 1;
    }

    /**
     * Same search as segment, for float tracks.
     */
    private static int segmentF(float t, float[] track, int stride, int keys) {
        for (int k = 0; k < keys - 1; k++) {
            if (t >= track[k * stride] && t < track[(k + 1) * stride]) return k;
        }
        return keys - 1;
    }

    /**
     * The last key's neighbour is the first, closing the cycle.
     */
    private static int next(int i, int keys) {
        return i == keys - 1 ? 0 : i + 1;
    }

    private static float fraction(float t, float from, float to) {
        // Both span and offset wrap, so the closing span crosses midnight. From 22860 to 730 the
        // span is 1870, and t = 100 sits 1240 in, giving f ≈ 0.66.
        float span = wrap(to - from);
        // Two keys on the same tick give a zero span. The segment then takes its start value
        // instead of dividing by zero.
        if (span <= 0.0F) return 0.0F;
        return Mth.m_14036_(wrap(t - from) / span, 0.0F, 1.0F);
    }

    private static float wrap(float ticks) {
        // Java's % keeps the dividend's sign, so negatives are shifted up: -100 becomes 23900.
        // 24000 becomes 0.
        float t = ticks % PERIOD;
        return t < 0.0F ? t + PERIOD : t;
    }
}
