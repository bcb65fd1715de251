package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Tracks the water surface columns around the player that touch land or carry a current, uploads them as instances
 * (two RGBA32F texture rows, one texel per column and row) and draws all of them in one call with the shore program.
 * Row 0 holds the anchor-relative position and the packed light, row 1 the 25-bit land mask of the 5×5 neighbourhood
 * (split over two floats), the chunk's reveal time and the packed current direction.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class WaterEdge {
    private static final int GRID = 5;  // 5×5 chunk tiles around the player
    private static final int SPAN = 16 * GRID;
    private static final int PER_CHUNK = 16 * 16;
    private static final int SLOTS = SPAN * SPAN;
    /**
     * This is counted in client ticks: 200 ticks is 10 seconds at the normal 20 ticks per second.
     */
    private static final int MAX_AGE = 200;

    /**
     * The surface height sentinel marks a column with no water found. It lies far below any real
     * height.
     */
    private static final float LAND = -1e9f;
    /** Sentinel for water that gets no foam: covered by more fluid, or flowing without a usable current. */
    private static final float FLOW = -2e9f;
    private static final double REACH = 1024.0;
    private static final int REACH_RIVER = 8;  // half width of the drift pooling window
    private static final int AREA = 32;  // side of the block area the integral images cover
    private static final int TABLE = AREA + 1;
    private static final float BIAS_X = 0.8f, BIAS_Z = 0.6f;  // preferred drift direction, unit length
    private static final float STEP = 0.3926991f;  // direction quantum: 16 angles

    private WaterEdge () {}

    private static final float[][] ROW = new float[2][SLOTS * 4];
    private static final float[] SURFACE = new float[SLOTS];
    private static final int[] LIGHT = new int[SLOTS];
    private static boolean[] WET = new boolean[24];  // per section of the chunk in hand: does it hold any water?
    private static final byte[] MOVE = new byte[SLOTS];  // per block: 0 still · 1 river (drift) · 2 flowing water
    private static final float[] FLOW_X = new float[SLOTS];
    private static final float[] FLOW_Z = new float[SLOTS];
    private static final boolean[] RIVERY = new boolean[GRID * GRID];  // did this chunk see any river column?
    // integral images over the river columns of a chunk and its surroundings
    private static final int[] SUM_N = new int[TABLE * TABLE];
    private static final int[] SUM_X = new int[TABLE * TABLE];
    private static final int[] SUM_Z = new int[TABLE * TABLE];
    private static final int[] SUM_XX = new int[TABLE * TABLE];
    private static final int[] SUM_XZ = new int[TABLE * TABLE];
    private static final int[] SUM_ZZ = new int[TABLE * TABLE];
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);
    private static final long[] HELD = new long[GRID * GRID];  // packed chunk position, or Long.MIN_VALUE when free
    /** Ticks since this slot's chunk was last refreshed — gates the sweep re-extraction. */
    private static final int[] AGE = new int[GRID * GRID];
    private static final int[] USED = new int[GRID * GRID];
    private static final float[] BORN = new float[GRID * GRID];
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final Matrix4f MATRIX = new Matrix4f();  // refilled per draw: modelview translated to the anchor
    private static double base = Tempo.seconds();
    private static int data;  // GL texture, SLOTS × 2 texels
    private static int dirtyFrom = Integer.MAX_VALUE;  // first changed column; upload covers [dirtyFrom, dirtyTo)
    private static int dirtyTo = -1;
    private static boolean anchored;
    private static double anchorX, anchorY, anchorZ;
    private static ClientLevel level;
    private static int sweep;
    private static int count;
    private static boolean riverWas;
    /**
     * The 20×20 area is the chunk plus the 2-block reach of the 5×5 mask on each side.
     */
    private static final int[] PROBE_Y;  // cache of the land probes around a chunk (20×20 blocks)
    private static final boolean[] PROBE_DRY;

    static {
        Arrays.fill(HELD, Long.MIN_VALUE);
        PROBE_Y = new int[400];
        PROBE_DRY = new boolean[400];
    }

    private static float now() {
        // Wrapping at an hour keeps the float time small enough to stay precise. BORN uses the
        // same clock, so reveal times compare directly.
        return (float) ((Tempo.seconds() - base) % 3600.0);
    }

    private static boolean shore() {
        return FxConfig.shoreFoam && FxConfig.shoreFoamStrength > 0.0;
    }

    private static boolean river() {
        return FxConfig.riverFoam;
    }

    private static boolean on() {
        return shore() || river();
    }

    public static void onWaterEdgeTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        var current = minecraft.f_91073_;
        var player = minecraft.f_91074_;
        if (current == null || player == null || !on() || !DynamicFogHandler.active()) {
            if (anchored) { reset(); }
            Diagnostics.skip(Diagnostics.SHORE, "disabled");
            Diagnostics.skip(Diagnostics.RIVERS, "disabled");
            return;
        }
        if (minecraft.m_91104_()) {
            return;  // hold everything still while paused
        }
        if (current != level) {
            level = current;
            reset();  // previous dimension's columns sit at unrelated coordinates
        }
        if (river() != riverWas) {
            riverWas = river();
            // Setting ages to MAX_AGE makes every slot due. The rotation in step() still refreshes
            // only one per tick.
            Arrays.fill(AGE, MAX_AGE);  // every chunk is due for a re-extraction
        }
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        if (!anchored || Math.abs(x - anchorX) > REACH || Math.abs(z - anchorZ) > REACH || Math.abs(y - anchorY) > REACH) {
            reset(); // re-anchor before relative coordinates get large enough to lose float precision
            anchorX = Math.floor(x);
            anchorY = Math.floor(y);
            anchorZ = Math.floor(z);
            anchored = true;
        }
        step(player.m_146903_(), player.m_146907_());
        if (shore()) {
            Diagnostics.mark(Diagnostics.SHORE, Diagnostics.detail() ? count + " shore columns" : null);
        } else {
            Diagnostics.skip(Diagnostics.SHORE, "disabled");
        }
        if (river()) {
            Diagnostics.mark(Diagnostics.RIVERS, Diagnostics.detail() ? count + " columns" : null);
        } else {
            Diagnostics.skip(Diagnostics.RIVERS, "disabled");
        }
    }

    private static void reset() {
        for (float[] row : ROW) {
            Arrays.fill(row, 0.0f);
        }
        Arrays.fill(HELD, Long.MIN_VALUE);
        Arrays.fill(USED, 0);
        count = 0;
        anchored = false;
        dirtyFrom = 0;
        dirtyTo = SLOTS;  // the whole texture is cleared on the next upload
    }

    /**
     * One re-extraction per tick at most: first a slot that does not hold the chunk it should, searched from
     * {@link #sweep}; otherwise the next slot in rotation once it has aged past {@link #MAX_AGE}.
     */
    private static void step(int blockX, int blockZ) {
        int centerX = SectionPos.m_123171_(blockX), centerZ = SectionPos.m_123171_(blockZ);
        for (int i = 0; i < AGE.length; i++) {
            AGE[i]++;
        }
        int target = -1;
        for (int n = 0; n < HELD.length && target < 0; n++) {
            int slot = (sweep + n) % HELD.length;
            if (HELD[slot] != key(wanted(centerX, slot % GRID), wanted(centerZ, slot / GRID))) {
                target = slot;
            }
        }
        if (target < 0) {
            sweep = (sweep + 1) % HELD.length;
            if (AGE[sweep] < MAX_AGE) {
                return;
            }
            target = sweep;
        }
        refresh(target, wanted(centerX, target % GRID), wanted(centerZ, target / GRID));
    }

    private static long key(int chunkX, int chunkZ) {
        // The mask stops a negative z from sign-extending over the x half.
        return (long) chunkX << 32 | chunkZ & 0xffff_ffffL;
    }

    /** The chunk coordinate a grid slot stands for: the one within two chunks of {@code center}. */
    private static int wanted(int center, int slot) {
        int low = center - GRID / 2;
        // This gives the one coordinate in [center − 2, center + 2] that is congruent to slot mod
        // 5, matching slot(). With center 7, slot 0 gives 5 and slot 3 gives 8.
        return low + Math.floorMod(slot - low, GRID);
    }

    private static int slot(int chunkX, int chunkZ) {
        return Math.floorMod(chunkX, GRID) + Math.floorMod(chunkZ, GRID) * GRID;
    }

    private static int cell(int blockX, int blockZ) {
        // The 80×80 ring of cells is indexed by world block mod 80. Each chunk's cells stay put
        // while the player moves, and no two chunks within the grid collide.
        return Math.floorMod(blockX, SPAN) + Math.floorMod(blockZ, SPAN) * SPAN;
    }

    /** Is the chunk containing this block currently held? */
    private static boolean held(int blockX, int blockZ) {
        // The shift is a floor division, so negative block coordinates map to the right chunk.
        return HELD[slot(blockX >> 4, blockZ >> 4)] == key(blockX >> 4, blockZ >> 4);
    }

    private static void refresh(int slot, int chunkX, int chunkZ) {
        // A chunk counts only once it exists and its light data is ready. Otherwise the slot is
        // freed and stays mismatched, so step() picks it again on later ticks.
        boolean loaded = level.m_7232_(chunkX, chunkZ) && level.m_5518_().m_284439_(SectionPos.m_123173_(chunkX, 0, chunkZ));
        // The reveal time is set only when a slot newly takes this chunk, so periodic
        // re-extraction does not restart it.
        if (loaded && HELD[slot] != key(chunkX, chunkZ)) {
            BORN[slot] = now();
        }
        HELD[slot] = loaded ? key(chunkX, chunkZ) : Long.MIN_VALUE;
        AGE[slot] = 0;
        if (loaded) {
            classify(chunkX, chunkZ);
        }
        // neighbours read this chunk's cells for their land masks and currents, so rebuild them too
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                columns(chunkX + dx, chunkZ + dz);
            }
        }
    }

    private static boolean watery(BlockState state) {
        return state.m_60819_().m_205070_(FluidTags.f_13131_);
    }

    private static void classify(int chunkX, int chunkZ) {
        LevelChunk chunk = level.m_6325_(chunkX, chunkZ);
        int sections = chunk.m_151559_();
        // The array only grows, sized to the tallest chunk seen so far.
        if (WET.length < sections) {
            WET = new boolean[sections];
        }
        // one palette check per section, so dry sections are skipped without reading their blocks
        for (int i = 0; i < sections; i++) {
            LevelChunkSection section = chunk.m_183278_(i);
            WET[i] = !section.m_188008_() && section.m_63002_(WaterEdge::watery);
        }
        int minSection = chunk.m_151560_();
        boolean moving = river();
        RIVERY[slot(chunkX, chunkZ)] = false;
        for (int z = chunkZ << 4; z < (chunkZ << 4) + 16; z++) {
            for (int x = chunkX << 4; x < (chunkX << 4) + 16; x++) {
                int i = cell(x, z);
                SURFACE[i] = LAND;
                MOVE[i] = 0;
                // The heightmap gives the first free block above the column; −1 lands on the
                // topmost motion-blocking block.
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
                int y = top;
                int found = Integer.MIN_VALUE;
                // search down from the heightmap, at most 64 blocks, for the first water block
                while (y >= top - 64) {
                    int index = (y >> 4) - minSection;
                    if (index < 0) {
                        break;
                    }
                    if (index >= sections) {
                        y--;
                        continue;
                    }
                    if (!WET[index]) {
                        // Jump to the top block of the section below, e.g. y = 70 goes to 63, so
                        // dry sections cost one step.
                        y = (y >> 4 << 4) - 1;
                        continue;
                    }
                    if (chunk.m_183278_(index).m_63007_(x & 15, y & 15, z & 15).m_205070_(FluidTags.f_13131_)) {
                        found = y;
                        break;
                    }
                    y--;
                }
                if (found != Integer.MIN_VALUE) {
                    CURSOR.m_122178_(x, found, z);
                    FluidState fluid = level.m_6425_(CURSOR);
                    CURSOR.m_122173_(Direction.UP);
                    boolean covered = !level.m_6425_(CURSOR).m_76178_();
                    CURSOR.m_122173_(Direction.DOWN);
                    boolean exposed = moving && !covered && found == top;
                    boolean flows = false;
                    // A push vector is taken only for exposed, non-source flowing water whose
                    // boolean state flag is false.
                    if (exposed && !fluid.m_76170_() && fluid.m_76152_() instanceof FlowingFluid && !(boolean) fluid.m_61143_(FlowingFluid.f_75947_)) {
                        Vec3 push = fluid.m_76179_(level, CURSOR);
                        FLOW_X[i] = (float) push.f_82479_;
                        FLOW_Z[i] = (float) push.f_82481_;
                        // This compares the squared horizontal length, so the current must exceed
                        // 0.1 blocks.
                        flows = push.f_82479_ * push.f_82479_ + push.f_82481_ * push.f_82481_ > 0.01;
                    }
                    // Parsed as (!source && !flows) || covered. Covered water never foams. Flowing
                    // water foams only with a usable current, so with river foam off every
                    // non-source column becomes FLOW.
                    if (!fluid.m_76170_() && !flows || covered) {
                        SURFACE[i] = FLOW;
                    } else {
                        SURFACE[i] = CURSOR.m_123342_() + fluid.m_76155_(level, CURSOR);
                        int block = level.m_45517_(LightLayer.BLOCK, CURSOR);
                        int sky = level.m_45517_(LightLayer.SKY, CURSOR);
                        CURSOR.m_122173_(Direction.UP);
                        block = Math.max(block, level.m_45517_(LightLayer.BLOCK, CURSOR));
                        sky = Math.max(sky, level.m_45517_(LightLayer.SKY, CURSOR));
                        // Block light is in the high nibble: block 14 with sky 15 gives 239.
                        LIGHT[i] = block * 16 + sky;  // brighter of the surface and the block above it
                        if (flows) {
                            MOVE[i] = 2;
                        } else if (exposed && level.m_204166_(CURSOR).m_203656_(BiomeTags.f_207605_)) {
                            MOVE[i] = 1;
                            RIVERY[slot(chunkX, chunkZ)] = true;
                        }
                    }
                }
            }
        }
    }

    /** Rebuilds one held chunk's instances from its classified cells. */
    private static void columns(int chunkX, int chunkZ) {
        int s = slot(chunkX, chunkZ);
        if (HELD[s] != key(chunkX, chunkZ)) {
            return;
        }
        int first = s * PER_CHUNK;
        int used = 0;
        Arrays.fill(PROBE_Y, Integer.MIN_VALUE);
        int ox = (chunkX << 4) - 2;
        int oz = (chunkZ << 4) - 2;
        // The drift tables cover 32×32 blocks: the chunk plus 8 on each side. For lx in [8, 23],
        // window indices i0 = lx − 8 ≥ 0 and i1 = lx + 9 ≤ 32 stay inside the 33-wide table.
        // Keeping i and j below 32 also keeps every moment sum well inside int range.
        int ax = (chunkX << 4) - REACH_RIVER;
        int az = (chunkZ << 4) - REACH_RIVER;
        if (RIVERY[s]) {
            sums(ax, az);
        }
        for (int z = chunkZ << 4; z < (chunkZ << 4) + 16; z++) {
            for (int x = chunkX << 4; x < (chunkX << 4) + 16; x++) {
                int i = cell(x, z);
                if (SURFACE[i] != LAND && SURFACE[i] != FLOW) {
                    int land = 0;
                    int move = MOVE[i];
                    // The 0.05 keeps a surface lying exactly on a block boundary, such as 63.0,
                    // inside block 62 for the side probes.
                    int wy = Mth.m_14143_(SURFACE[i] - 0.05f);
                    // one bit per solid block at water level in the 5×5 neighbourhood
                    for (int b = 0; b < GRID * GRID && move != 2; b++) {
                        int lx = x + b % 5 - 2;
                        int lz = z + b / 5 - 2;
                        if (held(lx, lz)) {
                            // The probe cache covers the chunk plus the 2-block reach of the mask:
                            // 20×20, p in 0..399. An entry counts only for the water level it was
                            // taken at.
                            int p = (lz - oz) * 20 + (lx - ox);
                            boolean dry;
                            if (PROBE_Y[p] == wy) {
                                dry = PROBE_DRY[p];
                            } else {
                                BlockState beside = level.m_8055_(CURSOR.m_122178_(lx, wy, lz));
                                // Any non-water, non-air block counts as land, including plants
                                // and other non-solid blocks.
                                dry = !beside.m_60819_().m_205070_(FluidTags.f_13131_) && !beside.m_60795_();
                                PROBE_Y[p] = wy;
                                PROBE_DRY[p] = dry;
                            }
                            if (dry) {
                                land |= 1 << b;
                            }
                        }
                    }
                    int code = move == 2 ? current(x, z) : move == 1 ? drift(x - ax, z - az) : 0;
                    if (land != 0 || code != 0) {
                        int o = (first + used++) * 4;
                        ROW[0][o] = (float) (x - anchorX);
                        ROW[0][o + 1] = (float) (SURFACE[i] - anchorY);
                        ROW[0][o + 2] = (float) (z - anchorZ);
                        // The +1 keeps a used column nonzero even at light 0, so it differs from a
                        // cleared slot's 0. The range is 1..256.
                        ROW[0][o + 3] = LIGHT[i] + 1;
                        // The 25-bit land mask is split into 13 low bits and 12 high bits so each
                        // half is an integer below 2^24 and survives the float exactly. A full
                        // mask 0x1FFFFFF becomes 8191 and 4095.
                        ROW[1][o] = land & 0x1fff;
                        ROW[1][o + 1] = land >>> 13;
                        ROW[1][o + 2] = BORN[s];
                        ROW[1][o + 3] = code;
                    }
                }
            }
        }
        for (float[] row : ROW) {
            // Zeroing the rest of the chunk's 256-instance block stops columns left over from a
            // previous rebuild from being drawn.
            Arrays.fill(row, (first + used) * 4, (first + PER_CHUNK) * 4, 0.0f);
        }
        // count is kept incrementally as the sum of USED, and no rescan is done.
        count += used - USED[s];
        USED[s] = used;
        dirtyFrom = Math.min(dirtyFrom, first);
        dirtyTo = Math.max(dirtyTo, first + PER_CHUNK);
    }

    /** Packs a direction as 4 bits of angle, a presence bit, 2 bits of speed and a flowing bit. */
    private static int pack(float angle, int speed, boolean flowing) {
        // Bit 4 is always set, so any packed direction is nonzero and 0 keeps meaning "no
        // direction". The angle index wraps through floorMod, so atan2's negative angles map too:
        // -π/2 gives round(-4) = -4, which becomes 12. An angle of π/2 with speed 3, flowing,
        // packs to 4|16|96|128 = 244.
        return Math.floorMod(Math.round(angle / STEP), 16) | 0x10 | speed << 5 | (flowing ? 128 : 0);
    }

    /** Direction of the flowing water averaged over the 3×3 neighbourhood, or 0 when it cancels out. */
    private static int current(int x, int z) {
        float fx = 0.0f;
        float fz = 0.0f;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (held(x + dx, z + dz)) {
                    int n = cell(x + dx, z + dz);
                    if (MOVE[n] == 2) {
                        fx += FLOW_X[n];
                        fz += FLOW_Z[n];
                    }
                }
            }
        }
        // This is the same 0.1 length threshold as in classify(), applied to the summed 3×3 push.
        return fx * fx + fz * fz < 0.01f ? 0 : pack((float) Math.atan2(fz, fx), 3, true);
    }

    /** Fills the integral images of count, first and second moments of the river columns from (ax, az). */
    private static void sums(int ax, int az) {
        for (int j = 0; j < AREA; j++) {
            int n = 0;
            int sx = 0;
            int sz = 0;
            int sxx = 0;
            int sxz = 0;
            int szz = 0;
            for (int i = 0; i < AREA; i++) {
                if (held(ax + i, az + j) && MOVE[cell(ax + i, az + j)] == 1) {
                    n++;
                    sx += i;
                    sz += j;
                    sxx += i * i;
                    sxz += i * j;
                    szz += j * j;
                }
                // Row 0 and column 0 of each table are never written, so they stay zero. window()
                // relies on that for its left and top borders.
                int k = (j + 1) * TABLE + i + 1;
                int up = j * TABLE + i + 1;
                SUM_N[k] = SUM_N[up] + n;
                SUM_X[k] = SUM_X[up] + sx;
                SUM_Z[k] = SUM_Z[up] + sz;
                SUM_XX[k] = SUM_XX[up] + sxx;
                SUM_XZ[k] = SUM_XZ[up] + sxz;
                SUM_ZZ[k] = SUM_ZZ[up] + szz;
            }
        }
    }

    /** Sum of an integral image over the pooling window centred on (lx, lz). */
    private static float window(int[] table, int lx, int lz) {
        int i0 = lx - REACH_RIVER;
        int i1 = lx + REACH_RIVER + 1;
        int j0 = lz - REACH_RIVER;
        int j1 = lz + REACH_RIVER + 1;
        return table[j1 * TABLE + i1] - table[j0 * TABLE + i1] - table[j1 * TABLE + i0] + table[j0 * TABLE + i0];
    }

    /**
     * Drift direction of a river column: the principal axis of the river columns in the pooling window, oriented
     * towards the bias direction, with a strength from the window's anisotropy.
     */
    private static int drift(int lx, int lz) {
        float n = window(SUM_N, lx, lz);
        // Fewer than 6 river columns in the 17×17 window give no drift.
        if (n < 6.0f) {
            return 0;
        }
        float mx = window(SUM_X, lx, lz) / n;
        float mz = window(SUM_Z, lx, lz) / n;
        float cxx = window(SUM_XX, lx, lz) / n - mx * mx;
        float czz = window(SUM_ZZ, lx, lz) / n - mz * mz;
        float cxz = window(SUM_XZ, lx, lz) / n - mx * mz;
        float trace = cxx + czz;
        float diff = cxx - czz;
        // For a 2×2 covariance this is (λ1 − λ2)/(λ1 + λ2), in [0, 1]. It is 0 for a round blob of
        // columns and near 1 for a thin straight channel.
        float aniso = trace > 0.001f ? (float) Math.sqrt(diff * diff + 4.0f * cxz * cxz) / trace : 0.0f;
        if (aniso < 0.12f) {
            return 0;
        }
        // The angle of the principal axis lies in (−π/2, π/2]. It is only an axis, so the next
        // step chooses which way along it the drift points.
        float theta = 0.5f * (float) Math.atan2(2.0f * cxz, diff);
        float along = Mth.m_14089_(theta) * BIAS_X + Mth.m_14031_(theta) * BIAS_Z;
        // This is a smooth sign of the projection on the bias. It is ±1 when the axis is well
        // aligned with (0.8, 0.6) and drops towards 0 as the axis turns perpendicular, which also
        // weakens the strength.
        float sign = along / (float) Math.sqrt(along * along + 0.01f);
        // Anisotropy from 0.12 to 0.40 ramps to full strength. Rounding to 0..3 can give speed 0
        // while the direction stays present.
        float strength = Math.abs(sign) * Mth.m_14036_((aniso - 0.12f) / 0.28f, 0.0f, 1.0f);
        return pack(sign >= 0.0f ? theta : theta + 3.1415927f, Mth.m_14045_(Math.round(strength * 3.0f), 0, 3), false);
    }

    public static void onRenderWaterEdgeStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        if (anchored && count != 0 && LightTint.lightmap != null) {
            SkyProgram program = SkyProgram.SHORE;
            if (!program.ready()) {
                return;
            }
            int foam = SkyProgram.texture(WaterShine.FOAM);
            upload();
            Vec3 eye = event.getCamera().m_90583_();
            float ox = (float) (anchorX - eye.f_82479_);
            float oy = (float) (anchorY - eye.f_82480_);
            float oz = (float) (anchorZ - eye.f_82481_);
            MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);
            RenderSystem.enableDepthTest();
            // Foam blends over the water without writing depth.
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableCull();
            RenderSystem.enablePolygonOffset();
            // The negative offset pulls the foam towards the camera so it does not z-fight with
            // the water surface it lies on.
            RenderSystem.polygonOffset(-1.0f, -3.0f);
            program.begin();
            SkyProgram.texture(3, foam);
            SkyProgram.texture(2, data);
            SkyProgram.texture(1, LightTint.lightmap.m_117963_());
            SkyProgram.texture(0, Haze.noiseTexture());
            program.transform(0, MATRIX);
            GL20.glUniform3f(program.uniform(1), ox, oy, oz);
            GL20.glUniform4f(program.uniform(2), now(), RenderSystem.getShaderFogStart(),
                    RenderSystem.getShaderFogEnd(), shore() ? (float) FxConfig.shoreFoamStrength : 0.0f);
            float[] fog = RenderSystem.getShaderFogColor();
            GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 1.0f);
            // This reduction keeps large anchors precise as floats. Java's % keeps the sign, so
            // −1500 gives −476.
            GL20.glUniform4f(program.uniform(4), (float) anchorX % 1024.0f, (float) anchorZ % 1024.0f,
                    river() ? 1.0f : 0.0f, 0.0f);
            // Every slot is drawn, 38400 vertices in all. Cleared slots hold zeros.
            program.draw(SLOTS * 6);  // two triangles per column
            program.end();
            RenderSystem.polygonOffset(0.0f, 0.0f);
            RenderSystem.disablePolygonOffset();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            return;
        }
    }

    private static void upload() {
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 2, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirtyFrom = 0;
            dirtyTo = SLOTS;
        }
        // A clean range (MAX_VALUE to −1) gives a negative n, so nothing is uploaded.
        int n = dirtyTo - dirtyFrom;
        if (n <= 0) {
            return;
        }
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        for (int row = 0; row < 2; row++) {
            UPLOAD.clear();
            // UPLOAD holds one full row, so any dirty range fits.
            UPLOAD.put(ROW[row], dirtyFrom * 4, n * 4).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, dirtyFrom, row, n, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        dirtyFrom = Integer.MAX_VALUE;
        dirtyTo = -1;
    }
}
