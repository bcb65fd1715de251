package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import static org.lwjgl.opengl.GL11.GL_FLOAT;
import static org.lwjgl.opengl.GL11.GL_NEAREST;
import static org.lwjgl.opengl.GL11.GL_RED;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_2D;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER;
import static org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER;
import static org.lwjgl.opengl.GL30.GL_R32F;
import static org.lwjgl.opengl.GL30.GL_RGBA32F;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Bounded interactive ripple field. Each 4x4 block open-water tile runs its own heightfield
 * of 32x32 cells with a one-cell halo borrowed from its neighbours, so the surface continues
 * across tile boundaries. Disturbances spread to adjacent tiles as energy arrives at their
 * edges, and tiles are only simulated while waves are present - a still world holds no field,
 * and positions without open water are remembered as dry for a while.
 */
final class WaveField {
    /** Surface grid cells per block. */
    static final int RES = 8;
    /** Blocks per tile edge. */
    static final int TILE = 4;
    /** Cells per tile edge. */
    static final int CELLS = TILE * RES;
    /** Heightfield samples per tile edge including the halo. */
    static final int DIM = CELLS + 2;
    /** Tile capacity. */
    static final int MAX = 64;
    /** Tiles per height texture row. */
    static final int COLS = 8;
    static final int ROWS = MAX / COLS;
    /** Texels per tile in the meta texture row. */
    static final int ROW_TEXELS = TILE * TILE + 1;

    // FDTD constants: ALPHA scales the laplacian, BETA damps the field every tick.
    private static final float ALPHA = 0.4F;
    private static final float BETA = 0.98F;
    /** A tile this calm for QUIET_TICKS ticks is released. */
    private static final float QUIET = 0.03F;
    /** Per-column edge energy above which a tile offers waves to its neighbour. */
    private static final float SPREAD = 0.05F;
    private static final int QUIET_TICKS = 8;
    /** Ticks between regridding a live tile against its surroundings. */
    private static final int REFRESH = 40;
    /** Ticks a dry verdict is remembered before probing again. */
    private static final int DRY_TICKS = 100;
    private static final double REACH = 1024.0;

    /**
     * Per-tile state. f0, f1 and f2 hold the current, previous and scratch time levels, each
     * DIM*DIM with the halo ring on the border, and disp holds the displayed mean. wet, syRel and
     * light hold one entry per block column, indexed z*4 + x.
     */
    private static final class Tile {
        final Tile[] nb = new Tile[9];
        final boolean[] wet = new boolean[TILE * TILE];
        final float[] syRel = new float[TILE * TILE];
        final int[] light = new int[TILE * TILE];
        float[] f0 = new float[DIM * DIM];
        float[] f1 = new float[DIM * DIM];
        float[] f2 = new float[DIM * DIM];
        final float[] disp = new float[DIM * DIM];
        int tx, tz, by;
        /** Fixed texture slot. */
        int slot;
        int tint;
        int quiet;
        float peak;
        boolean dirty, anyWet;

        void clear() {
            Arrays.fill(f0, 0F);
            Arrays.fill(f1, 0F);
            Arrays.fill(f2, 0F);
            Arrays.fill(disp, 0F);
            for (int i = 0; i < 9; i++) nb[i] = null;
            quiet = 0;
            peak = 0F;
            dirty = true;
        }
    }

    private static final Long2ObjectOpenHashMap<Tile> MAP = new Long2ObjectOpenHashMap<>();
    /** Rejected positions with the tick when they may be probed again. */
    private static final Long2IntOpenHashMap DRY = new Long2IntOpenHashMap();

    static {
        DRY.defaultReturnValue(0);
    }

    private static final ArrayList<Tile> LIST = new ArrayList<>();
    private static final ArrayDeque<Tile> POOL = new ArrayDeque<>();
    private static final boolean[] USED = new boolean[MAX];
    /** Texels per tile: tile x, tile z, tint, active; then 16 columns of
     *  rel-height, wet, block*16+sky, pad - RGBA32 float. */
    private static final float[] META = new float[MAX * 17 * 4];
    private static final FloatBuffer HEIGHT_UPLOAD = BufferUtils.createFloatBuffer(DIM * DIM);
    private static final FloatBuffer META_UPLOAD = BufferUtils.createFloatBuffer(META.length);

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final Matrix4f MATRIX = new Matrix4f();

    private static ClientLevel level;
    private static boolean anchored;
    private static int anchorX, anchorY, anchorZ;
    private static int ticks;
    private static int drawSlots;
    private static int heightTex;
    private static int metaTex;
    private static boolean metaDirty = true;

    private WaveField() {
    }

    static boolean ready() {
        return anchored && level != null;
    }

    static ClientLevel level() {
        return level;
    }

    static int anchorX() {
        return anchorX;
    }

    static int anchorY() {
        return anchorY;
    }

    static int anchorZ() {
        return anchorZ;
    }

    static int packedLight(double x, double y, double z) {
        CURSOR.m_122169_(x, y + 0.5, z);
        // Packed as block*16 + sky; block 7 with sky 15 gives 127.
        return level.m_45517_(LightLayer.BLOCK, CURSOR) * 16
                + level.m_45517_(LightLayer.SKY, CURSOR);
    }

    static int waterTint(double x, double y, double z) {
        CURSOR.m_122169_(x, y - 0.1, z);
        return BiomeColors.m_108811_(level, CURSOR) & 0x00FFFFFF;
    }

    static int tiles() {
        return LIST.size();
    }

    static boolean active() {
        return !LIST.isEmpty();
    }

    static void begin(ClientLevel current, double px, double py, double pz) {
        if (current != level) {
            level = current;
            reset(); // a stale field must never face a freshly loaded level
        }
        // Beyond REACH blocks on any axis the anchor moves. The field is reset first because every
        // stored offset is relative to the old anchor.
        if (!anchored
                || Math.abs(px - anchorX) > REACH
                || Math.abs(pz - anchorZ) > REACH
                || Math.abs(py - anchorY) > REACH) {
            reset();
            anchorX = (int) Math.floor(px);
            anchorY = (int) Math.floor(py);
            anchorZ = (int) Math.floor(pz);
            anchored = true;
        }
    }

    static void reset() {
        for (Tile t : LIST) {
            t.clear();
            POOL.add(t);
        }
        LIST.clear();
        MAP.clear();
        DRY.clear();
        Arrays.fill(USED, false);
        Arrays.fill(META, 0F);
        drawSlots = 0;
        anchored = false;
        metaDirty = true;
    }

    private static long key(int tx, int tz) {
        // tx fills the high 32 bits and tz the low 32, masked so a negative tz cannot sign-extend
        // over tx; (1, -1) gives 0x00000001_FFFFFFFF.
        return ((long) tx << 32) ^ (tz & 0xFFFF_FFFFL);
    }

    /** Returns the tile at a tile position, creating it if it has open water to show. */
    private static Tile obtain(int tx, int tz, int by) {
        long k = key(tx, tz);
        Tile found = MAP.get(k);
        if (found != null) return found;
        // DRY answers 0 for unknown keys, which never exceeds ticks, so unseen positions are
        // always probed.
        if (LIST.size() >= MAX || DRY.get(k) > ticks) return null;
        Tile t = POOL.isEmpty() ? new Tile() : POOL.poll();
        t.clear();
        t.tx = tx;
        t.tz = tz;
        t.by = by;
        refresh(t);
        if (!t.anyWet) {
            // A dry tile goes back to the pool without taking a slot or entering MAP.
            POOL.add(t);
            DRY.put(k, ticks + DRY_TICKS);
            return null;
        }
        int slot = 0;
        while (USED[slot]) slot++;
        USED[slot] = true;
        t.slot = slot;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dz == 0) continue;
                Tile n = MAP.get(key(tx + dx, tz + dz));
                if (n != null) {
                    // Neighbours are indexed (dz+1)*3 + (dx+1), so index 4 is the tile itself and
                    // the opposite direction is 8 - i. Both sides are linked at once so each halo
                    // sees the other.
                    t.nb[(dz + 1) * 3 + dx + 1] = n;
                    n.nb[(1 - dz) * 3 + 1 - dx] = t;
                }
            }
        }
        MAP.put(k, t);
        LIST.add(t);
        if (slot + 1 > drawSlots) drawSlots = slot + 1;
        writeMeta(t);
        return t;
    }

    private static void release(Tile t) {
        for (int i = 0; i < 9; i++) {
            Tile n = t.nb[i];
            if (n != null) n.nb[8 - i] = null;
        }
        MAP.remove(key(t.tx, t.tz));
        USED[t.slot] = false;
        // Each slot's meta row is ROW_TEXELS texels of 4 floats, 17 * 4 = 68 floats.
        int o1 = t.slot * ROW_TEXELS * 4;
        Arrays.fill(META, o1, o1 + ROW_TEXELS * 4, 0F);
        metaDirty = true;
        POOL.add(t);
        // drawSlots becomes the highest slot still in use plus one. Freed slots below it are still
        // drawn, but their meta row is zeroed, including the active flag.
        drawSlots = 0;
        for (Tile other : LIST) {
            if (other != t && other.slot + 1 > drawSlots) drawSlots = other.slot + 1;
        }
    }

    /** Regrids a tile against the live level: water height and lighting per column, and the tile's tint. */
    private static void refresh(Tile t) {
        boolean any = false;
        boolean tinted = false;
        for (int b = 0; b < TILE * TILE; b++) {
            // Splits b as z*4 + x. The mask and the shift by 2 only match while TILE is 4.
            int x = t.tx * TILE + (b & (TILE - 1));
            int z = t.tz * TILE + (b >> 2);
            t.wet[b] = false;
            if (!level.m_7232_(x >> 4, z >> 4)) continue; // skip unloaded chunks
            CURSOR.m_122178_(x, t.by, z);
            FluidState fluid = level.m_6425_(CURSOR);
            if (!fluid.m_76170_() || !fluid.m_205070_(FluidTags.f_13131_)) continue;
            // fluid surface height relative to the anchor
            t.syRel[b] = t.by + fluid.m_76155_(level, CURSOR) - anchorY;
            CURSOR.m_142448_(t.by + 1);
            if (!level.m_6425_(CURSOR).m_76178_()) continue; // more fluid above, not a surface
            t.light[b] = level.m_45517_(LightLayer.BLOCK, CURSOR) * 16
                    + level.m_45517_(LightLayer.SKY, CURSOR);
            if (!tinted) {
                CURSOR.m_142448_(t.by);
                t.tint = BiomeColors.m_108811_(level, CURSOR) & 0x00FFFFFF;
                tinted = true;
            }
            t.wet[b] = true;
            any = true;
        }
        t.anyWet = any;
    }

    private static void writeMeta(Tile t) {
        int o = t.slot * ROW_TEXELS * 4;
        // Positions and heights are stored relative to the anchor so the floats stay small.
        META[o] = t.tx * TILE - anchorX;
        META[o + 1] = t.tz * TILE - anchorZ;
        // The tint is masked to 24 bits, which a float holds exactly (0xFFFFFF = 16777215 < 2^24).
        META[o + 2] = t.tint;
        META[o + 3] = 1F;
        for (int b = 0; b < TILE * TILE; b++) {
            int p = o + (1 + b) * 4;
            META[p] = t.syRel[b];
            META[p + 1] = t.wet[b] ? 1F : 0F;
            META[p + 2] = t.light[b];
            META[p + 3] = 0F;
        }
        metaDirty = true;
    }

    /**
     * Adds a radial bump of height amp with (1 - r^2/R^2)^2 falloff around (x, z) to the wet
     * cells of tiles on the struck surface layer. With kick only the current time level is
     * raised, giving the bump an initial velocity; without, both levels are raised so it
     * starts at rest.
     */
    static void impulse(double x, double surfaceY, double z, float radius, float amp, boolean kick) {
        if (!ready()) return;
        // The small offset puts a surface at exactly y = 63.0 into block 62, the water block
        // beneath it.
        int by = (int) Math.floor(surfaceY - 0.01);
        double gx = x * RES, gz = z * RES;
        double rc = radius * RES;
        // Distances are in cells. A radius of 1 block is 8 cells, and a cell at r = 4 gets q =
        // 0.75, so it receives amp * 0.5625.
        float inv = (float) (1.0 / (rc * rc));
        int x0 = (int) Math.floor(gx - rc), x1 = (int) Math.ceil(gx + rc);
        int z0 = (int) Math.floor(gz - rc), z1 = (int) Math.ceil(gz + rc);
        Tile t = null;
        int lastX = Integer.MIN_VALUE, lastZ = Integer.MIN_VALUE;
        for (int cz = z0; cz <= z1; cz++) {
            for (int cx = x0; cx <= x1; cx++) {
                double dx = cx + 0.5 - gx, dz = cz + 0.5 - gz;
                float q = 1F - (float) (dx * dx + dz * dz) * inv;
                if (q <= 0F) continue;
                int tx = Math.floorDiv(cx, CELLS);
                int tz = Math.floorDiv(cz, CELLS);
                // Consecutive cells mostly share a tile, so the last lookup is reused. obtain may
                // return null at the tile cap or on a remembered dry spot.
                if (tx != lastX || tz != lastZ) {
                    t = obtain(tx, tz, by);
                    lastX = tx;
                    lastZ = tz;
                }
                // A tile keyed by x and z may sit on another water layer; strikes at a different
                // height are dropped.
                if (t == null || t.by != by) continue;
                int lx = cx - tx * CELLS, lz = cz - tz * CELLS;
                // Cell to block column, 8 cells per block (shift 3) and 4 blocks per row (shift
                // 2), so this only holds for RES 8 and TILE 4.
                if (!t.wet[(lz >> 3 << 2) + (lx >> 3)]) continue; // no open water in this block
                // Offset by one on both axes to step past the halo ring.
                int i = (lz + 1) * DIM + lx + 1;
                float v = amp * q * q;
                t.f0[i] += v;
                if (!kick) t.f1[i] += v;
                // Restarts the calm countdown for a struck tile.
                t.quiet = 0;
            }
        }
    }

    /** Copies each neighbour's frontier sample into the matching halo ring cell. */
    private static void halo(Tile t, boolean display) {
        float[] a = display ? t.disp : t.f0;
        // nb[1] is dz = -1; its last interior row (DIM - 2) borders this tile's row 0.
        Tile n = t.nb[1]; // north
        if (n == null) Arrays.fill(a, 1, DIM - 1, 0F);
        else System.arraycopy(display ? n.disp : n.f0, DIM * (DIM - 2) + 1, a, 1, DIM - 2);
        // The south neighbour's first interior row borders this tile's last row.
        n = t.nb[7]; // south
        if (n == null) Arrays.fill(a, DIM * (DIM - 1) + 1, DIM * DIM - 1, 0F);
        else System.arraycopy(display ? n.disp : n.f0, DIM + 1, a, DIM * (DIM - 1) + 1, DIM - 2);
        Tile w = t.nb[3];
        Tile e = t.nb[5];
        for (int z = 1; z < DIM - 1; z++) {
            a[z * DIM] = w == null ? 0F : (display ? w.disp : w.f0)[z * DIM + DIM - 2];
            a[z * DIM + DIM - 1] = e == null ? 0F : (display ? e.disp : e.f0)[z * DIM + 1];
        }
        // Corners come from the diagonal neighbours' nearest interior cell. A missing neighbour
        // reads as still water (0).
        n = t.nb[0];
        a[0] = n == null ? 0F : (display ? n.disp : n.f0)[DIM * (DIM - 2) + DIM - 2];
        n = t.nb[2];
        a[DIM - 1] = n == null ? 0F : (display ? n.disp : n.f0)[DIM * (DIM - 2) + 1];
        n = t.nb[6];
        a[DIM * (DIM - 1)] = n == null ? 0F : (display ? n.disp : n.f0)[DIM + DIM - 2];
        n = t.nb[8];
        a[DIM * DIM - 1] = n == null ? 0F : (display ? n.disp : n.f0)[DIM + 1];
    }

    /** Steps one tile's interior into f2, zeroing columns the level no longer holds water in. */
    private static void step(Tile t) {
        // After the rotation in tick, f0 is current, f1 previous and f2 scratch. Only interior
        // cells are written, so f2's halo stays stale until the next halo call.
        float[] u1 = t.f0, u2 = t.f1, u0 = t.f2;
        float peak = 0F;
        for (int bz = 0; bz < TILE; bz++) {
            for (int bx = 0; bx < TILE; bx++) {
                boolean wet = t.wet[bz * TILE + bx];
                for (int z = bz * RES + 1; z <= bz * RES + RES; z++) {
                    int row = z * DIM;
                    for (int x = bx * RES + 1; x <= bx * RES + RES; x++) {
                        int i = row + x;
                        // Dry columns are pinned to 0 and act as a wall for waves.
                        if (!wet) {
                            u0[i] = 0F;
                            continue;
                        }
                        float c = u1[i];
                        // Nine-point laplacian: edge neighbours weigh 0.5, diagonals 0.25, and the
                        // centre's -3 balances them (4*0.5 + 4*0.25 = 3), so a flat field yields
                        // zero.
                        float val = 0.5F * (u1[i - DIM] + u1[i + DIM] + u1[i - 1] + u1[i + 1])
                                + 0.25F * (u1[i - DIM - 1] + u1[i - DIM + 1] + u1[i + DIM - 1] + u1[i + DIM + 1])
                                - 3F * c;
                        // Leapfrog update from the current (u1) and previous (u2) levels, then
                        // damped by BETA; a still cell at 1 with previous 1 becomes (2 - 1) * 0.98
                        // = 0.98.
                        float n = (ALPHA * val + 2F * c - u2[i]) * BETA;
                        u0[i] = n;
                        float m = n < 0F ? -n : n;
                        if (m > peak) peak = m;
                    }
                }
            }
        }
        // peak drives both spreading and release.
        t.peak = peak;
    }

    static void tick() {
        ticks++;
        int count = LIST.size();
        if (count == 0) return;

        // one shared time step for every live tile: neighbours read each other's
        // previous frame, so no tile runs ahead of another.
        for (int i = 0; i < count; i++) halo(LIST.get(i), false);
        // Each step writes only its own f2, so no tile's step changes another tile's input this
        // tick.
        for (int i = 0; i < count; i++) step(LIST.get(i));
        for (int i = 0; i < count; i++) {
            Tile t = LIST.get(i);
            // rotate: f1 (previous) -> f2 (scratch), f0 (current) -> f1, f2 (new) -> f0
            float[] spare = t.f1;
            t.f1 = t.f0;
            t.f0 = t.f2;
            t.f2 = spare;
            // display height: mean of the three time levels
            float[] a = t.f0, b = t.f1, c = t.f2, d = t.disp;
            for (int z = 1; z <= CELLS; z++) {
                int row = z * DIM;
                for (int x = row + 1; x <= row + CELLS; x++) {
                    d[x] = (a[x] + b[x] + c[x]) * (1F / 3F);
                }
            }
            t.dirty = true;
        }
        // Display halos are filled only after every tile's disp interior is updated, so seams show
        // values from the same tick.
        for (int i = 0; i < count; i++) halo(LIST.get(i), true);

        for (int i = 0; i < count; i++) {
            Tile t = LIST.get(i);
            if (t.peak > SPREAD) spread(t);
            // Adding the slot staggers regrids across the 40 ticks instead of running them for
            // every tile at once.
            if ((ticks + t.slot) % REFRESH == 0) {
                refresh(t);
                writeMeta(t);
            }
        }
        // tiles born by spread appear in LIST and step on the next tick; final verdict below
        for (int i = LIST.size() - 1; i >= 0; i--) {
            Tile t = LIST.get(i);
            if (t.peak < QUIET) t.quiet++;
            else t.quiet = 0;
            // A regrid that finds no open water releases the tile at once.
            if (t.quiet >= QUIET_TICKS || !t.anyWet) {
                LIST.remove(i);
                release(t);
            }
        }
    }

    /** Creates the missing neighbours this tile's edges are pushing against. */
    private static void spread(Tile t) {
        float[] a = t.f0;
        float north = 0F, south = 0F, west = 0F, east = 0F;
        // Interior rows 1 and DIM-2 and interior columns 1 and DIM-2 are the cells next to each
        // halo side.
        for (int k = 1; k <= CELLS; k++) {
            north = Math.max(north, Math.abs(a[DIM + k]));
            south = Math.max(south, Math.abs(a[DIM * (DIM - 2) + k]));
            west = Math.max(west, Math.abs(a[k * DIM + 1]));
            east = Math.max(east, Math.abs(a[k * DIM + DIM - 2]));
        }
        // obtain may decline, so an edge can keep asking on later ticks.
        if (north > SPREAD && t.nb[1] == null) obtain(t.tx, t.tz - 1, t.by);
        if (south > SPREAD && t.nb[7] == null) obtain(t.tx, t.tz + 1, t.by);
        if (west > SPREAD && t.nb[3] == null) obtain(t.tx - 1, t.tz, t.by);
        if (east > SPREAD && t.nb[5] == null) obtain(t.tx + 1, t.tz, t.by);
    }

    private static void upload() {
        // Created once on first draw: a 272x272 single-channel height atlas holding 8x8 tiles, and
        // a 17x64 RGBA meta texture with one row per slot.
        if (heightTex == 0) {
            heightTex = GlStateManager._genTexture();
            GlStateManager._bindTexture(heightTex);
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(
                    GL_TEXTURE_2D, 0, GL_R32F, COLS * DIM, ROWS * DIM, 0, GL_RED, GL_FLOAT, (FloatBuffer) null);

            metaTex = GlStateManager._genTexture();
            GlStateManager._bindTexture(metaTex);
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            GlStateManager._texParameter(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(
                    GL_TEXTURE_2D, 0, GL_RGBA32F, ROW_TEXELS, MAX, 0, GL_RGBA, GL_FLOAT, (FloatBuffer) null);
            metaDirty = true;
        }
        if (metaDirty) {
            GlStateManager._bindTexture(metaTex);
            SkyHeights.unpack();
            META_UPLOAD.clear();
            META_UPLOAD.put(META).flip();
            GL11.glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, ROW_TEXELS, MAX, GL_RGBA, GL_FLOAT, META_UPLOAD);
            metaDirty = false;
        }
        boolean bound = false;
        int n = LIST.size();
        for (int i = 0; i < n; i++) {
            Tile t = LIST.get(i);
            if (!t.dirty) continue;
            if (!bound) {
                GlStateManager._bindTexture(heightTex);
                SkyHeights.unpack();
                bound = true;
            }
            HEIGHT_UPLOAD.clear();
            HEIGHT_UPLOAD.put(t.disp).flip();
            GL11.glTexSubImage2D(
                    GL_TEXTURE_2D, 0, (t.slot % COLS) * DIM, (t.slot / COLS) * DIM,
                    DIM, DIM, GL_RED, GL_FLOAT, HEIGHT_UPLOAD);
            t.dirty = false;
        }
    }

    static void draw(RenderLevelStageEvent event, float time) {
        if (!ready() || LIST.isEmpty() || LightTint.lightmap == null) return;
        SkyProgram program = SkyProgram.RIPPLES;
        if (!program.ready()) return;
        upload();

        Vec3 eye = event.getCamera().m_90583_();
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);
        // Shifting by anchor minus camera places the anchor-relative surface in camera space.
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);

        RenderSystem.enableDepthTest();
        // The overlay is blended and writes no depth.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enablePolygonOffset();
        // A negative offset pulls the ripples toward the camera so they win depth ties with the
        // water they lie on.
        RenderSystem.polygonOffset(-1F, -3F);

        program.begin();
        SkyProgram.texture(2, heightTex);
        SkyProgram.texture(1, metaTex);
        SkyProgram.texture(0, LightTint.lightmap.m_117963_());
        program.transform(0, MATRIX);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        GL20.glUniform4f(program.uniform(2), time, RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), 1F);
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 0F);
        // Six vertices per block column, 16 columns per slot, for every slot up to the highest in
        // use.
        program.draw(drawSlots * TILE * TILE * 6);
        program.end();

        RenderSystem.polygonOffset(0F, 0F);
        RenderSystem.disablePolygonOffset();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }
}
