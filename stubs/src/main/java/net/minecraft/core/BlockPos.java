// Stand-in for Minecraft's BlockPos: integer block coordinates.
package net.minecraft.core;
import net.minecraft.world.phys.Vec3;

import java.util.Objects;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    private int x;
    private int y;
    private int z;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int m_123341_() { return x; }

    public int m_123342_() { return y; }

    public int m_123343_() { return z; }

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

    @Override
    public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }

    @Override
    public int hashCode() { return Objects.hash(x, y, z); }

    @Override
    public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }

    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }

    public BlockPos m_121955_(Vec3i o) { return m_7918_(o.m_123341_(), o.m_123342_(), o.m_123343_()); }

    /**
     * Returns this even on a MutableBlockPos, which does not override it, so a stored result can
     * still change later; in Minecraft a mutable position returns a new immutable copy.
     */
    public BlockPos m_7949_() { return this; }

    /** betweenClosedStream: every position of the box. */
    public static Stream<BlockPos> m_121886_(int x0, int y0, int z0, int x1, int y1, int z1) {
        List<BlockPos> out = new ArrayList<>();
        // Builds a new BlockPos for each position, with z changing fastest; Minecraft's version
        // reuses one mutable cursor and steps x fastest, then y, then z.
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) out.add(new BlockPos(x, y, z));
        return out.stream();
    }


    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }

    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }

    public int getY() { return m_123342_(); }

    /** setY, for the mutable subclass. */
    protected BlockPos m_142448_(int y) {
        this.y = y;
        return this;
    }

    protected void setXYZ(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_123331_(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int m_123333_(BlockPos o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }

    public BlockPos.MutableBlockPos m_122032_() { return new MutableBlockPos(x, y, z); }

    public long m_121878_() { return m_121882_(x, y, z); }

    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static int m_121983_(long packed) { return (int) (packed << 0 >> 38); }

    public static int m_122008_(long packed) { return (int) (packed << 52 >> 52); }

    public static int m_122015_(long packed) { return (int) (packed << 26 >> 38); }

    public static BlockPos m_122022_(long packed) { return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed)); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public BlockPos.MutableBlockPos m_122178_(int x, int y, int z) {
            setXYZ(x, y, z);
            return this;
        }

        public BlockPos.MutableBlockPos m_122169_(double x, double y, double z) {
            return m_122178_((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }

        public BlockPos.MutableBlockPos set(double x, double y, double z) { return m_122169_(x, y, z); }

        public BlockPos.MutableBlockPos m_122190_(BlockPos pos) { return m_122178_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

        @Override
        public BlockPos.MutableBlockPos m_142448_(int y) {
            super.m_142448_(y);
            return this;
        }

        public BlockPos.MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        public BlockPos.MutableBlockPos m_122173_(Direction d) { return m_122184_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }

        public BlockPos.MutableBlockPos m_122159_(BlockPos pos, Direction d) {
            return m_122178_(pos.m_123341_() + d.m_122429_(), pos.m_123342_() + d.m_122430_(), pos.m_123343_() + d.m_122431_());
        }

        public BlockPos.MutableBlockPos m_122154_(BlockPos pos, int dx, int dy, int dz) {
            return m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
        }
    }
}
