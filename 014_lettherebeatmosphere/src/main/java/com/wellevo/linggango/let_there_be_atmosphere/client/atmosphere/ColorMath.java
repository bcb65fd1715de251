package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

/** Colour helpers for the editor: 0xRRGGBB text, channels and HSV (all components 0 to 1). */
final class ColorMath {
    private ColorMath() {}

    /** "#RRGGBB" for the low 24 bits. */
    static String hex(int rgb) {
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /** The colour of "#RRGGBB" or "RRGGBB", or -1 while the text is not six hex digits. */
    static int parseHex(String text) {
        String s = text == null ? "" : text.trim();
        if (s.startsWith("#")) s = s.substring(1);
        if (!s.matches("[0-9a-fA-F]{6}")) return -1;
        return Integer.parseInt(s, 16);
    }

    /** Channel i (0 red, 1 green, 2 blue) of rgb, 0 to 255. */
    static int channel(int rgb, int i) {
        return (rgb >> (16 - 8 * i)) & 0xFF;
    }

    /** rgb with channel i replaced by value, clamped to 0 to 255. */
    static int withChannel(int rgb, int i, int value) {
        int shift = 16 - 8 * i;
        int v = Math.max(0, Math.min(255, value));
        return (rgb & 0xFFFFFF & ~(0xFF << shift)) | (v << shift);
    }

    static int hsvToRgb(float hue, float sat, float val) {
        float h = (hue - (float) Math.floor(hue)) * 6f;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = val * (1f - sat);
        float q = val * (1f - f * sat);
        float t = val * (1f - (1f - f) * sat);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = val; g = t; b = p; }
            case 1 -> { r = q; g = val; b = p; }
            case 2 -> { r = p; g = val; b = t; }
            case 3 -> { r = p; g = q; b = val; }
            case 4 -> { r = t; g = p; b = val; }
            default -> { r = val; g = p; b = q; }
        }
        return (Math.round(r * 255f) << 16) | (Math.round(g * 255f) << 8) | Math.round(b * 255f);
    }

    /** Writes hue, saturation and value of rgb into out[0..2]. */
    static void rgbToHsv(int rgb, float[] out) {
        float r = channel(rgb, 0) / 255f, g = channel(rgb, 1) / 255f, b = channel(rgb, 2) / 255f;
        float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min;
        float h = 0f;
        if (d > 0f) {
            if (max == r) h = ((g - b) / d) / 6f;
            else if (max == g) h = ((b - r) / d + 2f) / 6f;
            else h = ((r - g) / d + 4f) / 6f;
            if (h < 0f) h += 1f;
        }
        out[0] = h;
        out[1] = max <= 0f ? 0f : d / max;
        out[2] = max;
    }
}
