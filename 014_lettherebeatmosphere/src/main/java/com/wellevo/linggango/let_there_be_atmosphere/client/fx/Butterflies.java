/*
 * Spawns up to 48 butterflies on flower blocks near the player in daylight and draws them all in
 * one shader pass that reads a small float texture. The tick handler resets the swarm when the
 * effect turns off, when the level changes, or when the player moves more than REACH from the
 * anchor. Otherwise it feeds a daylight-scaled budget to `spawn`, which fills ring slots in ROW.
 * The render handler skips frames once every butterfly has died, drifts the live slots with the
 * wind, uploads ROW as a 48×2 float texture when it is dirty, and draws six vertices per slot. The
 * draw matrix is translated from the camera to the anchor.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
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
 * Butterflies on flowers near the player.
 *
 * The swarm lives on a grid anchored in the world and is moved entirely by
 * the camera-relative matrix; the anchor resets when the player strays too
 * far from it.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Butterflies {

    private Butterflies() {}

    /**
     * Ring size; each slot is one texel column in both texture rows.
     */
    private static final int SLOTS = 48;
    /**
     * Spawn columns are picked within this many blocks of the player on each horizontal axis.
     */
    private static final int RADIUS = 20;
    /**
     * The largest offset allowed on any axis between player and anchor before the swarm is
     * re-anchored.
     */
    private static final double REACH = 1024.0;
    private static final ResourceLocation SHEET =
            new ResourceLocation("let_there_be_atmosphere", "textures/fx/butterfly.png");

    /**
     * Row 0 holds x, y, z relative to the anchor and the birth time. Row 1 holds the variant, the
     * packed light, the lifetime in seconds, and a zero.
     */
    private static final float[][] ROW = new float[2][SLOTS * 4];
    /**
     * Staging buffer for one row of 48 RGBA texels.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);

    /** Wind drift, tracked frame to frame. */
    private static final float[] PUSH_X = new float[SLOTS];
    private static final float[] PUSH_Z = new float[SLOTS];

    /**
     * Nanosecond time of the last drift step, used to measure `dt`.
     */
    private static long driftClock = Util.m_137569_();

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final Matrix4f MATRIX = new Matrix4f();

    private static double base = Tempo.seconds();

    /**
     * Seconds since `base`, folded into [0, 3600) so that the float value stays small.
     */
    private static float now() {
        return (float) ((Tempo.seconds() - base) % 3600.0);
    }
    /**
     * GL texture name; it stays 0 until `upload` creates the texture.
     */
    private static int data;
    /**
     * Set whenever ROW changes; `upload` sends data only while it is set.
     */
    private static boolean dirty = true;

    private static boolean anchored;
    private static double anchorX, anchorY, anchorZ;
    private static ClientLevel level;
    /**
     * Ring index of the next slot to write; it advances only on a successful spawn.
     */
    private static int next;
    /**
     * Fractional spawn attempts carried over between ticks.
     */
    private static float budget;

    /** When the last one in the swarm dies. */
    private static float lastDeath = -100.0f;

    public static void onButterflyTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        final Minecraft mc = Minecraft.m_91087_();
        final ClientLevel current = mc.f_91073_;
        final LocalPlayer player = mc.f_91074_;
        // When the effect is off or the level has no sky, the swarm is reset, but only if it is
        // anchored. The pause check comes later, so pausing keeps the swarm.
        if (current == null || player == null || !BiomeFx.on(FxConfig.butterflies, BiomeFx.BUTTERFLIES) || BiomeFx.amount(FxConfig.butterfliesAmount, BiomeFx.BUTTERFLIES) <= 0.0 || !DynamicFogHandler.active() || !current.m_6042_().f_223549_()) {
            if (anchored) {
                reset();
            }
            Diagnostics.skip(Diagnostics.BUTTERFLIES, "disabled or no sky here");
            return;
        }

        if (mc.m_91104_()) return;

        // A new level clears `anchored` through `reset`, so the block below re-anchors at once.
        if (current != level) {
            level = current;
            reset();
        }

        final double px = player.m_20185_();
        final double py = player.m_20186_();
        final double pz = player.m_20189_();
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

        // They rest at night and in rain, and come up with the light.
        final float angle = current.m_46942_(1.0f) * (float) (Math.PI * 2.0D);
        // If `day` falls below 0.01, spawning stops, but butterflies already alive are still drawn
        // until their lifetime ends.
        final float day = SkyGlow.smooth(0.1f, 0.35f, Mth.m_14089_(angle))
                * (1.0f - current.m_46722_(1.0f));
        if (day < 0.01f) {
            Diagnostics.skip(Diagnostics.BUTTERFLIES, "not day or raining");
            return;
        }

        // For example, `day` 1.0 at amount 1.0 gives 0.25, so one spawn attempt every four ticks;
        // attempts that find no flower are still spent.
        budget += day * 0.25f * (float) BiomeFx.amount(FxConfig.butterfliesAmount, BiomeFx.BUTTERFLIES);
        while (budget >= 1.0f) {
            budget -= 1.0f;
            spawn(player.m_146903_(), player.m_146907_());
        }
        Diagnostics.mark(Diagnostics.BUTTERFLIES, null);
    }

    private static void spawn(final int px, final int pz) {
        // Each axis gets an offset of up to RADIUS either way from the player's block position.
        final int x = px + RANDOM.m_188503_(RADIUS * 2 + 1) - RADIUS;
        final int z = pz + RANDOM.m_188503_(RADIUS * 2 + 1) - RADIUS;
        if (!level.m_7232_(x >> 4, z >> 4)) return;

        // Look for a flower in the top three blocks.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        CURSOR.m_122178_(x, y, z);
        boolean flower = false;
        for (int i = 0; i < 3 && !flower; i++) {
            if (level.m_8055_(CURSOR).m_204336_(BlockTags.f_13041_)) flower = true;
            else CURSOR.m_122184_(0, -1, 0);
        }
        if (!flower) return;

        // Temperate biomes only.
        final Biome biome = level.m_204166_(CURSOR).m_203334_();
        final float temperature = biome.m_47554_();
        // Temperatures below 0.4 or above 1.6 reject the spot.
        if (temperature < 0.4f || temperature > 1.6f) return;

        // The flower needs a sky-light level of at least 12.
        if (level.m_45517_(LightLayer.SKY, CURSOR) < 12) return;

        final float time = now();
        // After the clock folds at the hour every stored birth lies far ahead, so the swarm starts
        // over, as FishJumps does.
        if (time < lastDeath - 100.0f) {
            reset();
            return;
        }
        final int o = next * 4;
        // The slot's previous occupant is still alive when its age is below its lifetime, and then
        // nothing spawns. For example, birth 100, lifetime 30 and time 120 give 20 < 30, so the
        // attempt is skipped.
        if (time - ROW[0][o + 3] < ROW[1][o + 2]) return;

        // Positions are stored relative to the anchor, which the render matrix adds back.
        ROW[0][o] = (float) (x + 0.5D - anchorX);
        ROW[0][o + 1] = (float) (CURSOR.m_123342_() + 0.3D - anchorY);
        ROW[0][o + 2] = (float) (z + 0.5D - anchorZ);
        ROW[0][o + 3] = time;

        ROW[1][o] = RANDOM.m_188503_(4) + RANDOM.m_188501_() * 0.98f;
        // Block and sky light are packed as block × 16 + sky; `drift` passes this value to
        // `WindParticles.sky`.
        ROW[1][o + 1] = level.m_45517_(LightLayer.BLOCK, CURSOR) * 16 + level.m_45517_(LightLayer.SKY, CURSOR);
        // The lifetime is 18 to 40 seconds.
        ROW[1][o + 2] = 18.0f + RANDOM.m_188501_() * 22.0f;

        // The wind push is cleared so the new occupant does not inherit the old occupant's drift.
        PUSH_X[next] = 0.0f;
        PUSH_Z[next] = 0.0f;
        next = (next + 1) % SLOTS;
        // Stores the latest death time across the swarm, which the renderer uses to skip frames.
        lastDeath = Math.max(lastDeath, time + ROW[1][o + 2]);
        dirty = true;
    }

    private static void reset() {
        // Clear the rows, or a body that was mid-flight draws once in the
        // new place.
        for (final float[] row : ROW) Arrays.fill(row, 0.0f);
        for (int i = 0; i < SLOTS; i++) {
            // A birth of −1000 with a lifetime of 0 makes each slot read as dead to `spawn` and
            // `drift`.
            ROW[0][i * 4 + 3] = -1000.0f;
        }
        anchored = false;
        // With lastDeath at −100, the renderer skips every frame until something spawns.
        lastDeath = -100.0f;
        dirty = true;
    }

    /**
     * Draws the swarm after particles, binding the butterfly sheet itself.
     */
    public static void onRenderButterflyStage(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!anchored || LightTint.lightmap == null) return;

        final float time = now();
        // Every butterfly has died.
        if (time > lastDeath) return;
        // The clock has folded while lastDeath lies far ahead; the next successful flower check in
        // `spawn` resets the swarm.
        if (time < lastDeath - 100.0f) return;
        final SkyProgram program = SkyProgram.BUTTERFLY;
        if (!program.ready()) return;

        final Vec3 eye = event.getCamera().m_90583_();
        // Drift runs before upload so this frame draws the moved positions.
        drift(event.getPartialTick(), eye.f_82480_, time);
        upload();
        // The anchor's offset from the camera is applied to the matrix and also passed to the
        // shader as a uniform.
        final float ox = (float) (anchorX - eye.f_82479_);
        final float oy = (float) (anchorY - eye.f_82480_);
        final float oz = (float) (anchorZ - eye.f_82481_);

        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();
        program.begin();
        // Units 2, 1 and 0 hold the slot data, the lightmap and the butterfly sheet.
        SkyProgram.texture(2, data);
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, Minecraft.m_91087_().m_91097_().m_118506_(SHEET).m_117963_());
        program.transform(0, MATRIX);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        GL20.glUniform4f(program.uniform(2), time,
                RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), 0.0f);
        final float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 1.0f);
        // Six vertices per slot, dead slots included.
        program.draw(6 * SLOTS);
        program.end();
        // Culling is restored; depth test and depth mask are left enabled.
        RenderSystem.enableCull();
    }

    /**
     * Dead ones do not drift: their buffer row means nothing now.
     */
    private static void drift(final float partialTick, final double eyeY, final float time) {
        // `dt` is in seconds, clamped to [0, 0.1] and scaled by `Tempo.rate()`. The clock is
        // updated before the early return, so time spent with wind off is not added later.
        final long nanos = Util.m_137569_();
        final float dt = Mth.m_14036_((nanos - driftClock) / 1.0E9f, 0.0f, 0.1f) * Tempo.rate();
        driftClock = nanos;
        if (level == null || dt <= 0.0f || FxConfig.windStrength <= 0.0) return;

        WindParticles.sampleDrift(level, partialTick, eyeY);
        // The fraction of the gap to the target drift closed this frame; for example, `dt` 0.05
        // gives 1 − e^(−0.04) ≈ 0.039.
        final float ease = 1.0f - (float) Math.exp(-dt * 0.8f);

        for (int i = 0; i < SLOTS; i++) {
            final int o = i * 4;
            final float age = time - ROW[0][o + 3];
            // The check skips slots with no lifetime, slots not yet born after a clock fold, and
            // slots past their lifetime.
            if (ROW[1][o + 2] <= 0.0f || age < 0.0f || age > ROW[1][o + 2]) continue;

            // The wind target is scaled by `WindParticles.sky` of the packed light times 0.12.
            final float open = WindParticles.sky((int) ROW[1][o + 1]) * 0.12f;
            PUSH_X[i] += (WindParticles.driftX * open - PUSH_X[i]) * ease;
            PUSH_Z[i] += (WindParticles.driftZ * open - PUSH_Z[i]) * ease;
            // The push is written into ROW itself, so drift builds up in the stored positions.
            ROW[0][o] += PUSH_X[i] * dt;
            ROW[0][o + 2] += PUSH_Z[i] * dt;
            dirty = true;
        }
    }

    private static void upload() {
        // The texture is created on first use as 48×2 RGBA32F with nearest filtering and no
        // initial data, then marked dirty so the first call fills it.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 2, 0,
                    GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirty = true;
        }
        if (!dirty) return;

        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        for (int row = 0; row < 2; row++) {
            UPLOAD.clear();
            UPLOAD.put(ROW[row]).flip();
            // Each ROW array fills one texel row: 48 texels of 4 floats each is SLOTS × 4 floats.
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        dirty = false;
    }
}
