package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * <b>Ground litter and falling leaves</b> around the player. Every piece is one slot in a float
 * texture (see {@link #ROW}); flat pieces are drawn as sprites by {@link SkyProgram#LITTER}, solid
 * pieces (stones, cones, mushrooms, twigs, shells) as extruded models by
 * {@link SkyProgram#LITTER_SOLID}. Ground chunks are filled into a 5x5 grid of chunk slots around
 * the player; leaves are spawned under real leaf canopies and by gusts over open grass.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Litter {

    private Litter() {}

    private static final ResourceLocation SHEET = new ResourceLocation(
            "let_there_be_atmosphere", "textures/fx/litter.png"
    );

    /** The texture sheet of the extruded solid pieces. */
    private static final ResourceLocation MODEL_SHEET = new ResourceLocation(
            "let_there_be_atmosphere", "textures/fx/litter_models.png"
    );

    /** The model list: per model, its vertices; plus the swatches that map onto atlas sprites. */
    private static final String MODELS = "/assets/let_there_be_atmosphere/litter/models.json";

    /** An atlas sprite whose position tells whether the block atlas was rebuilt. */
    private static final ResourceLocation STONE = new ResourceLocation("minecraft", "block/stone");

    // ------------------------------------------------------------- grid & pool

    /** Chunk slots per side of the ground grid around the player. */
    static final int GRID = 5;
    /** Flat ground slots per chunk. */
    static final int PER_CHUNK = 260;

    // ---------------------------------------------------------- texture layout

    /** Flat ground slots in total. */
    private static final int GROUND = GRID * GRID * PER_CHUNK; // 6500
    /**
     * Leaves follow the ground slots: 6500..6755.
     */
    static final int LEAF_BASE = GROUND; // 6500

    /** Slots for leaves in flight. */
    private static final int LEAVES = 256;
    /** Life of a leaf in flight - it lives until it lands. */
    private static final float ALIVE = 1.0e6f;
    /** Slots for flat pieces in motion. */
    static final int FLAT_MOVERS = 96;
    /**
     * Flat movers occupy 6756..6851.
     */
    static final int FLAT_MOVE_BASE = LEAF_BASE + LEAVES; // 6756

    /** Solid pieces (stones, cones) per chunk. */
    static final int SOLID_PER_CHUNK = 40;
    /**
     * Solid ground pieces occupy 6852..7851, 40 per chunk slot.
     */
    static final int SOLID_BASE = FLAT_MOVE_BASE + FLAT_MOVERS; // 6852
    /** Solid slots for pieces in motion. */
    static final int SOLID_MOVERS = 64;
    /**
     * Solid movers occupy 7852..7915.
     */
    static final int SOLID_MOVE_BASE = SOLID_BASE + GRID * GRID * SOLID_PER_CHUNK; // 7852
    /**
     * 1000 ground solids plus 64 movers; this sizes the draw list.
     */
    private static final int SOLIDS = SOLID_MOVE_BASE + SOLID_MOVERS - SOLID_BASE; // 1064

    /**
     * The width of the slot texture.
     */
    private static final int SLOTS = SOLID_MOVE_BASE + SOLID_MOVERS; // 7916
    /** Texture rows per slot. See {@link #write}. */
    private static final int ROWS = 4;

    /** Ticks before a held chunk slot is refilled. */
    private static final int MAX_AGE = 200;

    /** Vertex padding for models shorter than the stride. */
    private static final float[] PADDING = { 0, 0, 0, 0, -1, 0, 0, 0 };

    /** Seconds after which the clock is rebased, before float birth times lose precision. */
    private static final float REBASE = 1800.0f;
    /** Distance from the anchor after which everything is respawned around a new one. */
    private static final double REACH = 1024.0;
    /** Draw distance handed to the shaders. */
    private static final float CULL = 35.0f;

    // ------------------------------------------------------------------ kinds

    /** Sprite codes are {@code kind * 32 + style}. */
    private static final int FALLING = 0; // a leaf in flight
    private static final int FLAT    = 1; // a piece lying on the ground
    // leaf styles
    private static final int OAK    = 0;
    private static final int ROUND  = 1;
    private static final int LONG   = 2;
    private static final int NEEDLES = 3;
    private static final int PETAL  = 4;
    private static final int BROAD  = 5;
    private static final int SMALL  = 6;
    private static final int DRY    = 7;
    // ground styles
    private static final int TWIG = 8;
    private static final int FORK = 9;
    private static final int PEBBLES = 10;
    private static final int ROCK = 11;
    private static final int CRACKED = 12;
    private static final int MOSSY = 13;
    private static final int SHELL = 14;

    // ---- ground flowers
    private static final int PETALS   = 15;
    private static final int DAISY    = 16;
    private static final int BUTTERCUP = 17;
    private static final int CORNFLOWER = 18;
    private static final int POPPY    = 19;
    private static final int ALLIUM   = 20;
    private static final int MARIGOLD = 21;
    private static final int COSMOS   = 22;
    private static final int BLUEBELL = 23;
    private static final int BREATH   = 24;            // baby's breath
    private static final int CLOVER    = 25;
    private static final int WHITE_CLOVER = 26;
    private static final int PUFF      = 27;           // dandelion
    private static final int BROWN_CAP = 28;
    private static final int RED_CAP   = 29;
    private static final int BLOSSOM   = 30;           // cherry
    private static final int CONE      = 31;

    /** Petal tints. */
    private static final int[] PETAL_COLORS = { 0xFFFFFF, 0xF6B9D2, 0xFFE27A, 0xC9B6F2, 0xFFF0E0 };

    /** Wildflower sets by biome family. */
    private static final int[] MEADOW    = { CORNFLOWER, DAISY, BUTTERCUP, ALLIUM, BREATH, COSMOS };
    private static final int[] GARDEN    = { COSMOS, ALLIUM, POPPY, DAISY, MARIGOLD, BLUEBELL };
    private static final int[] FIELD     = { DAISY, BUTTERCUP, PUFF, POPPY, CORNFLOWER };
    private static final int[] WOOD      = { BLUEBELL, DAISY, BREATH, BUTTERCUP };
    private static final int[] DRYLAND   = { MARIGOLD, BUTTERCUP, PUFF };

    /** Four RGBA texels per slot, one per row. See {@link #write}. */
    static final float[][] ROW = new float[ROWS][SLOTS * 4];
    /**
     * Holds one row of every slot for a single upload.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);

    /** Chunk currently filled into each ground slot, or {@code Long.MIN_VALUE}. */
    private static final long[] HELD = new long[GRID * GRID];
    /** Ticks since each slot was filled or examined. */
    private static final int[] AGE = new int[GRID * GRID];
    /** Flat slots each chunk slot filled. */
    private static final int[] USED = new int[GRID * GRID];

    /**
     * Shared scratch position; cellColor reads its y.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    /** The block under the column. */
    private static final BlockPos.MutableBlockPos BELOW  = new BlockPos.MutableBlockPos();
    /** Average texture colour of leaf blocks without a colour handler. */
    private static final Map<Block, Integer> LEAF_COLORS = new IdentityHashMap<>();
    /** Biome colours per 4x4 cell of the chunk being filled, or -1. */
    private static final int[] GRASS_CELLS = new int[16];
    private static final int[] FOLIAGE_CELLS = new int[16];
    private static final BlockPos.MutableBlockPos CELL = new BlockPos.MutableBlockPos();
    private static final Matrix4f MATRIX = new Matrix4f();

    /**
     * The epoch in nanoseconds; now() divides by 1e9.
     */
    private static long base = Util.m_137569_();
    /** The slot texture (slot x row). */
    private static int data;
    /** The model vertex texture; -1 before the first load. */
    private static int models = -1;
    /** The atlas position the model UVs were baked against. */
    private static float atlasStamp = Float.NaN;
    /**
     * Vertices per model row; 0 until a load succeeds.
     */
    private static int modelStride;
    /** The texture listing the solid slots to draw. */
    private static int pieces;
    /**
     * The number of entries in LIST, and in the pieces texture, from the last listNear.
     */
    private static int listed;
    /** Solid slots within drawing distance. */
    private static final float[] LIST = new float[SOLIDS];
    private static final FloatBuffer LIST_UPLOAD = BufferUtils.createFloatBuffer(LIST.length);
    /** Pending upload ranges: 0 = flat ground, 1 = leaves and flat movers, 2 = solid pieces. */
    private static final int[] DIRTY_FROM = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
    private static final int[] DIRTY_TO = { -1, -1, -1 };
    /** Next solid slot and the end of the share of the chunk being filled. */
    private static int solidNext;
    private static int solidEnd;

    private static boolean anchored;
    /** Positions in the texture are relative to this anchor. */
    static double anchorX;
    static double anchorY;
    static double anchorZ;
    static ClientLevel level;

    /**
     * The slot where the stale-slot search resumes.
     */
    private static int sweep;

    /** Where the search for a free leaf slot starts. */
    private static int leafHead;
    /** Leaves owed to the canopy spawner, carried across ticks. */
    private static float leafCarry;
    /** Leaves owed to the gust spawner, carried across ticks. */
    private static float gustCarry;
    /**
     * Flat slots filled across all chunk slots, the sum of USED.
     */
    private static int grounded;

    static { Arrays.fill(HELD, Long.MIN_VALUE); }

    /** Seconds since this drawer's epoch. */
    static float now() {
        return (Util.m_137569_() - base) / 1.0e9f;
    }

    // ------------------------------------------------------------------- tick

    private static boolean groundOn() {
        return FxConfig.groundLitter && FxConfig.groundLitterAmount > 0.0;
    }

    private static boolean leavesOn() {
        return FxConfig.fallingLeaves && FxConfig.fallingLeavesAmount > 0.0;
    }

    public static void onLitterTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel current = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;

        boolean any = groundOn() || leavesOn();
        // Any of these conditions clears everything, so no stale slots are drawn.
        if (current == null || player == null || !any
                || !DynamicFogHandler.active() || !current.m_6042_().f_223549_()) {
            if (anchored) {
                reset();
            }
            Diagnostics.skip(Diagnostics.LITTER, "disabled, or no sky here");
            return;
        }
        // Nothing moves while the game is paused.
        if (mc.m_91104_()) {
            return;
        }
        // A new level invalidates every slot.
        if (current != level) {
            level = current;
            reset();
        }

        double px = player.m_20185_();
        double py = player.m_20186_();
        double pz = player.m_20189_();
        // Re-anchoring clears everything, because all stored positions are relative to the old
        // anchor.
        if (!anchored
                || Math.abs(px - anchorX) > REACH
                || Math.abs(pz - anchorZ) > REACH
                || Math.abs(py - anchorY) > REACH) {
            reset();
            anchorX = Math.floor(px);
            anchorY = Math.floor(py);
            anchorZ = Math.floor(pz);
            anchored = true;
        }

        float now = now();
        if (now > REBASE) {
            rebase(now);
            now = now();
        }

        if (groundOn()) {
            groundTick(player.m_146903_(), player.m_146907_(), now);
        } else if (grounded > 0 || LitterMotion.count() > 0 || solidsPlaced()) {
            clearGround();
        }
        if (leavesOn()) {
            leafTick(player, now);
            FallingLeaves.tick(player, now);
        } else if (FallingLeaves.count() > 0) {
            // Leaves switched off: drop those in flight.
            FallingLeaves.reset();
            // As in clearGround, only row 1 is zeroed.
            Arrays.fill(ROW[1], LEAF_BASE * 4, FLAT_MOVE_BASE * 4, 0.0f);
            markDirty(LEAF_BASE, FLAT_MOVE_BASE);
        }
        if (groundOn()) {
            LitterMotion.tick(player, now);
        }
        Diagnostics.mark(Diagnostics.LITTER, Diagnostics.detail() ? grounded + " on the ground, "
                + LitterMotion.count() + " moving, " + FallingLeaves.count() + " leaves" : null);
    }

    private static void reset() {
        for (float[] row : ROW) {
            Arrays.fill(row, 0.0f);
        }
        Arrays.fill(HELD, Long.MIN_VALUE);
        Arrays.fill(USED, 0);
        grounded = 0;
        anchored = false;
        LitterMotion.reset();
        FallingLeaves.reset();
        markDirty(0, SLOTS);
    }

    /** Clears everything but the leaves in flight. */
    private static void clearGround() {
        LitterMotion.reset();
        Arrays.fill(ROW[1], 0, LEAF_BASE * 4, 0.0f);
        Arrays.fill(ROW[1], FLAT_MOVE_BASE * 4, SLOTS * 4, 0.0f);
        // Ground [0, LEAF_BASE) and movers from FLAT_MOVE_BASE are cleared; leaves in [LEAF_BASE,
        // FLAT_MOVE_BASE) are kept.
        markDirty(FLAT_MOVE_BASE, SLOTS);
        Arrays.fill(HELD, Long.MIN_VALUE);
        Arrays.fill(USED, 0);
        grounded = 0;
        markDirty(0, LEAF_BASE);
    }

    /** Whether any solid slot holds a piece. */
    private static boolean solidsPlaced() {
        for (int s = SOLID_BASE; s < SLOTS; s++) {
            if (ROW[1][s * 4 + 3] != 0.0f) {
                return true;
            }
        }
        return false;
    }

    /** Moves the epoch to now and shifts every birth time back by the same amount. */
    private static void rebase(float now) {
        for (int i = 0; i < SLOTS; i++) {
            // Birth times are clamped at -1000, the value given to pieces that must not fade in,
            // so repeated rebases cannot keep pushing them further down.
            ROW[0][i * 4 + 3] = Math.max(ROW[0][i * 4 + 3] - now, -1000.0f);
        }
        base = Util.m_137569_();
        markDirty(0, SLOTS);
    }

    /** A slot range changed: widens the pending upload of every band it touches. */
    static void markDirty(int from, int to) {
        // There are three bands: 0 is [0, 6500), 1 is [6500, 6852), 2 is [6852, 7916). A range
        // crossing a border is split. Example: markDirty(6800, 6900) widens band 1 over 6800..6852
        // and band 2 over 6852..6900.
        if (from < LEAF_BASE) {
            range(0, from, Math.min(to, LEAF_BASE));
        }
        if (to > LEAF_BASE && from < SOLID_BASE) {
            range(1, Math.max(from, LEAF_BASE), Math.min(to, SOLID_BASE));
        }
        if (to > SOLID_BASE) {
            range(2, Math.max(from, SOLID_BASE), to);
        }
    }

    /** Widen one range's pending upload to cover a change. */
    private static void range(int which, int from, int to) {
        // Each band uploads one contiguous span from its lowest to its highest dirty slot, and
        // clean slots in between go along.
        DIRTY_FROM[which] = Math.min(DIRTY_FROM[which], from);
        DIRTY_TO[which] = Math.max(DIRTY_TO[which], to);
    }

    /**
     * Fills at most one chunk slot per tick: a slot whose wanted chunk changed, or else the next
     * slot in the sweep once it is {@link #MAX_AGE} ticks old.
     */
    private static void groundTick(int blockX, int blockZ, float now) {
        int cx = SectionPos.m_123171_(blockX);
        int cz = SectionPos.m_123171_(blockZ);
        // Every slot ages each tick, whether or not it is picked.
        for (int i = 0; i < AGE.length; i++) {
            AGE[i]++;
        }

        // one slot not holding its wanted chunk, searched from the sweep point
        int pick = -1;
        // The search starts at the sweep point, so the fill order rotates with it.
        for (int i = 0; i < HELD.length && pick < 0; i++) {
            int slot = (sweep + i) % HELD.length;
            if (HELD[slot] != key(wanted(cx, slot % GRID), wanted(cz, slot / GRID))) {
                pick = slot;
                // The next search starts past this slot, so a chunk that is not ready holds up no
                // other.
                sweep = (slot + 1) % HELD.length;
            }
        }
        if (pick < 0) {
            // Full. Advance the sweep first so it resumes where it stopped.
            sweep = (sweep + 1) % HELD.length;
            if (AGE[sweep] < MAX_AGE) {
                return; // nothing stale right now
            }
            pick = sweep;
            // The chunks next to the player are left alone.
            if (Math.abs(wanted(cx, pick % GRID) - cx) <= 1
                    && Math.abs(wanted(cz, pick / GRID) - cz) <= 1) {
                AGE[pick] = 0;
                return;
            }
        }

        int sx = pick % GRID;
        int sz = pick / GRID;
        int wx = wanted(cx, sx);
        int wz = wanted(cz, sz);
        long key = key(wx, wz);
        // This is true only on the stale-refill path. Placement is keyed by a hash of each column,
        // so refilling the same chunk reproduces the same pieces in the same spots.
        boolean same = HELD[pick] == key;
        // A refill of the same chunk gets an old birth time, so nothing fades in again.
        fillChunk(pick, wx, wz, same ? -1000.0f : now);
        // Claimed only once the chunk is ready, so it is filled again when it is.
        HELD[pick] = ready(wx, wz) ? key : Long.MIN_VALUE;
        AGE[pick] = 0;
    }

    /** A block changed: the chunk's slot, if it holds that chunk, is filled again on a later tick. */
    public static void changed(ClientLevel current, BlockPos pos) {
        if (!anchored || current != level) {
            return;
        }
        int cx = SectionPos.m_123171_(pos.m_123341_());
        int cz = SectionPos.m_123171_(pos.m_123343_());
        int slot = Math.floorMod(cx, GRID) + Math.floorMod(cz, GRID) * GRID;
        if (HELD[slot] == key(cx, cz)) {
            HELD[slot] = Long.MIN_VALUE;
        }
    }

    /** Whether the chunk is loaded and lit. */
    static boolean ready(int cx, int cz) {
        // Light is baked into each slot when it is written, so a chunk is filled only once its
        // light is ready.
        return level.m_7232_(cx, cz) && level.m_5518_().m_284439_(SectionPos.m_123173_(cx, 0, cz));
    }

    private static long key(int cx, int cz) {
        // cx goes in the high 32 bits and cz in the low 32. The mask keeps a negative cz from
        // sign-extending over cx.
        return ((long) cx << 32) | (cz & 0xffffffffL);
    }

    /** Which chunk a grid column sits over around {@code center}. */
    private static int wanted(int center, int slot) {
        int low = center - GRID / 2;
        // Maps a grid column to the chunk in the 5-wide window around center that is congruent to
        // it mod 5, so chunk c always sits in slot floorMod(c, 5). Example: center 10 gives low 8,
        // and slots 0..4 map to chunks 10, 11, 12, 8, 9. When the player steps one chunk, only one
        // row or column of slots changes.
        return low + Math.floorMod(slot - low, GRID);
    }

    // ------------------------------------------------------------------- fill

    /** Clears a chunk slot and places litter on the chunk's columns. */
    private static void fillChunk(int slot, int cx, int cz, float birth) {
        int first = slot * PER_CHUNK;
        // The slot's previous count leaves the total before the new count is added.
        grounded -= USED[slot];
        Arrays.fill(ROW[1], first * 4, (first + PER_CHUNK) * 4, 0.0f);

        // Each chunk slot owns 40 solid slots from SOLID_BASE; slot 3 owns 6972..7011.
        solidNext = SOLID_BASE + slot * SOLID_PER_CHUNK;
        solidEnd = solidNext + SOLID_PER_CHUNK;
        Arrays.fill(ROW[1], solidNext * 4, solidEnd * 4, 0.0f);
        Arrays.fill(ROW[2], solidNext * 4, solidEnd * 4, 0.0f);
        Arrays.fill(ROW[3], solidNext * 4, solidEnd * 4, 0.0f);
        markDirty(solidNext, solidEnd);
        // The biome colour caches hold one chunk and must be cleared before cellColor serves the
        // new one.
        Arrays.fill(GRASS_CELLS, -1);
        Arrays.fill(FOLIAGE_CELLS, -1);

        int used = 0;
        // An unready chunk leaves the slot empty with USED 0, and groundTick leaves HELD unclaimed
        // so the slot is filled again later.
        if (ready(cx, cz)) {
            double amount = FxConfig.groundLitterAmount;
            // every column once, in a scrambled order, so a full slot does not favour one corner
            for (int i = 0; i < 256 && used < PER_CHUNK; i++) {
                // 167 is odd, so i * 167 + 59 taken mod 256 visits each of the 256 columns exactly
                // once. i = 0 gives column 59 (x 11, z 3); i = 1 gives 226 (x 2, z 14).
                int column = i * 167 + 59 & 0xff;
                used += place(first + used, PER_CHUNK - used, (cx << 4) + (column & 0xf),
                        (cz << 4) + (column >> 4), amount, birth);
            }
        }
        USED[slot] = used;
        grounded += used;
        markDirty(first, first + PER_CHUNK);
    }

    /** Places litter on one column; returns the flat slots written from {@code index}. */
    private static int place(int index, int room, int x, int z, double amount, float birth) {
        // The hash makes a column's pieces depend only on its position, so a chunk always gets the
        // same layout.
        int h = hash(x, z);
        float roll = (h & 0xffff) / 65536.0f;
        // roll comes from the low 16 bits of the hash. At amount 1 about half the columns pass,
        // and the share never exceeds 95%.
        if (roll > Math.min(0.95f, 0.5f * (float) amount)) {
            return 0;
        }
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        int ground = ground(x, top, z);
        if (ground == Integer.MIN_VALUE) {
            return 0;
        }
        CURSOR.m_122178_(x, ground, z);
        BELOW.m_122178_(x, ground - 1, z);
        BlockState above = level.m_8055_(CURSOR);
        BlockState floor = level.m_8055_(BELOW);
        // A floor holding fluid takes no litter.
        if (!floor.m_60819_().m_76178_()) {
            return 0;
        }
        boolean open = above.m_60795_();
        // A non-air block above must be in the allowed tag, hold no fluid, and not be the one
        // excluded block.
        if (!open && (!above.m_204336_(BlockTags.f_278394_) || !above.m_60819_().m_76178_()
                || above.m_60713_(Blocks.f_50125_))) {
            return 0;
        }
        // A top above ground + 1 means something overhead, since ground() steps through blocks in
        // the leaf tag.
        boolean canopy = top > ground + 1;
        float pick = (h >>> 16 & 0xffff) / 65536.0f;
        String id = name(level.m_204166_(CURSOR));
        // r rescales roll by the amount so the band thresholds below keep their meaning. At amount
        // 1, r equals roll and stays under 0.5.
        float r = roll / (float) amount;
        int light = light(CURSOR);
        int tint = groundTint(floor);
        int sprite;
        if (floor.m_204336_(BlockTags.f_144274_)) {
            boolean conifer = id.contains("taiga") || id.contains("spruce") || id.contains("pine")
                    || id.contains("conifer");
            if (canopy) {
                boolean gloomy = id.contains("dark") || id.contains("old_growth") || id.contains("swamp")
                        || id.contains("mushroom");
                // fallen leaves pile up in clumps under the trees
                float pile = clump(x, z, 3.5f);
                // Cubing the noise makes piles sharp: pile 0.5 gives a threshold of 0.08, and pile
                // 1 gives 0.43.
                if (r < 0.03f + 0.4f * pile * pile * pile) {
                    int foliage = cellColor(FOLIAGE_CELLS, x, z, BiomeColors.f_108790_);
                    // One to three leaves in dense piles (pile above 0.7), one or two elsewhere,
                    // never more than the room left in the chunk's share.
                    int count = Math.min(room, 1 + (int) (pick * (pile > 0.7f ? 2.99f : 1.5f)));
                    for (int k = 0; k < count; k++) {
                        // Each leaf gets its own hash, so leaves in one column spread apart. The
                        // 0.002 y step per leaf keeps stacked sprites apart in depth.
                        int kh = hash(x * 31 + k, z * 17 - k);
                        float kp = (kh >>> 16 & 0xffff) / 65536.0f;
                        int leaf = conifer ? (kp < 0.8f ? NEEDLES : CONE) : leafSprite(kp);
                        // A cone becomes a solid piece in the chunk's solid share instead of
                        // filling a flat slot.
                        if (leaf == CONE) {
                            writeSolid(CONE, x + 0.1f + 0.8f * ((kh & 0xff) / 255.0f), ground,
                                    z + 0.1f + 0.8f * ((kh >>> 8 & 0xff) / 255.0f), birth,
                                    (kh >>> 4 & 0xffff) / 65536.0f, light, 0);
                        } else {
                            write(index + k, FLAT, leaf, x + 0.1f + 0.8f * ((kh & 0xff) / 255.0f),
                                    ground + 0.01f + k * 0.002f, z + 0.1f + 0.8f * ((kh >>> 8 & 0xff) / 255.0f),
                                    birth, -1.0f, (kh >>> 4 & 0xffff) / 65536.0f, light, dried(foliage, kp),
                                    0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f);
                        }
                    }
                    return count;
                }
                // The canopy bands sit just above the leaf band: 0.43 pebbles, 0.44 twigs or
                // cones, 0.47 mushrooms. Mushrooms need open air above, and their band is 0.02
                // wide in gloomy biomes but only 0.005 elsewhere.
                if (r >= 0.44f && r < 0.47f) {
                    sprite = conifer && pick < 0.6f ? CONE : pick < 0.6f ? TWIG : FORK;
                } else if (r >= 0.47f && r < (gloomy ? 0.49f : 0.475f)) {
                    if (!open) {
                        return 0;
                    }
                    sprite = pick < 0.7f ? BROWN_CAP : RED_CAP;
                } else if (r >= 0.43f && r < 0.44f) {
                    sprite = pick < 0.5f ? PEBBLES : MOSSY;
                } else {
                    return 0;
                }
            } else {
                boolean flowery = id.contains("flower") || id.contains("meadow") || id.contains("cherry")
                        || id.contains("garden");
                // Squared noise at a 6-block scale gives flower beds with soft edges.
                float bed = clump(x, z, 6.0f);
                bed *= bed;
                // The thresholds stack: flowers, then clover, then petals, stones and twigs each
                // take the next slice of r.
                float flowers = (flowery ? 0.22f : 0.1f) * bed;
                float clover = flowers + 0.025f * clump(x + 911, z - 317, 4.0f);
                float petals = clover + (id.contains("cherry") ? 0.12f : flowery ? 0.015f : 0.003f);
                if (r < flowers && open) {
                    sprite = flowerFor(id, x, z, pick);
                    tint = cellColor(GRASS_CELLS, x, z, BiomeColors.f_108789_);
                } else if (r < clover) {
                    int grass = cellColor(GRASS_CELLS, x, z, BiomeColors.f_108789_);
                    if (pick < 0.3f && open) {
                        sprite = WHITE_CLOVER;
                        tint = grass;
                    } else {
                        sprite = CLOVER;
                        tint = scale(grass, 0.82f);
                    }
                } else if (r < petals) {
                    sprite = pick < 0.5f ? PETALS : BLOSSOM;
                    // Example: pick 0.3 gives (int) 2.91 = 2, the third petal tint.
                    tint = PETAL_COLORS[(int) (pick * 9.7f) % PETAL_COLORS.length];
                } else if (r < petals + 0.012f) {
                    sprite = pick < 0.45f ? PEBBLES : pick < 0.8f ? ROCK : CRACKED;
                } else if (r < petals + 0.016f) {
                    sprite = conifer ? CONE : pick < 0.6f ? TWIG : FORK;
                } else {
                    return 0;
                }
            }
        } else if (floor.m_204336_(BlockTags.f_13029_)) {
            boolean beach = id.contains("beach") || id.contains("shore") || id.contains("coast");
            // On beaches, r under 0.04 gives shells and 0.04..0.08 gives stones. Elsewhere only r
            // under 0.015 gives stones.
            if (beach && r < 0.04f) {
                sprite = SHELL;
            } else if (r < (beach ? 0.08f : 0.015f)) {
                sprite = pick < 0.5f ? PEBBLES : ROCK;
            } else {
                return 0;
            }
        } else {
            // Other floors take litter only if they are the one named block or in the tag, and
            // then only when r is under 0.03.
            if (!floor.m_60713_(Blocks.f_49994_) && !floor.m_204336_(BlockTags.f_13061_)) {
                return 0;
            }
            if (r >= 0.03f) {
                return 0;
            }
            sprite = pick < 0.35f ? PEBBLES : pick < 0.65f ? ROCK : pick < 0.85f ? CRACKED : MOSSY;
        }
        // These offsets keep the piece between 0.18 and 0.82 inside its block.
        float ox = 0.18f + 0.64f * ((h >>> 5 & 0xff) / 255.0f);
        float oz = 0.18f + 0.64f * ((h >>> 13 & 0xff) / 255.0f);
        // Sprites with a model become solid pieces and take no flat slot, so they count 0.
        if (model(sprite) >= 0) {
            writeSolid(sprite, x + ox, ground, z + oz, birth, (h >>> 7 & 0xffff) / 65536.0f, light,
                    stoneTint(floor, id, pick));
            return 0;
        }
        write(index, FLAT, sprite, x + ox, ground + 0.01f, z + oz, birth, -1.0f, (h >>> 7 & 0xffff) / 65536.0f,
                light, tint, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f);
        return 1;
    }

    /** Whether a sprite code is a flower standing on the ground. */
    static boolean rooted(int code) {
        // Subtracting 32 keeps only ground-kind codes; falling leaves give negative values and
        // never match. A daisy lying flat is code 48.
        int sprite = code - 32;
        return sprite >= DAISY && sprite <= BREATH || sprite == PUFF;
    }

    /** The model index of a sprite drawn as a solid piece, or -1. */
    private static int model(int sprite) {
        // Indices are positions in the models list of models.json, so that file's order must
        // match. 10 to 13 are the alternate stone shapes chosen in variant.
        switch (sprite) {
            case TWIG:
                return 0;
            case FORK:
                return 1;
            case PEBBLES:
                return 2;
            case ROCK:
                return 3;
            case CRACKED:
                return 4;
            case MOSSY:
                return 5;
            case SHELL:
                return 7;
            case BROWN_CAP:
                return 8;
            case RED_CAP:
                return 9;
            case CONE:
                return 6;
            default:
                return -1;
        }
    }

    /** Whether a model is a mushroom cap. */
    static boolean cap(int model) {
        return model == 8 || model == 9;
    }

    /** The model for a sprite, with the alternate stone shapes picked by seed. */
    private static int variant(int sprite, float seed) {
        // A second pick from the same seed, spread by 13.37 so it does not track the seed
        // linearly.
        float pick = seed * 13.37f % 1.0f;
        switch (sprite) {
            case PEBBLES:
                return pick < 0.5f ? 2 : 10;
            case ROCK:
                return pick < 0.4f ? 3 : pick < 0.7f ? 11 : 12;
            case MOSSY:
                return pick < 0.5f ? 5 : 13;
            default:
                return model(sprite);
        }
    }

    private static int stoneTint(BlockState floor, String biome, float pick) {
        if (!floor.m_60713_(Blocks.f_49993_) && !biome.contains("badlands")) {
            if (!floor.m_204336_(BlockTags.f_13029_) && !biome.contains("desert")) {
                return 0;
            }
            return pick < 0.5f ? 0xFFF3DA : 0xF6E6C4;
        }
        return pick < 0.5f ? 0xF2B48E : 0xFAD0AA;
    }

    /** Writes a solid piece into the next solid slot of the chunk being filled, if any is left. */
    private static void writeSolid(int sprite, double x, double y, double z, float birth, float seed, int light,
            int tint) {
        // The piece is dropped when the chunk's 40 solid slots are used up or LitterMotion reports
        // the spot displaced.
        if (solidNext < solidEnd && !LitterMotion.displaced((float) (x - anchorX), (float) (z - anchorZ))) {
            // No markDirty here: fillChunk marked the chunk's whole solid share before placing.
            int o = solidNext++ * 4;
            ROW[0][o] = (float) (x - anchorX);
            ROW[0][o + 1] = (float) (y - anchorY);
            ROW[0][o + 2] = (float) (z - anchorZ);
            ROW[0][o + 3] = birth;
            // Row 1 holds the model index here, not the sprite code flat slots use.
            ROW[1][o] = variant(sprite, seed);
            ROW[1][o + 1] = seed;
            ROW[1][o + 2] = light;
            ROW[1][o + 3] = -1.0f;
            ROW[2][o + 3] = -1000.0f;
            ROW[3][o + 1] = tint;
        }
    }

    /** A wildflower from the biome's set, mostly shared across an 8x8 patch. */
    private static int flowerFor(String id, int x, int z, float pick) {
        int[] set;
        if (id.contains("meadow")) {
            set = MEADOW;
        } else if (id.contains("flower") || id.contains("cherry") || id.contains("garden")) {
            set = GARDEN;
        } else if (id.contains("forest") || id.contains("birch") || id.contains("grove")) {
            set = WOOD;
        } else if (id.contains("savanna") || id.contains("badlands") || id.contains("dry")) {
            set = DRYLAND;
        } else {
            set = FIELD;
        }
        int patch = hash(x >> 3, z >> 3);
        int choice = pick < 0.75f ? patch >>> 8 : (int) (pick * 9973.0f);
        return set[Math.floorMod(choice, set.length)];
    }

    /** Smooth value noise in 0..1 at the given scale in blocks. */
    private static float clump(int x, int z, float scale) {
        float fx = x / scale;
        float fz = z / scale;
        int x0 = Mth.m_14143_(fx);
        int z0 = Mth.m_14143_(fz);
        float tx = fx - x0;
        float tz = fz - z0;
        // Smoothstep weights keep the noise free of creases at cell borders.
        tx = tx * tx * (3.0f - 2.0f * tx);
        tz = tz * tz * (3.0f - 2.0f * tz);
        // The corner values lie in 0..1, so the blend does too.
        float a = (hash(x0, z0) & 0xffff) / 65535.0f;
        float b = (hash(x0 + 1, z0) & 0xffff) / 65535.0f;
        float c = (hash(x0, z0 + 1) & 0xffff) / 65535.0f;
        float d = (hash(x0 + 1, z0 + 1) & 0xffff) / 65535.0f;
        return Mth.m_14179_(tz, Mth.m_14179_(tx, a, b), Mth.m_14179_(tx, c, d));
    }

    /** A biome colour, resolved once per 4x4 cell of the chunk being filled. */
    private static int cellColor(int[] cells, int x, int z, ColorResolver resolver) {
        // The cell is (z mod 16) / 4 * 4 + (x mod 16) / 4. Example: x 37, z 18 gives cell 1,
        // sampled at x 38, z 18.
        int cell = ((z & 0xf) >> 2) * 4 + ((x & 0xf) >> 2);
        if (cells[cell] < 0) {
            // The y comes from CURSOR, so CURSOR must already be on the column.
            CELL.m_122178_((x & ~3) + 2, CURSOR.m_123342_(), (z & ~3) + 2);
            // Masking to 24 bits keeps a stored colour from reading as the -1 "unset" mark.
            cells[cell] = level.m_6171_(CELL, resolver) & 0xffffff;
        }
        return cells[cell];
    }

    private static int groundTint(BlockState floor) {
        if (floor.m_60713_(Blocks.f_50440_)) {
            // Uses BELOW's x and z with CURSOR's y; place() sets both to the same column.
            return scale(cellColor(GRASS_CELLS, BELOW.m_123341_(), BELOW.m_123343_(), BiomeColors.f_108789_), 0.62f);
        }
        return scale(floor.m_284242_(level, BELOW).f_283871_, 0.85f);
    }

    /** The height just above the first solid non-leaf block or fluid below {@code top}, or MIN_VALUE. */
    private static int ground(int x, int top, int z) {
        // Looks at most 39 blocks below top and steps through blocks in the leaf tag.
        for (int y = top - 1; y > top - 40; y--) {
            BELOW.m_122178_(x, y, z);
            BlockState state = level.m_8055_(BELOW);
            if (!state.m_60819_().m_76178_() || state.m_280555_() && !state.m_204336_(BlockTags.f_13035_)) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static String name(Holder<Biome> biome) {
        // A biome without a key gives an empty path, so every contains() test fails and the
        // default sets apply.
        return biome.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
    }

    private static int leafSprite(float pick) {
        return pick < 0.25f ? OAK : pick < 0.45f ? BROAD : pick < 0.6f ? ROUND : pick < 0.72f ? LONG
                : pick < 0.86f ? SMALL : DRY;
    }

    /** Blends a foliage colour toward a dry brown. */
    private static int dried(int color, float pick) {
        // t runs from 0.3 to 0.9, so even pick 0 keeps 70% of the foliage colour. warm chooses
        // between two browns.
        float t = 0.3f + 0.6f * pick;
        int r = color >> 16 & 0xff;
        int g = color >> 8 & 0xff;
        int b = color & 0xff;
        float warm = pick * 7.3f % 1.0f;
        r = (int) Mth.m_14179_(t, r, Mth.m_14179_(warm, 168.0f, 196.0f));
        g = (int) Mth.m_14179_(t, g, Mth.m_14179_(warm, 128.0f, 112.0f));
        b = (int) Mth.m_14179_(t, b, Mth.m_14179_(warm, 62.0f, 44.0f));
        return scale(r << 16 | g << 8 | b, 1.05f);
    }

    private static int scale(int color, float f) {
        // Each channel is clamped at 255. Example: scale(0x808080, 1.25f) gives 0xA0A0A0.
        int r = Math.min(255, (int) ((color >> 16 & 0xff) * f));
        int g = Math.min(255, (int) ((color >> 8 & 0xff) * f));
        int b = Math.min(255, (int) ((color & 0xff) * f));
        return r << 16 | g << 8 | b;
    }

    /** Block light times 16 plus sky light. */
    static int light(BlockPos pos) {
        // Example: block light 5 and sky light 15 give 95.
        return level.m_45517_(LightLayer.BLOCK, pos) * 16 + level.m_45517_(LightLayer.SKY, pos);
    }

    private static int hash(int x, int z) {
        // Integer mixing that is deterministic per (x, z), so placement is reproducible across
        // refills.
        int h = x * 668265261 ^ z * 374761393;
        h = (h ^ h >>> 15) * -2048144789;
        h = (h ^ h >>> 13) * -1028477387;
        return h ^ h >>> 16;
    }

    // ----------------------------------------------------------------- leaves

    /** Spawns leaves from the canopies around the player, and gust-blown ones over open grass. */
    private static void leafTick(LocalPlayer player, float now) {
        RandomSource random = level.f_46441_;
        float seconds = Wind.seconds(level, 0.0f);
        float gust = Wind.gust(seconds);
        float force = (0.4f + 1.2f * gust) * (float) FxConfig.windStrength;
        // Fractional leaves build up across ticks; whole ones are spent below.
        leafCarry += (0.56f + 1.2f * gust) * (float) FxConfig.fallingLeavesAmount * (1.0f + level.m_46722_(1.0f));
        int tries;
        // At most 40 tries per tick. Only a try that finds a leaf top spends a leaf.
        for (tries = 0; leafCarry >= 1.0f && tries < 40; tries++) {
            // A random column within 22 blocks of the player on each axis.
            int x = Mth.m_14107_(player.m_20185_() + (random.m_188500_() * 2.0 - 1.0) * 22.0);
            int z = Mth.m_14107_(player.m_20189_() + (random.m_188500_() * 2.0 - 1.0) * 22.0);
            if (!ready(x >> 4, z >> 4)) {
                continue;
            }
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            CURSOR.m_122178_(x, top - 1, z);
            BlockState leaves = level.m_8055_(CURSOR);
            if (!leaves.m_204336_(BlockTags.f_13035_)) {
                continue;
            }
            leafCarry -= 1.0f;
            // the underside of the canopy
            int bottom;
            // Walks down at most nine leaf blocks to the underside of the canopy.
            for (bottom = top - 1; bottom > top - 10; bottom--) {
                CURSOR.m_142448_(bottom - 1);
                if (!level.m_8055_(CURSOR).m_204336_(BlockTags.f_13035_)) {
                    break;
                }
            }
            CURSOR.m_142448_(bottom - 1);
            // Leaves drop only from a canopy with air directly beneath it.
            if (!level.m_8055_(CURSOR).m_60795_()) {
                continue;
            }
            int ground = ground(x, bottom, z);
            // Skipped when the ground lies more than 28 below the canopy, or the canopy is more
            // than 24 from the player's height.
            if (ground == Integer.MIN_VALUE || bottom - ground > 28
                    || Math.abs(bottom - player.m_20186_()) > 24.0) {
                continue;
            }
            CURSOR.m_142448_(bottom);
            int tint = Minecraft.m_91087_().m_91298_().m_92577_(leaves, level, CURSOR, 0);
            String path = ForgeRegistries.BLOCKS.getKey(leaves.m_60734_()).m_135815_();
            int sprite;
            if (path.contains("cherry")) {
                sprite = PETAL;
                tint = 0xFFFFFF;
            } else if (path.contains("spruce") || path.contains("pine") || path.contains("fir")
                    || path.contains("larch")) {
                sprite = NEEDLES;
            } else if (path.contains("birch") || path.contains("aspen")) {
                sprite = ROUND;
            } else if (path.contains("jungle") || path.contains("acacia") || path.contains("willow")
                    || path.contains("mangrove")) {
                sprite = random.m_188501_() < 0.5f ? BROAD : SMALL;
            } else {
                float roll = random.m_188501_();
                sprite = roll < 0.4f ? OAK : roll < 0.75f ? BROAD : SMALL;
            }
            if (sprite != PETAL && sprite != NEEDLES && random.m_188501_() < 0.015f) {
                sprite = LONG;
            }
            // -1 from the block colours means the block has no colour handler, so the average
            // sprite colour is used.
            if (tint == -1 && sprite != PETAL) {
                tint = averageColor(leaves);
            }
            int index = freeLeaf();
            if (index < 0) {
                // When the pool is full, spawning stops for this tick and the spent leaf is not
                // refunded.
                break;
            }
            float angle = Wind.angle(seconds);
            float drift = force * (sprite == PETAL ? 0.04f : 0.03f);
            float sx = x + random.m_188501_();
            float sz = z + random.m_188501_();
            CURSOR.m_122178_(x, bottom - 1, z);
            write(index, FALLING, sprite, sx, bottom - 0.05f, sz, now, ALIVE, random.m_188501_(),
                    light(CURSOR), tint, ground, 0.0f, 0.0f, 0.0f, 0.85f + random.m_188501_() * 0.35f, 0.0f);
            FallingLeaves.spawn(index - LEAF_BASE, sx, bottom - 0.05f, sz, Mth.m_14089_(angle) * drift,
                    -0.004f, Mth.m_14031_(angle) * drift, sprite == PETAL, random, now);
        }
        // A backlog that 40 tries could not spend is capped at 4, so it cannot burst out later.
        if (tries >= 40) {
            leafCarry = Math.min(leafCarry, 4.0f);
        }

        // strong gusts lift leaves off open grass upwind of the player
        if (gust > 0.62f) {
            gustCarry += (gust - 0.62f) * 0.22f * (float) FxConfig.fallingLeavesAmount * (float) FxConfig.windStrength;
        }
        float angle = Wind.angle(seconds);
        float wx = Mth.m_14089_(angle);
        float wz = Mth.m_14031_(angle);
        for (tries = 0; gustCarry >= 1.0f && tries < 12; tries++) {
            // Centred nine blocks upwind of the player, spread 14 blocks.
            int x = Mth.m_14107_(player.m_20185_() - wx * 9.0 + (random.m_188500_() * 2.0 - 1.0) * 14.0);
            int z = Mth.m_14107_(player.m_20189_() - wz * 9.0 + (random.m_188500_() * 2.0 - 1.0) * 14.0);
            if (!ready(x >> 4, z >> 4)) {
                continue;
            }
            int ground = ground(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            if (ground == Integer.MIN_VALUE || Math.abs(ground - player.m_20186_()) > 12.0) {
                continue;
            }
            // the ground downwind must be level for the leaf's path
            float reach = 4.6000004f * gust * 3.5f;
            // reach is about 16.1 times gust. At gust 1 the checked point is 16 blocks downwind,
            // and its height must be within one block of the start.
            int fx = Mth.m_14143_(x + wx * reach);
            int fz = Mth.m_14143_(z + wz * reach);
            if (!ready(fx >> 4, fz >> 4)
                    || Math.abs(level.m_6924_(Heightmap.Types.MOTION_BLOCKING, fx, fz) - ground) > 1) {
                continue;
            }
            BELOW.m_122178_(x, ground - 1, z);
            // Gust leaves rise only from the floor tag place() uses for its vegetated branch.
            if (!level.m_8055_(BELOW).m_204336_(BlockTags.f_144274_)) {
                continue;
            }
            CURSOR.m_122178_(x, ground, z);
            // Sky light of at least 10 keeps gusts to open ground.
            if (level.m_45517_(LightLayer.SKY, CURSOR) < 10) {
                continue;
            }
            gustCarry -= 1.0f;
            boolean dry = random.m_188501_() < 0.3f;
            int sprite = dry ? DRY : random.m_188501_() < 0.5f ? OAK : SMALL;
            int tint = dry ? 0xFFFFFF : BiomeColors.m_108804_(level, CURSOR);
            int index = freeLeaf();
            if (index < 0) {
                break;
            }
            float push = (0.11f + random.m_188501_() * 0.12f) * gust;
            float side = (random.m_188501_() - 0.5f) * 0.8f;
            double sx = x + random.m_188501_();
            double sy = ground + 0.1f;
            double sz = z + random.m_188501_();
            write(index, FALLING, sprite, sx, sy, sz, now, ALIVE, random.m_188501_(), light(CURSOR), tint,
                    ground, 0.0f, 0.0f, 0.0f, 0.85f + random.m_188501_() * 0.3f, 0.0f);
            FallingLeaves.spawn(index - LEAF_BASE, sx, sy, sz, (wx - wz * side) * push,
                    0.05f + random.m_188501_() * 0.06f, (wz + wx * side) * push, false, random, now);
        }
        // Same cap as the canopy spawner, at 3.
        if (tries >= 12) {
            gustCarry = Math.min(gustCarry, 3.0f);
        }
    }

    /** A leaf slot not in flight, or -1. */
    private static int freeLeaf() {
        for (int n = 0; n < LEAVES; n++) {
            // The search resumes after the last slot handed out, so slots are reused round-robin.
            // It returns an absolute slot index; callers subtract LEAF_BASE for FallingLeaves.
            int i = (leafHead + n) % LEAVES;
            if (!FallingLeaves.live(i)) {
                leafHead = (i + 1) % LEAVES;
                return LEAF_BASE + i;
            }
        }
        return -1;
    }

    /** The average opaque colour of a block's particle sprite, cached per block. */
    private static int averageColor(BlockState state) {
        // Cached per block, so every state of a block shares one colour.
        return LEAF_COLORS.computeIfAbsent(state.m_60734_(), block -> {
            TextureAtlasSprite icon = Minecraft.m_91087_().m_91289_().m_110910_(state).m_6160_();
            long r = 0L;
            long g = 0L;
            long b = 0L;
            long n = 0L;
            int w = icon.m_245424_().m_246492_();
            int hgt = icon.m_245424_().m_245330_();
            for (int y = 0; y < hgt; y++) {
                for (int x = 0; x < w; x++) {
                    // ABGR
                    int c = icon.getPixelRGBA(0, x, y);
                    // Only texels with alpha of at least 128 count. Per the ABGR order, red is in
                    // the low byte.
                    if (c >>> 24 >= 128) {
                        r += c & 0xff;
                        g += c >> 8 & 0xff;
                        b += c >> 16 & 0xff;
                        n++;
                    }
                }
            }
            // A fully transparent sprite falls back to a fixed green.
            if (n == 0L) {
                return 0x6A8F3A;
            }
            return scale((int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n), 1.25f);
        });
    }

    /**
     * Writes one flat slot. Row 0: position relative to the anchor and birth time; row 1: sprite
     * code, seed, light and life; row 2: tint, landing height and drift; row 3: speed, size and flag.
     */
    private static void write(int index, int kind, int sprite, double x, double y, double z, float birth, float life,
            float seed, int light, int tint, float landY, float driftX, float driftZ, float speed, float size,
            float flag) {
        // Flat ground pieces on a displaced spot are dropped; falling leaves are always written.
        if (kind == FLAT && LitterMotion.displaced((float) (x - anchorX), (float) (z - anchorZ))) {
            return;
        }
        int o = index * 4;
        // Positions are stored relative to the anchor so the floats stay precise. The anchor moves
        // once the player is more than REACH from it.
        ROW[0][o] = (float) (x - anchorX);
        ROW[0][o + 1] = (float) (y - anchorY);
        ROW[0][o + 2] = (float) (z - anchorZ);
        ROW[0][o + 3] = birth;
        // The code is kind * 32 + style: a flat daisy is 48, a falling oak leaf 0.
        ROW[1][o] = kind * 32 + sprite;
        ROW[1][o + 1] = seed;
        ROW[1][o + 2] = light;
        ROW[1][o + 3] = life;
        ROW[2][o] = tint & 0xffffff;
        ROW[2][o + 1] = (float) (landY - anchorY);
        ROW[2][o + 2] = driftX;
        ROW[2][o + 3] = driftZ;
        ROW[3][o] = speed;
        ROW[3][o + 1] = 0.0f;
        ROW[3][o + 2] = size;
        ROW[3][o + 3] = flag;
        markDirty(index, index + 1);
    }

    // ----------------------------------------------------------------- render

    public static void onRenderLitterStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        // There is nothing to draw until a tick has placed an anchor, and both programs bind the
        // lightmap.
        if (!anchored || LightTint.lightmap == null) {
            return;
        }
        SkyProgram program = SkyProgram.LITTER;
        if (!program.ready()) {
            return;
        }
        upload();
        Vec3 eye = event.getCamera().m_90583_();
        // Anchor minus eye is taken in double before the cast, so the small offset keeps its
        // precision while texture positions stay anchor-relative.
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();
        RenderSystem.enablePolygonOffset();
        // The negative offset pulls the pieces toward the camera, so those lying on a block face
        // do not fight it in depth.
        RenderSystem.polygonOffset(-1.0f, -2.0f);

        // flat pieces: six vertices for every slot below the solids
        program.begin();
        SkyProgram.texture(2, data);
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, SkyProgram.texture(SHEET));
        program.transform(0, MATRIX);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        GL20.glUniform4f(program.uniform(2), now(), RenderSystem.getShaderFogStart(),
                RenderSystem.getShaderFogEnd(), 0.0f);
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], CULL);
        // Six vertices for each of the SOLID_BASE slots, so ground pieces, leaves and flat movers
        // all go out in one call.
        program.draw(SOLID_BASE * 6);
        program.end();

        // solid pieces: one model for every listed slot
        SkyProgram solid = SkyProgram.LITTER_SOLID;
        // The models are loaded on the first draw and again whenever the block atlas moved, since
        // the baked UVs point into it.
        if (models < 0 || atlasMoved()) {
            loadModels();
        }
        if (solid.ready() && modelStride > 0 && listNear(ox, oy, oz) > 0) {
            solid.begin();
            SkyProgram.texture(5, SkyProgram.texture(TextureAtlas.f_118259_));
            SkyProgram.texture(4, pieces);
            SkyProgram.texture(3, models);
            SkyProgram.texture(2, data);
            SkyProgram.texture(1, LightTint.lightmap.m_117963_());
            SkyProgram.texture(0, SkyProgram.texture(MODEL_SHEET));
            solid.transform(0, MATRIX);
            GL20.glUniform3f(solid.uniform(1), ox, oy, oz);
            // The w component carries SOLID_BASE, because the pieces list holds absolute slot
            // indices.
            GL20.glUniform4f(solid.uniform(2), now(), RenderSystem.getShaderFogStart(),
                    RenderSystem.getShaderFogEnd(), (float) SOLID_BASE);
            GL20.glUniform4f(solid.uniform(3), fog[0], fog[1], fog[2], CULL);
            GL20.glUniform4f(solid.uniform(4), modelStride, 0.0f, 0.0f, 0.0f);
            // listed models, with modelStride vertices each.
            solid.draw(listed * modelStride);
            solid.end();
        }
        RenderSystem.polygonOffset(0.0f, 0.0f);
        RenderSystem.disablePolygonOffset();
        RenderSystem.enableCull();
    }

    /** Lists the standing solid slots within 36 blocks and uploads the list when it changed. */
    private static int listNear(float ox, float oy, float oz) {
        int count = 0;
        boolean changed = false;
        // This is 36 squared. dx, dy and dz are relative to the eye, because ox, oy and oz are the
        // anchor minus the eye.
        float reach = 1296.0f;
        for (int s = SOLID_BASE; s < SLOTS; s++) {
            int o = s * 4;
            // A solid slot is empty when row 1's fourth channel is zero. writeSolid sets -1 there,
            // and every clear zeroes row 1.
            if (ROW[1][o + 3] == 0.0f) {
                continue;
            }
            float dx = ROW[0][o] + ox;
            float dy = ROW[0][o + 1] + oy;
            float dz = ROW[0][o + 2] + oz;
            if (dx * dx + dy * dy + dz * dz > reach) {
                continue;
            }
            // The list texture is uploaded again only when an entry or the count differs from the
            // last frame.
            if (count >= listed || LIST[count] != s) {
                changed = true;
            }
            LIST[count++] = s;
        }
        if (count != listed) {
            changed = true;
        }
        listed = count;
        if (pieces == 0) {
            pieces = GlStateManager._genTexture();
            GlStateManager._bindTexture(pieces);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, SOLIDS, 1, 0, GL11.GL_RED, GL11.GL_FLOAT,
                    (FloatBuffer) null);
            // A new texture holds nothing, so any non-empty list must be uploaded.
            changed = count > 0;
        }
        if (changed && count > 0) {
            GlStateManager._bindTexture(pieces);
            SkyHeights.unpack();
            LIST_UPLOAD.clear();
            LIST_UPLOAD.put(LIST, 0, count).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, count, 1, GL11.GL_RED, GL11.GL_FLOAT, LIST_UPLOAD);
        }
        return count;
    }

    /** Whether the block atlas was rebuilt since the models were baked. */
    private static boolean atlasMoved() {
        TextureAtlasSprite stone = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(STONE);
        // A cheap fingerprint of the stone sprite's place in the atlas. The NaN starting stamp
        // never compares equal.
        return stone.m_118409_() + stone.m_118411_() * 7.0f != atlasStamp;
    }

    /**
     * Loads the model list into a texture: one row per model, two RGBA texels per vertex. UVs inside
     * a swatch are remapped onto the swatch's atlas sprite.
     */
    private static void loadModels() {
        if (models > 0) {
            GlStateManager._deleteTexture(models);
        }
        // Zero rather than -1, and the stamp below is taken before parsing. A load that throws is
        // therefore not retried every frame, only after the atlas moves again.
        models = 0;
        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_);
        TextureAtlasSprite stone = atlas.apply(STONE);
        atlasStamp = stone.m_118409_() + stone.m_118411_() * 7.0f;
        try (InputStream in = Litter.class.getResourceAsStream(MODELS)) {
            if (in == null) {
                throw new IOException("missing " + MODELS);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            JsonArray list = root.getAsJsonArray("models");
            JsonArray swatches = root.getAsJsonArray("swatches");
            int stride = 0;
            // The stride is the vertex count of the longest model. Shorter models are padded with
            // PADDING so every row has the same width.
            for (JsonElement model : list) {
                stride = Math.max(stride, model.getAsJsonArray().size());
            }
            // Eight floats per vertex, stored as two RGBA texels: position, the UV pair, then
            // three more values.
            FloatBuffer buffer = BufferUtils.createFloatBuffer(stride * 8 * list.size());
            for (JsonElement model : list) {
                JsonArray vertices = model.getAsJsonArray();
                for (int v = 0; v < stride; v++) {
                    if (v >= vertices.size()) {
                        buffer.put(PADDING);
                        continue;
                    }
                    JsonArray f = vertices.get(v).getAsJsonArray();
                    float u = f.get(3).getAsFloat();
                    float w = f.get(4).getAsFloat();
                    // Each swatch is [x, y, width, height, sprite name or null, turned]. The first
                    // swatch containing the UV wins, and a null sprite leaves the UV on the model
                    // sheet.
                    for (JsonElement entry : swatches) {
                        JsonArray sw = entry.getAsJsonArray();
                        float sx = sw.get(0).getAsFloat();
                        float sy = sw.get(1).getAsFloat();
                        if (u < sx || w < sy || u > sx + sw.get(2).getAsFloat() || w > sy + sw.get(3).getAsFloat()) {
                            continue;
                        }
                        if (!sw.get(4).isJsonNull()) {
                            TextureAtlasSprite sprite = atlas.apply(new ResourceLocation(sw.get(4).getAsString()));
                            float lu = u - sx;
                            float lv = w - sy;
                            // turned swaps the local u and v before the sprite lookup.
                            boolean turned = sw.get(5).getAsBoolean();
                            // +2 keeps atlas coordinates apart from the model sheet's 0..1 range
                            u = sprite.m_118367_(turned ? lv : lu) + 2.0f;
                            w = sprite.m_118393_(turned ? lu : lv);
                        }
                        break;
                    }
                    buffer.put(f.get(0).getAsFloat()).put(f.get(1).getAsFloat()).put(f.get(2).getAsFloat()).put(u)
                            .put(w);
                    for (int k = 5; k < 8; k++) {
                        buffer.put(f.get(k).getAsFloat());
                    }
                }
            }
            buffer.flip();
            models = GlStateManager._genTexture();
            GlStateManager._bindTexture(models);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            // Width is two texels per vertex times the stride; height is one row per model.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, stride * 2, list.size(), 0, GL11.GL_RGBA,
                    GL11.GL_FLOAT, buffer);
            // Set only after a successful upload. While it is 0, the solid pass is skipped.
            modelStride = stride;
        } catch (IOException | RuntimeException e) {
            Diagnostics.LOG.error("[atmosphere] litter models failed to load", e);
        }
    }

    /** Creates the slot texture if needed and uploads the dirty ranges. */
    private static void upload() {
        // Created during the first draw. Marking every slot dirty makes that first upload send all
        // rows.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, ROWS, 0, GL11.GL_RGBA, GL11.GL_FLOAT,
                    (FloatBuffer) null);
            markDirty(0, SLOTS);
        }
        // Each dirty band is sent for all four rows, then its range is set back to empty
        // (MAX_VALUE..-1).
        for (int which = 0; which < 3; which++) {
            int from = DIRTY_FROM[which];
            int count = DIRTY_TO[which] - from;
            if (count <= 0) {
                continue;
            }
            GlStateManager._bindTexture(data);
            SkyHeights.unpack();
            for (int row = 0; row < ROWS; row++) {
                UPLOAD.clear();
                UPLOAD.put(ROW[row], from * 4, count * 4).flip();
                GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, from, row, count, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
            }
            DIRTY_FROM[which] = Integer.MAX_VALUE;
            DIRTY_TO[which] = -1;
        }
    }
}
