// Stand-in for Minecraft's Mth: the math helpers this project calls.
package net.minecraft.util;

public class Mth {
    public static float m_14031_(float value) { return (float) Math.sin(value); }

    public static float m_14089_(float value) { return (float) Math.cos(value); }

    /** hsvToRgb */
    public static int m_14169_(float hue, float saturation, float value) { return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF; }

    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static float m_14036_(float value, float min, float max) { return Math.min(Math.max(value, min), max); }

    public static double m_14008_(double value, double min, double max) { return Math.min(Math.max(value, min), max); }

    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    public static int m_14143_(float value) { return (int) Math.floor(value); }

    public static int m_14167_(float value) { return (int) Math.ceil(value); }
}
