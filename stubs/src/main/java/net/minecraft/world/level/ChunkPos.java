// Stand-in for Minecraft's ChunkPos: a chunk's x and z.
package net.minecraft.world.level;

/**
 * With no equals or hashCode, two positions with equal x and z are unequal here, unlike the
 * game's.
 */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public int m_45604_() { return f_45578_ << 4; }

    public int m_45605_() { return f_45579_ << 4; }

    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public static int m_45592_(long packed) { return (int) (packed & 0xFFFFFFFFL); }

    public static int m_45602_(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }
}
