package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;

/**
 * Screen-space reflections on water: a near-water mask and a copy of the water
 * surface are taken after translucent blocks, then a half-resolution march is
 * run and mixed into the image once the level is drawn.
 */
@OnlyIn(Dist.CLIENT)
public final class WaterReflections {
    private WaterReflections() {}

    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    /** Fog colour read during the water pass, handed to the march. */
    private static final float[] FOG = new float[3];
    private static TextureTarget water;
    private static TextureTarget scene;
    private static TextureTarget reflect;
    private static TextureTarget near;
    private static TextureTarget nearDepth;
    private static TextureTarget tilesWide;
    private static TextureTarget tiles;
    private static final int TILE = 16;
    /** Half-resolution rows, from the bottom, that can show water below the horizon. */
    private static int rows;
    /** Set by {@link #arm} when this frame runs the reflection passes. */
    private static boolean armed;
    /** Whether the water pass has run and the scratch buffers hold this frame. */
    private static boolean taken;

    /**
     * How open the sky looks from the eye, 0 for blocked and 1 for a surface
     * sky. It eases between samples so caves and ledges do not snap the
     * backdrop.
     */
    private static float open = -1f;
    private static long openAt;

    /**
     * A ring of occlusion queries around the march draw, read back on later
     * frames so the result never stalls the frame that issued it.
     */
    private static final int[] SEEN = new int[4];
    private static final boolean[] PENDING = new boolean[4];
    private static int seenSlot;
    /** When a query last saw water; starts far in the past without risking overflow. */
    private static long seenAt = Long.MIN_VALUE / 2;
    /** Until when the passes keep running after a probe. */
    private static long holdUntil;
    /** -1 until checked, then 0 while queries are unsupported, 1 when they are. */
    private static int queries = -1;
    /** Consecutive frames skipped for lack of water. */
    private static int idleFrames;
    private static long probedAt;
    /** The view-projection and eye of the last frame the march actually ran. */
    private static final Matrix4f FRESH_VIEW_PROJECTION = new Matrix4f();
    private static final Matrix4f REPROJECT = new Matrix4f();
    private static double freshX;
    private static double freshY;
    private static double freshZ;
    private static int freshAge;
    private static int freshWidth = -1;
    private static int freshHeight = -1;
    private static ClientLevel freshLevel;

    /** Decides whether this frame runs the reflection passes, reporting why not. */
    static boolean arm(RenderLevelStageEvent event) {
        // Cleared first, so the later stages skip unless this frame passes every check below.
        armed = false;
        taken = false;
        String why = !FxConfig.waterReflections || FxConfig.waterReflectionStrength <= 0
                ? "disabled"
                : !DynamicFogHandler.active()
                || ColorGrade.shaderPackActive() ? "fog handler off or a shader pack owns the image"
                : Minecraft.m_91085_() ? "Fabulous graphics keeps water in its own layer"
                : !SkyProgram.WATER_REFLECT.ready() || !SkyProgram.WATER_REFLECT_MIX.ready()
                || !SkyProgram.WATER_REFLECT_NEAR.ready() || !SkyProgram.WATER_REFLECT_DEPTH.ready()
                || !SkyProgram.WATER_COPY.ready() || !SkyProgram.WATER_TILES.ready() ? "shader failed to load, see the log" : null;
        if (why != null) {
            Diagnostics.skip(Diagnostics.REFLECTIONS, why);
            return false;
        }
        if (SkyGate.air(event, Diagnostics.REFLECTIONS) == null) return false;

        RenderTarget main = Minecraft.m_91087_().m_91385_();
        // The half height rounds up, so 1081 rows give 541, matching the size of the
        // half-resolution targets.
        rows = waterRows(event, (main.f_83916_ + 1) / 2);
        if (rows == 0) {
            Diagnostics.skip(Diagnostics.REFLECTIONS, "looking above the horizon");
            return false;
        }
        if (!waterLikely()) {
            Diagnostics.skip(Diagnostics.REFLECTIONS, "no water on screen");
            return false;
        }
        armed = true;
        return true;
    }

    /**
     * After translucent blocks: builds the near-water mask and its tiles,
     * copies the water surface to a scratch target and stores the fog colour
     * for the march.
     */
    public static void onRenderReflectionWaterStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !armed || !SceneDepth.ready()) return;

        RenderTarget main = Minecraft.m_91087_().m_91385_();
        water = fit(water, main);

        CaptureHook.probeBegin("reflect_near");
        // The mask and its tiles must exist before the copy, which samples the mask and draws tile
        // by tile.
        mask(main);
        CaptureHook.probeEnd("reflect_near");

        CaptureHook.probeBegin("reflect_water");
        water.m_83947_(true);
        SkyProgram copy = SkyProgram.WATER_COPY;
        copy.begin();
        SkyProgram.texture(1, near.m_83975_());
        SkyProgram.texture(0, main.m_83975_());
        tiles(copy, 0, 2, main.f_83915_ / 2f, main.f_83916_ / 2f);
        copy.end();

        // Restores the depth state and the main target for the rest of the level rendering.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        main.m_83947_(true);
        CaptureHook.probeEnd("reflect_water");

        float[] fog = RenderSystem.getShaderFogColor();
        System.arraycopy(fog, 0, FOG, 0, 3);
        taken = true;
    }

    /**
     * After the level: marches the reflection at half resolution, or reuses
     * the last march while the eye has barely moved, and mixes it into the
     * water.
     */
    public static void onRenderReflectionStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || !armed) return;
        // Cleared at once, so a second AFTER_LEVEL event in the same frame does nothing.
        armed = false;
        // taken stays false when the water stage returned early, so the scratch targets may hold
        // an older frame.
        if (!taken || !ViewCapture.fresh || !SceneDepth.ready()
                || SceneDepth.terrainColour() == 0) {
            Diagnostics.skip(Diagnostics.REFLECTIONS, "the water pass did not run this frame");
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        SkyProgram program = SkyProgram.WATER_REFLECT;
        RenderTarget main = mc.m_91385_();
        Vec3 eye = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        // Angular size of one screen pixel, from the vertical projection scale.
        float spread = 2f / (ViewCapture.PROJECTION.m11() * main.f_83916_);

        // The scene is read in place when the colour grade allows it,
        // otherwise from a copy.
        CaptureHook.probeBegin("reflect_ssr");
        boolean live = ColorGrade.inPlace();
        int frame;
        if (live) {
            frame = main.m_83975_();
        } else {
            // The copy is needed because the mix draws into main while sampling the scene.
            scene = fit(scene, main);
            blit(main, scene);
            frame = scene.m_83975_();
        }
        int halfWidth = (main.f_83915_ + 1) / 2, halfHeight = (main.f_83916_ + 1) / 2;
        reflect = fitHalf(reflect, halfWidth, halfHeight);

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();

        // The last march is reused until the cadence is due, as long as the
        // size and level are unchanged and the eye moved less than two blocks.
        double dx = eye.f_82479_ - freshX, dy = eye.f_82480_ - freshY, dz = eye.f_82481_ - freshZ;
        // Reuse lasts at most three quarters of the cadence interval. A squared distance under 4.0
        // means the eye moved less than two blocks. The fresh fields still hold the last march
        // here, so dx, dy and dz also serve the reprojection below.
        boolean reuse = !Cadence.due(freshAge, Cadence.interval() * 3 / 4)
                && freshWidth == halfWidth && freshHeight == halfHeight && freshLevel == level
                && dx * dx + dy * dy + dz * dz < 4.0;
        if (reuse) {
            freshAge++;
        } else {
            // The half-resolution depth is only read by the march, so it is rebuilt only when the
            // march runs.
            depth(halfWidth, halfHeight);
            Vec3 sky = ViewCapture.skyColor(level, eye, partialTick);

            program.begin();
            SkyProgram.texture(5, near.m_83975_());
            SkyProgram.texture(4, nearDepth.m_83975_());
            SkyProgram.texture(3, Haze.noiseTexture());
            SkyProgram.texture(8, SceneDepth.terrainColour());
            SkyProgram.texture(7, SceneDepth.terrainDepth());
            SkyProgram.texture(2, SceneDepth.solidDepth());
            SkyProgram.texture(1, main.m_83980_());
            SkyProgram.texture(0, frame);
            int linear = live ? ColorGrade.sceneSampler() : 0;
            // The linear sampler overrides unit 0's own filtering only for this draw. It is
            // unbound again before the program ends.
            if (linear != 0) GL33.glBindSampler(0, linear);
            ViewCapture.INVERSE.get(MATRIX);
            GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX);
            ViewCapture.VIEW_PROJECTION.get(MATRIX);
            GL20.glUniformMatrix4fv(program.uniform(1), false, MATRIX);
            // Rain weakens the reflection.
            GL20.glUniform4f(program.uniform(2),
                    (float) (eye.f_82480_ - Math.floor(eye.f_82480_)),
                    (float) FxConfig.waterReflectionStrength
                            * (1f - 0.3f * Puddles.raining()),
                    ViewCapture.fogStart, ViewCapture.fogEnd);
            // Eye position within a 16-block cell, the clock, and a ripple
            // amount that grows with rain.
            GL20.glUniform4f(program.uniform(3),
                    (float) (eye.f_82479_ - Math.floor(eye.f_82479_ * 0.0625) * 16),
                    (float) (eye.f_82481_ - Math.floor(eye.f_82481_ * 0.0625) * 16),
                    CaveMotes.now() % 3600f,
                    0.035f + 0.05f * Puddles.raining());
            GL20.glUniform4f(program.uniform(4), FOG[0], FOG[1], FOG[2],
                    open(level, eye));
            GL20.glUniform4f(program.uniform(5), (float) sky.f_82479_,
                    (float) sky.f_82480_, (float) sky.f_82481_, spread);
            GL20.glUniform1f(program.uniform(7),
                    FxConfig.pixelArt ? 1f : 0f);
            // When the render distance exceeds the simulation distance, the
            // range near its edge where terrain detail changes.
            int detail = mc.f_91066_.m_231984_().m_231551_();
            // With a distance of 8 chunks the band runs from 104 to 136 blocks. Otherwise 1e6 puts
            // it beyond any reachable distance.
            float lodFrom = mc.f_91066_.m_193772_() > detail ? detail * 16f - 24f : 1e6f;
            GL20.glUniform2f(program.uniform(8), lodFrom, lodFrom + 32f);

            // Cleared to transparent, so pixels outside the drawn tiles add no reflection.
            reflect.m_83931_(0f, 0f, 0f, 0f);
            reflect.m_83954_(Minecraft.f_91002_);
            reflect.m_83947_(true);
            int query = seenQuery();
            // A zero query means this march goes unmeasured, and the draw still runs.
            if (query != 0) GL15.glBeginQuery(GL33.GL_ANY_SAMPLES_PASSED, query);
            tiles(program, 6, 6, near.f_83915_, near.f_83916_);
            if (query != 0) GL15.glEndQuery(GL33.GL_ANY_SAMPLES_PASSED);
            if (linear != 0) GL33.glBindSampler(0, 0);
            program.end();
            // Records what the reuse test and the reprojection compare against on later frames.
            FRESH_VIEW_PROJECTION.set(ViewCapture.VIEW_PROJECTION);
            freshX = eye.f_82479_;
            freshY = eye.f_82480_;
            freshZ = eye.f_82481_;
            freshAge = 0;
            freshWidth = halfWidth;
            freshHeight = halfHeight;
            freshLevel = level;
        }
        CaptureHook.probeEnd("reflect_ssr");

        CaptureHook.probeBegin("reflect_mix");
        SkyProgram mix = SkyProgram.WATER_REFLECT_MIX;
        Caustics.bindColour(main);
        // Alpha writes are masked, so the mix leaves the main target's alpha untouched.
        RenderSystem.colorMask(true, true, true, false);
        mix.begin();
        SkyProgram.texture(5, near.m_83975_());
        SkyProgram.texture(4, SceneDepth.solidDepth());
        SkyProgram.texture(3, main.m_83980_());
        SkyProgram.texture(2, water.m_83975_());
        SkyProgram.texture(1, frame);
        SkyProgram.texture(0, reflect.m_83975_());
        ViewCapture.INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(mix.uniform(0), false, MATRIX);
        GL20.glUniform4f(mix.uniform(1), spread, main.f_83916_,
                (float) (eye.f_82480_ - Math.floor(eye.f_82480_)), 0f);
        GL20.glUniform1f(mix.uniform(3), reuse ? 1f : 0f);
        if (reuse) {
            // Maps this frame's view back to the frame the reused march was
            // taken from, including the eye's move since then.
            REPROJECT.set(FRESH_VIEW_PROJECTION).translate((float) dx, (float) dy, (float) dz)
                    .mul(ViewCapture.INVERSE).get(MATRIX);
            GL20.glUniformMatrix4fv(mix.uniform(2), false, MATRIX);
        }
        // Called before the mix draws whenever the scene is read in place from main.
        if (live) ColorGrade.barrier();
        tiles(mix, 4, 6, main.f_83915_ / 2f, main.f_83916_ / 2f);
        mix.end();
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        main.m_83947_(true);
        CaptureHook.probeEnd("reflect_mix");
        Diagnostics.mark(Diagnostics.REFLECTIONS, Diagnostics.detail()
                ? String.format("strength %.2f sky %.2f", FxConfig.waterReflectionStrength, open)
                : null);
    }

    /**
     * How many half-resolution rows, counted from the bottom of the screen,
     * can show the horizontal plane below the horizon, judged at both screen
     * edges.
     */
    private static int waterRows(RenderLevelStageEvent event, int halfHeight) {
        // REPROJECT is borrowed here as scratch. The mix stage reads it only after set() has
        // overwritten it in full.
        Matrix4f m = REPROJECT.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());
        float highest = Float.NEGATIVE_INFINITY;
        for (int edge = -1; edge <= 1; edge += 2) {
            float a = m.m00() - edge * m.m03();
            float b = m.m20() - edge * m.m23();
            float c = b;
            float s = -a;
            float w = m.m03() * c + m.m23() * s;
            // Flipping the sign keeps w positive, so the point taken along the horizon lies in
            // front of the eye.
            if (w < 0f) {
                c = -c;
                s = -s;
                w = -w;
            }
            // The horizon direction is nearly parallel to the view plane.
            if (w < 1e-6f) return halfHeight;
            highest = Math.max(highest, (m.m01() * c + m.m21() * s) / w);
        }
        // Maps the highest clip-space y to rows, with a two-row margin. For example, highest 0
        // with halfHeight 540 gives 270 + 2 = 272 rows. A horizon above the screen clamps to
        // halfHeight, and one below it clamps to 0.
        return Mth.m_14045_((int) Math.ceil((highest * 0.5f + 0.5f) * halfHeight) + 2, 0, halfHeight);
    }

    /** Draws the near-water mask in the rows below the horizon and reduces it to tiles. */
    private static void mask(RenderTarget main) {
        int halfWidth = (main.f_83915_ + 1) / 2, halfHeight = (main.f_83916_ + 1) / 2;
        near = fitHalf(near, halfWidth, halfHeight);
        // Both divisions round up, so each tile texel covers a 16x16 block of half-resolution
        // pixels, matching the 16 / width scale in tiles(). A 960x541 half image gives 240x136 and
        // then 60x34 tiles.
        tilesWide = fitHalf(tilesWide, (halfWidth + 3) / 4, (halfHeight + 3) / 4);
        tiles = fitHalf(tiles, (tilesWide.f_83915_ + 3) / 4, (tilesWide.f_83916_ + 3) / 4);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        near.m_83931_(0f, 0f, 0f, 0f);
        near.m_83954_(Minecraft.f_91002_);
        near.m_83947_(true);
        // Only the rows that can show water are shaded. The rest of the mask stays at the cleared
        // zero.
        RenderSystem.enableScissor(0, 0, halfWidth, rows);
        SkyProgram program = SkyProgram.WATER_REFLECT_NEAR;
        program.begin();
        SkyProgram.texture(1, main.m_83980_());
        SkyProgram.texture(0, SceneDepth.solidDepth());
        program.draw(3);
        program.end();
        RenderSystem.disableScissor();
        // Two 4x4 reductions.
        SkyProgram reduce = SkyProgram.WATER_TILES;
        reduce.begin();
        tilesWide.m_83947_(true);
        SkyProgram.texture(0, near.m_83975_());
        reduce.draw(3);
        tiles.m_83947_(true);
        SkyProgram.texture(0, tilesWide.m_83975_());
        reduce.draw(3);
        reduce.end();
    }

    /** Copies the terrain depth into a half-resolution single-channel float target. */
    private static void depth(int halfWidth, int halfHeight) {
        // This guard repeats fitHalf's own size test, so every create or resize is followed by
        // re-specifying the texture as single-channel R32F. Calling fitHalf alone on a size change
        // would leave the new storage without that format.
        if (nearDepth == null || nearDepth.f_83915_ != halfWidth || nearDepth.f_83916_ != halfHeight) {
            nearDepth = fitHalf(nearDepth, halfWidth, halfHeight);
            GlStateManager._bindTexture(nearDepth.m_83975_());
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, halfWidth, halfHeight, 0,
                    GL11.GL_RED, GL11.GL_FLOAT, null);
        }
        nearDepth.m_83947_(true);
        SkyProgram program = SkyProgram.WATER_REFLECT_DEPTH;
        program.begin();
        SkyProgram.texture(0, SceneDepth.terrainDepth());
        program.draw(3);
        program.end();
    }

    /** Draws one quad per tile, binding the tile texture and its layout uniform. */
    private static void tiles(SkyProgram program, int uniform, int unit, float width, float height) {
        SkyProgram.texture(unit, tiles.m_83975_());
        GL20.glUniform4f(program.uniform(uniform), tiles.f_83915_, tiles.f_83916_, 16f / width, 16f / height);
        // Six vertices per tile, two triangles each. 60x34 tiles draw 12240 vertices.
        program.draw(tiles.f_83915_ * tiles.f_83916_ * 6);
    }

    /** Whether water has been drawn recently enough to bother building the layer. */
    private static boolean waterLikely() {
        if (!queriesSupported()) return true;
        long now = Util.m_137550_();
        // Only results that are already available are read, so this never stalls.
        for (int i = 0; i < SEEN.length; i++) {
            // Slots with no query in flight, or whose result is not ready yet, are passed over.
            if (!PENDING[i] || GL15.glGetQueryObjecti(SEEN[i], GL15.GL_QUERY_RESULT_AVAILABLE) == 0) continue;
            PENDING[i] = false;
            if (GL15.glGetQueryObjecti(SEEN[i], GL15.GL_QUERY_RESULT) != 0) {
                seenAt = now;
            } else {
                // A probe whose query saw nothing ends the hold at once instead of waiting out the
                // 250ms.
                holdUntil = 0L;
            }
        }
        // Any query that saw water in the last 1500ms keeps the passes running every frame.
        if (now - seenAt < 1500L || now < holdUntil) {
            idleFrames = 0;
            return true;
        }
        // Without recent water, probe again after six idle frames and at
        // least 80ms, holding the passes on for 250ms.
        if (++idleFrames >= 6 && now - probedAt >= 80L) {
            idleFrames = 0;
            probedAt = now;
            holdUntil = now + 250L;
            return true;
        }
        return false;
    }

    /** Whether any-samples-passed queries are available: GL 3.3 or ARB_occlusion_query2. */
    private static boolean queriesSupported() {
        if (queries < 0) {
            GLCapabilities caps = GL.getCapabilities();
            // Checked once and cached for the session.
            queries = caps.OpenGL33 || caps.GL_ARB_occlusion_query2 ? 1 : 0;
        }
        return queries == 1;
    }

    /** The next query in the ring, or 0 when the next slot is still owed an answer. */
    private static int seenQuery() {
        if (!queriesSupported()) return 0;
        // A zero first name means the ring has not been generated yet.
        if (SEEN[0] == 0) for (int i = 0; i < SEEN.length; i++) SEEN[i] = GL15.glGenQueries();
        int slot = seenSlot;
        // A slot still waiting for its answer from four marches ago gets no new query, and the
        // ring does not advance. That frame's march simply goes unmeasured.
        if (PENDING[slot]) return 0;
        seenSlot = (slot + 1) % SEEN.length;
        PENDING[slot] = true;
        return SEEN[slot];
    }

    /**
     * How open the sky is at the eye, from sky light, eased over time. A
     * dimension without sky light gives 0.
     */
    private static float open(ClientLevel level, Vec3 eye) {
        float target = level.m_6042_().f_223549_()
                ? SkyGlow.smooth(4f, 12f, level.m_45517_(LightLayer.SKY, BlockPos.m_274446_(eye)))
                : 0f;
        long now = Util.m_137569_();
        // The first sample snaps to the target instead of easing up from -1.
        if (open < 0f) open = target;
        // dt is capped at a quarter second, so the first call or a long pause cannot jump the
        // value. The ease is 1 - exp(-1.5 dt): at 60fps that is about 2.5% of the gap per frame.
        float dt = Math.min((now - openAt) / 1e9f, 0.25f);
        openAt = now;
        open += (target - open) * (1f - (float) Math.exp(-dt * 1.5f));
        return open;
    }

    /** Copies the colour buffer between two targets. */
    private static void blit(RenderTarget from, RenderTarget to) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.f_83920_);
        // Nearest filtering with equal sizes, since the scene target is always fitted to main
        // first.
        GlStateManager._glBlitFrameBuffer(0, 0, from.f_83915_, from.f_83916_,
                0, 0, to.f_83915_, to.f_83916_, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
    }

    /** Creates or resizes a target to the given size, nearest filtered. */
    private static TextureTarget fitHalf(TextureTarget target, int width, int height) {
        if (target == null) {
            target = new TextureTarget(width, height, false, Minecraft.f_91002_);
        } else if (target.f_83915_ != width || target.f_83916_ != height) {
            target.m_83941_(width, height, Minecraft.f_91002_);
        } else {
            return target;
        }
        // The filter is only set when the target is created or resized. An unchanged target keeps
        // it.
        target.m_83936_(GL11.GL_NEAREST);
        return target;
    }

    /** Creates or resizes a target to the main target's size, linear filtered. */
    private static TextureTarget fit(TextureTarget target, RenderTarget main) {
        if (target == null) {
            target = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
        } else if (target.f_83915_ != main.f_83915_ || target.f_83916_ != main.f_83916_) {
            target.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
        } else {
            return target;
        }
        target.m_83936_(GL11.GL_LINEAR);
        return target;
    }

}
