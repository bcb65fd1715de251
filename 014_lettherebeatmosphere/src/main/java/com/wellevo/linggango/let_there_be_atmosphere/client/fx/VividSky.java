package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class VividSky {

    private VividSky() {}

    public static boolean on() {
        // Sky grading also needs the fog handler active, not just the config switch and a positive
        // strength.
        return FxConfig.vividSky && FxConfig.vividSkyStrength > 0 && DynamicFogHandler.active();
    }

    public static float strength() {
        // Example in soft mode: strength 1.0 and a day weight of 0.6 give 0.4.
        float k = (float) FxConfig.vividSkyStrength;
        // In soft mode the grade fades out as the day weight rises.
        return FxConfig.vividSkySoft ? k * (1.0F - WEIGHTS[3]) : k;
    }

    /** Twilight share (dusk plus golden hour) scaled by the strength; 0 outside soft mode. */
    public static float softTwilight() {
        return FxConfig.vividSkySoft && on()
                ? (WEIGHTS[1] + WEIGHTS[2]) * (float) FxConfig.vividSkyStrength : 0.0F;
    }

    /** The grade's soft-mode weight; 0 outside soft mode. */
    public static float softWeight() {
        return FxConfig.vividSkySoft && on() ? strength() : 0.0F;
    }

    public static final float[] ZENITH = new float[3];
    public static final float[] HORIZON = new float[3];

    /** Colour keys, indexed like WEIGHTS: night, dusk, golden hour, day. */
    private static final float[][] ZENITHS = {
            {0.015F, 0.025F, 0.080F},
            {0.300F, 0.100F, 0.480F},
            {0.900F, 0.160F, 0.820F},
            {0.060F, 0.380F, 1.000F},
    };

    // Horizon colour on the side facing the sun.
    private static final float[][] HORIZONS = {
            {0.030F, 0.060F, 0.150F},
            {0.800F, 0.320F, 0.300F},
            {0.970F, 0.550F, 0.100F},
            {0.000F, 0.860F, 1.000F},
    };

    // Horizon colour away from the sun.
    private static final float[][] AWAY = {
            {0.030F, 0.060F, 0.150F},
            {0.550F, 0.240F, 0.550F},
            {0.980F, 0.560F, 0.800F},
            {0.000F, 0.860F, 1.000F},
    };

    // Soft mode keys; the day key is not used there.
    private static final float[][] SOFT_ZENITHS = {
            {0.008F, 0.008F, 0.030F},
            {0.100F, 0.070F, 0.220F},
            {0.200F, 0.150F, 0.400F},
            {0.000F, 0.000F, 0.000F},
    };

    private static final float[][] SOFT_HORIZONS = {
            {0.070F, 0.090F, 0.250F},
            {0.500F, 0.300F, 0.340F},
            {0.900F, 0.600F, 0.420F},
            {0.000F, 0.000F, 0.000F},
    };

    private static final float[][] SOFT_AWAY = {
            {0.070F, 0.090F, 0.250F},
            {0.220F, 0.160F, 0.300F},
            {0.500F, 0.380F, 0.520F},
            {0.000F, 0.000F, 0.000F},
    };

    private static final float[] SUNWARD = new float[3];
    private static final float[] WEIGHTS = new float[4];

    public static void update(ClientLevel level, float partialTick, float facing) {
        // Each weight takes a share of what the previous ones left, so the four always sum to 1.
        // For example, day 0.5 with a full dawn ramp gives dawn 0.5, dusk 0 and night 0.
        float sunY = Mth.m_14089_(level.m_46942_(partialTick) * 6.2831855F);
        float day = SkyGlow.smooth(0.12F, 0.45F, sunY);
        float dawn = (1.0F - day) * SkyGlow.smooth(-0.06F, 0.06F, sunY);
        float dusk = (1.0F - day - dawn) * SkyGlow.smooth(-0.3F, -0.06F, sunY);
        // The clamp stops float rounding from producing a slightly negative night weight.
        float night = Math.max(0.0F, 1.0F - day - dawn - dusk);
        WEIGHTS[0] = night;
        WEIGHTS[1] = dusk;
        WEIGHTS[2] = dawn;
        WEIGHTS[3] = day;

        float rain = level.m_46722_(partialTick);
        float thunder = level.m_46661_(partialTick);

        boolean soft = FxConfig.vividSkySoft;
        // ZENITH and HORIZON are shared outputs and are rewritten on every call. SUNWARD is
        // scratch space. All three must be mixed before the blend below reads HORIZON and SUNWARD.
        mix(soft ? SOFT_ZENITHS : ZENITHS, ZENITH, rain, thunder);
        mix(soft ? SOFT_HORIZONS : HORIZONS, SUNWARD, rain, thunder);
        mix(soft ? SOFT_AWAY : AWAY, HORIZON, rain, thunder);

        // Facing the sun at twilight pulls the horizon toward the sunward colours.
        float toward = SkyGlow.smooth(0.05F, 0.85F, facing)
                * SkyGlow.smooth(0.55F, 0.95F, dusk + dawn);
        for (int i = 0; i < 3; i++) {
            HORIZON[i] = Mth.m_14179_(toward, HORIZON[i], SUNWARD[i]);
        }
    }

    private static void mix(float[][] keys, float[] out, float rain, float thunder) {
        float r = 0;
        float g = 0;
        float b = 0;
        // The key count comes from the same config flag that picked the key table in update, so
        // the two must stay in step.
        int keyCount = FxConfig.vividSkySoft ? 3 : 4;
        float total = 0;
        for (int i = 0; i < keyCount; i++) {
            r += keys[i][0] * WEIGHTS[i];
            g += keys[i][1] * WEIGHTS[i];
            b += keys[i][2] * WEIGHTS[i];
            total += WEIGHTS[i];
        }
        // Soft mode leaves out the day key; renormalise over the remaining weights.
        if (keyCount == 3 && total > 1.0e-3F) {
            r /= total;
            g /= total;
            b /= total;
        }

        // Rain pulls the colour toward grey, thunder darkens that grey.
        float grey = (r * 0.3F + g * 0.59F + b * 0.11F) * (1.0F - 0.35F * thunder);
        float flat = rain * 0.75F;
        out[0] = Mth.m_14179_(flat, r, grey * 0.8F);
        out[1] = Mth.m_14179_(flat, g, grey * 0.82F);
        out[2] = Mth.m_14179_(flat, b, grey * 0.88F);
    }

    /**
     * Grades a sky colour toward the current zenith colour.
     */
    public static Vec3 sky(ClientLevel level, float partialTick, Vec3 original) {
        // A facing of 0 recomputes all the shared arrays and replaces the values left by any
        // earlier update call.
        update(level, partialTick, 0.0F);
        float k = strength();
        double r = Mth.m_14139_(k, original.f_82479_, ZENITH[0]);
        double g = Mth.m_14139_(k, original.f_82480_, ZENITH[1]);
        double b = Mth.m_14139_(k, original.f_82481_, ZENITH[2]);

        // Soft mode lifts the daytime sky toward the fog colour.
        if (FxConfig.vividSkySoft) {
            // Example: day weight 1 and strength 1 lift the sky 30% toward the fog colour.
            float lift = WEIGHTS[3] * (float) FxConfig.vividSkyStrength * 0.3F;
            r = Mth.m_14139_(lift, r, DynamicFogHandler.fogColorR());
            g = Mth.m_14139_(lift, g, DynamicFogHandler.fogColorG());
            b = Mth.m_14139_(lift, b, DynamicFogHandler.fogColorB());
        }
        return new Vec3(r, g, b);
    }

}
