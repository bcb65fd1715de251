package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The dynamic layer above [Litter]. A small pool of live pieces, driven
 *  by a simple physics model (gravity, friction, wind, rain), that take
 *  over from their static copies in Litter's buffer once something
 *  disturbs them - a passing entity, a storm gust or the rain.
 *
 *  While a piece is live its static copy is hidden (w = 0). The physics
 *  model is a 2D surface walk with a vertical-velocity channel for hops
 *  and drops, not a collision engine. */
final class LitterMotion {
    private LitterMotion() {}

    // Pool layout: solid pieces (stones, sticks) [0,64), light pieces [64,160).
    private static final int N = 160;
    private static final int SM = 64;
    private static final int STONE = 0, STICK = 1, LIGHT = 2;
    private static final float STEP = 0.56f;    // tallest rise a piece may step up
    private static final float GRAVITY = 0.055f;
    /** How far above its floor a light piece is drawn. */
    private static final float LIFT = 0.010f;

    private static final float[] FRICTION = {0.740f, 0.800f, 0.860f};  // per tick
    private static final float[] SPEED_CAP = {0.110f, 0.150f, 0.200f}; // m/tick
    private static final float[] RADIUS = {0.090f, 0.220f, 0.200f};
    private static final float[] MASS = {0.50f, 0.70f, 1.00f};

    // -- state: one array-slot per dynamic object ----------------------
    private static final boolean[] LIVE = new boolean[N];
    private static final boolean[] AIR = new boolean[N];       // hopping or dropping
    private static final boolean[] WET = new boolean[N];
    private static final boolean[] EXPOSED = new boolean[N];   // sky + rain biome
    private static final byte[] TYPE = new byte[N];
    private static final long[] ORIGIN = new long[N];          // packed static position, for displaced()
    private static final double[] X = new double[N], Y = new double[N], Z = new double[N];
    private static final float[] VX = new float[N], VY = new float[N], VZ = new float[N];
    private static final float[] YAW = new float[N], SPIN = new float[N];
    private static final float[] SLOPE_X = new float[N], SLOPE_Z = new float[N]; // rainwash, resampled every 8 ticks
    private static final int[] REST = new int[N];              // consecutive idle ticks
    private static final int[] AGE = new int[N];
    private static final int[] COOL = new int[N];              // tick of last sound
    private static final int[] HIT = new int[N];               // age at last contact
    private static final float[] FLOOR = new float[N];         // surface under it, for the drop rate

    private static final BlockPos.MutableBlockPos P = new BlockPos.MutableBlockPos();
    private static boolean water; // set by surface(): the surface it found is water

    private static int alive;
    private static long secondStart;
    private static int sounds;
    /** Player position, cached each tick. */
    private static double playerX, playerZ;

    static void reset() {
        for (int i = 0; i < N; i++) LIVE[i] = false;
        alive = 0;
    }

    static int count() { return alive; }

    /** Whether the static piece at this buffer position is currently live
     *  in the pool. */
    static boolean displaced(float rx, float rz) {
        // A fast path for the common case of an empty pool. ORIGIN is read only for live slots,
        // since freed slots keep stale keys.
        if (alive == 0) return false;
        long k = key(rx, rz);
        for (int i = 0; i < N; i++) if (LIVE[i] && ORIGIN[i] == k) return true;
        return false;
    }

    private static long key(float rx, float rz) {
        // The mask keeps rz's sign bits out of the upper word. ORIGIN is compared by exact bits,
        // so rx and rz must be the unchanged floats read from the buffer.
        return (long) Float.floatToIntBits(rx) << 32 | (Float.floatToIntBits(rz) & 0xFFFFFFFFL);
    }

    /** The buffer slot that draws a pool index. */
    private static int slotOf(int i) { return i < SM ? Litter.SOLID_MOVE_BASE + i : Litter.FLAT_MOVE_BASE + (i - SM); }

    // -- per tick ------------------------------------------------------

    static void tick(LocalPlayer player, float draw) {
        ClientLevel world = Litter.level;
        double px = playerX = player.m_20185_(), pz = playerZ = player.m_20189_();
        float rain = world.m_46722_(1f);
        float storm = world.m_46661_(1f);
        float t = Wind.seconds(world, 0f);
        float gust = Wind.gust(t) * (float) FxConfig.windStrength;
        float windX = Wind.x(t), windZ = Wind.z(t);

        // Storm gusts swell and fall; surge is the current swell, 0..1.
        boolean gale = rain > 0.4f && storm > 0.35f;
        float surge = 0f;
        if (gale) {
            float wave = 0.5f + 0.5f * Mth.m_14031_(t * 0.85f + 1.7f * Mth.m_14031_(t * 0.31f));
            // Wave is in 0..1. Anything at or below 0.45 gives no surge. Example: wave 0.725 gives
            // 0.275 / 0.55 = 0.5.
            surge = Mth.m_14036_(wave - 0.45f, 0f, 0.55f) / 0.55f;
        }

        // 1. moving living entities and boats on the ground near the
        //    player push the litter around them.
        for (Entity e : world.m_104735_()) {
            boolean boat = e instanceof Boat;
            if (!(e instanceof LivingEntity) && !boat) continue;
            double ddx = e.m_20185_() - e.f_19854_, ddz = e.m_20189_() - e.f_19856_;
            double spd = ddx * ddx + ddz * ddz;
            // Squared distance per tick. Movers slower than about 0.035 m/tick, or faster than 1
            // block per tick, are ignored.
            if (spd < 1.2e-3 || spd > 1.0) continue;
            if (e.m_5833_() || e.m_20159_()) continue;
            // Only movers within 24 blocks of the player are considered (24² = 576).
            if ((e.m_20185_() - px) * (e.m_20185_() - px) + (e.m_20189_() - pz) * (e.m_20189_() - pz) > 576) continue;
            if (!e.m_20096_()) continue;
            push(e, (float) ddx, (float) ddz, (float) Math.sqrt(spd), draw);
        }

        // 1b. storm gusts lift a few static pieces near the player and
        //     blow them downwind.
        if (gale && surge > 0.2f) stirWind(player, windX, windZ, surge * gust);
        // 1c. rain sets light pieces under open sky moving.
        if (rain > 0.4f) stirRain(player, windX, windZ, rain, gust);

        // 2. simulate
        for (int i = 0; i < N; i++) {
            if (!LIVE[i]) continue;
            AGE[i]++;

            // far from the player and long at rest: retire it
            double adx = X[i] - px, adz = Z[i] - pz;
            // Retired only when both more than 50 blocks away (2500 = 50²) and idle for over 20
            // ticks.
            if (adx * adx + adz * adz > 2500 && REST[i] > 20) { free(i); continue; }

            int t8 = TYPE[i];
            // storm wind keeps pushing live pieces, light ones most;
            // exposed light pieces also drift with the rain, downslope.
            if (gale) {
                float a = (0.003f + 0.020f * surge) * gust
                        * (t8 == LIGHT ? 1f : t8 == STICK ? 0.12f : 0.04f);
                VX[i] += windX * a;
                VZ[i] += windZ * a;
            }
            if (rain > 0.4f && t8 == LIGHT) {
                // Adding i staggers the samples so pieces do not all probe the world on the same
                // tick.
                if ((AGE[i] + i) % 8 == 0) sampleRain(i);
                if (EXPOSED[i]) {
                    float s = 0.0025f * rain * gust;
                    VX[i] += windX * s + SLOPE_X[i] * 0.004f;
                    VZ[i] += windZ * s + SLOPE_Z[i] * 0.004f;
                }
            }
            // Clamped before the rest check, so wind and rain pushes stay within the type's speed
            // cap.
            clamp(i);

            // at rest: only count idle ticks
            if (VX[i] == 0f && VZ[i] == 0f && VY[i] == 0f && !AIR[i]) { REST[i]++; continue; }

            step(i);
            store(i, draw);
        }
    }

    private static void clamp(int i) {
        float cap = SPEED_CAP[TYPE[i]];
        float s2 = VX[i] * VX[i] + VZ[i] * VZ[i];
        if (s2 > cap * cap) {
            float k = cap / Mth.m_14116_(s2);
            VX[i] *= k; VZ[i] *= k;
        }
    }

    /** Top of the floor under (bx,bz), searched downward over eight
     *  blocks from fromY + STEP. NaN for a rise taller than STEP, for a
     *  fluid, or when nothing is found. Light pieces take water as floor
     *  and set `water`. */
    private static float surface(int bx, int bz, float fromY, boolean riseWater) {
        ClientLevel world = Litter.level;
        water = false;
        // Checks eight block rows downward. Example: fromY 64.0 starts at floor(64.56) = 64 and
        // ends at 57.
        for (int y = Mth.m_14143_(fromY + STEP), lo = y - 7; y >= lo; y--) {
            P.m_122178_(bx, y, bz);
            BlockState bs = world.m_8055_(P);
            FluidState fs = bs.m_60819_();
            if (!fs.m_76178_()) {
                // Water is a floor only for light pieces. Any other fluid, or water for solid
                // pieces, blocks the way.
                if (!riseWater || !fs.m_205070_(FluidTags.f_13131_)) return Float.NaN;
                water = true;
                float s = y + fs.m_76155_(world, P);
                return s - fromY > STEP ? Float.NaN : s;
            }
            VoxelShape sh = bs.m_60812_(world, P);
            // Blocks with no collision shape are passed through as if empty.
            if (sh.m_83281_()) continue;
            float s = y + (float) sh.m_83297_(Direction.Axis.Y);
            return s - fromY > STEP ? Float.NaN : s;
        }
        return Float.NaN;
    }

    private static void step(int i) {
        int t8 = TYPE[i];
        boolean light = t8 == LIGHT;
        float r = RADIUS[t8];
        float y = (float) Y[i];

        // horizontal: probe the column at the leading edge; a wall
        //    bounces the piece back
        float vx = VX[i];
        if (vx != 0f) {
            double nx = X[i] + vx;
            // Probing at the leading edge, one radius ahead, keeps the piece from overlapping a
            // wall before it bounces. X and Z are probed separately, so a piece blocked on one
            // axis still slides along the other.
            float h = surface(Mth.m_14107_(nx + Math.signum(vx) * r), Mth.m_14107_(Z[i]), y, light);
            if (Float.isNaN(h)) {
                if (Math.abs(vx) > 0.05f) sound(i, Math.min(1f, Math.abs(vx) * 5f));
                vx = -vx * 0.22f;
                SPIN[i] += (Litter.level.f_46441_.m_188501_() - 0.5f) * 0.3f;
            } else X[i] = nx;
        }
        float vz = VZ[i];
        if (vz != 0f) {
            double nz = Z[i] + vz;
            float h = surface(Mth.m_14107_(X[i]), Mth.m_14107_(nz + Math.signum(vz) * r), y, light);
            if (Float.isNaN(h)) {
                if (Math.abs(vz) > 0.05f) sound(i, Math.min(1f, Math.abs(vz) * 5f));
                vz = -vz * 0.22f;
                SPIN[i] += (Litter.level.f_46441_.m_188501_() - 0.5f) * 0.3f;
            } else Z[i] = nz;
        }

        // vertical
        float h = surface(Mth.m_14107_(X[i]), Mth.m_14107_(Z[i]), y, light);
        float vy = VY[i];
        // Y is left where it was.
        if (Float.isNaN(h)) {          // no floor in reach: stop vertical motion
            vy = 0f;
        } else {
            WET[i] = water;
            FLOOR[i] = h;
            if (vy > 0f || y > h + 0.002f) {
                y += vy;
                vy -= GRAVITY;
                if (y <= h) {
                    float impact = -vy;
                    y = h;
                    // a hard landing bounces light pieces back up a little
                    if (impact > 0.09f) {
                        if (impact > 0.14f) sound(i, 0.5f);
                        // Example: an impact of 0.2 sends a light piece back up at 0.056. Solid
                        // pieces just stop.
                        vy = light ? impact * 0.28f : 0f;
                    } else vy = 0f;
                }
            } else { y = h; vy = 0f; }
        }
        Y[i] = y;
        VY[i] = vy;
        // Still counts as airborne while above the floor, even with vy at 0, so hops finish their
        // fall.
        AIR[i] = vy != 0f || (!Float.isNaN(h) && y > h + 0.002f);

        // friction - wet light pieces glide
        float fr = (WET[i] && light) ? 0.94f : FRICTION[t8];
        vx *= fr;
        vz *= fr;
        // Below 0.004 m/tick on the ground, the piece stops. This lets it reach REST and be
        // skipped by tick().
        if (vx * vx + vz * vz < 1.6e-5f && !AIR[i]) { vx = 0f; vz = 0f; }
        VX[i] = vx;
        VZ[i] = vz;

        // spin
        YAW[i] += SPIN[i];
        SPIN[i] *= 0.86f;
        if (Math.abs(SPIN[i]) < 0.002f) SPIN[i] = 0f;

        REST[i] = (vx == 0f && vz == 0f && !AIR[i]) ? REST[i] + 1 : 0;
    }

    // -- sync to the static buffer ------------------------------------

    private static void store(int i, float draw) {
        int s = slotOf(i);
        int o = s * 4;
        float[][] rw = Litter.ROW;
        boolean solid = i < SM;
        rw[0][o] = (float) (X[i] - Litter.anchorX);
        // solid pieces sit on the floor; light ones LIFT above it,
        // staggered a little per index. vy is in blocks per second.
        rw[0][o + 1] = (float) (Y[i] - Litter.anchorY)
                + (solid ? 0f : LIFT + 0.002f * (1 + i % 5));
        rw[0][o + 2] = (float) (Z[i] - Litter.anchorZ);
        // While airborne, the drawn downward rate is held to the remaining drop over 1.4 per tick,
        // so extrapolating between ticks does not sink below the floor. For example, 0.14 above
        // the floor gives at most 0.1 per tick, which is 2 blocks/s. Velocities are per tick, and
        // × 20 gives per second.
        float vy = AIR[i] ? Math.max(VY[i], (FLOOR[i] - (float) Y[i]) / 1.4f) * 20f : 0f;
        // Solid and light slots lay out rows 2 and 3 differently. These writes must match the
        // layout that promote() sets up.
        if (solid) {
            rw[2][o] = VX[i] * 20f;
            rw[2][o + 1] = vy;
            rw[2][o + 2] = VZ[i] * 20f;
            rw[2][o + 3] = draw;
            rw[3][o] = YAW[i];
        } else {
            rw[2][o + 1] = vy;
            rw[2][o + 2] = VX[i] * 20f;
            rw[2][o + 3] = VZ[i] * 20f;
            rw[3][o] = draw;
            rw[3][o + 1] = YAW[i];
            rw[3][o + 3] = 1f;
        }

        // re-light every eight ticks while moving
        if ((AGE[i] & 7) == 0 && (VX[i] != 0f || VZ[i] != 0f)) {
            int bx = Mth.m_14107_(X[i]), bz = Mth.m_14107_(Z[i]);
            if (Litter.ready(bx >> 4, bz >> 4)) {
                P.m_122178_(bx, Mth.m_14107_(Y[i] + 0.1), bz);
                rw[1][o + 2] = Litter.light(P);
            }
        }
        Litter.markDirty(s, s + 1);
    }

    // -- promotion and demotion ----------------------------------------

    /** A pool slot for a new live piece: a free one first; else the
     *  farthest piece at rest for at least four ticks; else the oldest. */
    private static int alloc(boolean solid) {
        int a = solid ? 0 : SM, b = solid ? SM : N;
        for (int i = a; i < b; i++) if (!LIVE[i]) return i;
        int victim = -1;
        double far = -1;
        for (int i = a; i < b; i++) {
            if (REST[i] < 4) continue;
            double dx = X[i] - playerX, dz = Z[i] - playerZ, d2 = dx * dx + dz * dz;
            if (d2 > far) { far = d2; victim = i; }
        }
        // no piece at rest: the oldest goes
        if (victim < 0) {
            int oldest = -1;
            // oldest starts at -1, so some slot is always chosen. At this point every slot in the
            // range is live.
            for (int i = a; i < b; i++) if (AGE[i] > oldest) { oldest = AGE[i]; victim = i; }
        }
        // When a slot is taken over, free() decrements alive first, so promote()'s increment
        // leaves the count unchanged.
        if (LIVE[victim]) free(victim);
        return victim;
    }

    /** Retire a pool slot and hide its buffer copy. */
    private static void free(int i) {
        LIVE[i] = false;
        alive--;
        Litter.ROW[1][slotOf(i) * 4 + 3] = 0f;
        Litter.markDirty(slotOf(i), slotOf(i) + 1);
    }

    /** Move the static piece in staticSlot into the pool: copy its buffer
     *  rows, hide the static copy and start it at rest. */
    private static int promote(int staticSlot, boolean solid) {
        int i = alloc(solid);
        float[][] rw = Litter.ROW;
        int o = staticSlot * 4, s = slotOf(i) * 4;
        for (int r = 0; r < 4; r++)
            for (int k = 0; k < 4; k++) rw[r][s + k] = rw[r][o + k];
        // Hides the static copy while the piece is live. free() does not set it back.
        rw[1][o + 3] = 0f;
        Litter.markDirty(staticSlot, staticSlot + 1);

        ORIGIN[i] = key(rw[0][o], rw[0][o + 2]);
        X[i] = rw[0][o] + Litter.anchorX;
        Z[i] = rw[0][o + 2] + Litter.anchorZ;
        // light pieces are drawn LIFT above their floor
        Y[i] = rw[0][o + 1] + Litter.anchorY - (solid ? 0.0 : LIFT);
        int code = (int) rw[1][o];
        // solid codes 0, 1 and 6 are sticks, the rest stones
        TYPE[i] = (byte) (solid ? (code > 1 && code != 6 ? STONE : STICK) : LIGHT);
        VX[i] = VZ[i] = VY[i] = SPIN[i] = 0f;
        YAW[i] = 0f;
        AIR[i] = WET[i] = EXPOSED[i] = false;
        SLOPE_X[i] = SLOPE_Z[i] = 0f;
        REST[i] = AGE[i] = 0;
        // The value sits far below any tick, so the first sound passes the 16-tick cooldown.
        COOL[i] = Integer.MIN_VALUE / 2;
        HIT[i] = -100;
        FLOOR[i] = (float) Y[i];

        if (solid) {
            rw[2][s] = rw[2][s + 1] = rw[2][s + 2] = 0f;
            rw[2][s + 3] = -1000f;
            rw[3][s] = 0f;
        } else {
            rw[2][s + 3] = 0f;
            rw[2][s + 1] = rw[2][s + 2] = 0f;
            rw[3][s] = 0f;
            rw[3][s + 1] = 0f;
            rw[3][s + 3] = 1f;
        }
        LIVE[i] = true;
        alive++;
        Litter.markDirty(slotOf(i), slotOf(i) + 1);
        return i;
    }

    // -- impulses -----------------------------------------------------

    /** A push along (dx,dz), scaled by the piece's mass. `hop` launches
     *  dry light pieces that are on the ground. */
    private static void impulse(int i, float dx, float dz, float amount, float hop, float loud) {
        float k = amount * MASS[TYPE[i]];
        VX[i] += dx * k;
        VZ[i] += dz * k;
        clamp(i);
        // Only dry light pieces on the ground hop, so a piece already in the air is not
        // relaunched.
        if (hop > 0f && TYPE[i] == LIGHT && !AIR[i] && !WET[i]) {
            VY[i] = hop;
            AIR[i] = true;
        }
        SPIN[i] += (Litter.level.f_46441_.m_188501_() - 0.5f) * (TYPE[i] == LIGHT ? 0.25f : 0.5f);
        REST[i] = 0;
        // Weak pushes stay silent.
        if (k >= 0.03f) sound(i, loud);
    }

    /** A mover sweeps the static pieces within its reach into the pool and
     *  shoves them, together with the live ones it touches. */
    private static void push(Entity e, float mx, float mz, float speed, float draw) {
        float reach = e.m_20205_() * 0.5f + 0.28f;
        double ex = e.m_20185_(), ez = e.m_20189_(), ey = e.m_20186_();
        int x0 = SectionPos.m_123171_(Mth.m_14107_(ex - reach));
        int x1 = SectionPos.m_123171_(Mth.m_14107_(ex + reach));
        int z0 = SectionPos.m_123171_(Mth.m_14107_(ez - reach));
        int z1 = SectionPos.m_123171_(Mth.m_14107_(ez + reach));
        float[][] rw = Litter.ROW;
        float exr = (float) (ex - Litter.anchorX);
        float ezr = (float) (ez - Litter.anchorZ);
        float eyr = (float) (ey - Litter.anchorY);
        float reach2 = reach * reach;
        // This is never a division by zero, because tick() passes only movers with squared
        // displacement at least 1.2e-3. mx × mn is the unit heading.
        float mn = 1f / speed;
        for (int cz = z0; cz <= z1; cz++) {
            for (int cx = x0; cx <= x1; cx++) {
                // chunk module in the 5x5 ring: 260 light slots from 0,
                // 40 solid slots from 6852
                int module = Math.floorMod(cx, Litter.GRID) + Math.floorMod(cz, Litter.GRID) * Litter.GRID;
                int first = module * Litter.PER_CHUNK;
                for (int slot = first; slot < first + Litter.PER_CHUNK; slot++) {
                    int o = slot * 4;
                    // Light statics qualify only with codes 32..63 that are not rooted. A zero w
                    // marks a piece that is hidden or already live.
                    if (rw[1][o + 3] == 0f || (int) rw[1][o] / 32 != 1 || Litter.rooted((int) rw[1][o])) continue;
                    float dx = rw[0][o] - exr, dz = rw[0][o + 2] - ezr, d2 = dx * dx + dz * dz;
                    if (d2 > reach2 || Math.abs(rw[0][o + 1] - eyr) > 0.7f) continue;
                    contact(promote(slot, false), dx, dz, d2, reach, mx * mn, mz * mn, speed);
                }
                int sfirst = Litter.SOLID_BASE + module * Litter.SOLID_PER_CHUNK;
                for (int slot = sfirst; slot < sfirst + Litter.SOLID_PER_CHUNK; slot++) {
                    int o = slot * 4;
                    if (rw[1][o + 3] == 0f || Litter.cap((int) rw[1][o])) continue;
                    float dx = rw[0][o] - exr, dz = rw[0][o + 2] - ezr, d2 = dx * dx + dz * dz;
                    if (d2 > reach2 || Math.abs(rw[0][o + 1] - eyr) > 0.7f) continue;
                    contact(promote(slot, true), dx, dz, d2, reach, mx * mn, mz * mn, speed);
                }
            }
        }
        // Pieces just promoted above are live and within reach, so they are met here again. Their
        // HIT already equals AGE, so this second contact is not fresh and adds no hop, spin or
        // sound.
        for (int i = 0; i < N; i++) {
            if (!LIVE[i]) continue;
            float dx = (float) (X[i] - ex), dz = (float) (Z[i] - ez), d2 = dx * dx + dz * dz;
            if (d2 > reach2 || Math.abs(Y[i] - ey) > 0.7) continue;
            contact(i, dx, dz, d2, reach, mx * mn, mz * mn, speed);
        }
    }

    /** One piece touched by a mover: pushed away from the mover's centre
     *  and partly along its heading, up to a speed set by the mover's. */
    private static void contact(int i, float dx, float dz, float d2, float reach, float mx, float mz, float speed) {
        float d = Mth.m_14116_(d2);
        // A piece almost under the mover's centre has no outward direction, so the mover's heading
        // is used instead.
        float ax = d > 0.01f ? dx / d : mx;
        float az = d > 0.01f ? dz / d : mz;
        float dirx = 0.75f * ax + 0.25f * mx;
        float dirz = 0.75f * az + 0.25f * mz;
        float len = Mth.m_14116_(dirx * dirx + dirz * dirz);
        // The outward and heading parts can cancel, for example when a mover backs straight into a
        // piece. Then there is no direction to push along.
        if (len < 0.001f) return;
        dirx /= len;
        dirz /= len;
        // a new contact, not the same one carried over from last ticks
        boolean fresh = AGE[i] - HIT[i] > 10;
        HIT[i] = AGE[i];
        int t8 = TYPE[i];
        float near = 1f - d / reach;
        // Example: mover speed 0.2 on a light piece halfway in gives 0.2 × 0.6 × 0.75 + 0.01 = 0.1
        // m/tick.
        float target = speed * (t8 == LIGHT ? 0.6f : t8 == STICK ? 0.45f : 0.35f) * (0.5f + 0.5f * near) + 0.01f;
        float along = VX[i] * dirx + VZ[i] * dirz;
        // This only raises the speed along dir, up to the target. It never slows a piece that is
        // already moving faster that way.
        if (along < target) {
            VX[i] += dirx * (target - along);
            VZ[i] += dirz * (target - along);
            clamp(i);
        }
        REST[i] = 0;
        if (!fresh) return;
        if (t8 == LIGHT && !AIR[i] && !WET[i] && speed > 0.08f) {
            VY[i] = 0.035f + Litter.level.f_46441_.m_188501_() * 0.03f;
            AIR[i] = true;
        }
        SPIN[i] += (Litter.level.f_46441_.m_188501_() - 0.5f) * (t8 == LIGHT ? 0.2f : 0.35f);
        if (target >= 0.05f) sound(i, Math.min(1f, speed * 4f));
    }

    // -- the wind picks the world up -----------------------------------

    /** A gust: up to three static pieces within 20 m of the player lift
     *  and sail downwind. Solid pieces are picked rarely, and ride more
     *  rarely still. */
    private static void stirWind(LocalPlayer player, float windX, float windZ, float surge) {
        RandomSource rng = Litter.level.f_46441_;
        int cx = player.m_146903_() >> 4, cz = player.m_146907_() >> 4;
        float[][] rw = Litter.ROW;
        // eight glances per tick, at most three lifted
        int lifted = 0;
        for (int n = 0; n < 8 && lifted < 3; n++) {
            // One glance in five goes to a solid slot.
            boolean solid = rng.m_188503_(5) == 0;
            // a chunk module in the 3x3 around the player: 40 solid slots
            // from 6852, 260 light slots from 0
            int module = Math.floorMod(cx + rng.m_188503_(3) - 1, Litter.GRID)
                    + Math.floorMod(cz + rng.m_188503_(3) - 1, Litter.GRID) * Litter.GRID;
            int slot = solid ? Litter.SOLID_BASE + module * Litter.SOLID_PER_CHUNK + rng.m_188503_(Litter.SOLID_PER_CHUNK) : module * Litter.PER_CHUNK + rng.m_188503_(Litter.PER_CHUNK);
            int o = slot * 4;
            if (rw[1][o + 3] == 0f) continue;
            int code = (int) rw[1][o];
            if (solid ? Litter.cap(code) : code / 32 != 1 || Litter.rooted(code)) continue;
            // Stones 0.03, sticks 0.08, light pieces always. At full surge, a light piece passes
            // with chance 0.9.
            float chance = solid ? (code > 1 && code != 6 ? 0.03f : 0.08f) : 1f;
            // The surge here is the caller's surge × gust.
            if (rng.m_188501_() > chance * surge * 0.9f) continue;
            float lx = (float) (rw[0][o] + Litter.anchorX - playerX);
            // This check keeps the piece within 20 m (400 = 20²).
            float lz = (float) (rw[0][o + 2] + Litter.anchorZ - playerZ);   // keep it inside 20 m
            if (lx * lx + lz * lz > 400f) continue;
            int i = promote(slot, solid);
            impulse(i, windX, windZ, 0.05f + 0.10f * surge,
                    solid ? 0f : 0.03f + rng.m_188501_() * 0.03f, 0f);
            lifted++;
        }
    }

    /** Rain now and then sets a light piece under open sky near the
     *  player drifting with the wind. */
    private static void stirRain(LocalPlayer player, float windX, float windZ,
                                 float rain, float gust) {
        RandomSource rng = Litter.level.f_46441_;
        // Chance per tick: (rain - 0.4) × 0.9. Example: full rain gives 0.54.
        if (rng.m_188501_() > (rain - 0.4f) * 0.9f) return;
        int cx = player.m_146903_() >> 4, cz = player.m_146907_() >> 4;
        int module = Math.floorMod(cx + rng.m_188503_(3) - 1, Litter.GRID)
                + Math.floorMod(cz + rng.m_188503_(3) - 1, Litter.GRID) * Litter.GRID;
        int slot = module * Litter.PER_CHUNK + rng.m_188503_(Litter.PER_CHUNK);
        float[][] rw = Litter.ROW;
        int o = slot * 4;
        if (rw[1][o + 3] == 0f || (int) rw[1][o] / 32 != 1 || Litter.rooted((int) rw[1][o])) return;
        double x = rw[0][o] + Litter.anchorX;
        double z = rw[0][o + 2] + Litter.anchorZ;
        double ddx = x - playerX, ddz = z - playerZ;
        if (ddx * ddx + ddz * ddz > 576) return;
        P.m_122178_(Mth.m_14107_(x), Mth.m_14107_(rw[0][o + 1] + Litter.anchorY + 0.5), Mth.m_14107_(z));
        // Sky is tested half a block above the piece.
        if (!Litter.level.m_45527_(P)) return;   // only open sky reaches it
        int i = promote(slot, false);
        // Set rather than added, since promote() starts the piece at rest.
        VX[i] = windX * 0.01f * gust;
        VZ[i] = windZ * 0.01f * gust;
    }

    // -- rainwash -------------------------------------------------------

    /** Every eight ticks per light piece: whether rain reaches it, and
     *  which way the floor around it slopes. */
    private static void sampleRain(int i) {
        ClientLevel world = Litter.level;
        P.m_122178_(Mth.m_14107_(X[i]), Mth.m_14107_(Y[i] + 0.5), Mth.m_14107_(Z[i]));
        EXPOSED[i] = world.m_45527_(P)
                && world.m_204166_(P).m_203334_().m_264600_(P) == Biome.Precipitation.RAIN;
        if (!EXPOSED[i]) return;
        // downslope: the surface 0.7 blocks away on each side
        float y = (float) Y[i];
        float px = surface(Mth.m_14107_(X[i] + 0.7), Mth.m_14107_(Z[i]), y, true);
        float mx = surface(Mth.m_14107_(X[i] - 0.7), Mth.m_14107_(Z[i]), y, true);
        float pz = surface(Mth.m_14107_(X[i]), Mth.m_14107_(Z[i] + 0.7), y, true);
        float mz = surface(Mth.m_14107_(X[i]), Mth.m_14107_(Z[i] - 0.7), y, true);
        // mx - px is positive when the floor rises toward -x, so the push goes downhill toward +x.
        // If either side has no floor, there is no slope on that axis.
        SLOPE_X[i] = (Float.isNaN(px) || Float.isNaN(mx)) ? 0f : Mth.m_14036_(mx - px, -1f, 1f);
        SLOPE_Z[i] = (Float.isNaN(pz) || Float.isNaN(mz)) ? 0f : Mth.m_14036_(mz - pz, -1f, 1f);
    }

    // -- sound ----------------------------------------------------------

    /** Cooled per piece, at most four a second, and only within 14 blocks
     *  of the player. */
    private static void sound(int i, float power) {
        if (!FxConfig.litterSounds) return;
        ClientLevel world = Litter.level;
        long tick = world.m_46467_();
        // Per-piece cooldown of 16 ticks.
        if (tick - COOL[i] < 16) return;
        // Global limit of four sounds per 20-tick window.
        if (tick - secondStart >= 20 || tick < secondStart) { secondStart = tick; sounds = 0; }
        if (sounds >= 4) return;
        double dx = X[i] - playerX, dz = Z[i] - playerZ;
        // Only within 14 blocks of the player (196 = 14²).
        if (dx * dx + dz * dz > 196) return;

        RandomSource rng = world.f_46441_;
        SoundEvent se;
        float vol, pitch;
        switch (TYPE[i]) {
            case STONE -> {
                se = rng.m_188499_() ? SoundEvents.f_12450_ : SoundEvents.f_11997_;
                vol = 0.08f + 0.08f * power;
                pitch = 1.55f + rng.m_188501_() * 0.45f;
            }
            case STICK -> {
                se = rng.m_188499_() ? SoundEvents.f_12638_ : SoundEvents.f_12634_;
                vol = 0.08f + 0.08f * power;
                pitch = 1.50f + rng.m_188501_() * 0.40f;
            }
            default -> {      // light pieces
                se = SoundEvents.f_144058_;
                vol = 0.05f + 0.06f * power;
                pitch = 1.10f + rng.m_188501_() * 0.30f;
            }
        }
        COOL[i] = (int) tick;
        sounds++;
        world.m_7785_(X[i], Y[i], Z[i], se, SoundSource.AMBIENT, vol, pitch, false);
        Diagnostics.once("litter made a sound");
    }
}
