package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * A handful of large, faint, drifting wisps hanging in empty air over open ground in the
 * overworld, placed between {@code NEAR} and {@code FAR} blocks from the player.
 *
 * <ul>
 *   <li>{@code spawn} picks a point in the ring around the player and <b>rejects it unless it sits
 *       in open air under bright sky, with air around and below it</b>.</li>
 *   <li>{@code buried} checks the surface height beneath the wisp so it is not placed with its
 *       lower half inside a hill.</li>
 *   <li>The render pass fades each wisp in and out with smoothstep curves, so nothing pops.</li>
 * </ul>
 *
 * <p>All wisps are drawn in a single call through {@link SkyProgram#AIR_MIST}.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class AirMist {
    private AirMist() {}

    /**
     * Slot capacity caps the live wisps: the target is min(SLOTS, round(BASE_COUNT * amount)), so
     * amount 0.5 gives 12 and amount 5 gives 96, not 120.
     */
    private static final int SLOTS = 96;
    private static final int BASE_COUNT = 24;
    private static final int TRIES = 4;

    private static final double NEAR = 12;
    private static final double FAR = 56;
    /** Past this the wisp is dropped even if its life is not up. */
    private static final double LOST = 72;

    /** Below this sky level a cell reads as cover, not open air. */
    private static final int MIN_SKY = 13;

    private static final ResourceLocation SHEET =
            new ResourceLocation("let_there_be_atmosphere", "textures/fx/air_mist.png");

    private static final double[] X = new double[SLOTS];
    private static final double[] Y = new double[SLOTS];
    private static final double[] Z = new double[SLOTS];
    private static final float[] BORN = new float[SLOTS];
    private static final float[] LIFE = new float[SLOTS];
    private static final float[] SIZE = new float[SLOTS];
    private static final float[] SEED = new float[SLOTS];
    /** Each wisp's own fixed wander on top of the shared wind, so the bank does not slide as one slab. */
    private static final float[] MEANDER_X = new float[SLOTS];
    private static final float[] MEANDER_Z = new float[SLOTS];

    /** x, y, z, size, alpha, seed, then two floats of padding: eight floats, two vec4s per wisp. */
    private static final float[] WISPS = new float[SLOTS * 8];
    /**
     * Sized for every slot, so all live wisps always fit in one uniform upload.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 8);
    private static final Matrix4f MATRIX = new Matrix4f();

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final double BASE = Tempo.seconds();
    private static long simClock = Util.m_137569_();

    /** Eased copy of the shared wind drift. */
    private static float pushX;

    private static float pushZ;

    private static int alive;

    /** Seconds since this class was loaded, on the Tempo clock. */
    private static float now() {
        return (float) (Tempo.seconds() - BASE);
    }

    private static boolean allowed(ClientLevel level) {
        return FxConfig.airMist
                && FxConfig.airMistAmount > 0
                && DynamicFogHandler.active()
                && level.m_46472_() == Level.f_46428_;
    }

    /**
     * Births and deaths. A slot that has finished its envelope is free, a slot whose wisp has
     * drifted past LOST is free even if time remains, and a wisp that ends up under cover is told
     * to hurry its fade so it never pops. The cover check runs every tick.
     */
    public static void onAirMistTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;

        if (level == null || player == null || !allowed(level)) {
            // Freeing every slot keeps stale wisps from reappearing when the effect is allowed
            // again. The alive check avoids refilling the array every tick.
            if (alive > 0) Arrays.fill(LIFE, 0);
            alive = 0;
            Diagnostics.skip(Diagnostics.AIR_MIST, "disabled or not the overworld");
            return;
        }

        // While paused nothing ages or spawns, and the slots are left as they are.
        if (mc.m_91104_()) return;

        float now = now();
        int count = 0;
        int free = -1;

        for (int i = 0; i < SLOTS; i++) {
            float age = now - BORN[i];
            // A life of zero or less marks a free slot. Expired slots are zeroed here, and free
            // keeps the lowest free index.
            if (LIFE[i] <= 0 || age > LIFE[i]) {
                LIFE[i] = 0;
                if (free < 0) free = i;
                continue;
            }
            double dx = X[i] - player.m_20185_();
            double dz = Z[i] - player.m_20189_();
            // Squared distances avoid a square root. 72 squared is 5184.
            if (dx * dx + dz * dz > LOST * LOST) {
                LIFE[i] = 0;
                continue;
            }

            count++;

            // A wisp that has walked under cover answers by fading, not by clipping off: it holds
            // its place in the count until it is gone.
            CURSOR.m_122169_(X[i], Y[i], Z[i]);
            // Only a wisp with more than 1.5 s left is cut to 1.5 s, so this never lengthens a
            // life. The sky bound here is 11, looser than the 13 at spawn, so a small light change
            // near the limit does not cut a new wisp short.
            if (age < LIFE[i] - 1.5f
                    && (!level.m_46859_(CURSOR)
                            || level.m_45517_(LightLayer.SKY, CURSOR) < MIN_SKY - 2)) {
                // Move to the point on the fade-out curve with the same opacity, then leave 1.5 s
                // from there, so the wisp fades from where it is.
                float f = age / LIFE[i];
                float keep = Math.max(f, 0.65f + 0.35f * (1 - Math.min(f / 0.3f, 1)));
                LIFE[i] = keep < 1 ? 1.5f / (1 - keep) : 0;
                BORN[i] = now - keep * LIFE[i];
            }
        }

        int target = Math.min(SLOTS, (int) Math.round(BASE_COUNT * FxConfig.airMistAmount));
        // At most TRIES placement attempts per tick.
        for (int t = 0; t < TRIES && count < target && free >= 0; t++) {
            if (spawn(level, player, free, now)) {
                count++;
                // Every slot below free was live at scan time, so searching upward from free + 1
                // misses none.
                free = nextFree(free + 1, now);
            }
        }
        alive = count;
        Diagnostics.mark(Diagnostics.AIR_MIST, Diagnostics.detail() ? count + " wisps" : null);
    }

    private static int nextFree(int from, float now) {
        for (int i = from; i < SLOTS; i++) {
            if (LIFE[i] <= 0 || now - BORN[i] > LIFE[i]) return i;
        }
        return -1;
    }

    /**
     * Places one wisp, or declines. Every test here is about keeping it out of cover: the centre
     * must be open air, the sky above it bright, and the four horizontal neighbours at the wisp's
     * own height clear, so it does not hang with half its bulk in a wall.
     */
    private static boolean spawn(ClientLevel level, LocalPlayer player, int slot, float now) {
        float angle = RANDOM.m_188501_() * 6.2831855f;
        // Taking the square root of a uniform pick between NEAR² and FAR² spreads wisps evenly
        // over the ring's area. Distance runs from 12 to 56.
        double dist = Math.sqrt(NEAR * NEAR + RANDOM.m_188501_() * (FAR * FAR - NEAR * NEAR));
        double x = player.m_20185_() + Mth.m_14089_(angle) * dist;
        double z = player.m_20189_() + Mth.m_14031_(angle) * dist;
        // Height runs from 3 below the eye to 16 above it.
        double y = player.m_20188_() - 3 + RANDOM.m_188501_() * 19;

        CURSOR.m_122169_(x, y, z);
        if (!level.m_46805_(CURSOR)
                || !level.m_46859_(CURSOR)
                || level.m_45517_(LightLayer.SKY, CURSOR) < MIN_SKY) return false;

        // The cursor moves cumulatively: +x, then -2x, then back +x and +z, then -2z. Each call
        // offsets from the previous cell, not from the centre.
        if (!level.m_46859_(CURSOR.m_122184_(1, 0, 0))
                || !level.m_46859_(CURSOR.m_122184_(-2, 0, 0))
                || !level.m_46859_(CURSOR.m_122184_(1, 0, 1))
                || !level.m_46859_(CURSOR.m_122184_(0, 0, -2))) return false;

        // And open air in the two cells below the centre.
        if (!level.m_46859_(CURSOR.m_122184_(0, -1, 1))
                || !level.m_46859_(CURSOR.m_122184_(0, -1, 0))) return false;

        // Size runs from 4 to 6.5.
        float size = 4 + RANDOM.m_188501_() * 2.5f;

        /* The surface check covers the centre and four points around it. A wisp sitting over a
           ridge crest can have its centre in the air and its lower half in the hill, and the
           buried test has to see that. */
        double reach = size * 0.75;
        // For size 4, the points sit 3 blocks out and the floor is 1.6 below the centre.
        double floor = y - size * 0.4;
        if (buried(level, x, z, floor)
                || buried(level, x + reach, z, floor)
                || buried(level, x - reach, z, floor)
                || buried(level, x, z + reach, floor)
                || buried(level, x, z - reach, floor)) return false;

        X[slot] = x;
        Y[slot] = y;
        Z[slot] = z;
        BORN[slot] = now;
        // Lifetime runs from 14 to 26 seconds.
        LIFE[slot] = 14 + RANDOM.m_188501_() * 12;
        SIZE[slot] = size;
        SEED[slot] = RANDOM.m_188501_();
        float turn = RANDOM.m_188501_() * 6.2831855f;
        // Each wisp's own wander runs from 0.04 to 0.12 blocks per second.
        float pace = 0.04f + RANDOM.m_188501_() * 0.08f;
        MEANDER_X[slot] = Mth.m_14089_(turn) * pace;
        MEANDER_Z[slot] = Mth.m_14031_(turn) * pace;
        return true;
    }

    /**
     * Draws every live wisp in one call at the AFTER_PARTICLES stage, depth-tested against the
     * world but not writing depth.
     */
    public static void onRenderAirMistStage(RenderLevelStageEvent event) {
        // The tick handler sets alive. Zero skips all the render setup.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || alive <= 0) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || !allowed(level)) return;

        Camera camera = event.getCamera();
        if (CameraFluid.of(camera) != FogType.NONE) return;

        SkyProgram program = SkyProgram.AIR_MIST;
        if (!program.ready()) return;

        Vec3 eye = camera.m_90583_();

        drift(level, event.getPartialTick(), eye.f_82480_);

        float now = now();
        int drawn = 0;

        for (int i = 0; i < SLOTS; i++) {
            float age = now - BORN[i];
            // The age < 0 test skips a wisp whose birth time is ahead of the render clock.
            if (LIFE[i] <= 0 || age < 0 || age > LIFE[i]) continue;

            float f = age / LIFE[i];
            // Fades in over the first 30% of life and out over the last 35%. For a 20 s life, it
            // is fully visible from 6 s to 13 s.
            float fade = smooth(0, 0.3f, f) * (1 - smooth(0.65f, 1, f));

            // Positions are made camera-relative before narrowing to float, so precision holds far
            // from the origin.
            int o = drawn * 8;
            WISPS[o] = (float) (X[i] - eye.f_82479_);
            // A bob of ±0.15 blocks with a period of about 12.6 s. The seed offsets the phase of
            // each wisp.
            WISPS[o + 1] = (float) (Y[i] - eye.f_82480_) + 0.15f * Mth.m_14031_(age * 0.5f + SEED[i] * 6.2831855f);
            WISPS[o + 2] = (float) (Z[i] - eye.f_82481_);
            WISPS[o + 3] = SIZE[i];
            WISPS[o + 4] = fade;
            WISPS[o + 5] = SEED[i];
            // o+6 and o+7 are the vec4 padding.
            WISPS[o + 6] = 0;
            WISPS[o + 7] = 0;
            drawn++;
        }

        if (drawn == 0) return;

        MATRIX.set(event.getPoseStack().m_85850_().m_252922_());
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();

        // Daylight factor from the sky darkness, remapped to 0..1.
        float day = Mth.m_14036_((level.m_104805_(event.getPartialTick()) - 0.2f) / 0.8f, 0, 1);
        float[] fog = RenderSystem.getShaderFogColor();

        RenderSystem.enableDepthTest();
        // The wisps test against world depth but do not write it, so overlapping wisps blend
        // instead of hiding each other.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the quads show whichever way they face. It is turned back on below.
        RenderSystem.disableCull();

        program.begin();
        SkyProgram.texture(0, SkyProgram.texture(SHEET));
        program.transform(0, MATRIX);
        // Negating the camera's left vector gives the right vector for the billboard axes.
        GL20.glUniform3f(program.uniform(1), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(2), up.x(), up.y(), up.z());
        GL20.glUniform4f(program.uniform(3),
                RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), day, (float) FAR);

        GL20.glUniform4f(program.uniform(4), fog[0], fog[1], fog[2], now);

        UPLOAD.clear();
        // flip() limits the buffer to drawn * 8 floats, so only the live entries reach the uniform
        // array.
        UPLOAD.put(WISPS, 0, drawn * 8).flip();
        GL20.glUniform4fv(program.uniform(5), UPLOAD);

        // Six vertices per wisp: two triangles.
        program.draw(drawn * 6);

        program.end();

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * Moves every live wisp by the eased shared wind plus its own wander, using real elapsed time
     * clamped to a tenth of a second and scaled by the Tempo rate.
     */
    private static void drift(ClientLevel level, float partialTick, double eyeY) {
        long now = Util.m_137569_();
        // Clamping to 0.1 s keeps a frame hitch from flinging the wisps. A Tempo rate of zero
        // freezes them.
        float dt = Mth.m_14036_((now - simClock) / 1e9f, 0, 0.1f) * Tempo.rate();
        simClock = now;
        if (dt <= 0) return;

        // Refresh the shared wind drift at the eye height before reading it.
        WindParticles.sampleDrift(level, partialTick, eyeY);

        // Exponential easing with a 1.25 s time constant. At dt 0.05 the push closes about 4% of
        // the gap.
        float ease = 1 - (float) Math.exp(-dt * 0.8f);
        // The wisps follow 35% of the shared wind drift.
        pushX += (WindParticles.driftX * 0.35f - pushX) * ease;
        pushZ += (WindParticles.driftZ * 0.35f - pushZ) * ease;

        for (int i = 0; i < SLOTS; i++) {
            if (LIFE[i] <= 0) continue;
            X[i] += (pushX + MEANDER_X[i]) * dt;
            Z[i] += (pushZ + MEANDER_Z[i]) * dt;
        }
    }

    private static boolean buried(ClientLevel level, double x, double z, double floor) {
        // If the surface at this column is above the floor, ground reaches into the wisp's lower
        // part.
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z)) > floor;
    }

    private static float smooth(float a, float b, float x) {
        float t = Mth.m_14036_((x - a) / (b - a), 0, 1);
        // Smoothstep, 3t² − 2t³. It is flat at both ends, so the fades have no visible kink.
        return t * t * (3 - 2 * t);
    }
}
