package com.wellevo.linggango.class_enhancement.client.ui;

/**
 * Colour and easing arithmetic shared by the class screens and other Linggango screens. Colours are
 * packed ints: 0xAARRGGBB, or 0xRRGGBB where only the colour is given.
 */
public final class Gfx {
    private Gfx() {
    }

    /** Cubic ease-out of a progress clamped to 0..1: fast start, gentle settle at 1. */
    public static float easeOutCubic(float t) {
        float c = Math.max(0f, Math.min(1f, t));
        return 1f - (float) Math.pow(1f - c, 3);
    }

    /**
     * A colour with the given alpha. Alpha is clamped to 0..1 and scaled to a byte, so
     * 0.5 becomes 0x7F. Any alpha already in rgb is discarded.
     */
    public static int argb(float alpha, int rgb) {
        return ((int) (Math.max(0f, Math.min(1f, alpha)) * 255f) << 24) | (rgb & 0xFFFFFF);
    }

    /** The colour with its own alpha scaled by factor (clamped to 0..1): 0xB0000000 at 0.5 gives 0x58000000. */
    public static int alpha(int argb, float factor) {
        float a = ((argb >>> 24) / 255f) * Math.max(0f, Math.min(1f, factor));
        return ((int) (a * 255f) << 24) | (argb & 0xFFFFFF);
    }

    /** A 0..1 wave with the given period in milliseconds: 0 at the start of each period, 1 halfway. */
    public static float pulse(int periodMs, long nowMs) {
        double phase = (double) Math.floorMod(nowMs, (long) periodMs) / periodMs;
        return (float) (0.5 - 0.5 * Math.cos(phase * 2 * Math.PI));
    }
}
