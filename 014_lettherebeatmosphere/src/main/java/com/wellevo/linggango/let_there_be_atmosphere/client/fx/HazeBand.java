package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.util.Mth;

// the alpha profile of the haze band: clear below, a strong belt in the middle,
// fading out above.
public final class HazeBand {

    // segments of the band's strip
    public static final int SEGMENTS = 32;

    private HazeBand() {}

    // opacity, 0 to 1, at eye relative height. fades in over bottom..middle,
    // then fades out over middle..top. zero at and outside bottom and top.
    public static float alpha(float relY, float bottom, float middle, float top) {

        // an empty or inverted band has no opacity anywhere
        if (top <= bottom) return 0f;

        // a middle outside the band puts the peak at the nearer edge
        float m = Mth.m_14036_(middle, bottom, top);
        if (relY <= bottom || relY >= top) return 0f;

        if (relY <= m) {

            float span = m - bottom;
            if (span <= 0f) return 1f;
            return smooth((relY - bottom) / span);
        }

        float span = top - m;
        if (span <= 0f) return 1f;
        return smooth((top - relY) / span);
    }

    private static float smooth(float v) {
        float x = Mth.m_14036_(v, 0f, 1f);
        return x * x * (3f - 2f * x);
    }
}
