// Stand-in for Minecraft's Mth: the math helpers this project calls.
package net.minecraft.util;

public class Mth {
    /**
     * Exact Math.sin here; Minecraft reads a lookup table, so results can differ slightly;
     * m_14089_ likewise.
     */
    public static float m_14031_(float value) { return (float) Math.sin(value); }

    public static float m_14089_(float value) { return (float) Math.cos(value); }

    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static float m_14036_(float value, float min, float max) { return Math.min(Math.max(value, min), max); }

    public static double m_14008_(double value, double min, double max) { return Math.min(Math.max(value, min), max); }

    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    public static int m_14143_(float value) { return (int) Math.floor(value); }

    public static int m_14167_(float value) { return (int) Math.ceil(value); }

    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2);

    public static float sin(float a) { return m_14031_(a); }

    public static float cos(float a) { return m_14089_(a); }

    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    public static float sqrt(float v) { return m_14116_(v); }

    public static float clamp(float v, float min, float max) { return m_14036_(v, min, max); }

    public static double clamp(double v, double min, double max) { return m_14008_(v, min, max); }

    public static int clamp(int v, int min, int max) { return m_14045_(v, min, max); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    public static float lerp(float t, float a, float b) { return m_14179_(t, a, b); }

    public static double lerp(double t, double a, double b) { return m_14139_(t, a, b); }

    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static double m_144952_(double v) { return v * v; }

    public static double m_14197_(double t) { return t * t * (3.0 - 2.0 * t); }

    public static float m_14177_(float degrees) {
        float d = degrees % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    /** approach: moves value toward target by at most step. */
    public static float m_14121_(float value, float target, float step) {
        // A negative step moves value away from target here; Minecraft uses the step's absolute
        // value.
        return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
    }

    public static int m_184652_(int a, int b) { return -Math.floorDiv(-a, b); }

    public static long m_14130_(int x, int y, int z) {
        long seed = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        seed = seed * seed * 42317861L + seed * 11L;
        return seed >> 16;
    }

    public static int m_14169_(float hue, float sat, float val) {
        int rgb = java.awt.Color.HSBtoRGB(hue, sat, val);
        return rgb & 0xFFFFFF;
    }

    /**
     * min > max returns min here, where Minecraft's nextInt call would throw on the non-positive
     * bound.
     */
    public static int m_216271_(RandomSource random, int min, int max) { return min >= max ? min : min + random.m_188503_(max - min + 1); }

    public static float m_216283_(RandomSource random, float min, float max) { return min >= max ? min : min + random.m_188501_() * (max - min); }

    public static float m_216267_(RandomSource random, float min, float max) { return min + random.m_188501_() * (max - min); }
}
