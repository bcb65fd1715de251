package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.PortalParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Draws an effect over lit Nether portals near the player after the particle stage.
 *
 * <p>Portal cells are scanned per chunk, merged into one box per connected plane, and the nearest
 * boxes plus recently snuffed ones ("ghosts") are uploaded as rows of a small float texture that the
 * shader reads. Vanilla portal particles inside the padded bounds of a drawn box are dropped by
 * {@link PortalProviders}.</p>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class NetherPortalFx {
    private NetherPortalFx() {
    }

    // --- gathering: portal cells near the player ---

    /** Chunk radius scanned around the player. */
    private static final int RADIUS = 3;
    private static final int SIDE = RADIUS * 2 + 1;
    private static final int INNER = 3;
    private static final int KEEP = 160;
    private static final int MAX_CELLS = 960;
    /** Horizontal reach of the cells taken into a build. */
    private static final double REACH = 60.0;
    private static final double CLEAR = 2.5;
    /** Burning boxes past this stop rendering and stop owning their particles. */
    private static final int MAX_RECTS = 12;
    /** Dying boxes past this drop off the end. */
    private static final int MAX_GHOSTS = 4;
    /**
     * The texture is allocated 16 texels wide and each row upload writes SLOTS texels, so
     * MAX_RECTS plus MAX_GHOSTS must not exceed 16.
     */
    private static final int SLOTS = MAX_RECTS + MAX_GHOSTS;
    /** Size of the ring of recent ignitions and snuffs. */
    private static final int EVENTS = 128;
    /** Edits older than this are ignored when dating a box. */
    private static final float EVENT_WINDOW = 2.0f;
    /** A dying box lingers this long after it was snuffed. */
    private static final float GHOST_LIFE = 1.7f;

    /** Cached portal cells of one chunk, with a signature to skip unchanged rescans. */
    private static final class Cells {
        final int chunkX, chunkZ;
        int count;
        long signature;
        final long[] cells = new long[KEEP];
        final boolean[] alongZ = new boolean[KEEP];

        Cells(final int chunkX, final int chunkZ) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }
    }

    /** Portal cells per chunk, keyed by chunk position. */
    private static final Map<Long, Cells> CACHE = new HashMap<>();

    /** Merged boxes; only the nearest get a shader slot. */
    private static final int MAX_GROUPS = 24;
    private static final boolean[] GROUP_ALONG_Z = new boolean[MAX_GROUPS];
    private static final int[] GROUP_PLANE = new int[MAX_GROUPS];
    private static final int[] GROUP_U0 = new int[MAX_GROUPS];
    private static final int[] GROUP_U1 = new int[MAX_GROUPS];
    private static final int[] GROUP_Y0 = new int[MAX_GROUPS];
    private static final int[] GROUP_Y1 = new int[MAX_GROUPS];
    private static final double[] GROUP_DISTANCE = new double[MAX_GROUPS];
    private static final boolean[] GROUP_TAKEN = new boolean[MAX_GROUPS];
    /** Padded bounds of the live boxes, read by {@link #owns}. */
    private static final double[] BOUNDS = new double[MAX_RECTS * 6];

    // --- slots: one per burning or dying box ---

    /**
     * Burning boxes, stride seven: min xyz, max xyz and the axis flag. {@link #PREV} holds the table
     * of the previous build.
     */
    private static final int[] BOX = new int[MAX_RECTS * 7];
    private static final int[] PREV = new int[MAX_RECTS * 7];
    /** Dying boxes: bounds exactly as they burned, death moment in {@link #GHOST_DIE}. */
    private static final int[] GHOST_BOX = new int[MAX_GHOSTS * 7];
    private static final float[] GHOST_DIE = new float[MAX_GHOSTS];
    /**
     * rects never exceeds MAX_RECTS and ghosts never exceeds MAX_GHOSTS. BOX and BOUNDS are valid
     * only in their first rects entries.
     */
    private static int rects, ghosts;
    /** Ring of portal edits; unused entries hold a time outside the window. */
    private static final long[] EVENT_POS = new long[EVENTS];
    private static final float[] EVENT_TIME = new float[EVENTS];
    private static final boolean[] EVENT_LIT = new boolean[EVENTS];
    private static int eventNext;
    static { Arrays.fill(EVENT_TIME, -100.0f); }

    /** Chunks with portal edits waiting for a rescan, drained before the next draw. */
    private static final long[] PENDING = new long[8];
    private static int pendingCount;
    private static ClientLevel known;

    private static int wide, inner, ticks;
    /** Tells the next frame to upload the rows again. */
    private static boolean dirty;

    // --- the rows uploaded per slot ---

    /** Slot rows: box min relative to the anchor and the axis flag. */
    private static final float[] ROW_A = new float[SLOTS * 4];
    /** Slot rows: box max relative to the anchor and a per-box hash. */
    private static final float[] ROW_B = new float[SLOTS * 4];
    /** Slot rows: birth and death seconds per box. */
    private static final float[] ROW_C = new float[SLOTS * 4];
    private static int data;

    /** The world position the uploaded rows are relative to, floored. */
    private static double anchorX, anchorY, anchorZ;

    /** Playback seconds, wrapped hourly to keep float precision. */
    private static float seconds() {
        // At 3600 a float still resolves steps of about 0.00024 seconds.
        return (float) (Tempo.seconds() % 3_600.0);
    }

    /** Seconds since a playback moment, safe across the hourly wrap above. */
    private static float ago(final float time) {
        final float age = seconds() - time;
        // Correct while the true age is under an hour: written at 3599.5 and read at 0.3, the raw
        // difference -3599.2 becomes 0.8.
        return age < 0.0f ? age + 3_600.0f : age;
    }

    // --- edits and the fog gate ---

    private static boolean on() {
        return FxConfig.netherPortalFx
                && DynamicFogHandler.active()
                && !ColorGrade.shaderPackActive()
                && SkyProgram.NETHER_PORTAL.ready();
    }

    /** Whether a world point lies inside the padded bounds of one of our burning boxes. */
    public static boolean owns(final double x, final double y, final double z) {
        if (rects == 0 || !on()) return false;
        for (int i = 0; i < rects; i++) {
            final int o = i * 6;
            // The comparisons are strict, so a point exactly on a padded edge is not owned.
            if (x > BOUNDS[o] && x < BOUNDS[o + 3] && y > BOUNDS[o + 1] && y < BOUNDS[o + 4]
                    && z > BOUNDS[o + 2] && z < BOUNDS[o + 5]) return true;
        }
        return false;
    }

    /**
     * Zeroing rects and ghosts stops drawing and particle ownership. The arrays keep old data
     * until the next build overwrites it.
     */
    private static void clear() {
        CACHE.clear();
        known = null;
        pendingCount = 0;
        ghosts = 0;
        rects = 0;
        inner = 0;
        wide = 0;
        Arrays.fill(EVENT_TIME, -100.0f);
    }

    /** Logs a portal block lighting or going out and queues its chunk for a rescan. */
    public static void changed(final ClientLevel level,
                               final BlockPos pos,
                               final BlockState old,
                               final BlockState now) {
        final boolean lit = now.m_60713_(Blocks.f_50142_);
        // Only edits whose block test differs between old and new state are logged, and only in
        // the level the tick took as current. Until then clear leaves known null and edits are
        // ignored.
        if (lit != old.m_60713_(Blocks.f_50142_) && level == known && FxConfig.netherPortalFx) {
            // EVENTS must stay a power of two for this mask. The mask also keeps the index in
            // 0..127 after eventNext overflows, as -1 & 127 is 127.
            final int i = eventNext++ & (EVENTS - 1);
            EVENT_POS[i] = pos.m_121878_();
            EVENT_TIME[i] = seconds();
            EVENT_LIT[i] = lit;
            // Arithmetic shift floors, so block -1 lands in chunk -1.
            final long key = ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            for (int k = 0; k < pendingCount; k++) {
                if (PENDING[k] == key) return;
            }
            // A ninth distinct chunk before the next draw is not queued. The rolling scans still
            // reach it.
            if (pendingCount < PENDING.length) PENDING[pendingCount++] = key;
        }
    }

    private static void flush(final Minecraft mc) {
        final ClientLevel level = mc.f_91073_;
        final LocalPlayer player = mc.f_91074_;
        boolean changed = false;
        if (level != null && player != null && level == known) {
            for (int i = 0; i < pendingCount; i++) {
                changed |= scan(level, ChunkPos.m_45592_(PENDING[i]), ChunkPos.m_45602_(PENDING[i]));
            }
            if (changed) build(player);
        }
        // Cleared even when the level is gone or changed, so keys from another level never get
        // scanned.
        pendingCount = 0;
    }

    /**
     * The time of a matching edit inside a box within {@link #EVENT_WINDOW}, or -1 if there is none.
     */
    private static float eventTime(final int[] box, final int o, final boolean lit) {
        float best = -1.0f;
        float bestAge = 0.0f;
        for (int i = 0; i < EVENTS; i++) {
            if (EVENT_LIT[i] != lit) continue;
            final float age = ago(EVENT_TIME[i]);
            // Every accepted edit raises bestAge and younger ones are skipped, so this returns the
            // oldest matching edit still inside the window. On equal ages the later ring index
            // wins.
            if (age > EVENT_WINDOW || age < bestAge) continue;
            final long p = EVENT_POS[i];
            final int x = BlockPos.m_121983_(p);
            final int y = BlockPos.m_122008_(p);
            final int z = BlockPos.m_122015_(p);
            if (x >= box[o] && x < box[o + 3]
                    && y >= box[o + 1] && y < box[o + 4]
                    && z >= box[o + 2] && z < box[o + 5]) {
                best = EVENT_TIME[i];
                bestAge = age;
            }
        }
        return best;
    }

    /** Writes one record's three rows at a slot. */
    private static void put(final int slot, final int[] box, final int o,
                            final float birth, final float death) {
        // Four floats per slot, one RGBA texel per row.
        final int a = slot * 4;
        ROW_A[a] = (float) (box[o] - anchorX);
        ROW_A[a + 1] = (float) (box[o + 1] - anchorY);
        ROW_A[a + 2] = (float) (box[o + 2] - anchorZ);
        ROW_A[a + 3] = box[o + 6];
        ROW_B[a] = (float) (box[o + 3] - anchorX);
        ROW_B[a + 1] = (float) (box[o + 4] - anchorY);
        ROW_B[a + 2] = (float) (box[o + 5] - anchorZ);
        // Depends only on the min corner, so a box keeps its value across builds and as a ghost.
        // Products wrap on overflow, and the low 16 bits scaled by 1/65536 land in [0, 1), so
        // 0x8000 gives 0.5.
        ROW_B[a + 3] = ((box[o] * 73856093 ^ box[o + 1] * 19349663 ^ box[o + 2] * 83492791) & 0xFFFF)
                / 65_536.0f;
        // A birth of -1 marks no recent lighting edit, and a death of -1 marks a box still
        // burning.
        ROW_C[a] = birth;
        ROW_C[a + 1] = death;
        ROW_C[a + 2] = 0.0f;
        ROW_C[a + 3] = 0.0f;
    }

    /** Lays every ghost at the slots after the burning boxes. */
    private static void layGhosts() {
        for (int g = 0; g < ghosts; g++) {
            put(rects + g, GHOST_BOX, g * 7, -1.0f, GHOST_DIE[g]);
        }
        dirty = true;
    }

    /** Drops ghosts that have lived past {@link #GHOST_LIFE} out of the table. */
    private static void expireGhosts() {
        int kept = 0;
        for (int g = 0; g < ghosts; g++) {
            // Compacts in place and keeps the order, so index zero stays the oldest ghost for the
            // drop in build.
            if (ago(GHOST_DIE[g]) > GHOST_LIFE) continue;
            if (kept != g) {
                System.arraycopy(GHOST_BOX, g * 7, GHOST_BOX, kept * 7, 7);
                GHOST_DIE[kept] = GHOST_DIE[g];
            }
            kept++;
        }
        if (kept == ghosts) return;
        ghosts = kept;
        layGhosts();
    }

    public static void onNetherPortalTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        final Minecraft mc = Minecraft.m_91087_();
        final ClientLevel level = mc.f_91073_;
        final LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            clear();
            return;
        }
        // Nothing changes while the game is paused.
        if (mc.m_91104_()) return;
        if (!FxConfig.netherPortalFx) {
            // Clears only once. While disabled the tick returns before any scan.
            if (rects > 0 || !CACHE.isEmpty()) clear();
            return;
        }
        // A new level drops everything cached for the old one.
        if (level != known) {
            clear();
            known = level;
        }

        final int px = SectionPos.m_123171_(player.m_146903_());
        final int pz = SectionPos.m_123171_(player.m_146907_());
        // Two staggered scans per tick: one chunk of the wide ring around the player and one of the
        // three-by-three right around them.
        final int slot = wide++ % (SIDE * SIDE);
        if (scan(level, px - RADIUS + (slot % SIDE), pz - RADIUS + (slot / SIDE))) rebuild = true;
        // Slots 0..8 map onto the 3 by 3 around the player. Slot 4 is the player's own chunk,
        // rescanned every 9 ticks.
        final int near = inner++ % (INNER * INNER);
        if (scan(level, px - 1 + (near % INNER), pz - 1 + (near / INNER))) rebuild = true;
        // Eviction runs once per sweep. Chunks up to RADIUS + 1 away on the larger axis stay
        // cached.
        if (slot == 0) {
            final Iterator<Cells> it = CACHE.values().iterator();
            while (it.hasNext()) {
                final Cells cells = it.next();
                if (Math.max(Math.abs(cells.chunkX - px), Math.abs(cells.chunkZ - pz)) > RADIUS + 1) {
                    it.remove();
                    rebuild = true;
                }
            }
        }
        // The rebuild every 20 ticks lets ranking, the anchor and BOUNDS follow the player when no
        // cell changed.
        if (rebuild || ++ticks % 20 == 0) {
            // rebuild is a static flag declared after this method.
            rebuild = false;
            build(player);
        }
    }

    /** Set when a scan changed the cache, so the tick rebuilds right away. */
    private static boolean rebuild;

    /**
     * Rescans one chunk into its cache slot. A chunk with no cells is dropped.
     *
     * @return whether the chunk's portal cells changed
     */
    private static boolean scan(final ClientLevel level, final int chunkX, final int chunkZ) {
        final long key = ChunkPos.m_45589_(chunkX, chunkZ);
        final LevelChunk chunk = level.m_7726_().m_62227_(chunkX, chunkZ, false);
        // When no chunk comes back its entry goes, and this reports a change only if an entry
        // existed.
        if (chunk == null) return CACHE.remove(key) != null;
        final Cells cells = CACHE.get(key);

        int count = 0;
        long signature = 0L;
        final int minY = level.m_141937_();
        // Scratch arrays are allocated once a cell shows up, most chunks never have one.
        long[] found = null;
        boolean[] along = null;
        for (int index = 0; index < chunk.m_151559_(); index++) {
            final LevelChunkSection section = chunk.m_183278_(index);
            // Sections these checks rule out skip the 4096 block reads.
            if (section.m_188008_() || !section.m_63002_(NetherPortalFx::portal)) continue;
            // Sections are 16 high from minY: with minY -64, index 5 starts at 16.
            final int baseY = minY + (index << 4);
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        final BlockState state = section.m_62982_(x, y, z);
                        if (!state.m_60713_(Blocks.f_50142_)) continue;
                        if (found == null) {
                            found = new long[KEEP];
                            along = new boolean[KEEP];
                        }
                        final long pos = BlockPos.m_121882_(
                                (chunkX << 4) + x, baseY + y, (chunkZ << 4) + z);
                        final boolean alongZ = state.m_61143_(NetherPortalBlock.f_54904_) == Direction.Axis.Z;
                        // Order-sensitive sum: moving a cell or flipping its axis changes the signature.
                        signature = signature * 31L + pos + (alongZ ? 1L : 0L);
                        // Cells past KEEP still count toward count and the signature but are not
                        // stored.
                        if (count < KEEP) {
                            found[count] = pos;
                            along[count] = alongZ;
                        }
                        count++;
                    }
                }
            }
        }

        if (count == 0) return CACHE.remove(key) != null;
        if (cells == null) {
            final Cells fresh = new Cells(chunkX, chunkZ);
            CACHE.put(key, fresh);
        } else if (cells.signature == signature && cells.count == count) {
            return false;
        }
        final Cells store = CACHE.get(key);
        store.count = Math.min(count, KEEP);
        store.signature = signature;
        System.arraycopy(found, 0, store.cells, 0, store.count);
        System.arraycopy(along, 0, store.alongZ, 0, store.count);
        return true;
    }

    private static boolean portal(final BlockState state) {
        return state.m_60713_(Blocks.f_50142_);
    }

    /** Merges cached cells into connected frames, drops the far ones and refills the slot table. */
    private static void build(final LocalPlayer player) {
        final double ex = player.m_20185_();
        final double ey = player.m_20188_();
        final double ez = player.m_20189_();

        int cellCount = 0;
        for (final Cells cells : CACHE.values()) {
            // Once MAX_CELLS is reached the remaining cells are skipped, and which ones depends on
            // the map's iteration order.
            for (int i = 0; i < cells.count && cellCount < MAX_CELLS; i++) {
                final BlockPos pos = BlockPos.m_122022_(cells.cells[i]);
                // Cells are kept by horizontal range only.
                if (Math.abs(pos.m_123341_() + 0.5 - ex) > REACH
                        || Math.abs(pos.m_123343_() + 0.5 - ez) > REACH) continue;
                CELL_X[cellCount] = pos.m_123341_();
                CELL_Y[cellCount] = pos.m_123342_();
                CELL_Z[cellCount] = pos.m_123343_();
                CELL_ALONG_Z[cellCount++] = cells.alongZ[i];
            }
        }

        // Group cells in scan order by plane; a cell joins a group when it touches its bounds,
        // diagonals included.
        int groups = 0;
        for (int i = 0; i < cellCount; i++) {
            final boolean alongZ = CELL_ALONG_Z[i];
            // For a portal along Z the plane is its fixed x and u runs along z. Along X it is the
            // reverse.
            final int plane = alongZ ? CELL_X[i] : CELL_Z[i];
            final int u = alongZ ? CELL_Z[i] : CELL_X[i];
            final int y = CELL_Y[i];
            int hit = -1;
            for (int g = 0; g < groups; g++) {
                // Bounds widened by one on each side take edge and diagonal neighbours. A single
                // pass depends on scan order and can split one frame into several groups, which
                // merge joins afterwards.
                if (GROUP_ALONG_Z[g] == alongZ && GROUP_PLANE[g] == plane
                        && u >= GROUP_U0[g] - 1 && u <= GROUP_U1[g] + 1
                        && y >= GROUP_Y0[g] - 1 && y <= GROUP_Y1[g] + 1) {
                    hit = g;
                    break;
                }
            }
            if (hit < 0) {
                // With all groups used, a cell that fits none is dropped.
                if (groups == MAX_GROUPS) continue;
                hit = groups++;
                GROUP_ALONG_Z[hit] = alongZ;
                GROUP_PLANE[hit] = plane;
                GROUP_U1[hit] = GROUP_U0[hit] = u;
                GROUP_Y1[hit] = GROUP_Y0[hit] = y;
            }
            GROUP_U0[hit] = Math.min(GROUP_U0[hit], u);
            GROUP_U1[hit] = Math.max(GROUP_U1[hit], u);
            GROUP_Y0[hit] = Math.min(GROUP_Y0[hit], y);
            GROUP_Y1[hit] = Math.max(GROUP_Y1[hit], y);
        }

        // Groups that grew into touching each other become one box before ranking starts.
        groups = merge(groups);

        for (int g = 0; g < groups; g++) {
            final double cx = GROUP_ALONG_Z[g] ? GROUP_PLANE[g] + 0.5
                    : (GROUP_U0[g] + GROUP_U1[g] + 1) * 0.5;
            final double cz = GROUP_ALONG_Z[g] ? (GROUP_U0[g] + GROUP_U1[g] + 1) * 0.5
                    : GROUP_PLANE[g] + 0.5;
            // Centers sit mid-block because max is exclusive: blocks 10 and 11 give (10 + 11 + 1)
            // * 0.5 = 11.0.
            final double cy = (GROUP_Y0[g] + GROUP_Y1[g] + 1) * 0.5;
            GROUP_DISTANCE[g] = (cx - ex) * (cx - ex) + (cy - ey) * (cy - ey) + (cz - ez) * (cz - ez);
            GROUP_TAKEN[g] = false;
        }

        // Rows are stored relative to a floored anchor near the player to keep float precision.
        anchorX = Math.floor(ex);
        anchorY = Math.floor(ey);
        anchorZ = Math.floor(ez);

        // Nearest groups take the shader slots. The previous table is kept to find boxes that left.
        final int previous = rects;
        System.arraycopy(BOX, 0, PREV, 0, previous * 7);
        final int count = Math.min(groups, MAX_RECTS);
        for (int slot = 0; slot < count; slot++) {
            int best = -1;
            for (int g = 0; g < groups; g++) {
                // Picks the nearest untaken group, and on equal distance the lower index wins.
                // This makes at most 12 passes over 24 groups.
                if (!GROUP_TAKEN[g] && (best < 0 || GROUP_DISTANCE[g] < GROUP_DISTANCE[best])) best = g;
            }
            GROUP_TAKEN[best] = true;
            final boolean alongZ = GROUP_ALONG_Z[best];
            // Max corners are exclusive. Along Z, plane 5, u 10..11 and y 64..66 give x 5..6, z
            // 10..12 and y 64..67.
            final int minX = alongZ ? GROUP_PLANE[best] : GROUP_U0[best];
            final int maxX = alongZ ? GROUP_PLANE[best] + 1 : GROUP_U1[best] + 1;
            final int minZ = alongZ ? GROUP_U0[best] : GROUP_PLANE[best];
            final int maxZ = alongZ ? GROUP_U1[best] + 1 : GROUP_PLANE[best] + 1;
            final int minY = GROUP_Y0[best];
            final int maxY = GROUP_Y1[best] + 1;
            final int o = slot * 7;
            BOX[o] = minX;     BOX[o + 1] = minY;     BOX[o + 2] = minZ;
            BOX[o + 3] = maxX; BOX[o + 4] = maxY;     BOX[o + 5] = maxZ;
            BOX[o + 6] = alongZ ? 1 : 0;
            // The birth comes from a recent lighting edit inside the box; a box without one gets -1.
            put(slot, BOX, o, eventTime(BOX, o, true), -1.0f);

            // Padded by 2.5 blocks across the portal plane and 1.5 along it and vertically.
            final int b = slot * 6;
            // Along Z the portal faces x, so x gets the 2.5 padding and x 5..6 becomes 2.5..8.5.
            BOUNDS[b] = minX - (alongZ ? 2.5 : 1.5);
            BOUNDS[b + 1] = minY - 1.5;
            BOUNDS[b + 2] = minZ - (alongZ ? 1.5 : 2.5);
            BOUNDS[b + 3] = maxX + (alongZ ? 2.5 : 1.5);
            BOUNDS[b + 4] = maxY + 1.5;
            BOUNDS[b + 5] = maxZ + (alongZ ? 1.5 : 2.5);
        }
        // Set after the table and BOUNDS are filled. owns reads only the first rects entries.
        rects = count;

        // A box that left the table becomes a ghost if a recent snuff inside it dates its death.
        for (int p = 0; p < previous; p++) {
            boolean kept = false;
            for (int n = 0; n < count && !kept; n++) {
                // A box counts as kept only if all seven ints match a new box. A frame that grew
                // or shrank leaves the table here and can turn into a ghost.
                kept = Arrays.equals(PREV, p * 7, p * 7 + 7, BOX, n * 7, n * 7 + 7);
            }
            if (kept) continue;
            final float died = eventTime(PREV, p * 7, false);
            // A box that left without a recent snuff inside it, for example by falling out of
            // reach or rank, disappears without a ghost.
            if (died < 0.0f) continue;
            if (ghosts == MAX_GHOSTS) {
                // Make room by dropping the oldest ghost.
                System.arraycopy(GHOST_BOX, 7, GHOST_BOX, 0, (MAX_GHOSTS - 1) * 7);
                System.arraycopy(GHOST_DIE, 1, GHOST_DIE, 0, MAX_GHOSTS - 1);
                ghosts--;
            }
            System.arraycopy(PREV, p * 7, GHOST_BOX, ghosts * 7, 7);
            GHOST_DIE[ghosts++] = died;
        }
        // Ghost slots start right after the new burning count, so they are rewritten after every
        // build. This also marks the rows for upload.
        layGhosts();
    }

    /** Unites touching or overlapping same-plane groups until the set stops changing. */
    private static int merge(int groups) {
        boolean merged = true;
        // After each merge the scan restarts, since the grown group may now touch one that was
        // already compared.
        while (merged) {
            merged = false;
            for (int a = 0; a < groups && !merged; a++) {
                for (int b = a + 1; b < groups && !merged; b++) {
                    if (GROUP_ALONG_Z[a] != GROUP_ALONG_Z[b] || GROUP_PLANE[a] != GROUP_PLANE[b]) continue;
                    if (GROUP_U0[b] > GROUP_U1[a] + 1 || GROUP_U1[b] < GROUP_U0[a] - 1
                            || GROUP_Y0[b] > GROUP_Y1[a] + 1 || GROUP_Y1[b] < GROUP_Y0[a] - 1) continue;
                    GROUP_U0[a] = Math.min(GROUP_U0[a], GROUP_U0[b]);
                    GROUP_U1[a] = Math.max(GROUP_U1[a], GROUP_U1[b]);
                    GROUP_Y0[a] = Math.min(GROUP_Y0[a], GROUP_Y0[b]);
                    GROUP_Y1[a] = Math.max(GROUP_Y1[a], GROUP_Y1[b]);
                    // The last group moves into b's place, so group order changes. Ranking below
                    // goes by distance, not order.
                    final int last = groups - 1;
                    GROUP_ALONG_Z[b] = GROUP_ALONG_Z[last];
                    GROUP_PLANE[b] = GROUP_PLANE[last];
                    GROUP_U0[b] = GROUP_U0[last];
                    GROUP_U1[b] = GROUP_U1[last];
                    GROUP_Y0[b] = GROUP_Y0[last];
                    GROUP_Y1[b] = GROUP_Y1[last];
                    groups--;
                    merged = true;
                }
            }
        }
        return groups;
    }

    /** Scratch for a build, all fixed size, sized from the limits above. */
    private static final int[] CELL_X = new int[MAX_CELLS];
    private static final int[] CELL_Y = new int[MAX_CELLS];
    private static final int[] CELL_Z = new int[MAX_CELLS];
    private static final boolean[] CELL_ALONG_Z = new boolean[MAX_CELLS];

    // --- drawing ---

    /** Quads drawn per slot, two triangles each. */
    private static final int QUADS = 49;

    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final FloatBuffer MATRIX_UPLOAD = BufferUtils.createFloatBuffer(16);

    public static void onRenderNetherPortalStage(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!FxConfig.netherPortalFx) {
            Diagnostics.skip(Diagnostics.NETHER_PORTAL, "disabled");
            return;
        }
        // Queued edits are scanned and built before this frame's draw.
        if (pendingCount > 0) flush(Minecraft.m_91087_());
        // Expires first, so a frame whose last ghosts just ended skips the draw.
        if (ghosts > 0) expireGhosts();
        if (rects + ghosts == 0) {
            Diagnostics.skip(Diagnostics.NETHER_PORTAL, "no lit portal nearby");
            return;
        }
        final SkyProgram program = SkyProgram.NETHER_PORTAL;
        final Camera camera = event.getCamera();
        if (!on() || CameraFluid.of(camera) != FogType.NONE) {
            Diagnostics.skip(Diagnostics.NETHER_PORTAL,
                    "fog handler off, shader pack, camera in a fluid or shader failed");
            return;
        }

        upload();
        final Vec3 eye = camera.m_90583_();
        MATRIX.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());
        MATRIX.get(MATRIX_UPLOAD);

        final Vector3f left = camera.m_252775_();
        final Vector3f up = camera.m_253028_();

        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so the effect does not hide what is drawn after it.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // With a source factor of ONE, the shader's color must already be multiplied by its alpha.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // Culling is off, so the quads show whichever way they wind.
        RenderSystem.disableCull();
        program.begin();
        SkyProgram.texture(0, data);
        GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX_UPLOAD);
        // Rows are anchor-relative, and adding this offset makes them eye-relative.
        GL20.glUniform4f(program.uniform(1), (float) (anchorX - eye.f_82479_), (float) (anchorY - eye.f_82480_),
                (float) (anchorZ - eye.f_82481_), 0.0f);
        GL20.glUniform4f(program.uniform(2), seconds(), rects + ghosts, 0.0f, 0.0f);
        GL20.glUniform3f(program.uniform(3), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(4), up.x(), up.y(), up.z());
        // Six vertices per quad, so three boxes draw 3 * 49 * 6 = 882.
        program.draw((rects + ghosts) * QUADS * 6);
        program.end();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        Diagnostics.mark(Diagnostics.NETHER_PORTAL, Diagnostics.detail()
                ? String.format("%d portals, %d breaking", rects, ghosts) : null);
    }

    private static void upload() {
        // Created on the first draw, on the render thread. The null upload only reserves 16 by 3
        // texels, and dirty makes the fill follow.
        if (data == 0) {
            data = GlStateManager._genTexture();
            SkyProgram.texture(0, data);
            // NEAREST reads each slot texel exactly and never blends it with a neighbour.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            // 16 slots, three rows: box min, box max, birth and death.
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, 16, 3, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirty = true;
        }
        if (!dirty) return;
        SkyProgram.texture(0, data);
        SkyHeights.unpack();
        UPLOAD.clear();
        UPLOAD.put(ROW_A).flip();
        // Rows 0, 1 and 2 take ROW_A, ROW_B and ROW_C.
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        UPLOAD.clear();
        UPLOAD.put(ROW_B).flip();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 1, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        UPLOAD.clear();
        UPLOAD.put(ROW_C).flip();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 2, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        // Unbound after the upload, and the draw binds it again.
        SkyProgram.texture(0, 0);
        dirty = false;
    }

    /**
     * Wraps the vanilla portal particle provider and drops its particles inside the bounds of a
     * decorated portal; everywhere else the vanilla provider makes the particle.
     */
    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class PortalProviders {
        private PortalProviders() {
        }

        @SubscribeEvent
        public static void onRegisterPortalProviders(final RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(ParticleTypes.f_123760_, sprites -> {
                final PortalParticle.Provider vanilla = new PortalParticle.Provider(sprites);
                return (type, level, x, y, z, vx, vy, vz) -> {
                    // Checked for every portal particle. While no box burns or the effect is off,
                    // owns returns false and the vanilla provider runs.
                    if (owns(x, y, z)) {
                        Diagnostics.once("vanilla portal particles next to a decorated Nether portal are replaced by our motes");
                        // Returning null spawns no particle.
                        return null;
                    }
                    return vanilla.m_6966_(type, level, x, y, z, vx, vy, vz);
                };
            });
            Diagnostics.once("portal particles are routed through our provider, vanilla specks are dropped next to decorated portals");
        }
    }

    // scratch, single threaded render
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
}
