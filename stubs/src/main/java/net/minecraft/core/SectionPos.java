// Stand-in for Minecraft's SectionPos: 16-block section coordinates.
package net.minecraft.core;

/**
 * There is no equals or hashCode here, so equal coordinates don't make equal instances, unlike
 * Minecraft's SectionPos.
 */
public class SectionPos {
    private final int x;
    private final int y;
    private final int z;

    private SectionPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static int m_123171_(int block) { return block >> 4; }

    public static int blockToSectionCoord(int block) { return m_123171_(block); }

    public static SectionPos m_123173_(int x, int y, int z) { return new SectionPos(x, y, z); }

    public static SectionPos of(int x, int y, int z) { return m_123173_(x, y, z); }

    public static SectionPos m_123199_(BlockPos pos) { return new SectionPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4); }

    public static long m_123209_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public static int m_123213_(long packed) { return (int) (packed << 0 >> 42); }

    public static int m_123225_(long packed) { return (int) (packed << 44 >> 44); }

    public static int m_123230_(long packed) { return (int) (packed << 22 >> 42); }

    public int x() { return x; }

    public int y() { return y; }

    public int z() { return z; }
}
