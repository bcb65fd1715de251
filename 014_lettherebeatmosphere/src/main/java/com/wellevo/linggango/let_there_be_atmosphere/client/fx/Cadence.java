package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Render frame pacing for the visual overlay: cheap motes step every Nth
 * frame and reuse the last transform otherwise.
 *
 * The stride is re-derived from the measured frame time against the refresh
 * rate each frame, so it backs off to 1 on its own when the game itself runs
 * slow.
 */
@OnlyIn(Dist.CLIENT)
public final class Cadence {

    private Cadence() {}

    public static boolean enabled = true;
    public static int maxInterval = 8;
    /**
     * Refresh rates below this are treated as the floor.
     */
    public static float minHz = 144.0f;

    private static long frame;
    private static long lastAt;
    private static float frameNanos = 10_000_000f; // 100 fps until measured
    private static int interval = 1;
    private static int refreshHz = 60;
    /**
     * Set far in the past so the first frame reads the refresh rate. It is halved so that frame
     * minus it cannot overflow.
     */
    private static long refreshAt = Long.MIN_VALUE / 2;

    /**
     * Advance the clock and re-derive the stride. Call once per frame.
     */
    static void frame() {
        final long now = System.nanoTime();
        // The first frame has no previous time to measure from.
        if (lastAt != 0L) {
            // Cap the sample at 100 ms so a pause does not skew the estimate.
            frameNanos += (Math.min(now - lastAt, 100_000_000L) - frameNanos) * 0.05f;
        }
        lastAt = now;
        frame++;

        // The refresh rate can change, so re-read it every 1024 frames.
        if (frame - refreshAt >= 1024L) {
            refreshAt = frame;
            refreshHz = Math.max(Minecraft.m_91087_().m_91268_().m_85377_(), 1);
        }

        // The higher of the two rates sets the period. At 60 Hz with minHz 144 the period is about
        // 6.9 ms: 2 ms frames give stride 3, and 10 ms frames give 0, clamped to 1.
        final float period = 1.0e9f / Math.max(refreshHz, minHz);
        final int measured = (int) (period / frameNanos);
        interval = enabled
                ? Mth.m_14045_(measured, 1, Math.max(maxInterval, 1))
                : 1;
    }

    static int interval() {
        return interval;
    }

    /** Whole-frame stride: simulate and present this frame. */
    static boolean step() {
        return interval <= 1 || frame % interval == 0L;
    }

    /**
     * Per-emitter stride, offset by a phase so emitters refresh on different
     * frames of the cycle. An emitter whose age has reached the stride always
     * steps.
     */
    static boolean due(final int age, final int phase) {
        // && binds tighter than ||, so the phased turn also needs an age above 0. With stride 4
        // and phase 6, an emitter steps on frames 2, 6, 10 and so on.
        return interval <= 1 || age + 1 >= interval || frame % interval == phase % interval && age > 0;
    }
}
