/*
 * Keeps grass blade records for a 7x7 window of chunks around the player and draws them all with
 * one multi-draw call. The client tick handler re-anchors the window, rebases the clock and
 * refills chunks flagged by changed(); step() then refills at most one slot per tick through
 * fill() and place(), which write the two-row ROW arrays and widen the dirty range. The
 * render-stage handler culls slots by distance and frustum, upload() sends only the dirty records
 * into a float texture, and the shader gets the anchor offset, time, fog, wind and pushes as
 * uniforms. All state is static and shared between the tick and render handlers.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.resources.ResourceLocation;

/**
 * Procedural grass blades over the grass blocks around the player. Each chunk of a
 * 7x7 window keeps one record per placed block in a float texture, and a vertex
 * shader builds the blades from those records.
 */
@net.minecraftforge.api.distmarker.OnlyIn(net.minecraftforge.api.distmarker.Dist.CLIENT)
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "let_there_be_atmosphere",
    value = net.minecraftforge.api.distmarker.Dist.CLIENT)
public final class GrassBlades {
    private GrassBlades() {
    }

    private static final ResourceLocation SHEET = new ResourceLocation(
        "let_there_be_atmosphere", "textures/fx/grass_blades.png");
    // a GRID x GRID window of chunks, one record per block column
    private static final int GRID = 7;
    /**
     * 256 records per slot, one per block column of a chunk.
     */
    private static final int PER_CHUNK = 16 * 16;
    /**
     * 49 slots of 256 records gives 12544, which is also the width of the data texture.
     */
    private static final int SLOTS = GRID * GRID * PER_CHUNK;
    private static final net.minecraft.resources.ResourceLocation TALL = new net.minecraft.resources.ResourceLocation(
        "let_there_be_atmosphere",
        "textures/fx/grass_blades_tall.png");

    /**
     * Blades per record in the normal style; the renderer multiplies this by 6 vertices per blade.
     */
    private static final int BLADES = 12;
    private static final int TALL_BLADES = 20;

    /**
     * Ticks after which step() refills a slot that already holds the right chunk.
     */
    private static final int MAX_AGE = 200;

    /**
     * Once now() passes this many units, birth times are shifted and the clock restarts at zero,
     * so the float time keeps its precision.
     */
    private static final float REBASE = 1800.0F;
    /**
     * Moving more than this many blocks from the anchor on any axis clears everything and
     * re-anchors.
     */
    private static final double REACH = 1024.0;
    private static final float RADIUS = 48.0F;

    // row 0: x y z tint | row 1: light, dice, density, birth
    private static final float[][] ROW = new float[2][SLOTS * 4];
    /**
     * Sized for a full row, so any dirty range fits.
     */
    private static final java.nio.FloatBuffer UPLOAD = org.lwjgl.BufferUtils.createFloatBuffer(SLOTS * 4);

    // the chunk each slot holds
    private static final long[] HELD = new long[GRID * GRID];
    /**
     * Ticks since each slot was last filled.
     */
    private static final int[] AGE = new int[GRID * GRID];
    // cached grass colour per 4x4 cell of the chunk being filled
    private static final int[] TINTS = new int[16];
    /**
     * Records are packed from the start of each slot's range, so this count alone bounds what is
     * drawn.
     */
    private static final int[] PLACED = new int[GRID * GRID];
    private static final int[] SLOT_X = new int[GRID * GRID];
    private static final int[] SLOT_Z = new int[GRID * GRID];
    /**
     * Lowest and highest ground y among a slot's records, for its box and its vertical distance.
     */
    private static final int[] LOW = new int[GRID * GRID];
    private static final int[] HIGH = new int[GRID * GRID];
    private static final net.minecraft.world.phys.AABB[] BOX = new net.minecraft.world.phys.AABB[GRID * GRID];
    private static final boolean[] CHANGED = new boolean[GRID * GRID];
    /**
     * Direct buffers handed to glMultiDrawArrays.
     */
    private static final java.nio.IntBuffer FIRSTS = org.lwjgl.BufferUtils.createIntBuffer(GRID * GRID);
    private static final java.nio.IntBuffer COUNTS = org.lwjgl.BufferUtils.createIntBuffer(GRID * GRID);
    private static final net.minecraft.core.BlockPos.MutableBlockPos CURSOR = new net.minecraft.core.BlockPos.MutableBlockPos();
    private static final net.minecraft.core.BlockPos.MutableBlockPos BELOW = new net.minecraft.core.BlockPos.MutableBlockPos();
    private static final net.minecraft.core.BlockPos.MutableBlockPos CELL = new net.minecraft.core.BlockPos.MutableBlockPos();
    private static final org.joml.Matrix4f MATRIX = new org.joml.Matrix4f();
    /**
     * Clock origin that now() measures from; moved forward on each rebase.
     */
    private static long base = net.minecraft.Util.m_137569_();
    /**
     * GL texture name, 0 until upload() creates it.
     */
    private static int data;
    /**
     * Half-open record range [dirtyFrom, dirtyTo) still to upload; MAX_VALUE and -1 mean nothing
     * is pending.
     */
    private static int dirtyFrom = Integer.MAX_VALUE;
    private static int dirtyTo = -1;

    private static boolean anchored;

    private static double anchorX;
    private static double anchorY;
    private static double anchorZ;
    private static net.minecraft.client.multiplayer.ClientLevel level;

    /**
     * Where step() starts scanning for a slot that needs filling.
     */
    private static int sweep;
    /**
     * Placed records over all slots; fill() subtracts a slot's old records before adding the new
     * ones.
     */
    private static int count;
    private static boolean anyChanged;

    static {
        // Long.MIN_VALUE marks a slot as holding no chunk.
        java.util.Arrays.fill(HELD, Long.MIN_VALUE);
    }

    private static float now() {
        // Clock difference since base divided by 1e9, as a float.
        return (net.minecraft.Util.m_137569_() - base) / 1_000_000_000.0F;
    }

    private static boolean on() {
        return FxConfig.grassBlades && FxConfig.grassBladesDensity > 0.0;
    }

    /**
     * Runs once per client tick, at the END phase only.
     */
    public static void onGrassBladeTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) {
            return;
        }
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        net.minecraft.client.multiplayer.ClientLevel current = mc.f_91073_;
        net.minecraft.client.player.LocalPlayer player = mc.f_91074_;
        // switched off or no sky here: drop the held state
        if (current == null || player == null
            || !on()
            || !com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler.active()
            || !current.m_6042_().f_223549_()) {
            // Resetting only while anchored avoids clearing the arrays and re-marking the whole
            // texture on every disabled tick.
            if (anchored) {
                reset();
            }
            com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics.skip(
                com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics.BLADES,
                "disabled, or no sky here");
            return;
        }
        // While paused the held state is kept but nothing is refilled.
        if (mc.m_91104_()) {
            return;
        }
        // Records from another level are meaningless here.
        if (current != level) {
            level = current;
            reset();
        }
        double px = player.m_20185_();
        double py = player.m_20186_();
        double pz = player.m_20189_();
        // Records hold positions as floats relative to the anchor, so the anchor must stay near
        // the player; a player at x 1500.7 anchors at 1500.
        if (!anchored || Math.abs(px - anchorX) > REACH || Math.abs(pz - anchorZ) > REACH
            || Math.abs(py - anchorY) > REACH) {
            reset();
            // anchor on whole blocks
            anchorX = Math.floor(px);
            anchorY = Math.floor(py);
            anchorZ = Math.floor(pz);
            anchored = true;
        }

        float now = now();
        // With now 1800.5, a birth of 1790 becomes -10.5, while a grown record at -1000 stays at
        // -1000 through the clamp.
        if (now > REBASE) {
            for (int i = 0; i < SLOTS; i++) {
                // move birth times onto the new clock base, clamped at the dead value
                ROW[1][i * 4 + 3] = Math.max(ROW[1][i * 4 + 3] - now, -1000.0F);
            }
            base = net.minecraft.Util.m_137569_();
            // Every birth time changed, so the whole texture must be sent again.
            markDirty(0, SLOTS);
            now = 0.0F;
        }

        // Flagged chunks are refilled before step() picks its one slot for this tick.
        rebuildChanged();
        step(player.m_146903_(), player.m_146907_(), now);
        com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics.mark(
            com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics.BLADES,
            com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics.detail()
                ? count + " grass blocks" : null);
    }

    /**
     * Zeroed rows also zero every dice value, which is what marks a record as unplaced.
     */
    private static void reset() {
        for (float[] row : ROW) {
            java.util.Arrays.fill(row, 0.0F);
        }
        java.util.Arrays.fill(HELD, Long.MIN_VALUE);
        java.util.Arrays.fill(PLACED, 0);
        java.util.Arrays.fill(CHANGED, false);
        anyChanged = false;
        count = 0;
        anchored = false;
        markDirty(0, SLOTS);
    }

    // widen the range of records waiting for upload
    private static void markDirty(int from, int to) {
        // Ranges merge into their span: (0,256) then (512,768) give (0,768), records in between
        // included.
        dirtyFrom = Math.min(dirtyFrom, from);
        dirtyTo = Math.max(dirtyTo, to);
    }

    /**
     * Fills at most one slot per call, spreading chunk scans over ticks.
     */
    private static void step(int blockX, int blockZ, float now) {
        int cx = net.minecraft.core.SectionPos.m_123171_(blockX);
        int cz = net.minecraft.core.SectionPos.m_123171_(blockZ);

        for (int i = 0; i < AGE.length; i++) {
            AGE[i]++;
        }

        // first slot, from the sweep on, that doesn't hold the chunk it should
        int pick = -1;
        for (int i = 0; i < HELD.length && pick < 0; i++) {
            // Slot s holds column s % 7 and row s / 7; wanted() turns those into the chunk of the
            // window with that residue.
            int slot = (sweep + i) % HELD.length;
            if (HELD[slot] != key(wanted(cx, slot % GRID), wanted(cz, slot / GRID))) {
                pick = slot;
                // the next scan starts past this slot, so an unready chunk does not hold the rest
                sweep = (slot + 1) % HELD.length;
            }
        }
        // The scan found nothing to do, so the sweep only moves on by one slot.
        if (pick < 0) {
            // every slot is right: refresh the next one once it is old enough
            sweep = (sweep + 1) % HELD.length;
            if (AGE[sweep] < MAX_AGE) {
                return;
            }
            pick = sweep;
        }

        int wx = wanted(cx, pick % GRID);
        int wz = wanted(cz, pick / GRID);
        long key = key(wx, wz);

        // refilling the same chunk keeps the blades grown, a new chunk grows in
        fill(pick, wx, wz, HELD[pick] == key ? -1000.0F : now);
        // a chunk that isn't ready yet is tried again later
        HELD[pick] = ready(wx, wz) ? key : Long.MIN_VALUE;
        AGE[pick] = 0;
    }

    /**
     * Flags the held chunk containing pos for a refill on the next tick.
     */
    public static void changed(net.minecraft.client.multiplayer.ClientLevel current,
                               net.minecraft.core.BlockPos pos) {
        if (!anchored || current != level) {
            return;
        }
        int cx = net.minecraft.core.SectionPos.m_123171_(pos.m_123341_());
        int cz = net.minecraft.core.SectionPos.m_123171_(pos.m_123343_());
        // the slot the chunk holds by construction, one test instead of a scan
        int slot = Math.floorMod(cx, GRID) + Math.floorMod(cz, GRID) * GRID;
        if (HELD[slot] != key(cx, cz)) {
            return;
        }
        // only changes near the surface can affect the blades
        if (pos.m_123342_() < current.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
            pos.m_123341_(), pos.m_123343_()) - 41) {
            return;
        }
        CHANGED[slot] = true;
        anyChanged = true;
    }

    private static void rebuildChanged() {
        if (!anyChanged) {
            return;
        }
        anyChanged = false;
        for (int slot = 0; slot < CHANGED.length; slot++) {
            if (!CHANGED[slot]) {
                continue;
            }
            CHANGED[slot] = false;
            long key = HELD[slot];
            // A slot cleared since it was flagged has no chunk to refill.
            if (key == Long.MIN_VALUE) {
                continue;
            }
            // refill the whole chunk, keeping the blades grown
            fill(slot, (int) (key >> 32), (int) key, -1000.0F);
        }
    }

    private static boolean ready(int cx, int cz) {
        // Both level checks must pass before a chunk is scanned or counted as held.
        return level.m_7232_(cx, cz)
            && level.m_5518_().m_284439_(
            net.minecraft.core.SectionPos.m_123173_(cx, 0, cz));
    }

    // chunk coordinates packed into one long
    private static long key(int cx, int cz) {
        // The mask stops a negative cz from filling the high half with sign bits.
        return (long) cx << 32 | cz & 0xFFFFFFFFL;
    }

    // slot = cell mod GRID : GRID consecutive ints hit every residue exactly once
    private static int wanted(int center, int slot) {
        // With center 10, low is 7; slot 3 gives 7 + floorMod(-4, 7) = 10, and slot 0 gives 7,
        // each congruent to its slot mod 7.
        int low = center - GRID / 2;
        return low + Math.floorMod(slot - low, GRID);
    }

    /**
     * Rewrites one slot's records for chunk (cx, cz), each with the given birth time.
     */
    private static void fill(int slot, int cx, int cz, float birth) {
        int first = slot * PER_CHUNK;
        for (int i = first; i < first + PER_CHUNK; i++) {
            // a placed record always has a positive dice value
            if (ROW[1][i * 4 + 1] > 0.0F) {
                count--;
            }
        }
        // Clearing row 1 zeroes the dice of every record in the slot.
        java.util.Arrays.fill(ROW[1], first * 4, (first + PER_CHUNK) * 4, 0.0F);
        // The tint cache is indexed within one chunk, so it starts empty for each fill.
        java.util.Arrays.fill(TINTS, -1);
        PLACED[slot] = 0;

        SLOT_X[slot] = cx;
        SLOT_Z[slot] = cz;
        LOW[slot] = Integer.MAX_VALUE;
        HIGH[slot] = Integer.MIN_VALUE;

        if (ready(cx, cz)) {
            float density = (float) FxConfig.grassBladesDensity;

            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    // Successful columns are packed in z-then-x order, so records stay contiguous
                    // from the slot's start.
                    if (place(first + PLACED[slot], (cx << 4) + x, (cz << 4) + z, birth, density)) {
                        count++;
                        PLACED[slot]++;
                        // CURSOR still holds the ground position place() just used.
                        LOW[slot] = Math.min(LOW[slot], CURSOR.m_123342_());
                        HIGH[slot] = Math.max(HIGH[slot], CURSOR.m_123342_());
                    }
                }
            }
        } // end ready(cx,cz)
        // padded for blades leaning out from their block
        double x0 = cx << 4;
        double z0 = cz << 4;
        // An empty slot gets no box; the renderer skips it before the frustum test.
        BOX[slot] = PLACED[slot] == 0 ? null : new net.minecraft.world.phys.AABB(
            x0 - 1, LOW[slot] - 0.5, z0 - 1,
            x0 + 17, HIGH[slot] + 1.6, z0 + 17);
        markDirty(first, first + PER_CHUNK);
    }

    /**
     * Writes one record at index for column (x, z) and returns whether the column qualified.
     */
    private static boolean place(int index, int x, int z, float birth, float density) {
        float patch = patch(x, z);
        // Columns are thinned by patch strength: hash under patch * 2.2 keeps them, so any patch
        // above about 0.46 keeps every column.
        if (patch <= 0.0F || hash(x, z, 15) >= patch * 2.2F) {
            return false;
        }

        // The scan stops 39 blocks below the heightmap top; no hit means no record.
        int top = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
        int ground = Integer.MIN_VALUE;
        for (int y = top - 1; y > top - 40; y--) {
            // walk down to the first fluid or solid non-tagged block
            BELOW.m_122178_(x, y, z);
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(BELOW);
            if (!state.m_60819_().m_76178_()
                || state.m_280555_() && !state.m_204336_(net.minecraft.tags.BlockTags.f_13035_)) {
                ground = y + 1;
                break;
            }
        }
        if (ground == Integer.MIN_VALUE) {
            return false;
        }

        BELOW.m_122178_(x, ground - 1, z);
        // The block under the ground must be the one block type tested here.
        if (!level.m_8055_(BELOW).m_60713_(net.minecraft.world.level.block.Blocks.f_50440_)) {
            return false;
        }
        // the block above must be air or a dry replaceable one
        CURSOR.m_122178_(x, ground, z);
        net.minecraft.world.level.block.state.BlockState above = level.m_8055_(CURSOR);
        // The ground block must be air, or a block in the tag that holds no fluid and is not the
        // excluded block.
        if (!(above.m_60795_() || above.m_204336_(net.minecraft.tags.BlockTags.f_278394_)
            && above.m_60819_().m_76178_() && !above.m_60713_(net.minecraft.world.level.block.Blocks.f_50125_))) {
            return false;
        }

        // positions relative to the anchor keep float precision
        int o = index * 4;
        ROW[0][o] = (float) (x - anchorX);
        ROW[0][o + 1] = (float) (ground - anchorY);
        ROW[0][o + 2] = (float) (z - anchorZ);
        ROW[0][o + 3] = tint(x, z);
        // Block and sky light packed as block * 16 + sky: block 5, sky 15 gives 95.
        ROW[1][o] = level.m_45517_(net.minecraft.world.level.LightLayer.BLOCK, CURSOR) * 16
            + level.m_45517_(net.minecraft.world.level.LightLayer.SKY, CURSOR);
        // Dice lies between 0.05 and 1, so it stays above zero, as fill() relies on.
        ROW[1][o + 1] = 0.05F + 0.95F * hash(x, z);
        // density rises toward the middle of a patch
        ROW[1][o + 2] = density * (0.25F + 0.75F * patch);
        ROW[1][o + 3] = birth;
        return true;
    }

    // one grass colour per 4x4 cell, sampled at its centre
    private static float tint(int x, int z) {
        // Cell index from the low bits: x 37 and z -6 give x&15 = 5, z&15 = 10, cell 2*4 + 1 = 9.
        int cell = ((z & 15) >> 2) * 4 + ((x & 15) >> 2);
        if (TINTS[cell] < 0) {
            // Sampled at the centre of the 4x4 cell and at the ground height of the current
            // column.
            CELL.m_122178_((x & ~3) + 2, CURSOR.m_123342_(), (z & ~3) + 2);
            // The 24-bit colour fits a float exactly, so the shader can unpack it from the record.
            TINTS[cell] = level.m_6171_(CELL, net.minecraft.client.renderer.BiomeColors.f_108789_) & 0xFFFFFF;
        }
        return TINTS[cell];
    }

    // where patches lie, and how thick they are inside
    private static float patch(int x, int z) {
        // Presence rises from 0 to 1 as the first field goes from 0.40 to 0.47; below 0.40 there
        // is no patch.
        float present = smooth(0.40F, 0.47F, field(x, z, 30.0F, 11));
        if (present <= 0.0F) {
            return 0.0F;
        }
        // Thickness runs from 0.10 to 1.0 on a second field, scaled by presence.
        return present * (0.10F + 0.9F * smooth(0.36F, 0.66F, field(x, z, 22.0F, 21)));
    }

    private static float field(int x, int z, float scale, int seed) {
        // domain-warped value noise, two octaves
        float warp = scale * 0.55F;
        // The lattice coordinates are shifted by up to 0.55 cells by noise of a finer scale, which
        // bends patch outlines.
        float qx = x / scale + (value(x / warp, z / warp, seed) - 0.5F) * 1.1F;
        float qz = z / scale + (value(x / warp, z / warp, seed + 1) - 0.5F) * 1.1F;
        // Weights sum to 1, so the result stays in 0..1 like its two octaves.
        return 0.68F * value(qx, qz, seed + 2) + 0.32F * value(qx * 2.6F, qz * 2.6F, seed + 3);
    }

    // smoothed value noise on the integer lattice
    private static float value(float x, float z, int seed) {
        int xi = net.minecraft.util.Mth.m_14143_(x);
        int zi = net.minecraft.util.Mth.m_14143_(z);
        float fx = x - xi;
        float fz = z - zi;
        // The fractions are eased with 3f² - 2f³ so the noise has no creases at lattice lines.
        fx = fx * fx * (3.0F - 2.0F * fx);
        fz = fz * fz * (3.0F - 2.0F * fz);
        float a = hash(xi, zi, seed);
        float b = hash(xi + 1, zi, seed);
        float c = hash(xi, zi + 1, seed);
        float d = hash(xi + 1, zi + 1, seed);
        // The four corner hashes are combined using the eased fractions.
        return net.minecraft.util.Mth.m_14179_(fz, net.minecraft.util.Mth.m_14179_(fx, a, b), net.minecraft.util.Mth.m_14179_(fx, c, d));
    }

    private static float smooth(float a, float b, float x) {
        // Clamped to 0..1 and eased: x halfway between a and b gives 0.5.
        float k = net.minecraft.util.Mth.m_14036_((x - a) / (b - a), 0.0F, 1.0F);
        return k * k * (3.0F - 2.0F * k);
    }

    private static float hash(int x, int z) {
        return hash(x, z, 0);
    }

    private static float hash(int x, int z, int seed) {
        int h = x * 0x27D4EB2D ^ z * 0x165667B1 ^ seed * 0x9E3779B9;
        h = (h ^ h >>> 15) * 0x85EBCA6B;
        h = (h ^ h >>> 13) * 0xC2B2AE3B;
        // Low 16 bits over 65535, a value from 0 to 1.
        return ((h ^ h >>> 16) & 0xFFFF) / 65535.0F;
    }

    // drawn after the cutout blocks, against their depth
    public static void onRenderGrassBladeStage(net.minecraftforge.client.event.RenderLevelStageEvent event) {
        if (event.getStage()
            != net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        // The lightmap texture is bound below, so nothing is drawn without it.
        if (!anchored || count == 0 || LightTint.lightmap == null) {
            return;
        }
        com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyProgram program
            = com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyProgram.BLADES;
        if (!program.ready()) {
            return;
        }

        net.minecraft.world.phys.Vec3 eye = event.getCamera().m_90583_();
        boolean tall = FxConfig.grassBladesStyle == 1;
        // six vertices per blade
        int perSlot = PER_CHUNK * (tall ? TALL_BLADES : BLADES) * 6;
        FIRSTS.clear();
        COUNTS.clear();
        for (int slot = 0; slot < PLACED.length; slot++) {
            if (PLACED[slot] == 0) {
                continue;
            }
            double x0 = SLOT_X[slot] << 4;
            double z0 = SLOT_Z[slot] << 4;
            // distance from the eye to the chunk's bounds, not its centre
            double dx = Math.max(Math.max(x0 - eye.f_82479_, eye.f_82479_ - x0 - 16.0), 0.0);
            double dz = Math.max(Math.max(z0 - eye.f_82481_, eye.f_82481_ - z0 - 16.0), 0.0);
            double dy = Math.max(Math.max(LOW[slot] - eye.f_82480_, eye.f_82480_ - HIGH[slot] - 1.0), 0.0);
            // Slots beyond 49 blocks from the eye are skipped.
            if (dx * dx + dy * dy + dz * dz > 49.0 * 49) {
                continue;
            }
            if (!event.getFrustum().m_113029_(BOX[slot])) {
                continue;
            }
            FIRSTS.put(slot * perSlot);
            // Only placed records are drawn: 100 records in the normal style give 100 * 18432 /
            // 256 = 7200 vertices.
            COUNTS.put(PLACED[slot] * perSlot / PER_CHUNK);
        }
        // Flipping readies both buffers for the draw call to read from position 0.
        FIRSTS.flip();
        COUNTS.flip();
        if (!FIRSTS.hasRemaining()) {
            return;
        }
        // Uploading happens only when some slot will be drawn.
        upload();

        // the anchor relative to the camera
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);
        // Blade positions are anchor-relative, so the pose matrix is translated by the anchor
        // offset.
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);
        // the interpolated player position pushes the blades aside
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        float partialTick = event.getPartialTick();
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        // blades are seen from both sides
        com.mojang.blaze3d.systems.RenderSystem.disableCull();

        program.begin();
        com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyProgram.texture(2, data);
        com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyProgram.texture(1,
            com.wellevo.linggango.let_there_be_atmosphere.client.fx.LightTint.lightmap.m_117963_());
        com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyProgram.texture(0, com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyProgram.texture(tall ? TALL : SHEET));
        program.transform(0, MATRIX);
        org.lwjgl.opengl.GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        // Time, fog start and end, and the style flag go in one vec4.
        org.lwjgl.opengl.GL20.glUniform4f(program.uniform(2), now(),
            com.mojang.blaze3d.systems.RenderSystem.getShaderFogStart(),
            com.mojang.blaze3d.systems.RenderSystem.getShaderFogEnd(),
            tall ? 1.0F : 0.0F);
        float[] fog = com.mojang.blaze3d.systems.RenderSystem.getShaderFogColor();
        org.lwjgl.opengl.GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 1.0F);
        // the shared wind, with a floor on its strength
        com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway.update();
        org.lwjgl.opengl.GL20.glUniform4f(program.uniform(4),
            com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway.WIND[0],
            com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway.WIND[1],
            com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway.WIND[2],
            Math.max(com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway.WIND[3], 0.6F));
        if (player != null) {
            // Player position interpolated between last and current tick and moved relative to the
            // anchor; RADIUS rides in the fourth component.
            org.lwjgl.opengl.GL20.glUniform4f(program.uniform(5),
                (float) (net.minecraft.util.Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_()) - anchorX),
                (float) (net.minecraft.util.Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_()) - anchorY),
                (float) (net.minecraft.util.Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_()) - anchorZ),
                RADIUS);
        }
        // the other pushes, moved into the anchor's frame
        for (int i = 1; i < 4; i++) {
            float[] p = com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway.PUSH[i];
            // Each push has the anchor-minus-eye offset subtracted.
            org.lwjgl.opengl.GL20.glUniform4f(program.uniform(5 + i),
                p[0] - ox, p[1] - oy, p[2] - oz, p[3]);
        }
        // One call draws every surviving slot's vertex range.
        org.lwjgl.opengl.GL14.glMultiDrawArrays(org.lwjgl.opengl.GL11.GL_TRIANGLES, FIRSTS, COUNTS);
        program.end();
        // Culling is restored after the two-sided blades.
        com.mojang.blaze3d.systems.RenderSystem.enableCull();
    }

    private static void upload() {
        // The texture is created on first use, SLOTS texels wide and 2 rows high.
        if (data == 0) {
            data = com.mojang.blaze3d.platform.GlStateManager._genTexture();
            com.mojang.blaze3d.platform.GlStateManager._bindTexture(data);
            com.mojang.blaze3d.platform.GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
            com.mojang.blaze3d.platform.GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
            com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyHeights.unpack();
            // one texel per record, one row per half of it
            org.lwjgl.opengl.GL11.glTexImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                0, org.lwjgl.opengl.GL30.GL_RGBA32F, SLOTS, 2, 0, org.lwjgl.opengl.GL11.GL_RGBA,
                org.lwjgl.opengl.GL11.GL_FLOAT, (java.nio.FloatBuffer) null);
            // The new texture has no contents yet, so every record must be sent.
            markDirty(0, SLOTS);
        }
        // Dirty range (512, 768) gives 256 records per row.
        int n = dirtyTo - dirtyFrom;
        if (n <= 0) {
            return;
        }
        com.mojang.blaze3d.platform.GlStateManager._bindTexture(data);
        com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyHeights.unpack();
        // only the dirty range, row by row
        for (int row = 0; row < 2; row++) {
            UPLOAD.clear();
            // Each record is four floats, so offsets and lengths are scaled by 4.
            UPLOAD.put(ROW[row], dirtyFrom * 4, n * 4).flip();
            org.lwjgl.opengl.GL11.glTexSubImage2D(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                0, dirtyFrom, row, n, 1, org.lwjgl.opengl.GL11.GL_RGBA,
                org.lwjgl.opengl.GL11.GL_FLOAT, UPLOAD);
        }
        // The pending range is emptied only after both rows are sent.
        dirtyFrom = Integer.MAX_VALUE;
        dirtyTo = -1;
    }
}
