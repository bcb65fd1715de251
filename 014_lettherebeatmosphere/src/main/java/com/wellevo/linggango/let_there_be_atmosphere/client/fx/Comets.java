package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import java.util.Random;

import net.minecraft.util.Mth;

/**
 * Comet simulation: spawning, the flight path, and the brightness envelope.
 * {@link CometRenderer} owns ticking and drawing.
 *
 * <p>A comet is a direction on the sky dome that moves along a great circle
 * around its motion axis, drawn as a head with a short streak.
 *
 * <p>At most {@link #CAPACITY} live at once, so the per-slot field arrays are
 * allocated once.
 */
public final class Comets {

    /**
     * Sizes the renderer's uniform packs and the per-slot arrays here. Changing it changes the
     * uploaded array lengths and the drawn vertex count.
     */
    public static final int CAPACITY = 16;

    /** Ribbon sections per comet. */
    public static final int TAIL_SEGMENTS = 14;

    // --- palettes the renderer maps to colours ----------------------------------
    public static final int PALETTE_CUSTOM = 0;
    public static final int PALETTE_WARM = 1;
    public static final int PALETTE_COOL = 2;
    public static final int PALETTE_WHITE = 3;
    /** "Mixed" -- resolved to a random concrete palette per comet; it is never stored. */
    public static final int PALETTE_MIXED = 4;

    /** Base angular speed in rad/tick. */
    private static final float BASE_SPEED = 0.0185F;

    /** Base streak length in rad. */
    private static final float BASE_TAIL = 0.145F;

    /** Base width in rad of a drawn body (~0.77 deg). */
    private static final float BASE_WIDTH = 0.0135F;

    /**
     * Lifetimes run from 26 to 47 ticks, about 1.3 to 2.35 seconds at 20 ticks per second.
     */
    private static final int MIN_LIFE = 26;
    /** Lifetimes fall in [MIN_LIFE, MIN_LIFE+LIFE_SPAN) ticks. */
    private static final int LIFE_SPAN = 22;

    /** Minimum start elevation above the horizon in rad (~9 deg). */
    private static final float MIN_ELEVATION = 0.16F;

    // --- per-slot flight fields --------------------------------------------------

    private static final float[] DIR_X = new float[CAPACITY];
    private static final float[] DIR_Y = new float[CAPACITY];
    private static final float[] DIR_Z = new float[CAPACITY];
    private static final float[] AXIS_X = new float[CAPACITY];
    private static final float[] AXIS_Y = new float[CAPACITY];
    private static final float[] AXIS_Z = new float[CAPACITY];
    private static final float[] SPEED = new float[CAPACITY];
    private static final float[] TAIL = new float[CAPACITY];
    private static final float[] WIDTH = new float[CAPACITY];
    private static final float[] HEAD = new float[CAPACITY];
    private static final float[] AGE = new float[CAPACITY];
    private static final float[] LIFE = new float[CAPACITY];
    private static final int[] PALETTE = new int[CAPACITY];
    /**
     * A slot is free exactly when ALIVE is false. The other arrays keep stale values until the
     * slot is reused.
     */
    private static final boolean[] ALIVE = new boolean[CAPACITY];

    /** Reused rotation output so spawning allocates nothing. */
    private static final float[] SCRATCH = new float[3];

    // --- shower state --------------------------------------------------------------

    /** Comets still to launch in the running shower; 0 when no shower is running. */
    private static int showerRemaining;
    /** Ticks until the next comet of the running shower launches. */
    private static int showerDelay;
    /** The running shower's resolved palette -- fixed for the shower's duration. */
    private static int showerPalette;

    /** Radiant direction of the running shower; valid while showerRemaining > 0. */
    private static final float[] RADIANT = new float[3];

    /** Fixed seed: angles and palettes derive from it, not from the world seed. */
    private static final long SEED = 20260823L;
    /**
     * Reseeded by reset, so the launch sequence repeats from the start after every reset.
     */
    private static final Random RANDOM = new Random(SEED);

    private Comets() {}

    /** Drops every in-flight comet and any running shower, and reseeds the random source. */
    public static void reset() {
        // showerPalette and RADIANT are left as they are; they are only read while showerRemaining
        // > 0.
        for (int i = 0; i < CAPACITY; i++) {
            ALIVE[i] = false;
        }
        showerRemaining = 0;
        showerDelay = 0;
        RANDOM.setSeed(SEED);
    }

    /** Whether a meteor shower is currently running. */
    public static boolean showerRunning() {
        return showerRemaining > 0;
    }

    public static boolean alive(int i) {
        return ALIVE[i];
    }

    /** Count of comets currently flying. */
    public static int liveCount() {
        int n = 0;
        for (int i = 0; i < CAPACITY; i++) {
            if (ALIVE[i]) {
                n++;
            }
        }
        return n;
    }

    // ==================================================================
    // SIMULATION
    // ==================================================================

    /**
     * Advances every live comet and, when {@code canSpawn}, maybe launches one.
     *
     * <p>{@code rate} is the per-tick launch probability; {@code max} is clamped
     * to the slot count. {@code speedScale}/{@code tailScale} multiply the fixed
     * base values.
     *
     * @param showerChance per-tick probability that a meteor shower starts
     *                     instead of a single comet
     * @param showerSize   comets launched per shower
     */
    public static void tick(boolean canSpawn, double rate, double max,
                            double speedScale, double tailScale, double angleDegrees,
                            int palette, double showerChance, double showerSize) {
        // Age and reap first, unconditionally: a comet already in flight when
        // spawning stops finishes its streak rather than freezing mid-sky.
        for (int i = 0; i < CAPACITY; i++) {
            if (!ALIVE[i]) continue;
            AGE[i]++;
            // A comet spawns at age 0 and is reaped on the tick its age reaches LIFE. With LIFE 26
            // it is drawable at ages 0 to 25, so (AGE + partialTick) / LIFE stays below 1 while it
            // is alive.
            if (AGE[i] >= LIFE[i]) {
                ALIVE[i] = false;
            }
        }

        // showerDelay is not cleared here. That causes no harm, because startShower always sets it
        // to 1.
        if (!canSpawn) {
            // A shower does not survive the sky conditions that started it.
            showerRemaining = 0;
            return;
        }

        // A shower in progress owns the launch pattern: one comet every 1 to 4 ticks.
        if (showerRemaining > 0) {
            // After startShower sets the delay to 1, the next tick counts it to 0 and launches. A
            // delay of 1 to 4 then means a launch 1 to 4 ticks later.
            if (--showerDelay > 0) {
                return;
            }
            showerDelay = 1 + RANDOM.nextInt(4);
            if (spawnFromRadiant(speedScale, tailScale)) {
                showerRemaining--;
            } else {
                // A full set of slots ends the whole shower rather than postponing it.
                showerRemaining = 0;   // no slot or degenerate geometry => the shower ends
            }
            return;
        }

        // No shower running: maybe start one.
        if (showerChance > 0.0 && RANDOM.nextFloat() < showerChance) {
            startShower(showerSize, angleDegrees, palette);
            return;
        }

        if (rate <= 0.0) return;
        // The cap applies only to single launches here. The shower path never checks it and fills
        // up to every free slot.
        int cap = Mth.m_14045_((int) Math.round(max), 1, CAPACITY);
        if (liveCount() >= cap) return;
        // rate is a chance per tick, e.g. 0.01 gives roughly one launch every 100 ticks.
        if (RANDOM.nextFloat() >= rate) return;

        spawn(speedScale, tailScale, angleDegrees, palette);
    }

    /**
     * Picks a random radiant high in the sky and arms a burst of comets that
     * all launch out from it.
     */
    private static void startShower(double showerSize, double angleDegrees, int palette) {
        // Degrees to radians: 90 becomes about 1.5708.
        float angle = Mth.m_14036_((float) angleDegrees, 0.0F, 90.0F) * 0.017453292F;

        // The radiant sits well up-sky: elevation from 0.41 rad upward.
        float azimuth = RANDOM.nextFloat() * (float) (Math.PI * 2.0);
        // The elevation spread is 70% of the angle, with a floor of 0.05 rad. At 90 degrees the
        // radiant ranges from 0.41 to about 1.51 rad; at 0 degrees, from 0.41 to 0.46.
        float elevation = 0.41F + RANDOM.nextFloat() * Math.max(0.05F, angle * 0.7F);
        float cosE = Mth.m_14089_(elevation);
        // A unit vector with y up, built from azimuth and elevation.
        RADIANT[0] = Mth.m_14089_(azimuth) * cosE;
        RADIANT[1] = Mth.m_14031_(elevation);
        RADIANT[2] = Mth.m_14031_(azimuth) * cosE;

        // Resolve "mixed" once so the whole shower shares a colour.
        showerPalette = resolvePalette(palette);
        showerRemaining = Mth.m_14045_((int) Math.round(showerSize), 3, CAPACITY);
        showerDelay = 1;   // the first comet launches on the next tick
    }

    /**
     * Launches one comet near the shower's radiant, moving away from it along a
     * great circle through the radiant. Returns false when no slot is free or
     * the geometry degenerates.
     */
    private static boolean spawnFromRadiant(double speedScale, double tailScale) {
        int slot = -1;
        for (int i = 0; i < CAPACITY; i++) {
            if (!ALIVE[i]) {
                slot = i;
                break;
            }
        }
        if (slot < 0) return false;

        // A random unit tangent to the radiant, from a cross product with a random vector.
        float rx = RANDOM.nextFloat() * 2.0F - 1.0F;
        float ry = RANDOM.nextFloat() * 2.0F - 1.0F;
        float rz = RANDOM.nextFloat() * 2.0F - 1.0F;
        float tx = RADIANT[1] * rz - RADIANT[2] * ry;
        float ty = RADIANT[2] * rx - RADIANT[0] * rz;
        float tz = RADIANT[0] * ry - RADIANT[1] * rx;
        float tl = Mth.m_14116_(tx * tx + ty * ty + tz * tz);
        // Degenerate when the random vector is near zero or nearly parallel to the radiant.
        if (tl < 0.0001F) return false;
        tx /= tl; ty /= tl; tz /= tl;
        // Shower comets start between 0.05 and 0.5 rad from the radiant.
        float offset = 0.05F + RANDOM.nextFloat() * 0.45F;
        // Rotate the radiant toward the random tangent by `offset` to get the
        // start direction.
        rotate(RADIANT[0], RADIANT[1], RADIANT[2], tx, ty, tz, offset, SCRATCH);
        float dx = SCRATCH[0], dy = SCRATCH[1], dz = SCRATCH[2];
        // axis = cross(radiant, start direction), so the comet moves away from the radiant.
        float ax = RADIANT[1] * dz - RADIANT[2] * dy;
        float ay = RADIANT[2] * dx - RADIANT[0] * dz;
        float az = RADIANT[0] * dy - RADIANT[1] * dx;
        float al = Mth.m_14116_(ax * ax + ay * ay + az * az);
        if (al < 0.0001F) return false;   // start direction landed on the radiant
        ax /= al; ay /= al; az /= al;

        // Shower comets vary less in speed (0.85 to 1.35 times base) than single comets (0.7 to
        // 1.3).
        float speed = BASE_SPEED * (0.85F + RANDOM.nextFloat() * 0.5F) * (float) speedScale;
        int life = MIN_LIFE + RANDOM.nextInt(LIFE_SPAN);

        DIR_X[slot] = dx; DIR_Y[slot] = dy; DIR_Z[slot] = dz;
        AXIS_X[slot] = ax; AXIS_Y[slot] = ay; AXIS_Z[slot] = az;
        SPEED[slot] = speed;
        TAIL[slot] = BASE_TAIL * (0.8F + RANDOM.nextFloat() * 0.5F) * (float) tailScale;
        WIDTH[slot] = BASE_WIDTH * (0.7F + RANDOM.nextFloat() * 0.5F);
        HEAD[slot] = 1.4F + RANDOM.nextFloat() * 1.0F;
        AGE[slot] = 0.0F;
        LIFE[slot] = (float) life;
        // Every comet of one shower shares the palette resolved in startShower.
        PALETTE[slot] = showerPalette;
        ALIVE[slot] = true;
        return true;
    }

    private static void spawn(double speedScale, double tailScale, double angleDegrees, int palette) {
        int slot = -1;
        for (int i = 0; i < CAPACITY; i++) {
            if (!ALIVE[i]) {
                slot = i;
                break;
            }
        }
        if (slot < 0) return;

        float angle = Mth.m_14036_((float) angleDegrees, 0.0F, 90.0F) * 0.017453292F;

        // Start direction: a random azimuth, and an elevation from MIN_ELEVATION
        // up to that plus the configured angle (at least 0.05 rad).
        float azimuth = RANDOM.nextFloat() * (float) (Math.PI * 2.0);
        // At 90 degrees the elevation can reach about 1.73 rad, past the zenith at 1.571. The
        // start then tips over to the opposite azimuth while staying above the horizon.
        float elevation = MIN_ELEVATION + RANDOM.nextFloat() * Math.max(0.05F, angle);
        float cosE = Mth.m_14089_(elevation);
        float dx = Mth.m_14089_(azimuth) * cosE;
        float dy = Mth.m_14031_(elevation);
        float dz = Mth.m_14031_(azimuth) * cosE;

        // Motion axis: perpendicular to the direction, otherwise random, built by
        // crossing the direction with a random vector.
        float rx = RANDOM.nextFloat() * 2.0F - 1.0F;
        float ry = RANDOM.nextFloat() * 2.0F - 1.0F;
        float rz = RANDOM.nextFloat() * 2.0F - 1.0F;
        float ax = dy * rz - dz * ry;
        float ay = dz * rx - dx * rz;
        float az = dx * ry - dy * rx;
        float len = Mth.m_14116_(ax * ax + ay * ay + az * az);
        // The random vector can be near zero or nearly parallel to the direction.
        if (len < 0.0001F) {
            // Nearly parallel -- fall back to a fixed axis instead of dividing by zero.
            ax = 0.0F; ay = 1.0F; az = 0.0F; len = 1.0F;
        }
        ax /= len; ay /= len; az /= len;

        float speed = BASE_SPEED * (0.7F + RANDOM.nextFloat() * 0.6F) * (float) speedScale;
        int life = MIN_LIFE + RANDOM.nextInt(LIFE_SPAN);

        // If the comet would end its flight below or just above the horizon,
        // reverse the motion axis so it travels the other way.
        rotate(dx, dy, dz, ax, ay, az, speed * life, SCRATCH);
        if (SCRATCH[1] < 0.02F) {
            ax = -ax;
            ay = -ay;
            az = -az;
        }

        DIR_X[slot] = dx; DIR_Y[slot] = dy; DIR_Z[slot] = dz;
        AXIS_X[slot] = ax; AXIS_Y[slot] = ay; AXIS_Z[slot] = az;
        SPEED[slot] = speed;
        TAIL[slot] = BASE_TAIL * (0.7F + RANDOM.nextFloat() * 0.6F) * (float) tailScale;
        WIDTH[slot] = BASE_WIDTH * (0.8F + RANDOM.nextFloat() * 0.5F);
        HEAD[slot] = 1.6F + RANDOM.nextFloat() * 1.1F;
        AGE[slot] = 0.0F;
        LIFE[slot] = (float) life;
        // Each single comet resolves MIXED on its own, so several comets in flight may differ in
        // colour.
        PALETTE[slot] = resolvePalette(palette);
        ALIVE[slot] = true;
    }

    /** Concrete palette, resolving MIXED to a random one so a burst can carry several. */
    private static int resolvePalette(int palette) {
        if (palette == PALETTE_MIXED) {
            // MIXED yields warm, cool or white only, never the custom colour.
            return PALETTE_WARM + RANDOM.nextInt(3);
        }
        return Mth.m_14045_(palette, PALETTE_CUSTOM, PALETTE_WHITE);
    }

    public static int palette(int i) {
        return PALETTE[i];
    }

    public static float width(int i) {
        return WIDTH[i];
    }

    public static float headScale(int i) {
        return HEAD[i];
    }

    // ==================================================================
    // BRIGHTNESS
    // ==================================================================

    /**
     * Overall brightness 0..1 from {@code sin(progress * pi)}, so a comet fades
     * in and out and is 0 at both ends of its life.
     */
    public static float fade(int i, float partialTick) {
        if (!ALIVE[i]) {
            return 0.0F;
        }
        // partialTick is added so the fade is smooth between ticks.
        float t = Mth.m_14036_((AGE[i] + partialTick) / LIFE[i], 0.0F, 1.0F);
        // Halfway through life, t = 0.5 gives 1.0; at t = 0.25 it gives about 0.71.
        return Mth.m_14031_(t * (float) Math.PI);
    }

    /**
     * Alpha at normalised streak position {@code u} (0 head .. 1 tail tip):
     * full at the head, squared-falloff down the streak, scaled by
     * {@link #fade}.
     */
    public static float alpha(int i, float u, float partialTick) {
        // Halfway down the streak (u = 0.5) the alpha is a quarter of the head's.
        float taper = 1.0F - Mth.m_14036_(u, 0.0F, 1.0F);
        return fade(i, partialTick) * taper * taper;
    }

    // ==================================================================
    // GEOMETRY
    // ==================================================================

    /**
     * Direction of the streak point at normalised position {@code u}
     * (0 = head, 1 = tip), written into {@code out}. It sits further back along
     * the great circle than the head, so the streak trails.
     */
    public static void position(int i, float u, float partialTick, float[] out) {
        // The tip sits TAIL rad behind the head. Early in life the angle is negative, so the
        // streak reaches back past the start direction.
        float angle = (AGE[i] + partialTick) * SPEED[i]
                - Mth.m_14036_(u, 0.0F, 1.0F) * TAIL[i];
        rotate(DIR_X[i], DIR_Y[i], DIR_Z[i], AXIS_X[i], AXIS_Y[i], AXIS_Z[i], angle, out);
    }

    /** Angle the head has travelled along its great circle so far. */
    public static float sweep(int i, float partialTick) {
        // Equal to the position angle at u = 0, i.e. the head's rotation from the start direction.
        return (AGE[i] + partialTick) * SPEED[i];
    }

    public static float tail(int i) {
        return TAIL[i];
    }

    /** The comet's start direction, before sweep. */
    public static void direction(int i, float[] out) {
        out[0] = DIR_X[i]; out[1] = DIR_Y[i]; out[2] = DIR_Z[i];
    }

    /** The motion axis of the great-circle path. */
    public static void ribbon(int i, float[] out) {
        out[0] = AXIS_X[i]; out[1] = AXIS_Y[i]; out[2] = AXIS_Z[i];
    }

    /**
     * The motion axis crossed with {@code position}, normalised and written into
     * {@code out}: the direction of travel at that point.
     */
    public static void heading(int i, float[] position, float[] out) {
        // cross(axis, position): the direction of travel for a positive rotation angle.
        float cx = AXIS_Y[i] * position[2] - AXIS_Z[i] * position[1];
        float cy = AXIS_Z[i] * position[0] - AXIS_X[i] * position[2];
        float cz = AXIS_X[i] * position[1] - AXIS_Y[i] * position[0];
        float len = Mth.m_14116_(cx * cx + cy * cy + cz * cz);
        // Degenerate when the position lies along the motion axis.
        if (len < 0.00001F) {
            out[0] = 0.0F; out[1] = 0.0F; out[2] = 0.0F;
        } else {
            out[0] = cx / len; out[1] = cy / len; out[2] = cz / len;
        }
    }

    /**
     * Rodrigues rotation of {@code (vx,vy,vz)} around the unit axis
     * {@code (ax,ay,az)} by {@code angle}.
     */
    static void rotate(float vx, float vy, float vz, float ax, float ay, float az,
                       float angle, float[] out) {
        // The axis must be unit length for this formula. The vector's length is preserved, and a
        // positive angle turns by the right-hand rule around the axis.
        float c = Mth.m_14089_(angle);
        float s = Mth.m_14031_(angle);
        float dot = ax * vx + ay * vy + az * vz;
        // cross(axis, v)
        float cx = ay * vz - az * vy;
        float cy = az * vx - ax * vz;
        float cz = ax * vy - ay * vx;
        out[0] = vx * c + cx * s + ax * dot * (1.0F - c);
        out[1] = vy * c + cy * s + ay * dot * (1.0F - c);
        out[2] = vz * c + cz * s + az * dot * (1.0F - c);
    }
}
