/*
 * Keeps the client-side aurora simulation in static state that a renderer reads between ticks.
 * Each tick first rerolls the day's storm when the in-game day changes: band count, band shapes,
 * pole distance and colour-storm tints. It then eases north toward a temperature target, advances
 * the drift clocks, and cycles layer colours and glows. Noise rows are sampled last, and only if
 * there are bands and the computed strength is not negligible. Sampling swaps the current and
 * previous row buffers before refilling them, so readers can blend the two with the partial tick;
 * ready() and revision tell them when fresh rows exist, and quiet() gives the reason when they do
 * not.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side aurora state: the storm is rolled once per in-game day, and the
 * band noise is sampled every tick into double-buffered rows for interpolation.
 */
@OnlyIn(Dist.CLIENT)
public final class Aurora {
    /** The full sampling resolution. */
    public static final int DETAIL = 200;
    /** The reduced sampling resolution. */
    public static final int DETAIL_FAST = 50;
    /**
     * MAX_BANDS caps band_count in refreshDay and sizes every per-band array.
     */
    public static final int MAX_BANDS = 8;
    /**
     * TOP, MID and LOW equal layer × 3 for layers 0, 1 and 2, which is where each layer's RGB
     * triple starts in colors as read through color(i).
     */
    public static final int TOP = 0, MID = 3, LOW = 6;

    // One row per band (plus two extra rows for the rise layers), DETAIL + 1
    // samples each.
    private static final int STRIDE = DETAIL + 1;
    /**
     * CELLS is 8 × 201 = 1608 floats for the wave rows. RISE_CELLS is 10 × 201 = 2010 because
     * sample fills band_count + 2 rise rows.
     */
    private static final int CELLS = MAX_BANDS * STRIDE;
    private static final int RISE_CELLS = (MAX_BANDS + 2) * STRIDE;

    /**
     * A day index is dayTime floor-divided by 24000, and the day of year is that index modulo 365,
     * so dayTime 50000 is day 2 of year 0.
     */
    private static final long DAY_TICKS = 24000;
    private static final long YEAR_DAYS = 365;

    // Base distance to the magnetic pole and the most the day's storm can push it.
    private static final double POLE_DISTANCE = 20000;
    /**
     * pole_distance = 20000 + 5000 × (storm × draw / 5), so a storm of 5 with a draw of 1 gives
     * 25000.
     */
    private static final double MAX_POLE_OFFSET = 5000;

    // Noise frequencies along the rise and wave rows, and how far the player's
    // east-west position shifts the sampled noise.
    private static final double HEIGHT_FREQUENCY = 100;
    private static final double WAVE_FREQUENCY = 25;
    /**
     * In sample, x = -(worldX × 0.0001), so moving 10000 blocks shifts every sample position by a
     * whole row width, which is 100 noise units along the rise rows.
     */
    private static final double MOVEMENT_FACTOR = 0.0001;

    // Noise drift per tick, scaled by the tick rate.
    private static final double HEIGHT_DRIFT = 0.0036;
    /**
     * At rate 1 the rise noise moves 0.0036 and the wave noise 0.0018 per tick, so the waves drift
     * at half the rise speed.
     */
    private static final double WAVE_DRIFT = 0.0018;

    /**
     * The north target is 0.92 − 0.4 × temperature, so temperature 0 gives 0.92 and 0.5 gives
     * 0.72; NORTH_STEP is the step passed when easing north toward it.
     */
    private static final float NORTH_AT_FREEZING = 0.92F;
    private static final float NORTH_PER_DEGREE = 0.4F;
    private static final float NORTH_STEP = 0.002F;

    private Aurora() {}

    // Hue ranges per layer: red on top, green in the middle, blue to violet below.
    private static final float[] HUE_MIN = { 0.00F, 0.22F, 0.60F };
    private static final float[] HUE_MAX = { 0.05F, 0.41F, 0.88F };
    /**
     * COLOR_CYCLE bounds the roll that starts a colour change and sets the cooldown that follows.
     * addGlow drops any glow beyond GLOW_CAPACITY.
     */
    private static final int COLOR_CYCLE = 1200;
    public static final int GLOW_CAPACITY = 16;

    // The stream that picks colours and spawns glows, kept apart from the
    // deterministic day-scale sampler below. Fixed seed.
    private static final RandomSource RANDOM = RandomSource.m_216335_(54382502529626502L);
    private static final RandomSource DAY_RANDOM = RandomSource.m_216335_(0);

    /**
     * While awake is false, the next tick snaps north to its target instead of easing it. A false
     * quiet_ready, with quiet holding the reason, tells readers there are no usable rows.
     */
    private static boolean awake;
    private static boolean quiet_ready;
    private static String quiet = "daylight";

    /**
     * A floor division by 24000 can never yield Long.MIN_VALUE, so the first tick after start or
     * reset always rerolls the day.
     */
    private static long day = Long.MIN_VALUE;
    private static long year;

    private static double pole_visibility;
    private static float pole_distance;

    private static int band_count;
    private static final float[] band_strength = new float[MAX_BANDS];
    private static final float[] band_width = new float[MAX_BANDS];
    private static final float[] band_height = new float[MAX_BANDS];
    private static final float[] band_phase = new float[MAX_BANDS];

    private static final double[] color_storm = new double[3];
    private static float north;
    /**
     * north_prev keeps the previous tick's value so north(partialTick) can blend between the two.
     */
    private static float north_prev;

    private static double height_phase;
    private static double height_now;
    private static double wave_now;
    /**
     * speed holds the last tick rate so glowTime can advance height_phase within a tick.
     */
    private static float speed = 1;

    /**
     * quality is the sample count of the current rows. It is 0 until the first sample, so the
     * first sample at a non-zero detail rebuilds the circle tables and does not carry.
     */
    private static int quality;

    // Bumped after every fresh sample so readers can tell when the rows changed.
    private static int revision;

    // Unit circle per sample index, and the current and previous noise rows.
    private static final double[] SIN = new double[STRIDE];
    private static final double[] COS = new double[STRIDE];
    private static float[] rise = new float[RISE_CELLS];
    private static float[] rise_prev = new float[RISE_CELLS];
    private static float[] wave = new float[CELLS];
    private static float[] wave_prev = new float[CELLS];

    /**
     * colors holds three RGB triples, one per layer, blended from color_from toward color_to while
     * that layer's color_left is above zero. color_timer holds the full blend length and
     * color_cooldown the wait before another blend can start.
     */
    private static boolean colors_live;
    private static final float[] colors = new float[9];
    private static final float[] color_from = new float[9];
    private static final float[] color_to = new float[9];
    private static final float[] color_timer = new float[3];
    private static final float[] color_left = new float[3];
    private static final float[] color_cooldown = new float[3];

    /**
     * Glows occupy slots 0 to glow_count − 1 of the parallel arrays; removing one moves the last
     * live slot into the freed one.
     */
    private static int glow_count;
    private static final float[] glow_freq = new float[GLOW_CAPACITY];
    private static final float[] glow_speed = new float[GLOW_CAPACITY];
    private static final float[] glow_strength = new float[GLOW_CAPACITY];
    private static final int[] glow_time = new int[GLOW_CAPACITY];
    private static final int[] glow_max_time = new int[GLOW_CAPACITY];

    /**
     * Clears readiness with the given reason and makes the next tick snap north instead of easing
     * it.
     */
    public static void sleep(String reason) {
        awake = false;
        quiet_ready = false;
        quiet = reason;
    }

    /** Clears the day, colour and glow state. */
    public static void reset() {
        // The sentinel day forces refreshDay to reroll. Clearing colors_live makes the next tick
        // pick fresh colours for all three layers rather than finish an old blend.
        sleep("daylight");
        day = Long.MIN_VALUE;
        colors_live = false;
        glow_count = 0;
        for (int i = 0; i < 3; i++) {
            color_left[i] = 0;
            color_cooldown[i] = 0;
        }
    }

    public static void tick(long dayTime, float temperature, double playerX, int newDetail,
            float night, float rain, float sky, double rate,
            double frequency, double brightness) {
        // The day must be rolled first, because band_count and pole_visibility below come from it.
        refreshDay(dayTime);

        float northTarget = Mth.m_14036_(
            NORTH_AT_FREEZING - NORTH_PER_DEGREE * temperature, 0, 1);
        // On the first tick after sleep, both north and north_prev jump to the target, so nothing
        // blends from a stale latitude.
        if (awake) {
            north_prev = north;
            north = Mth.m_14121_(north, northTarget, NORTH_STEP);
        } else {
            north_prev = north = northTarget;
            awake = true;
        }

        // height_phase is the glow clock and advances by the raw rate, while height_now and
        // wave_now move the noise by the scaled drifts.
        speed = (float) rate;
        height_phase += rate;
        height_now += HEIGHT_DRIFT * rate;
        wave_now += WAVE_DRIFT * rate;

        // Colours and glows advance even on nights with no storm, so they continue from their
        // current state when bands appear.
        if (!colors_live) {
            for (int i = 0; i < 3; i++) {
                pickColor(i, colors);
            }
            colors_live = true;
        }

        cycleColors();
        tickGlow();

        // Each early return leaves quiet_ready false, so the next sample does not carry and both
        // halves start from one fresh row.
        if (band_count == 0) {
            quiet_ready = false;
            quiet = "no storm tonight";
            return;
        }

        float a = strength(night, north, rain, sky, frequency, brightness);
        if (a < 0.005F) {
            quiet_ready = false;
            // A north below 0.75 is reported as warmth, otherwise as faintness; a target that low
            // needs a temperature above 0.425.
            quiet = north < 0.75F ? "too warm here" : "too faint tonight";
            return;
        }

        sample(playerX, newDetail);
    }

    /**
     * Night, clear sky and brightness, times the storm's visibility gated by
     * latitude, then a steep falloff away from the north.
     */
    public static float strength(float night, float north, float rain, float sky,
            double frequency, double brightness) {
        // Full rain returns zero before any other factor is evaluated.
        if (rain >= 1) return 0;

        // n4 × north is north to the fifth power and gates visibility, while n8 × 3 sets the
        // falloff. North 1 gives 3, 0.9 about 1.29 and 0.8 about 0.50, so the aurora fades quickly
        // below 0.9.
        float n2 = north * north, n4 = n2 * n2, n8 = n4 * n4;

        float a = night;
        a *= 1 - rain;
        a *= sky;
        a *= (float) brightness;
        a *= (float) Mth.m_14008_(n4 * north * pole_visibility * frequency, 0, 1);
        a *= Mth.m_14036_(n8 * 3, 0, 1);
        return a;
    }

    /**
     * Rolls the day's storm activity, visibility, colour storms, pole distance and
     * bands, once per in-game day.
     */
    private static void refreshDay(long dayTime) {
        // floorDiv and floorMod keep negative times consistent: dayTime −1 is day −1, which is day
        // 364 of year −1.
        long d = Math.floorDiv(dayTime, DAY_TICKS);
        if (d == day) return;
        day = d;
        // A new day invalidates the rows, so the day's first sample starts both buffers equal.
        quiet_ready = false;

        long today = Math.floorMod(d, YEAR_DAYS);
        year = Math.floorDiv(d, YEAR_DAYS);

        double now = today;
        // Each quantity reads the storm noise with its own offset from the year, so they vary
        // apart from each other but repeat for the same day.
        double storm = AuroraNoise.storm(year + 1000, 4, now, 0, 5);
        pole_visibility = AuroraNoise.storm(year, 1, now, 0, 1);
        color_storm[0] = AuroraNoise.storm(year - 4, 2, now, 1, 10) * 0.1;
        color_storm[1] = AuroraNoise.storm(year - 2, 3, now, 1, 10) * 0.1;
        color_storm[2] = AuroraNoise.storm(year - 8, 1, now, 1, 10) * 0.1;

        // DAY_RANDOM is given today + year before the pole draw and i + 1 + today + year before
        // each band's draws. For day 35 of year 1 that is 36, then 37 for band 0, so the day's
        // rolls do not depend on earlier draws.
        DAY_RANDOM.m_188584_(today + year);
        pole_distance = (float) (POLE_DISTANCE
            + MAX_POLE_OFFSET * (storm * DAY_RANDOM.m_188583_() / 5));

        // The rounded storm value becomes the band count, so a storm of 3.6 gives 4 bands;
        // MAX_BANDS is the upper bound.
        band_count = Mth.m_14045_((int) Math.round(storm), 0, MAX_BANDS);
        float stormF = (float) storm;
        for (int i = 0; i < band_count; i++) {
            DAY_RANDOM.m_188584_(i + 1L + today + year);
            band_strength[i] = Mth.m_14036_(Mth.m_216283_(DAY_RANDOM, 0.4F, stormF), 0, 1);
            band_width[i] = Mth.m_216283_(DAY_RANDOM, 1, stormF + 1);
            band_height[i] = Mth.m_216283_(DAY_RANDOM, 0.1F, 0.5F);
            band_phase[i] = Mth.m_216283_(DAY_RANDOM, 0, 1 + stormF);
        }
    }

    private static void sample(double worldX, int newDetail) {
        // Only a ready state at the same detail carries the previous frame across.
        boolean carry = quiet_ready && newDetail == quality;

        // When the detail changes, the circle tables are rebuilt for quality + 1 points. At
        // quality 50, point i sits at angle 2π × i / 50, so point 50 repeats point 0 and closes
        // the ring.
        if (newDetail != quality) {
            quality = newDetail;
            for (int i = 0; i <= quality; i++) {
                double t = 2 * Math.PI * ((float) i / quality);
                SIN[i] = Math.sin(t);
                COS[i] = Math.cos(t);
            }
        }

        // Swap, then fill the current buffers.
        float[] t;
        // The swap turns the last rows into the previous ones without copying, and the refill then
        // overwrites the buffer that was two samples old.
        t = rise_prev; rise_prev = rise; rise = t;
        t = wave_prev; wave_prev = wave; wave = t;

        // The player's east-west position shifts the sampled noise.
        double x = -(worldX * MOVEMENT_FACTOR);

        // spread widens the wave frequency away from the north: north 1 gives 1, 0.5 gives 4.75
        // and 0 gives 6.
        double spread = 1 + 5 * (1 - (double) north * north);

        // Two more rise rows than bands are filled, seeded year + 1 + i. The position j / quality
        // runs from 0 to 1 across the ring, so with x at 0 the last sample sits 100 units past
        // height_now.
        int brightsF = band_count + 2;
        for (int i = 0; i < brightsF; i++) {
            long seed = year + 1 + i;
            int base = i * STRIDE;
            for (int j = 0; j <= quality; j++) {
                double worldHorizontal = height_now
                    + ((float) j / quality - x) * HEIGHT_FREQUENCY;
                rise[base + j] = (float)
                    AuroraNoise.storm(seed, 1, worldHorizontal, 0, 1);
            }
        }

        // Wave rows use seeds year + 11 + i, which keeps them apart from the rise seeds of the
        // same year.
        for (int i = 0; i < band_count; i++) {
            long seed = i + 1;
            int base = i * STRIDE;
            for (int j = 1; j <= quality; j++) {
                double worldHorizontal = wave_now
                    + ((float) j / quality - x) * (WAVE_FREQUENCY * spread);
                wave[base + j] = (float)
                    AuroraNoise.storm(year + 10 + seed, 1, worldHorizontal, 0, 1);
            }
        }

        if (!carry) {
            // Without a carried frame the swapped buffer is stale, so both halves
            // start equal.
            System.arraycopy(rise, 0, rise_prev, 0, (band_count + 2) * STRIDE);
            System.arraycopy(wave, 0, wave_prev, 0, band_count * STRIDE);
        }
        // revision rises once per completed sample, so bulk readers can skip copying when it has
        // not changed.
        revision++;
        quiet_ready = true;
    }

    private static void pickColor(int layer, float[] into) {
        // magnetic is 0 at north 1 and 0.4 at north 0.8, so the storm's tints shrink as north
        // rises.
        float magnetic = (1 - north) * 2;

        // Each tint is scaled by the one before it.
        float top = (float) Mth.m_14008_(color_storm[0] * magnetic, 0.2, 1);
        float mid = (float) Mth.m_14008_(color_storm[1] * magnetic * top, 0.15, 1);
        float bot = (float) Mth.m_14008_(color_storm[2] * magnetic * mid, 0.1, 1);

        // All three hues are drawn whichever layer is chosen, so each pick advances RANDOM by the
        // same three draws.
        float hTop = Mth.m_216267_(RANDOM, HUE_MIN[0], HUE_MAX[0]);
        float hMid = Mth.m_216267_(RANDOM, HUE_MIN[1], HUE_MAX[1]);
        float hBot = Mth.m_216267_(RANDOM, HUE_MIN[2], HUE_MAX[2]);

        int colour = switch (layer) {
            case 0 -> Mth.m_14169_(hTop, top, Mth.m_14036_(top, 0.1F, 1));
            case 1 -> Mth.m_14169_(hMid, mid, Mth.m_14036_(mid, 0.1F, 1));
            default -> Mth.m_14169_(hBot, bot, Mth.m_14036_(bot, 0.1F, 1));
        };

        // The packed colour's three 8-bit channels, highest first, become floats from 0 to 1 at
        // index layer × 3.
        into[layer * 3] = ((colour >> 16) & 0xFF) / 255f;
        into[layer * 3 + 1] = ((colour >> 8) & 0xFF) / 255f;
        into[layer * 3 + 2] = (colour & 0xFF) / 255f;
    }

    private static void cycleColors() {
        // Once its cooldown has run out, a layer may start a blend when a roll against COLOR_CYCLE
        // comes up zero. The blend copies the current colour into color_from and picks a new
        // target.
        for (int i = 0; i < 3; i++) {
            if (color_cooldown[i] > 0) {
                color_cooldown[i] -= 0.1F;
            } else if (color_left[i] <= 0 && RANDOM.m_188503_(COLOR_CYCLE) == 0) {
                System.arraycopy(colors, i * 3, color_from, i * 3, 3);
                pickColor(i, color_to);
                color_timer[i] = Mth.m_216267_(RANDOM, 100, 200);
                color_left[i] = color_timer[i];
            }

            if (color_left[i] <= 0) continue;
            // Timers fall by 0.1 per tick, so a blend of 150 runs 1500 ticks and a cooldown of
            // 1200 lasts 12000.
            color_left[i] -= 0.1F;

            // On the final step percentCompleted stays exactly 1 rather than being derived, and
            // the cooldown starts.
            float percentCompleted = 1;
            if (color_left[i] <= 0) {
                color_cooldown[i] = Mth.m_216271_(RANDOM, COLOR_CYCLE, COLOR_CYCLE * 2);
            } else {
                // For example, a timer of 150 with 75 left gives 0.5 of the way through the blend.
                percentCompleted = 1 - color_left[i] / color_timer[i];
            }

            float f = (1 - Mth.m_14089_(percentCompleted * (float) Math.PI)) * 0.5F;
            for (int j = i * 3, end = j + 3; j < end; j++) {
                colors[j] = color_from[j] + (color_to[j] - color_from[j]) * f;
            }
        }
    }

    private static void tickGlow() {
        // Walking down from the top means the slot moved into i has already been ticked on this
        // pass, so no glow is ticked twice or skipped.
        for (int i = glow_count - 1; i >= 0; i--) {
            if (--glow_time[i] <= 0) {
                glow_count--;
                glow_freq[i] = glow_freq[glow_count];
                glow_speed[i] = glow_speed[glow_count];
                glow_strength[i] = glow_strength[glow_count];
                glow_time[i] = glow_time[glow_count];
                glow_max_time[i] = glow_max_time[glow_count];
            }
        }

        // Two kinds of glow spawn, one on a roll against 120 and one on a roll against 300, with
        // speeds of 0.002 × freq and 0.004 × freq respectively.
        if (RANDOM.m_188503_(120) == 0) {
            float freq = Mth.m_216267_(RANDOM, 30, 150);
            addGlow(freq, freq * 0.002F, Mth.m_216267_(RANDOM, 0.05F, 0.5F),
                Mth.m_216271_(RANDOM, 100, 400));
        }

        if (RANDOM.m_188503_(300) == 0) {
            float freq = Mth.m_216267_(RANDOM, 400, 500);
            addGlow(freq, freq * 0.004F, Mth.m_216267_(RANDOM, 0.1F, 0.2F),
                Mth.m_216271_(RANDOM, 100, 200));
        }
    }

    private static void addGlow(float freq, float speed, float strength, int maxTime) {
        // When the table is full, the new glow is dropped.
        if (glow_count == GLOW_CAPACITY) return;
        int i = glow_count++;
        glow_freq[i] = freq;
        glow_speed[i] = speed;
        glow_strength[i] = strength;
        glow_time[i] = maxTime;
        glow_max_time[i] = maxTime;
    }

    public static boolean ready() { return quiet_ready; }
    public static String quiet() { return quiet; }
    public static int bands() { return band_count; }
    public static int detail() { return quality; }
    public static int stride() { return STRIDE; }
    public static float poleDistance() { return pole_distance; }
    public static float north(float partialTick) {
        return Mth.m_14179_(partialTick, north_prev, north);
    }

    /**
     * The continuous clock the glows follow, advanced by the tick rate and
     * interpolated by the partial tick.
     */
    public static double glowTime(float partialTick) {
        return height_phase + partialTick * speed;
    }

    /**
     * These read the last day roll; only indexes below bands() belong to the current day.
     */
    public static float bandStrength(int i) { return band_strength[i]; }
    public static float bandWidth(int i) { return band_width[i]; }
    public static float bandHeight(int i) { return band_height[i]; }
    public static float bandPhase(int i) { return band_phase[i]; }
    public static float color(int i) { return colors[i]; }
    public static double sin(int j) { return SIN[j]; }
    public static double cos(int j) { return COS[j]; }

    /**
     * t 0 returns the previous sample, t 1 the current one and 0.25 a quarter of the way between;
     * the index is row × stride() + sample.
     */
    public static float rise(int i, float t) {
        return rise_prev[i] + (rise[i] - rise_prev[i]) * t;
    }

    public static float wave(int i, float t) {
        return wave_prev[i] + (wave[i] - wave_prev[i]) * t;
    }

    public static int glowCount() { return glow_count; }

    // Bulk readers for callers that copy whole buffers; rows are stride() apart.
    public static int revision() { return revision; }
    /**
     * These return the live arrays. Because sample swaps the references, an array held across a
     * sample becomes the previous buffer, so callers compare revision and fetch again.
     */
    public static float[] riseRows() { return rise; }
    public static float[] previousRiseRows() { return rise_prev; }
    public static float[] waveRows() { return wave; }
    public static float[] previousWaveRows() { return wave_prev; }
    public static float glowFrequency(int i) { return glow_freq[i]; }
    public static float glowRate(int i) { return glow_speed[i]; }

    /** Triangle in age: zero at each end of the glow's life, peaking halfway. */
    public static float glowAmp(int i) {
        // The age fraction t runs from 0 to 1 over the glow's life. With a maximum of 200 and 150
        // left, t is 0.25 and the amplitude is a quarter of the strength; it peaks at half the
        // strength when t is 0.5.
        float t = (float) (glow_max_time[i] - glow_time[i]) / glow_max_time[i];
        return glow_strength[i] * Math.min(t, 1 - t);
    }
}
