package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * sun-facing opacity of self-emitter fx.
 */
public final class SunTint
{
    /**
     * Static holder only; never instantiated.
     */
    private SunTint() { }

    /** cos window over which the warm ramp applies. */
    private static final float NARROW_WINDOW = 0.4F;

    /** warm ramp plus a squared alpha for the narrow window. mutates {@code out} (rgb=tint, a=opacity). returns false
     * outside the window. */
    public static boolean sampleNarrow(float timeOfDay, float[] out)
    {
        // The window test and the ramp below both read this sampled value.
        float cos = Mth.m_14089_(timeOfDay * 6.2831855F);
        if (cos < -NARROW_WINDOW || cos > NARROW_WINDOW) return false;
        // Maps the window [-0.4, 0.4] onto t in [0, 1]; e.g. 0.2 gives t = 0.75.
        float t = cos / NARROW_WINDOW * 0.5F + 0.5F;
        // The 0.99 leaves a 0.01 floor where the sampled term is 0.
        float a = 1.0F - (1.0F - Mth.m_14031_(t * 3.1415927F)) * 0.99F;
        // Tint runs from (0.7, 0.2, 0.2) at t = 0 to (1.0, 0.9, 0.2) at t = 1.
        out[0] = 0.7F + 0.3F * t;
        out[1] = 0.2F + 0.7F * (t * t);
        out[2] = 0.2F;
        out[3] = a * a;
        return true;
    }

    /** look.x against the sun's side, which flips with the sun angle. zero when the sun is behind you. */
    public static float lookFactor(Level level, Vector3f look, float partialTick)
    {
        float dir = Mth.m_14031_(level.m_46490_(partialTick)) > 0.0F ? -1.0F : 1.0F;
        return Math.max(0.0F, look.x() * dir);
    }

    /** warm tint amount for one particle: look-direction gated and scaled by {@code strength}. the wide window uses the
     * sunrise/sunset curve, otherwise the narrow window. mutates {@code out} (rgb=tint, a=opacity). returns 0 when
     * nothing shows. */
    public static float amount(Level level, Vector3f look, float partialTick, boolean wide, double strength, float[] out)
    {
        // On every early return, out is left untouched, so callers must only read it when the
        // result is above 0.
        if (strength <= 0.0) return 0.0F;
        float look2 = lookFactor(level, look, partialTick);
        if (look2 <= 0.0F) return 0.0F;
        boolean any = wide
                ? DayCurves.sunriseSunset(level.m_46468_() % 24000L + partialTick, out)
                : sampleNarrow(level.m_46942_(partialTick), out);
        if (!any) return 0.0F;
        // Clamped, so a strength above 1 cannot push the amount past 1.
        return Mth.m_14036_(look2 * out[3] * (float) strength, 0.0F, 1.0F);
    }
}
