// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

/**
 * Colour kept as its low 24 bits.
 */
public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value; }

    public static TextColor m_131266_(int rgb) { return new TextColor(rgb & 0xFFFFFF); }

    public int m_131265_() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }

    @Override
    public int hashCode() { return value; }
}
