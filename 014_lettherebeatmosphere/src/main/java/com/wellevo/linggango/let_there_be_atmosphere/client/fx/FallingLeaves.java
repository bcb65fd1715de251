package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Falling leaves and petals, simulated per slot in parallel arrays and written into the
 * shared {@link Litter} rows. A leaf falls on the wind, gets shoved by the player walking
 * past, lands on the ground or floats on water, and finally fades out.
 */
final class FallingLeaves {

    /**
     * Slot count. Slot i writes row entry 6500 + i, so slots fill entries 6500..6755.
     */
    static final int N = 256;
    private FallingLeaves() {}

    /**
     * Stored in STATE as bytes. tick() treats any value other than AIR, GROUND or WATER as FADING.
     */
    private static final int AIR = 0, GROUND = 1, WATER = 2, FADING = 3;
    /** Shared fade length. */
    private static final float FADE = 3f;
    /** Distance² beyond which anything despawns. */
    private static final float REACH2 = 48f * 48f;

    private static final boolean[] LIVE = new boolean[N];
    /** Current state: AIR, GROUND, WATER or FADING. */
    private static final byte[] STATE = new byte[N];
    private static final double[] X = new double[N], Y = new double[N], Z = new double[N];
    private static final float[] VX = new float[N], VY = new float[N], VZ = new float[N];
    /** Resting height (world Y) in the leaf's current column. */
    private static final float[] FLOOR = new float[N];
    /** Each leaf's own fall speed cap and wind drift factor. */
    private static final float[] TERM = new float[N], DRIFT = new float[N];
    private static final float[] YAW = new float[N], SPIN = new float[N];
    /** Ticks left on the ground, on water, or in the fade. */
    private static final int[] TIMER = new int[N];
    /** Column the cached floor was scanned at; re-scan when the leaf crosses. */
    private static final int[] COLUMN_X = new int[N], COLUMN_Z = new int[N];
    /** Ticks since spawn or since last lift-off. */
    private static final int[] AGE = new int[N];
    /** Landed with enough skylight for gusts to push it along. */
    private static final boolean[] OPEN = new boolean[N];
    /** The floor under the leaf is water. */
    private static final boolean[] WET = new boolean[N];

    /**
     * Scratch position shared by floor, solid, land and store; each call overwrites it before
     * reading.
     */
    private static final BlockPos.MutableBlockPos P = new BlockPos.MutableBlockPos();
    /** Live count, kept in step with LIVE. */
    private static int alive;

    /**
     * Only liveness is cleared; spawn() rewrites every per-slot array before a slot is read again.
     */
    static void reset() {
        Arrays.fill(LIVE, false);
        alive = 0;
    }

    static boolean live(int i) { return LIVE[i]; }
    static int count() { return alive; }

    static void spawn(int i, double px, double py, double pz, float vx, float vy, float vz,
                      boolean petal, RandomSource r, float now) {
        // Respawning a slot that is still live must not count it twice.
        if (!LIVE[i]) alive++;
        LIVE[i] = true;
        STATE[i] = AIR;
        X[i] = px;
        Y[i] = py;
        Z[i] = pz;
        VX[i] = vx;
        VY[i] = vy;
        VZ[i] = vz;
        // Petals fall slower and drift further than leaves.
        TERM[i] = petal ? 0.014f + r.m_188501_() * 0.008f : 0.022f + r.m_188501_() * 0.013f;
        // Random factor of 0.7..1.3 on the base drift.
        DRIFT[i] = (petal ? 0.042f : 0.030f) * (0.7f + r.m_188501_() * 0.6f);
        // Random starting yaw over a full turn of 2π.
        YAW[i] = r.m_188501_() * 6.2831855f;
        // Spin of 0.5..1.8 per second with a random sign, divided by 20 to give a per-tick amount.
        SPIN[i] = (0.5f + r.m_188501_() * 1.3f) * (r.m_188499_() ? 1f : -1f) / 20f;
        AGE[i] = 0;
        COLUMN_X[i] = Integer.MIN_VALUE;
        floor(i);
        // Writes the row right away, so the leaf shows on the spawn tick.
        store(i, now);
    }

    /**
     * Advance + write the live slots. The player's motion and the wind are queried once
     * for the whole cloud.
     */
    static void tick(LocalPlayer p, float now) {
        if (alive == 0) return;
        ClientLevel level = Litter.level;
        float step = Wind.seconds(level, 0f);
        float gust = Wind.gust(step);
        // Gust 0 gives 0.4 and gust 1 gives 1.6, scaled by the configured wind strength.
        float local = (0.4f + 1.2f * gust) * (float) FxConfig.windStrength;
        float wx = Wind.x(step), wz = Wind.z(step);
        float rain = level.m_46722_(1f);

        double px = p.m_20185_(), py = p.m_20186_(), pz = p.m_20189_();
        // Player motion this tick, taken as current position minus previous-tick position.
        float pvx = (float) (px - p.f_19854_), pvz = (float) (pz - p.f_19856_), pvy = (float) (py - p.f_19855_);
        // Counts as moving above 0.02 blocks per tick horizontally (0.0004 is 0.02²) or 0.05
        // vertically.
        boolean moving = pvx * pvx + pvz * pvz > 0.0004f || Math.abs(pvy) > 0.05f;
        RandomSource r = level.f_46441_;

        for (int i = 0; i < N; i++) {
            if (!LIVE[i]) continue;
            AGE[i]++;
            double ex = X[i] - px, ez = Z[i] - pz;
            // Too far away, or airborne for too long: fade out.
            if (ex * ex + ez * ez > REACH2 || STATE[i] == AIR && AGE[i] > 1800) {
                fade(i, now);
            }
            switch (STATE[i]) {
                case AIR -> air(i, wx, wz, local, rain, moving, px, py, pz, pvx, pvy, pvz);
                case GROUND -> ground(i, wx, wz, gust, local, moving, px, py, pz, pvx, pvz, r, now);
                case WATER -> {
                    // Floating: the wind nudges it along the surface.
                    VX[i] += (wx * 0.006f * local - VX[i]) * 0.05f;
                    VZ[i] += (wz * 0.006f * local - VZ[i]) * 0.05f;
                    slide(i);
                    if (--TIMER[i] <= 0) fade(i, now);
                }
                default -> { // FADING
                    // Frees the slot. continue skips store(), so the freed entry is not written.
                    if (--TIMER[i] <= 0) {
                        LIVE[i] = false;
                        alive--;
                        continue;
                    }
                }
            }
            if (LIVE[i]) store(i, now);
        }
    }

    /** State 0: airborne - wind-following with bounded shoving from walking past. */
    private static void air(int i, float wx, float wz, float local, float rain, boolean moving,
                            double px, double py, double pz, float pvx, float pvy, float pvz) {
        float drift = DRIFT[i] * local;
        // Horizontal velocity closes 6% of the gap to the wind target each tick.
        VX[i] += (wx * drift - VX[i]) * 0.06f;
        VZ[i] += (wz * drift - VZ[i]) * 0.06f;
        // Rain makes leaves fall faster.
        VY[i] += (-TERM[i] * (1f + 0.35f * rain) - VY[i]) * 0.12f;
        if (moving) shove(i, px, py, pz, pvx, pvy, pvz, 0.9f);
        float above = (float) Y[i] - FLOOR[i];
        // Spin slows near the floor. At 0.17 blocks above it turns at 20% speed, and never below
        // 15%.
        YAW[i] += SPIN[i] * Mth.m_14036_(above / 0.85f, 0.15f, 1f);
        slide(i);
        Y[i] += VY[i];
        // The 0.012 margin matches the resting offset set in land().
        if (Y[i] <= FLOOR[i] + 0.012) land(i);
    }

    /** State 1: grounded - kicked up by the walking player, pushed by strong gusts. */
    private static void ground(int i, float wx, float wz, float gust, float local, boolean moving,
                               double px, double py, double pz, float pvx, float pvz, RandomSource r, float now) {
        // Only grounded leaves within 0.6 blocks of the player's feet height can be kicked.
        if (moving && Math.abs(Y[i] - py) < 0.6) {
            double dx = X[i] - px, dz = Z[i] - pz;
            float d2 = (float) (dx * dx + dz * dz);
            float wsp = Mth.m_14116_(pvx * pvx + pvz * pvz);
            // Close enough and fast enough: kick the leaf back into the air.
            if (d2 < 0.5f && wsp > 0.03f) {
                // The 0.05 floor avoids dividing by zero when the player stands on the leaf.
                float d = Math.max(Mth.m_14116_(d2), 0.05f);
                VX[i] += pvx * 0.5f + (float) dx / d * 0.03f;
                VZ[i] += pvz * 0.5f + (float) dz / d * 0.03f;
                // Lift of 0.05..0.10; the random part reaches its full size once speed is about
                // 0.167 blocks per tick.
                VY[i] = 0.05f + r.m_188501_() * 0.05f * Math.min(1f, wsp * 6f);
                SPIN[i] = (r.m_188501_() - 0.5f) * 0.3f;
                STATE[i] = AIR;
                // Restarts the 1800-tick airborne limit.
                AGE[i] = 0;
                return;
            }
        }
        if (OPEN[i] && gust > 0.7f) {
            // Only strong gusts move leaves lying in the open.
            float z = (gust - 0.7f) * 0.012f * local;
            VX[i] += wx * z;
            VZ[i] += wz * z;
        }
        // Ground friction removes 20% of horizontal speed per tick.
        VX[i] *= 0.80f;
        VZ[i] *= 0.80f;
        // Below this speed motion is zeroed, so a resting leaf stops calling slide() and
        // re-scanning.
        if (Math.abs(VX[i]) + Math.abs(VZ[i]) > 0.002f) {
            YAW[i] += (VX[i] - VZ[i]) * 0.6f;
            slide(i);
            // Slid off an edge: becomes airborne, and the ground timer is skipped this tick.
            if (FLOOR[i] < Y[i] - 0.15f) { STATE[i] = AIR; return; }
            Y[i] = FLOOR[i] + 0.012;
        } else VX[i] = VZ[i] = 0f;
        if (--TIMER[i] <= 0) fade(i, now);
    }

    private static void shove(int i, double px, double py, double pz, float pvx, float pvy, float pvz, float reach) {
        // Only leaves roughly within the player's height are affected.
        double dy = Y[i] - py;
        // Affects leaves from 0.2 below the player's feet up to 2 blocks above them.
        if (dy < -0.2 || dy > 2.0) return;
        double dx = X[i] - px, dz = Z[i] - pz;
        float d2 = (float) (dx * dx + dz * dz);
        if (d2 > reach * reach) return;
        float d = Math.max(Mth.m_14116_(d2), 0.05f);
        // Carried along with the walk direction and pushed away from the player, weaker further out.
        float near = 1f - d / reach;
        VX[i] += (pvx * 0.45f + (float) dx / d * 0.02f) * near;
        VZ[i] += (pvz * 0.45f + (float) dz / d * 0.02f) * near;
        // Only upward player motion lifts leaves.
        if (pvy > 0f) VY[i] += pvy * 0.3f * near;
        // Cap horizontal speed at 0.25 blocks/tick.
        float s2 = VX[i] * VX[i] + VZ[i] * VZ[i];
        // 0.0625 is 0.25²; both components are rescaled so the direction is kept.
        if (s2 > 0.0625f) { float k = 0.25f / Mth.m_14116_(s2); VX[i] *= k; VZ[i] *= k; }
        SPIN[i] += (pvx - pvz) * 0.05f;
    }

    private static void land(int i) {
        // Wet leaves sit exactly on the fluid surface, dry ones 0.012 above the floor.
        Y[i] = FLOOR[i] + (WET[i] ? 0f : 0.012f);
        VY[i] = 0f;
        RandomSource r = Litter.level.f_46441_;
        if (WET[i]) {
            STATE[i] = WATER;
            VX[i] *= 0.3f;
            VZ[i] *= 0.3f;
            // Floats for 180..359 ticks before fading.
            TIMER[i] = 180 + r.m_188503_(180);
            Ripples.emit(X[i], FLOOR[i], Z[i], 0.9f, 1f);
        } else {
            STATE[i] = GROUND;
            VX[i] *= 0.35f;
            VZ[i] *= 0.35f;
            // Lies for 200..439 ticks before fading.
            TIMER[i] = 200 + r.m_188503_(240);
            // Skylight is sampled once on landing to decide whether gusts reach the leaf.
            P.m_122178_(Mth.m_14107_(X[i]), Mth.m_14107_(Y[i] + 0.5), Mth.m_14107_(Z[i]));
            // Sampled half a block above the leaf, so it reads the air block the leaf lies in.
            OPEN[i] = Litter.level.m_45517_(LightLayer.SKY, P) >= 13;
        }
    }

    /** Start the fade-out in place; the slot is freed once the timer runs out. */
    private static void fade(int i, float now) {
        // Calling fade again must not restart the 62-tick timer.
        if (STATE[i] == FADING) return;
        STATE[i] = FADING;
        TIMER[i] = 62;
        // Leaf slots start at row entry 6500.
        int o = (Litter.LEAF_BASE + i) * 4;
        Litter.ROW[1][o + 3] = now - Litter.ROW[0][o + 3] + FADE;
        VX[i] = VZ[i] = 0f;
    }

    /** Move horizontally, bouncing back off solid blocks instead of passing through them. */
    private static void slide(int i) {
        ClientLevel level = Litter.level;
        double nx = X[i] + VX[i];
        // Solidity is only tested when the move crosses a block boundary. A blocked move reverses
        // at 10% speed.
        if (Mth.m_14107_(nx) != Mth.m_14107_(X[i]) && solid(level, nx, Y[i], Z[i])) VX[i] *= -0.1f;
        else X[i] = nx;
        double nz = Z[i] + VZ[i];
        if (Mth.m_14107_(nz) != Mth.m_14107_(Z[i]) && solid(level, X[i], Y[i], nz)) VZ[i] *= -0.1f;
        else Z[i] = nz;
        // Re-scan the floor on column crossing, plus every 8 ticks while airborne.
        int cx = Mth.m_14107_(X[i]), cz = Mth.m_14107_(Z[i]);
        // (AGE & 7) == 0 re-scans every 8 ticks while airborne.
        if (cx != COLUMN_X[i] || cz != COLUMN_Z[i]
                || STATE[i] == AIR && (AGE[i] & 7) == 0) floor(i);
    }

    /** Whether the block at the leaf's height blocks horizontal movement. */
    private static boolean solid(ClientLevel level, double x, double y, double z) {
        // The +0.05 lifts a leaf resting at floor + 0.012 into the block it lies in, not the one
        // below.
        P.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y + 0.05), Mth.m_14107_(z));
        BlockState b = level.m_8055_(P);
        return !b.m_204336_(BlockTags.f_13035_) && b.m_280555_();
    }

    /**
     * Scan down the leaf's column (up to 24 blocks) for the first fluid surface or
     * collision-shape top, skipping blocks in the skipped tag.
     */
    private static void floor(int i) {
        ClientLevel level = Litter.level;
        int bx = Mth.m_14107_(X[i]), bz = Mth.m_14107_(Z[i]);
        COLUMN_X[i] = bx;
        COLUMN_Z[i] = bz;
        WET[i] = false;
        // The +0.1 lets a leaf just above a block top start the scan in its own block.
        int top = Mth.m_14107_(Y[i] + 0.1);
        // Checks 25 blocks, from top down to top − 24.
        for (int yy = top; yy >= top - 24; yy--) {
            P.m_122178_(bx, yy, bz);
            BlockState b = level.m_8055_(P);
            FluidState f = b.m_60819_();
            if (!f.m_76178_()) {
                WET[i] = f.m_205070_(FluidTags.f_13131_);
                // Any fluid counts as a floor, but only the tagged fluid marks the leaf WET.
                FLOOR[i] = yy + f.m_76155_(level, P);
                return;
            }
            // The fluid test runs first, so fluid in such a block still counts.
            if (b.m_204336_(BlockTags.f_13035_)) continue;
            VoxelShape shape = b.m_60812_(level, P);
            if (!shape.m_83281_()) {
                // Top of the collision shape, e.g. 0.5 for a shape half a block tall.
                FLOOR[i] = yy + (float) shape.m_83297_(Direction.Axis.Y);
                return;
            }
        }
        // Nothing found: a floor 64 below keeps the leaf falling until a later re-scan or a fade.
        FLOOR[i] = top - 64;
    }

    private static void store(int i, float now) {
        int o = (Litter.LEAF_BASE + i) * 4;
        float[][] row = Litter.ROW;
        boolean air = STATE[i] == AIR;
        // Positions relative to the Litter anchor.
        row[0][o] = (float) (X[i] - Litter.anchorX);
        row[0][o + 1] = (float) (Y[i] - Litter.anchorY);
        row[0][o + 2] = (float) (Z[i] - Litter.anchorZ);
        // Airborne leaves carry their floor; grounded ones their own height.
        row[2][o + 1] = air ? FLOOR[i] - (float) Litter.anchorY : (float) (Y[i] - Litter.anchorY);
        // Velocities in blocks per second.
        row[2][o + 2] = VX[i] * 20f;
        row[2][o + 3] = VZ[i] * 20f;
        // Reported descent is held to (FLOOR − Y) / 1.4 per tick; 0.014 above the floor allows at
        // most 0.01.
        row[3][o] = air ? Math.max(VY[i], (FLOOR[i] - (float) Y[i]) / 1.4f) * 20f : 0f;
        row[3][o + 1] = now;
        // The sign of the size marks a leaf floating on water.
        float size = Math.abs(row[3][o + 2]);
        row[3][o + 2] = STATE[i] == WATER ? -size : size;
        row[3][o + 3] = YAW[i];
        // Re-sample light every 16 ticks, only where the chunk is ready.
        if ((AGE[i] & 15) == 0) {
            P.m_122178_(Mth.m_14107_(X[i]), Mth.m_14107_(Y[i] + 0.2), Mth.m_14107_(Z[i]));
            // >> 4 turns block coordinates into chunk coordinates.
            if (Litter.ready(P.m_123341_() >> 4, P.m_123343_() >> 4)) {
                row[1][o + 2] = Litter.light(P);
            }
        }
        // Marks just this slot's entry, a range of one.
        Litter.markDirty(Litter.LEAF_BASE + i, Litter.LEAF_BASE + i + 1);
    }
}
