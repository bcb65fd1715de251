/*
 * Simulates up to 64 water drops on the lens in parallel static arrays and draws them with one
 * full-screen shader pass. apply() is the per-frame entry: it gates on config, soak, the level and
 * shader-pack state, then measures a clamped frame time. Unless mc.m_91104_() is true, it feeds
 * camera turns to motion(), which detects back-and-forth shakes and calls shake(), and then
 * advances the drops in step(), which spawns, dries, slides, flies and merges them. draw() blits
 * the main target into a copy texture, packs each live drop into two vec4 uniform arrays and draws
 * three vertices. The shader loads lazily on first use, and a failed load is remembered so it is
 * never retried.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.ProgramManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Water drops on the lens. Rain and soaking spawn them, larger ones slide
 * down leaving a trail, touching ones merge, and shaking the view back and
 * forth flings the loose ones off.
 *
 * The shader reads the scene while drawing into the main target, so the
 * scene is copied out first.
 */
@OnlyIn(Dist.CLIENT)
public final class LensDrops {

    /**
     * Not instantiable; all state is static and shared across frames.
     */
    private LensDrops() {
    }

    private static final ResourceLocation SHADER =
            new ResourceLocation("let_there_be_atmosphere", "lens_drops");

    /**
     * Slot count, and also the length of both uniform arrays; spawns find no slot once all 64 are
     * alive and are dropped.
     */
    private static final int MAX = 64;

    /** Drops a second in full rain, looking straight up. */
    private static final float RATE = 10f;
    /**
     * Scaled by soak squared, so soak 0.5 adds 14 * 0.25 = 3.5 drops a second.
     */
    private static final float SOAK_RATE = 14f;
    /**
     * Radius above which a drop slides. Radii are in screen-height units, since merge() scales X
     * differences by the aspect ratio.
     */
    private static final float SLIDE_RADIUS = 0.0185f;
    /** Turn speed, in radians a second, below which no stroke counts. */
    private static final float STROKE_SPEED = 5.5f;
    /**
     * Serves two roles: seconds within which a new stroke counts as quick, and the dot-product
     * threshold (-0.30) for a reversed direction.
     */
    private static final float STROKE_GAP = 0.30f;
    /** Shake a drop of HOLD_RADIUS holds before it tears off. */
    private static final float HOLD = 1.8f;
    /**
     * Reference radius for the shake a drop can hold; it also scales the wobble width in draw().
     */
    private static final float HOLD_RADIUS = 0.030f;
    /**
     * Drops smaller than this never tear off, and sliding never thins a drop below it.
     */
    private static final float STUCK_RADIUS = 0.0085f;
    /**
     * Remaining life of a torn drop; draw() also uses it as every drop's fade-in time.
     */
    private static final float FLICK_TIME = 0.30f;
    /**
     * Fade-out window for torn drops, in place of the usual 1.4 seconds.
     */
    private static final float FLICK_FADE = 0.15f;

    /** Drop state as parallel arrays, one slot per drop. */
    private static final float[] X = new float[MAX];
    /**
     * Y grows upward on screen: sliding subtracts from it, and soak drops favour values near 1.
     */
    private static final float[] Y = new float[MAX];
    private static final float[] R = new float[MAX];
    private static final float[] AGE = new float[MAX];
    private static final float[] LIFE = new float[MAX];
    /**
     * Current slide speed in screen heights a second, eased toward a gusty target.
     */
    private static final float[] SPEED = new float[MAX];
    /**
     * Slide heading in radians from straight down, set within ±0.12 at birth.
     */
    private static final float[] TILT = new float[MAX];
    /**
     * Trail length, capped at 0.15; TRACE below is its brightness from 0 to 1.
     */
    private static final float[] TRAIL = new float[MAX];
    private static final float[] TRACE = new float[MAX];
    /**
     * Per-drop random in [0, 1) that staggers slide start, drying, yield and wobble phase.
     */
    private static final float[] SEED = new float[MAX];
    /**
     * Slide distance since the last bead was left behind.
     */
    private static final float[] RUN = new float[MAX];
    /**
     * Fling velocity of a torn drop, in screen heights a second.
     */
    private static final float[] VX = new float[MAX];
    private static final float[] VY = new float[MAX];
    /** Shake built up on the drop, decaying over time. */
    private static final float[] SHAKE = new float[MAX];
    /** Wobble from the last shake, decaying on its own. */
    private static final float[] WOBBLE = new float[MAX];
    private static final boolean[] ALIVE = new boolean[MAX];
    private static final boolean[] SLIDING = new boolean[MAX];
    private static final boolean[] DRYING = new boolean[MAX];
    private static final boolean[] TORN = new boolean[MAX];

    /**
     * Four floats per drop, refilled from position 0 on each draw and flipped before upload.
     */
    private static final FloatBuffer DROPS = BufferUtils.createFloatBuffer(MAX * 4);
    private static final FloatBuffer FLOW = BufferUtils.createFloatBuffer(MAX * 4);

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static ShaderInstance shader;
    private static int dropsUniform;
    private static int flowUniform;
    private static int screenUniform;
    private static TextureTarget copy;
    private static int vao;
    private static boolean loadFailed;
    /**
     * Nano time of the previous apply(); zero means the first frame, which gets a zero step.
     */
    private static long last;
    /**
     * Fractional rain-drop accumulator, capped at 4 so a long frame can't burst more.
     */
    private static float carry;
    private static float soakCarry;
    /**
     * Previous frame's wet state, so entering the wet state is detected once.
     */
    private static boolean wasSoaked;
    private static float aspect = 1f;
    /**
     * Live drops as of the last step, recounted after merging; apply() uses it to keep running
     * while drops remain.
     */
    private static int count;

    private static float lastYaw;
    private static float lastPitch;
    private static long turnAt;
    private static float spinX, spinY;
    private static float strokeX, strokeY;
    /**
     * Starts at 9 so the post-shake hold on soak drops is not in force at start.
     */
    private static float sinceStroke = 1f;
    private static float sinceShake = 9f;
    private static float flingX, flingY;
    private static float strokePeak;
    private static float strength;
    private static int reversals;

    public static void apply() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        float soak = WetPlayer.soak();

        // With the feature off, it still runs while soak or existing drops remain, so they can dry
        // out. A missing level or player wipes them.
        if (((!FxConfig.lensDrops && soak <= 0f) && count == 0) || level == null || player == null) {
            Diagnostics.skip(Diagnostics.LENS_DROPS, "disabled");
            clear();
            return;
        }
        // Here the drops are wiped at once instead of drying.
        if (!DynamicFogHandler.active() || ColorGrade.shaderPackActive()) {
            Diagnostics.skip(Diagnostics.LENS_DROPS, "a shader pack owns the image");
            clear();
            return;
        }

        // Only rain in a sky-lit, overworld-like dimension spawns drops.
        boolean rainy = FxConfig.lensDrops
                && level.m_6042_().f_223549_() && SkyGate.overworldLike(level);
        // A soaked player or drops still drying keep the simulation going even without rain.
        if (!rainy && soak <= 0f && count == 0) {
            Diagnostics.skip(Diagnostics.LENS_DROPS, "no rain in this dimension");
            clear();
            return;
        }

        RenderTarget main = mc.m_91385_();
        // Guards a zero-height target; X moves are divided by this so speeds stay in height units.
        aspect = main.f_83916_ > 0 ? (float) main.f_83915_ / main.f_83916_ : 1f;

        // The drops live in the simulation, so they clock against Tempo.
        long now = Util.m_137569_();
        // Caps a frame at 0.1 seconds, so a 250 ms stall counts as 0.1. The real time drives shake
        // detection, and the Tempo-scaled time drives the drops.
        float real = last == 0L ? 0f : Math.min((now - last) / 1e9f, 0.1f);
        float dt = real * Tempo.rate();
        last = now;

        // While skipped, drops freeze but still draw, and last was already updated, so resuming
        // does not jump.
        if (!mc.m_91104_()) {
            // Runs before step() so a completed shake tears drops off before they move this frame.
            if (motion(mc.f_91063_.m_109153_(), now, real)) {
                shake();
            }
            step(mc, level, player, dt, rainy, soak);
        }

        if (count == 0) {
            Diagnostics.skip(Diagnostics.LENS_DROPS, "no drops");
            return;
        }
        // loadFailed stops a broken shader from being reloaded every frame.
        if (shader == null && !loadFailed) {
            load();
        }
        if (shader == null) {
            Diagnostics.skip(Diagnostics.LENS_DROPS, "shader failed to load, see the log");
            return;
        }
        draw(main);
        Diagnostics.mark(Diagnostics.LENS_DROPS,
                Diagnostics.detail() ? count + " drops" : null);
    }

    private static void step(Minecraft mc, ClientLevel level, LocalPlayer player, float dt,
                             boolean rainy, float soak) {
        Camera camera = mc.f_91063_.m_109153_();
        // Any fog type other than NONE at the camera counts as under a fluid.
        boolean submerged = camera.m_167685_() != FogType.NONE;

        // Precipitation is read at the player's block, the sky at the camera.
        CURSOR.m_122178_(player.m_146903_(), player.m_146904_(), player.m_146907_());
        // Only a RAIN precipitation at the player's block yields the level's rain value; anything
        // else gives zero.
        float sky = level.m_204166_(CURSOR).m_203334_().m_264600_(CURSOR) == Biome.Precipitation.RAIN
                ? level.m_46722_(1f) : 0f;
        CURSOR.m_122169_(camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_);
        boolean exposed = rainy && !submerged && sky > 0.05f && level.m_45527_(CURSOR);
        // The soak spawns drops only out of fluid and when the options flag from
        // m_92176_().m_90612_() holds.
        boolean wet = soak > 0f && !submerged && mc.f_91066_.m_92176_().m_90612_();
        boolean water = exposed || wet;

        // Looking up catches more rain, looking down almost none.
        float up = -camera.m_90589_();
        // At up = 90 this gives 1.0, at 45 about 0.12 + 0.88 * 0.574 = 0.625, and at 0 it gives
        // 0.12. Below the horizon it falls linearly to 0 at -18, so -9 gives 0.06.
        float facing = up >= 0f
                ? 0.12f + 0.88f * (float) Math.pow(Math.min(up / 90f, 1f), 0.8)
                : Math.max(0f, 0.12f * (1f + up / 18f));

        if (exposed && !Tempo.rainHeld()) {
            // Full rain facing straight up at amount 1 and a 16 ms step adds 0.16, about one drop
            // every six or seven frames.
            carry += RATE * sky * facing * (float) FxConfig.lensDropsAmount * dt;
            carry = Math.min(carry, 4f);
        }
        // Each whole unit is spent even when spawn() finds no free slot.
        while (carry >= 1f) {
            carry -= 1f;
            spawn();
        }

        if (wet && !wasSoaked) {
            // Becoming wet gives an immediate burst of nine drops.
            soakCarry = 9f;
        }
        wasSoaked = wet;
        // Right after a shake, hold back new soak drops.
        if (wet && sinceShake < 1f) {
            soakCarry = Math.min(soakCarry, 0.5f);
        } else if (wet) {
            // The cap is 9 while a burst is still above 4, so growth doesn't cut it short, and 4
            // otherwise.
            soakCarry = Math.min(soakCarry + SOAK_RATE * soak * soak * dt, soakCarry > 4f ? 9f : 4f);
        }
        while (soakCarry >= 1f) {
            soakCarry -= 1f;
            spawnSoak();
        }

        // count is rebuilt from ALIVE after merging, so kills and merges this frame are reflected.
        count = 0;
        for (int i = 0; i < MAX; i++) {
            if (!ALIVE[i]) {
                continue;
            }
            if (!water) {
                // Out of the water each drop takes its own time to dry;
                // underwater they all go quickly.
                if (!DRYING[i]) {
                    // The life is only ever shortened here: 0.35 seconds in fluid, otherwise 1.8
                    // to 4.8 seconds by SEED. Returning to water clears the flag but leaves the
                    // shortened life.
                    DRYING[i] = true;
                    LIFE[i] = Math.min(LIFE[i], AGE[i] + (submerged ? 0.35f
                            : 1.8f + SEED[i] * 3f));
                }
            } else {
                DRYING[i] = false;
            }
            AGE[i] += dt;
            if (AGE[i] >= LIFE[i]) {
                ALIVE[i] = false;
                continue;
            }
            // Small drops never start sliding on their own; only merge() can grow them past the
            // radius.
            if (!SLIDING[i] && R[i] > SLIDE_RADIUS && AGE[i] > 0.4f + SEED[i]) {
                SLIDING[i] = true;
            }
            // A torn drop stops sliding and only flies.
            if (SLIDING[i] && !TORN[i]) {
                slide(i, dt);
            }
            if (TORN[i]) {
                fly(i, dt);
            }
            // Shake decays with a 1.3 second time constant, and wobble much faster, at about 83
            // ms.
            SHAKE[i] *= (float) Math.exp(-dt / 1.3f);
            WOBBLE[i] *= (float) Math.exp(-dt * 12f);
            // Torn drops may go further off screen before removal, so their streak can leave the
            // frame.
            float margin = R[i] * (TORN[i] ? 6f : 2f);
            if (Y[i] < -margin || Y[i] > 1f + margin || X[i] < -0.3f || X[i] > 1.3f) {
                ALIVE[i] = false;
            }
        }

        // Merging after movement lets sliding drops pick up the ones they run into.
        merge();
        for (int i = 0; i < MAX; i++) {
            if (ALIVE[i]) {
                count++;
            }
        }
    }

    /**
     * Tracks how fast the camera turns, in radians a second, and counts quick
     * reversals of direction. Returns true when a shake completes.
     */
    private static boolean motion(Camera camera, long now, float real) {
        float yaw = camera.m_90590_();
        float pitch = camera.m_90589_();
        // Timed from turnAt, its own clock, in real seconds.
        float dt = (now - turnAt) / 1e9f;
        // Degree deltas converted to radians; dy is positive when the pitch value falls.
        float dx = Mth.m_14177_(yaw - lastYaw) * 0.017453292f;
        float dy = (lastPitch - pitch) * 0.017453292f;
        lastYaw = yaw;
        lastPitch = pitch;
        turnAt = now;
        sinceStroke += real;
        sinceShake += real;
        // A gap over 0.1 seconds resets the gesture. sinceStroke is set to the full gap so the
        // next stroke cannot count as quick.
        if (dt <= 0f || dt > 0.1f) {
            spinX = spinY = 0f;
            strokePeak = 0f;
            sinceStroke = STROKE_GAP;
            reversals = 0;
            return false;
        }

        // Exponential smoothing with a 20 ms time constant; a 16 ms frame gives a ≈ 0.55.
        float a = 1f - (float) Math.exp(-dt / 0.02f);
        spinX += (dx / dt - spinX) * a;
        spinY += (dy / dt - spinY) * a;
        float speed = (float) Math.sqrt(spinX * spinX + spinY * spinY);

        if (speed < STROKE_SPEED) {
            return false;
        }
        float ux = spinX / speed;
        float uy = spinY / speed;
        // Cosine between the current turn direction and the last stroke's.
        float along = ux * strokeX + uy * strokeY;
        // A new stroke begins once the gap has passed or the direction turns more than about 107
        // degrees (cosine below -0.3).
        if (sinceStroke >= STROKE_GAP || along < -STROKE_GAP) {
            // A new stroke. One that quickly follows the last counts as a
            // reversal, and the last stroke's direction becomes the fling.
            boolean quick = sinceStroke < STROKE_GAP;
            if (quick) {
                flingX = strokeX;
                flingY = strokeY;
                // Peak 10 rad/s gives 0.55, peak 14.5 or more gives 1, and anything under 8 is
                // floored at 0.35.
                strength = Mth.m_14036_((strokePeak - 4.5f) / 10f, 0.35f, 1f);
                reversals++;
            } else {
                reversals = 0;
            }
            strokeX = ux;
            strokeY = uy;
            strokePeak = speed;
            sinceStroke = 0f;
            // Needs two quick reversals in a row, so three strokes such as left, right, left.
            if (quick && reversals >= 2) {
                sinceShake = 0f;
                return true;
            }
        } else {
            strokePeak = Math.max(strokePeak, speed);
            // Still turning the same way keeps the stroke open by restarting its timer.
            if (along > 0.5f) {
                sinceStroke = 0f;
            }
        }
        return false;
    }

    /**
     * Applies a completed shake: every drop wobbles, and drops that have
     * built up enough shake tear off along the fling direction.
     */
    private static void shake() {
        for (int i = 0; i < MAX; i++) {
            // AGE 0 skips drops born this frame, including beads that flick() leaves in later
            // slots during this same loop.
            if (!ALIVE[i] || TORN[i] || AGE[i] == 0f) {
                continue;
            }
            WOBBLE[i] = 1f;
            // Too small to come loose, or about to go anyway.
            if (R[i] < STUCK_RADIUS || LIFE[i] - AGE[i] < 1.4f) {
                continue;
            }
            // Larger drops give way to less shake.
            SHAKE[i] += strength * (0.6f + 0.8f * RANDOM.m_188501_());
            // With R at HOLD_RADIUS and SEED 0.5, yield is 1.8 * 1.1 = 1.98. Full strength adds
            // 0.6 to 1.4 a shake, so such a drop usually needs two shakes. Half that radius raises
            // the yield by about 2^0.83 ≈ 1.78.
            float yield = HOLD * (0.6f + SEED[i])
                    * (float) Math.pow(HOLD_RADIUS / R[i], 0.83);
            if (SHAKE[i] >= yield) {
                // Thrown along the last stroke, tipped a little downward.
                float dx = flingX;
                float dy = flingY - 0.25f;
                // The floor on the length avoids dividing by zero when the fling and the tip
                // cancel.
                float length = Math.max((float) Math.sqrt(dx * dx + dy * dy), 0.001f);
                flick(i, dx / length, dy / length);
            }
        }
    }

    /**
     * Turns a drop into a torn one flying along (fx, fy) with a random veer of ±0.2 radians at 5
     * to 7.5 screen heights a second. Its life is capped at FLICK_TIME, so it travels roughly 1.5
     * to 2.25 heights.
     */
    private static void flick(int i, float fx, float fy) {
        TORN[i] = true;
        float veer = (RANDOM.m_188501_() - 0.5f) * 0.4f;
        float cos = (float) Math.cos(veer);
        float sine = (float) Math.sin(veer);
        float speed = 5f + RANDOM.m_188501_() * 2.5f;
        VX[i] = (fx * cos - fy * sine) * speed;
        VY[i] = (fx * sine + fy * cos) * speed;
        LIFE[i] = Math.min(LIFE[i], AGE[i] + FLICK_TIME);
        TRAIL[i] = 0f;
        TRACE[i] = 0f;
        // Sometimes a small bead is left behind where the drop tore off.
        int slug = RANDOM.m_188501_() < 0.6f ? free() : -1;
        if (slug >= 0) {
            birth(slug, X[i], Y[i], 0.004f + RANDOM.m_188501_() * 0.003f,
                    2f + RANDOM.m_188501_() * 2f);
        }
    }

    private static void fly(int i, float dt) {
        X[i] += VX[i] * dt / aspect;
        Y[i] += VY[i] * dt;
    }

    private static void slide(int i, float dt) {
        // The target speed grows with radius above 0.0155, capped at 0.2; R 0.025 gives 0.1045.
        // Since thinning stops at 0.0085, a thinning drop eventually stalls.
        float top = Mth.m_14036_((R[i] - 0.0155f) * 11f, 0f, 0.2f);
        // A per-drop sine, clamped and smoothstepped, gives stop-and-go gusts.
        float gust = Mth.m_14036_(0.5f + 0.9f * (float) Math.sin(AGE[i] * 2.7f + SEED[i] * 50f), 0f, 1f);
        float gravity = top * gust * gust * (3f - 2f * gust);
        // Eases toward the target at a rate of 4 a second, capped so a long step lands on the
        // target.
        SPEED[i] += (gravity - SPEED[i]) * Math.min(1f, dt * 4f);
        float step = SPEED[i] * dt;

        X[i] -= (float) Math.sin(TILT[i]) * step / aspect;
        Y[i] -= (float) Math.cos(TILT[i]) * step;
        // It thins as it goes.
        R[i] = Math.max(STUCK_RADIUS, R[i] - step * 0.02f);
        TRAIL[i] = Math.min(TRAIL[i] + step, 0.15f);
        // The trace brightens over a quarter second while moving faster than 0.012, and fades
        // slowly once stalled.
        TRACE[i] = SPEED[i] > 0.012f
                ? Math.min(1f, TRACE[i] + dt * 4f)
                : Math.max(0f, TRACE[i] - dt * 0.3f);

        RUN[i] += step;
        // Every 0.075 of travel a bead is left behind, placed upstream of the drop (higher Y,
        // opposite the heading's X shift).
        if (RUN[i] > 0.075f) {
            RUN[i] = 0f;
            int slug = free();
            if (slug >= 0) {
                birth(slug, X[i] + (float) Math.sin(TILT[i]) * R[i] * 1.4f / aspect,
                        Y[i] + R[i] * 1.3f,
                        0.0035f + RANDOM.m_188501_() * 0.003f, 2.5f + RANDOM.m_188501_() * 2.5f);
            }
        }
    }

    /**
     * The larger takes the smaller, and area is kept: the squared radii add.
     * Drops merge once their centres are closer than 0.85 of their summed
     * radii. Torn drops never merge.
     */
    private static void merge() {
        // A single pass. When i is the larger drop it keeps scanning with its grown radius, so one
        // drop can swallow several.
        for (int i = 0; i < MAX; i++) {
            if (!ALIVE[i] || TORN[i]) {
                continue;
            }
            for (int j = i + 1; j < MAX; j++) {
                if (!ALIVE[j] || TORN[j]) {
                    continue;
                }
                float dx = (X[i] - X[j]) * aspect;
                float dy = Y[i] - Y[j];
                float reach = (R[i] + R[j]) * 0.85f;
                if (dx * dx + dy * dy > reach * reach) {
                    continue;
                }
                // On a tie, i is kept.
                int big = R[i] >= R[j] ? i : j;
                int small = big == i ? j : i;
                float a = R[big] * R[big];
                float b = R[small] * R[small];
                // Centre and radius are area-weighted: R 0.02 and 0.01 give R ≈ 0.0224, with the
                // centre 80% of the way toward the larger drop.
                X[big] = (X[big] * a + X[small] * b) / (a + b);
                Y[big] = (Y[big] * a + Y[small] * b) / (a + b);
                SHAKE[big] = Math.max(SHAKE[big], SHAKE[small]);
                R[big] = (float) Math.sqrt(a + b);
                // Extends the survivor's life by the absorbed drop's remaining life, at most 6
                // seconds.
                LIFE[big] = Math.max(LIFE[big], AGE[big] + Math.min(LIFE[small] - AGE[small], 6f));
                ALIVE[small] = false;
                if (R[big] > SLIDE_RADIUS && !SLIDING[big]) {
                    SLIDING[big] = true;
                    SPEED[big] = 0.02f;
                }
                // Once i is absorbed it is dead, so scanning for it stops.
                if (small == i) {
                    break;
                }
            }
        }
    }

    /**
     * Lowest dead slot, or -1 when all slots are alive.
     */
    private static int free() {
        for (int i = 0; i < MAX; i++) {
            if (!ALIVE[i]) {
                return i;
            }
        }
        return -1;
    }

    private static void spawn() {
        int i = free();
        if (i < 0) {
            return;
        }
        float roll = RANDOM.m_188501_();
        // 10% are large, 0.026 to 0.038, and slide later; the rest are 0.009 to 0.023, biased
        // small by the squared roll.
        float r = roll > 0.9f
                ? 0.026f + RANDOM.m_188501_() * 0.012f
                : 0.009f + 0.014f * roll * roll;
        birth(i, 0.02f + RANDOM.m_188501_() * 0.96f, 0.03f + RANDOM.m_188501_() * 0.97f,
                r, 6f + RANDOM.m_188501_() * 5f);
    }

    private static void spawnSoak() {
        int i = free();
        if (i < 0) {
            return;
        }
        float roll = RANDOM.m_188501_();
        float top = RANDOM.m_188501_();
        float x = 0.02f + RANDOM.m_188501_() * 0.96f;
        // Biased toward the top of the screen, from 0.35 to 1.
        float y = 0.35f + 0.65f * (1f - top * top);
        // The 40% large ones, 0.024 to 0.04, start sliding at once; the rest stay at or under
        // 0.022.
        float r = roll > 0.6f ? 0.024f + RANDOM.m_188501_() * 0.016f : 0.012f + 0.01f * roll;
        birth(i, x, y, r, 3f + RANDOM.m_188501_() * 3f);
        if (r > SLIDE_RADIUS) {
            SLIDING[i] = true;
            SPEED[i] = 0.03f;
        }
    }

    /**
     * Resets every per-drop field so a reused slot carries nothing from its previous drop.
     */
    private static void birth(int i, float x, float y, float r, float life) {
        ALIVE[i] = true;
        SLIDING[i] = false;
        DRYING[i] = false;
        TORN[i] = false;
        VX[i] = 0f;
        VY[i] = 0f;
        SHAKE[i] = 0f;
        WOBBLE[i] = 0f;
        X[i] = x;
        Y[i] = y;
        R[i] = r;
        AGE[i] = 0f;
        LIFE[i] = life;
        SPEED[i] = 0f;
        TILT[i] = (RANDOM.m_188501_() - 0.5f) * 0.24f;
        TRAIL[i] = 0f;
        TRACE[i] = 0f;
        SEED[i] = RANDOM.m_188501_();
        RUN[i] = 0f;
    }

    private static void clear() {
        // With no drops there is nothing to wipe, so the accumulators are left as they are.
        if (count == 0) {
            return;
        }
        for (int i = 0; i < MAX; i++) {
            ALIVE[i] = false;
        }
        count = 0;
        // Resetting the accumulators stops a burst of drops when they return.
        carry = 0f;
        soakCarry = 0f;
    }

    private static void draw(RenderTarget main) {
        int width = main.f_83915_;
        int height = main.f_83916_;
        copy = fit(copy, width, height);
        // The shader samples the scene while writing to main, so the colour buffer is first copied
        // at the same size.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copy.f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

        DROPS.clear();
        FLOW.clear();
        int n = 0;
        for (int i = 0; i < MAX; i++) {
            if (!ALIVE[i]) {
                continue;
            }
            // Fades in over FLICK_TIME and out over the last 1.4 seconds, or FLICK_FADE when torn,
            // with a smoothstep on the fade-out. Size shrinks to 75% at birth and 80% at death.
            float in = Mth.m_14036_(AGE[i] / FLICK_TIME, 0f, 1f);
            float out = Mth.m_14036_((LIFE[i] - AGE[i]) / (TORN[i] ? FLICK_FADE : 1.4f), 0f, 1f);
            float fade = in * out * out * (3f - 2f * out);
            float size = (0.75f + 0.25f * in) * (0.8f + 0.2f * out);

            // Slide velocity along the heading plus any fling. A slide speed of 0.1 gives a
            // stretch of 0.6; torn drops are fixed at 1.6.
            float vx = SLIDING[i] && !TORN[i] ? -(float) Math.sin(TILT[i]) * SPEED[i] : 0f;
            float vy = SLIDING[i] && !TORN[i] ? -(float) Math.cos(TILT[i]) * SPEED[i] : 0f;
            vx += VX[i];
            vy += VY[i];
            float speed = (float) Math.sqrt(vx * vx + vy * vy);
            float stretch = TORN[i] ? 1.6f : Mth.m_14036_(speed * 6f, 0f, 1f);
            // The tail follows the velocity, or the heading if it has none.
            float angle = speed > 0.0001f ? (float) Math.atan2(-vx, -vy) : TILT[i];

            float lensX = 0f;
            float lensY = 0f;
            if (!TORN[i] && WOBBLE[i] > 0.01f) {
                // Displaces the refraction and widens the bulge.
                float swing = WOBBLE[i] * (float) Math.sin(AGE[i] * 75f + SEED[i] * 20f);
                float wobble = swing * 0.7f * Mth.m_14036_(R[i] / HOLD_RADIUS, 0.3f, 1f);
                stretch += wobble;
                lensX = flingX * swing * R[i] * 0.3f;
                lensY = flingY * swing * R[i] * 0.3f;
                // Without a trail of its own, it points along the shake.
                if (TRACE[i] <= 0.002f || TRAIL[i] <= 0f) {
                    angle = (float) Math.atan2(-flingX, -flingY);
                }
            }

            // DROPS holds x, y, radius and fade; FLOW holds stretch, trail length, angle and
            // trace. For a torn drop the trail length comes from its speed, capped at 4 radii.
            DROPS.put(X[i] + lensX / aspect).put(Y[i] + lensY).put(R[i] * size).put(fade);
            FLOW.put(stretch).put(TORN[i] ? Math.min(speed * 0.02f, R[i] * 4f) : TRAIL[i])
                    .put(angle).put(TORN[i] ? 1f : TRACE[i]);
            n++;
        }
        // Flipping sets the buffer limit to the n live drops, which sets how many vec4s each
        // upload sends.
        DROPS.flip();
        FLOW.flip();

        CaptureHook.probeBegin("lens_drops");
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        // Created once and kept for later draws.
        if (vao == 0) {
            vao = GlStateManager._glGenVertexArrays();
        }
        GlStateManager._glBindVertexArray(vao);
        // main becomes the output, while the copy is bound as input on texture unit 0, matching
        // the sampler set in load().
        main.m_83947_(true);
        ProgramManager.m_85578_(shader.m_108943_());
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(copy.m_83975_());
        GL20.glUniform4fv(dropsUniform, DROPS);
        GL20.glUniform4fv(flowUniform, FLOW);
        // Pixel art mode asks for the droplets on a grid instead of smooth ones.
        GL20.glUniform4f(screenUniform, aspect, 1f / height, n,
                FxConfig.pixelArt ? 0.0055555557f : 0f);
        // Three vertices with no vertex data bound.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        // Unbinds and resets state so later rendering starts clean; blending is left disabled.
        GlStateManager._bindTexture(0);
        shader.m_173362_();
        BufferUploader.m_231208_();
        GlStateManager._glBindVertexArray(0);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        CaptureHook.probeEnd("lens_drops");
    }

    /**
     * Creates the copy target or resizes it to the main target, resetting linear filtering only
     * after a create or resize.
     */
    private static TextureTarget fit(TextureTarget target, int width, int height) {
        if (target == null) {
            target = new TextureTarget(width, height, false, Minecraft.f_91002_);
        } else if (target.f_83915_ != width || target.f_83916_ != height) {
            target.m_83941_(width, height, Minecraft.f_91002_);
        } else {
            return target;
        }
        target.m_83936_(GL11.GL_LINEAR);
        return target;
    }

    /**
     * Uniform locations are looked up once, and the sampler is pinned to unit 0 while the program
     * is bound. Any IOException or RuntimeException sets loadFailed, which nothing here clears.
     */
    private static void load() {
        try {
            ShaderInstance loaded = new ShaderInstance(Minecraft.m_91087_().m_91098_(),
                    SHADER, DefaultVertexFormat.f_85814_);
            int id = loaded.m_108943_();
            dropsUniform = GlStateManager._glGetUniformLocation(id, "Drops");
            flowUniform = GlStateManager._glGetUniformLocation(id, "Flow");
            screenUniform = GlStateManager._glGetUniformLocation(id, "Screen");
            ProgramManager.m_85578_(id);
            GlStateManager._glUniform1i(GlStateManager._glGetUniformLocation(id, "DiffuseSampler"), 0);
            loaded.m_173362_();
            shader = loaded;
        } catch (IOException | RuntimeException e) {
            loadFailed = true;
            Diagnostics.LOG.error("[atmosphere] screen drops shader failed to load", e);
        }
    }
}
