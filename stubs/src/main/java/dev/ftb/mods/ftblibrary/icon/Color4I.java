// Stand-in for FTB Library's Color4I: an ARGB colour.
package dev.ftb.mods.ftblibrary.icon;

public class Color4I extends Icon {
    public static final Color4I EMPTY = new Color4I(0, true);
    public static final Color4I WHITE = new Color4I(0xFFFFFFFF, false);
    public static final Color4I GRAY = new Color4I(0xFF999999, false);
    private final int argb;
    private final boolean empty;

    private Color4I(int argb, boolean empty) {
        this.argb = argb;
        this.empty = empty;
    }

    /** "#RRGGBB" (opaque) or "#AARRGGBB"; anything else is EMPTY. */
    public static Color4I fromString(String text) {
        if (text == null || !text.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) return EMPTY;
        long value = Long.parseLong(text.substring(1), 16);
        return new Color4I(text.length() == 7 ? 0xFF000000 | (int) value : (int) value, false);
    }

    public static Color4I rgb(int rgb) { return new Color4I(0xFF000000 | rgb, false); }

    public boolean isEmpty() { return empty; }

    public Color4I withAlpha(int alpha) { return new Color4I((alpha & 0xFF) << 24 | argb & 0xFFFFFF, false); }

    public int rgb() { return argb & 0xFFFFFF; }

    public int alphai() { return argb >>> 24; }

    public float alphaf() { return alphai() / 255f; }

    public int redi() { return argb >> 16 & 0xFF; }

    public int greeni() { return argb >> 8 & 0xFF; }

    public int bluei() { return argb & 0xFF; }
}
