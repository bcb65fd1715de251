/*
 * Runs once per frame after the level is drawn and turns the current sky, weather, configuration
 * and camera state into a set of effect strengths. A single full-screen shader pass then draws
 * them into a shared mask texture, and a two-step radial blur turns that mask into god ray
 * textures. While the effect set, level, mask size and fog distance stay the same and the camera
 * moves less than two blocks, the last fresh mask is reprojected into the new view instead of
 * being redrawn. When the camera is under water, a separate path marches water rays and draws
 * caustics instead. Results go out through static texture ids, flags and tint arrays, which the
 * composite reads later in the same frame.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;

/**
 * After the level is drawn, renders the sun mask (cloud shadows, sun shadows, ambient occlusion, ground
 * mist, puddles and wet surfaces) and the god ray targets, or the water rays and caustics when the camera
 * is under water. The results are picked up later through {@link #takeMask()} and {@link #takeRays()}.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class SunPass {
    /**
     * Only static state and static methods, so it is never instantiated.
     */
    private SunPass() {}

    private static final ResourceLocation CLOUDS = new ResourceLocation("textures/environment/clouds.png");

    /**
     * Scratch vector that sunFacing fills with the projected sun; the frame handler reads it back
     * only when a ray or flare strength came out positive.
     */
    private static final Vector4f SUN = new Vector4f();
    /**
     * One scratch buffer reused for every matrix upload, so each upload must be read from the
     * matrix right before its glUniformMatrix4fv call.
     */
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

    /** cloud shadow parameters filled by the storybook clouds while they feed the shadow */
    private static final float[] STORY = new float[7];

    /** mask target divisor per shadow resolution setting */
    private static final int[] SHADOW_SCALES = {4, 2, 1};

    /**
     * Reused block position for the upward water-column search, so no position is allocated each
     * frame.
     */
    private static final BlockPos.MutableBlockPos SURFACE = new BlockPos.MutableBlockPos();

    /** ray tint for the composite */
    static final float[] RAYS = new float[3];

    /**
     * Holds only freshly drawn masks, so a reprojection always starts from a real drawing rather
     * than from an earlier reprojection.
     */
    private static TextureTarget mask;
    /**
     * Receives reprojected masks; mask keeps the fresh drawing that later frames reproject from.
     */
    private static TextureTarget shown;
    /** the view projection and camera state the last freshly drawn mask was made with, for reprojection */
    private static final Matrix4f FRESH_VIEW_PROJECTION = new Matrix4f();
    /**
     * Scratch matrix: the fresh view-projection with a translation by the camera offset appended.
     */
    private static final Matrix4f REPROJECT = new Matrix4f();
    private static double freshX, freshY, freshZ;
    private static float  freshFogEnd;
    /**
     * Starts at -1, which no key can equal (keys run from 0 to 1023), so the first frame always
     * draws a fresh mask.
     */
    private static int    freshKey = -1;
    /**
     * Number of frames reprojected since the last fresh drawing; reset to 0 on each fresh drawing.
     */
    private static int    freshAge;
    private static int    freshWidth;
    private static int    freshHeight;
    private static ClientLevel freshLevel;

    /** quarter resolution target holding the first blur step */
    private static TextureTarget streak;
    /**
     * Shared by sun rays and water rays, and always sized to a quarter of the screen.
     */
    private static TextureTarget rays;
    /**
     * Texture id for the composite, or 0 when no mask was produced this frame.
     */
    private static int maskReady;
    private static int raysReady;
    static boolean shadowsReady;
    static boolean hazeReady;
    static boolean mistReady;
    static boolean puddleReady;
    /** sun screen position and flare strength */
    static final float[] FLARE = new float[3];
    /** surface tint for the puddle pass */
    static final float[] PUDDLE = new float[3];
    /**
     * -1 means no sampler has been tried yet, 0 means sampler objects are unavailable, and
     * anything else is the sampler name.
     */
    private static int sampler = -1;
    private static float exposure;
    /**
     * Clock value of the last exposure update; 0 marks the first call.
     */
    private static long exposureAt;
    /**
     * Time value fed to the puddle ring animation; it stops advancing while Tempo reports the rain
     * as held.
     */
    private static float ringClock;

    /**
     * Hands out the mask id once and clears it, so a second call in the same frame returns 0.
     */
    static int takeMask()   { int texture = maskReady;   maskReady   = 0; return texture; }
    /**
     * Hands out the rays id once and clears it, with the same once-per-frame rule as takeMask.
     */
    static int takeRays()    { int texture = raysReady;    raysReady  = 0; return texture; }

    /**
     * Subscribed handler; any early return leaves all outputs cleared, so the composite skips
     * every effect.
     */
    public static void onRenderSunPassStage(RenderLevelStageEvent event) {
        // Every other stage is ignored, so the work runs once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;

        // Advances the frame cadence before anything else, because the reprojection decision below
        // asks Cadence whether the mask age is due.
        Cadence.frame();

        // Outputs are cleared at the start so nothing from the previous frame survives any of the
        // early returns below.
        maskReady = 0;
        raysReady  = 0;
        shadowsReady = false;
        hazeReady = false;
        mistReady   = false;
        puddleReady = false;
        // A zero flare strength tells the composite there is no flare this frame.
        FLARE[2] = 0f;

        if (!ViewCapture.fresh) { skipAll("disabled"); return; }

        ClientLevel underfoot = Minecraft.m_91087_().f_91073_;
        // Under water, the sky effects are reported as skipped and only the water ray and caustics
        // path runs.
        if (underfoot != null && CameraFluid.of(event.getCamera()) == FogType.WATER) {
            skipAll("the camera is under water");
            underwater(event, underfoot);
            return;
        }
        Diagnostics.skip(Diagnostics.WATER_RAYS, "the camera is not under water");

        ClientLevel level = SkyGate.air(event, Diagnostics.HAZE);
        if (level == null) { skipAll("camera in a fluid, blind, or no level"); return; }
        if (!DynamicFogHandler.active() || ColorGrade.shaderPackActive()) {
            skipAll("fog handler off or a shader pack owns the image");
            return;
        }

        if (!SkyProgram.SUN_MASK.ready() || !SkyProgram.RAYS_BLUR.ready()) {
            skipAll("shader failed to load, see the log"); return;
        }

        Minecraft mc = Minecraft.m_91087_();
        float pt = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        // The value from the level, times 2π, becomes an angle; sx and sy derived from it are the
        // sun direction components, and sy is used as sun height further down.
        float ang = level.m_46942_(pt) * 6.2831855f;
        float sx =  -Mth.m_14031_(ang);
        float sy =   Mth.m_14089_(ang);
        float brd = 1f - level.m_46722_(pt);

        // effects tied to the sun and the sky only run where the dimension has a normal sky
        boolean sky = level.m_6042_().f_223549_() && SkyGate.overworldLike(level);
        if (!sky) {
            Diagnostics.skip(Diagnostics.SHADOWS, "this dimension has no normal sky");
            Diagnostics.skip(Diagnostics.RAYS, "this dimension has no normal sky");
            Diagnostics.skip(Diagnostics.SUN_SHADOWS, "this dimension has no normal sky");
        }
        // Each strength helper reports its own skip reason and returns 0 when its effect is off,
        // so a strength of 0 means "not drawn" everywhere below.
        float cloudShadow = sky ? shadowStrength (level, mc, cam, sy, brd) : 0f;
        float sunFacing   = sky ? sunFacing      (sx, sy, brd * SkyGlow.open(level, cam)) : 0f;
        float godRay      = sky ? rayStrength    (sunFacing) : 0f;
        float lensFlare   = sky ? flareStrength  (sunFacing) : 0f;
        // Ambient occlusion does not depend on the sky, so it runs even in dimensions without one.
        float ao          = occlusionStrength();
        float sunShadow   = sky ? sunShadowStrength(level, cam, sy, brd) : 0f;

        Haze.update();
        // Haze counts only when its three amplitudes sum above a tiny epsilon, so fully faded haze
        // is not flagged as ready.
        boolean haze = Haze.wanted()
                && Haze.mirageAmp() + Haze.nearAmp() + Haze.coldAmp() > 1.0e-5f;
        if (!haze) Diagnostics.skip(Diagnostics.HAZE,
                !FxConfig.heatHaze && !FxConfig.coldAir ? "disabled" : "not hot or cold here");

        Mist.update(level, pt);
        boolean mist = sky && Mist.wanted();
        if (!mist) Diagnostics.skip(Diagnostics.GROUND_MIST,
                FxConfig.groundMist ? "no mist right now" : "disabled");
        boolean puddle = sky && Puddles.wanted();
        if (!puddle) Diagnostics.skip(Diagnostics.PUDDLES,
                FxConfig.puddles ? "the ground is dry" : "disabled");
        // Wetness needs the height map running; a value of 0.02 or less counts as dry.
        float wetAmount = sky && FxConfig.wetSurfaces && Puddles.heightsLive()
                ? Puddles.damp() * (float) FxConfig.wetSurfacesStrength : 0f;
        boolean wet = wetAmount > 0.02f;
        // nothing to draw this frame
        if (cloudShadow <= 0f && godRay <= 0f && lensFlare <= 0f && ao <= 0f && sunShadow <= 0f && !haze && !mist && !puddle && !wet
                && (!sky || !StarSky.on())) return;

        // The early return above happens before any GL state changes, so nothing needs restoring
        // on that path.
        RenderTarget main = mc.m_91385_();
        // The setting is clamped to 0..2 and picks a divisor: setting 1 on a 1920x1080 screen
        // gives div 2 and a 960x540 mask; the max with 1 keeps tiny windows from producing zero
        // sizes.
        int   div   = SHADOW_SCALES[Mth.m_14045_(FxConfig.shadowResolution, 0, 2)];
        int   maskW = Math.max(main.f_83915_ / div, 1);
        int   maskH = Math.max(main.f_83916_ / div, 1);

        mask = fit(mask, maskW, maskH, false);

        float aspectFix = (float) main.f_83915_ / Math.max(main.f_83916_, 1);
        // SUN holds the projected sun only when sunFacing got past its w check
        boolean visible = godRay > 0f || lensFlare > 0f;
        // Converts the projected sun from clip space to 0..1 screen coordinates, for example x/w =
        // 0.2 gives su = 0.6; when neither rays nor flare are on, SUN may be stale, so the screen
        // center is used instead.
        float su = visible ? SUN.x / SUN.w * 0.5f + 0.5f : 0.5f;
        float sv = visible ? SUN.y / SUN.w * 0.5f + 0.5f : 0.5f;

        // The full-screen passes neither test nor write depth and overwrite without blending; the
        // same state is restored after the ray passes.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();

        boolean story = StoryCloudConfig.enabled
                && StoryClouds.shadowFrame(level, pt, cam.f_82479_, cam.f_82480_, cam.f_82481_, STORY);
        // The height map counts only when it is live and has a texture, and this flag is one bit
        // of the key below.
        boolean heights = Puddles.heightsLive() && SkyHeights.texture() != 0;
        // Taken once per frame; a non-zero id means a cloud cover texture is bound and enabled for
        // the mask shader.
        int coverTex = CloudBlur.takeCover();
        // which parts of the mask are drawn; a change forces a fresh mask instead of a reprojection
        int key = (cloudShadow > 0f ? 1 : 0)
                | (godRay > 0f               ? 2 : 0)
                | (ao > 0f                   ? 4 : 0)
                | (sunShadow > 0f            ? 8 : 0)
                | (mist                        ? 16 : 0)
                | (puddle                      ? 32 : 0)
                | (wet                         ? 64 : 0)
                | (story                       ? 128 : 0)
                | (heights                     ? 256 : 0)
                | (coverTex                    != 0  ? 512 : 0);
        // Camera offset since the fresh mask. The condition below compares its squared length with
        // 4.0, so the camera must have moved less than 2 blocks.
        double drx = cam.f_82479_ - freshX, dry = cam.f_82480_ - freshY, drz = cam.f_82481_ - freshZ;
        // reuse the last fresh mask while nothing relevant changed and the camera moved little
        boolean stamp = !Cadence.due(freshAge, 0)
                && key == freshKey
                && level == freshLevel
                && SkyProgram.SUN_REPROJECT.ready()
                && mask.f_83915_ == freshWidth
                && mask.f_83916_ == freshHeight
                && drx * drx + dry * dry + drz * drz < 4.0
                && Math.abs(ViewCapture.fogEnd - freshFogEnd) < 0.5f
                && freshFogEnd > 0f;
        if (stamp) {
            reproject(main, drx, dry, drz);
            freshAge++;
        } else {
        SkyProgram.SUN_MASK.begin();
        // Storybook shadows use their own texture without the sampler; otherwise the lazily
        // created linear repeat sampler is bound to unit 1.
        int cloudSampler = story ? 0 : sampler();
        SkyProgram.texture(1, story ? StoryClouds.shadowTexture() : SkyProgram.texture(CLOUDS));
        if (cloudSampler != 0) GL33.glBindSampler(1, cloudSampler);
        SkyProgram.texture(0, main.m_83980_());

        ViewCapture.INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(SkyProgram.SUN_MASK.uniform(0), false, MATRIX);

        // vanilla cloud drift of 0.03 per tick over 12 block cloud texels, wrapped to the 256 texel texture
        double scrollX = (event.getRenderTick() + pt) * 0.03f;
        // Example: x = 3072 with no scroll gives cuU = 256, which wraps to 0, so the value sent as
        // a float stays small and precise.
        double cuU = (cam.f_82479_ + scrollX) / 12.0;
        double cuV = cam.f_82481_ / 12.0 + 0.33f;
        cuU -= Math.floor(cuU / 256.0) * 256.0;
        cuV -= Math.floor(cuV / 256.0) * 256.0;

        // NaN marks a level without a cloud deck, which is how shadowStrength decides there are no
        // clouds.
        float deckY = level.m_104583_().m_108871_();

        if (story) {
            GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(1), STORY[0], STORY[1], STORY[2], cloudShadow);
            GL20.glUniform2f(SkyProgram.SUN_MASK.uniform(10), STORY[3], STORY[4]);
        } else {
            GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(1), (float) cuU, (float) cuV,
                    Float.isNaN(deckY) ? 0f : deckY + 2.33f - (float) cam.f_82480_, cloudShadow);
            GL20.glUniform2f(SkyProgram.SUN_MASK.uniform(10), 12f, 256f);
        }
        // Sun height is raised to at least 0.2 here so the shader's projection along the sun
        // direction never divides by a value near zero.
        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(2), sx, Math.max(sy, 0.2f), ViewCapture.fogStart, ViewCapture.fogEnd);
        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(3), su, sv, godRay > 0f ? aspectFix : 0f, (float) FxConfig.cloudShadowSoftness * 0.5f);
        // the mist and the puddles are the only users of the noise texture
        if (mist || puddle) SkyProgram.texture(2, Haze.noiseTexture());
        if (heights) SkyProgram.texture(3, SkyHeights.texture());
        // The camera position is split into a whole-block part and a fraction, so large world
        // coordinates do not lose precision when sent as floats.
        double fcx = Math.floor(cam.f_82479_), fcz = Math.floor(cam.f_82481_);
        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(6), (float) (cam.f_82479_ - fcx), (float) (cam.f_82481_ - fcz),
                (float) cam.f_82480_, heights ? 1f : 0f);
        if (!Tempo.rainHeld()) ringClock = CaveMotes.now();
        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(7), (float) fcx, (float) fcz, ringClock,
                Puddles.raining());
        GL20.glUniform2f(SkyProgram.SUN_MASK.uniform(9), SkyHeights.centerX(), SkyHeights.centerZ());
        if (puddle) {
            // Puddle noise repeats every 18 blocks, and only the fractional offset within that
            // period is sent.
            double q = 1.0 / 18.0;
            double puU = fcx * q, puV = fcz * q;
            // Example: wetness 1 with puddleAmount 1 gives 0.9 - 0.2 = 0.7; puddleAmount is capped
            // at 2, so the lowest threshold is 0.5.
            float threshold = 0.9f - 0.2f * Puddles.wetness()
                    * (float) Math.min(FxConfig.puddleAmount, 2.0);
            GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(8), (float) (puU - Math.floor(puU)),
                    (float) (puV - Math.floor(puV)), (float) q, threshold);
        } else {
            GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(8), 0f, 0f, 0f, 0f);
        }
        // With wetAmount 1 this sends 0.24 and 0.12; the caps 0.45 and 0.3 are reached from
        // wetAmount 1.875 and 2.5.
        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(12), wet ? 1f : 0f,
                Math.min(0.24f * wetAmount, 0.45f), Math.min(0.12f * wetAmount, 0.3f), 0f);

        if (mist) {
            GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(4),
                    Mist.top(cam.f_82480_), Mist.density(), Mist.falloff(), 0.75f);
            GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(5),
                    Mist.noiseU(cam.f_82479_), Mist.noiseV(cam.f_82481_), Mist.noiseScale(), 0f);
        } else {
            // Mist off still sends a falloff of 1 rather than 0, while density and the last
            // component are zero.
            GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(4), 0f, 0f, 1f, 0f);
        }

        if (coverTex != 0) SkyProgram.texture(4, coverTex);
        // separate solid and terrain depth when available, otherwise the main depth twice
        boolean sunDepth = SceneDepth.ready();
        SkyProgram.texture(6, sunDepth ? SceneDepth.solidDepth()   : main.m_83980_());
        SkyProgram.texture(5, sunDepth ? SceneDepth.terrainDepth() : main.m_83980_());
        GL20.glUniform1f(SkyProgram.SUN_MASK.uniform(11), coverTex != 0 ? 1f : 0f);

        // Half the screen height times the projection's vertical scale converts a view-space size
        // divided by depth into screen pixels for the occlusion radius.
        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(13), ao, 1.5f,
                main.f_83916_ * 0.5f * ViewCapture.PROJECTION.m11(), 0f);

        ViewCapture.VIEW_PROJECTION.get(MATRIX);
        GL20.glUniformMatrix4fv(SkyProgram.SUN_MASK.uniform(14), false, MATRIX);

        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(15), sx, sy, sunShadow, 40f);

        GL20.glUniform4f(SkyProgram.SUN_MASK.uniform(16), FxConfig.pixelArt ? 1f : 0f,
                (float) FxConfig.sunShadowSoftness,
                story ? STORY[5] : (Float.isNaN(deckY) ? -1f : 2f), story ? STORY[6] : 0f);

        // The shader receives the mask divisor so it can relate mask pixels to full-screen pixels.
        GL20.glUniform1f(SkyProgram.SUN_MASK.uniform(17), div);

        mask.m_83947_(true);
        CaptureHook.probeBegin("sun mask");
        SkyProgram.SUN_MASK.draw(3);
        CaptureHook.probeEnd("sun mask");

        // Unbinding the sampler matters because a bound sampler overrides filtering for anything
        // later drawn from unit 1.
        if (cloudSampler != 0) GL33.glBindSampler(1, 0);
        SkyProgram.SUN_MASK.end();

        maskReady = mask.m_83975_();
        // remember what this mask was drawn with
        FRESH_VIEW_PROJECTION.set(ViewCapture.VIEW_PROJECTION);
        freshX = cam.f_82479_; freshY = cam.f_82480_; freshZ = cam.f_82481_;
        freshFogEnd = ViewCapture.fogEnd;
        freshKey = key; freshLevel = level;
        freshAge = 0; freshWidth = mask.f_83915_; freshHeight = mask.f_83916_;
        }

        // Set on both the fresh and the reprojected path, since either leaves a valid mask.
        shadowsReady = cloudShadow > 0f || ao > 0f || sunShadow > 0f;

        if (lensFlare > 0f) {
            FLARE[0] = su; FLARE[1] = sv; FLARE[2] = lensFlare;
            Diagnostics.mark(Diagnostics.FLARE,
                    Diagnostics.detail() ? String.format("strength %.2f, sun at %.2f %.2f",
                            lensFlare, su, sv) : null);
        }
        if (ao > 0f)           Diagnostics.mark(Diagnostics.OCCLUSION, null);
        if (sunShadow > 0f)    Diagnostics.mark(Diagnostics.SUN_SHADOWS,
                Diagnostics.detail() ? String.format("strength %.2f, sun height %.2f", sunShadow, sy) : null);

        hazeReady = haze;
        mistReady   = mist;
        // Flagged for wet surfaces too, because both share the puddle tint and composite pass.
        puddleReady = puddle || wet;
        if (puddle || wet) {
            // halfway between the fog color and the sky color
            float fr = DynamicFogHandler.fogColorR(), fg = DynamicFogHandler.fogColorG(), fb = DynamicFogHandler.fogColorB();
            Vec3 skyColor = ViewCapture.skyColor(level, cam, pt);
            PUDDLE[0] = Mth.m_14179_(0.5f, fr, (float) skyColor.f_82479_);
            PUDDLE[1] = Mth.m_14179_(0.5f, fg, (float) skyColor.f_82480_);
            PUDDLE[2] = Mth.m_14179_(0.5f, fb, (float) skyColor.f_82481_);
        }
        if (puddle) Diagnostics.mark(Diagnostics.PUDDLES,
                Diagnostics.detail() ? String.format("wetness %.2f, rain %.2f, damp %.2f",
                        Puddles.wetness(), Puddles.raining(), wetAmount) : null);

        if (godRay > 0f) {
            // two radial blur steps toward the sun at quarter resolution
            int bw = Math.max(main.f_83915_  / 4, 1);
            int bh = Math.max(main.f_83916_ / 4, 1);
            streak = fit(streak, bw, bh, true);
            rays   = fit(rays, bw, bh, true);
            CaptureHook.probeBegin("rays");

            SkyProgram.RAYS_BLUR.begin();
            SkyProgram.texture(0, maskReady);
            // First step blurs the mask toward the sun into the one-channel streak target.
            GL20.glUniform4f(SkyProgram.RAYS_BLUR.uniform(0), su, sv, 1f, 0.94f);
            GL20.glUniform2f(SkyProgram.RAYS_BLUR.uniform(1), aspectFix, 0f);
            streak.m_83947_(true);
            SkyProgram.RAYS_BLUR.draw(3);

            SkyProgram.texture(0, streak.m_83975_());
            // Second step blurs the streak again into rays, with a step length interpolated
            // between 8 and 0.6 by godRayLength.
            GL20.glUniform4f(SkyProgram.RAYS_BLUR.uniform(0), su, sv, 1f / 12f, 1f);
            GL20.glUniform2f(SkyProgram.RAYS_BLUR.uniform(1), aspectFix,
                    Mth.m_14179_((float) FxConfig.godRayLength, 8f, 0.6f));
            rays.m_83947_(true);
            SkyProgram.RAYS_BLUR.draw(3);

            SkyProgram.RAYS_BLUR.end();
            CaptureHook.probeEnd("rays");

            // warm toward the horizon, white up high
            float warm = SkyGlow.smooth(0f, 0.45f, sy);
            RAYS[0] = godRay;
            RAYS[1] = godRay * Mth.m_14179_(warm, 0.62f, 0.93f);
            RAYS[2] = godRay * Mth.m_14179_(warm, 0.32f, 0.78f);
            raysReady = rays.m_83975_();
        }

        // Rebinds the main target and restores the depth state turned off before the mask pass, so
        // later rendering is unaffected.
        main.m_83947_(true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        if (cloudShadow > 0f) Diagnostics.mark(Diagnostics.SHADOWS,
                Diagnostics.detail() ? String.format("strength %.2f, out to %.0f blocks",
                        cloudShadow, ViewCapture.fogEnd) : null);
        if (godRay > 0f)    Diagnostics.mark(Diagnostics.RAYS,
                Diagnostics.detail() ? String.format("strength %.2f, sun at %.2f %.2f",
                        godRay, su, sv) : null);
        if (mist)         Diagnostics.mark(Diagnostics.GROUND_MIST,
                Diagnostics.detail() ? String.format("amount %.2f, floor %.1f above camera",
                        Mist.amount(), Mist.top(cam.f_82480_)) : null);
        if (haze)         Diagnostics.mark(Diagnostics.HAZE,
                Diagnostics.detail() ? String.format("mirage %.4f, near %.4f, cold %.4f",
                        Haze.mirageAmp(), Haze.nearAmp(), Haze.coldAmp()) : null);
    }

    /**
     * Reprojects the last freshly drawn mask into the current view instead of drawing it again.
     */
    private static void reproject(RenderTarget main, double cdx, double cdy, double cdz) {
        // Output goes to shown so mask keeps the fresh drawing that later reprojections need.
        shown = fit(shown, mask.f_83915_, mask.f_83916_, false);
        SkyProgram.SUN_REPROJECT.begin();
        SkyProgram.texture(1, mask.m_83975_());
        SkyProgram.texture(0, main.m_83980_());
        ViewCapture.INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(SkyProgram.SUN_REPROJECT.uniform(0), false, MATRIX);
        // A point relative to the current camera plus the camera offset is the same point relative
        // to the fresh camera, so fresh view-projection times this translation finds where it fell
        // in the old mask.
        REPROJECT.set(FRESH_VIEW_PROJECTION).translate((float) cdx, (float) cdy, (float) cdz).get(MATRIX);
        GL20.glUniformMatrix4fv(SkyProgram.SUN_REPROJECT.uniform(1), false, MATRIX);
        GL20.glUniform4f(SkyProgram.SUN_REPROJECT.uniform(2), (float) cdx, (float) cdy, (float) cdz,
                1f / freshFogEnd);
        shown.m_83947_(true);
        CaptureHook.probeBegin("sun reproject");
        SkyProgram.SUN_REPROJECT.draw(3);
        CaptureHook.probeEnd("sun reproject");
        SkyProgram.SUN_REPROJECT.end();

        // The composite reads the reprojected texture this frame.
        maskReady = shown.m_83975_();
    }

    /** water rays and caustics, drawn when the camera is under water below a sunlit surface */
    private static void underwater(RenderLevelStageEvent event, ClientLevel level) {
        // Water rays are turned off in pixel art mode, while caustics are not.
        boolean godRays = FxConfig.waterRays && FxConfig.waterRaysStrength > 0 && !FxConfig.pixelArt;
        boolean causticsWant = FxConfig.caustics && FxConfig.causticsStrength > 0;
        if (!(godRays || causticsWant) || !DynamicFogHandler.active() || !level.m_6042_().f_223549_()
                || ColorGrade.shaderPackActive()) {
            Diagnostics.skip(Diagnostics.WATER_RAYS, "disabled, no sky here, or a shader pack owns the image");
            Diagnostics.skip(Diagnostics.CAUSTICS, "disabled, no sky here, or a shader pack owns the image");
            return;
        }
        float pt = event.getPartialTick();
        float ang = level.m_46942_(pt) * 6.2831855f;
        float sx = -Mth.m_14031_(ang), sy = Mth.m_14089_(ang);
        // Dims toward night and by up to 60 percent with the level factor taken at this partial
        // tick.
        float illum = SkyGlow.smooth(0f, 0.3f, sy) * (1f - 0.6f * level.m_46722_(pt));

        Vec3 cam = event.getCamera().m_90583_();

        // climb up through the water column to find the surface
        SURFACE.m_122178_(Mth.m_14107_(cam.f_82479_), Mth.m_14107_(cam.f_82480_), Mth.m_14107_(cam.f_82481_));
        int climb = 0;
        // Steps upward while the block holds the tagged fluid, for at most 48 steps, leaving
        // SURFACE on the first block above the water.
        while (climb < 48 && level.m_6425_(SURFACE).m_205070_(FluidTags.f_13131_)) {
            SURFACE.m_122173_(Direction.UP);
            climb++;
        }
        illum *= SkyGlow.smooth(4f, 12f, level.m_45517_(LightLayer.SKY, SURFACE)) * DeepWater.shallow(pt);
        // Reaching 48 steps means no surface was found; a very dim result is also treated as no
        // sunlit surface.
        if (climb >= 48 || illum < 0.004f) {
            Diagnostics.skip(Diagnostics.WATER_RAYS, "no sunlit open water surface above");
            Diagnostics.skip(Diagnostics.CAUSTICS, "no sunlit open water surface above");
            return;
        }

        // Horizontal shift per unit of depth. Example: sx 0.5 and sy 0.5 give 0.6; sy 0.1 uses the
        // 0.2 floor, giving 2.5, clamped to 2, so 1.2.
        float slant = Mth.m_14036_(sx / Math.max(sy, 0.2f), -2f, 2f) * 0.6f;
        // Surface height relative to the camera, just below the block edge: with the camera at y
        // 60.5 and SURFACE at 64, this is 3.38.
        float surfaceY = SURFACE.m_123342_() - 0.12f - (float) cam.f_82480_;

        if (causticsWant) Caustics.draw(cam, surfaceY, slant, illum * (float) FxConfig.causticsStrength);
        else              Diagnostics.skip(Diagnostics.CAUSTICS, "disabled");

        float strength = illum * (float) FxConfig.waterRaysStrength;
        // Caustics may already be drawn even when this return stops the rays.
        if (!godRays || strength < 0.004f) {
            Diagnostics.skip(Diagnostics.WATER_RAYS, "disabled");
            return;
        }

        SkyProgram march = SkyProgram.WATER_RAYS;
        SkyProgram soften = SkyProgram.WATER_SOFTEN;
        if (!march.ready() || !soften.ready()) {
            Diagnostics.skip(Diagnostics.WATER_RAYS, "shader failed to load, see the log"); return;
        }

        RenderTarget main = Minecraft.m_91087_().m_91385_();
        // march and soften at quarter resolution
        rays   = fit(rays,   Math.max(main.f_83915_ / 4, 1), Math.max(main.f_83916_ / 4, 1), true);
        streak = fit(streak, Math.max(main.f_83915_ / 4, 1), Math.max(main.f_83916_ / 4, 1), true);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();

        march.begin();
        SkyProgram.texture(1, Haze.noiseTexture());
        SkyProgram.texture(0, main.m_83980_());
        ViewCapture.INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(SkyProgram.WATER_RAYS.uniform(0), false, MATRIX);
        GL20.glUniform4f(SkyProgram.WATER_RAYS.uniform(1), surfaceY, slant, 0f, 32f);
        // noise offset wrapped on the CPU where the precision is
        double nu = cam.f_82479_ * (1.0 / 48.0), nv = cam.f_82481_ * (1.0 / 48.0);
        GL20.glUniform4f(SkyProgram.WATER_RAYS.uniform(2),
                (float) (nu - Math.floor(nu)), (float) (nv - Math.floor(nv)), (float) (1.0 / 48.0), CaveMotes.now());
        GL20.glUniform4f(SkyProgram.WATER_RAYS.uniform(3),
                (float) (cam.f_82479_ - Math.floor(cam.f_82479_)), (float) (cam.f_82481_ - Math.floor(cam.f_82481_)), 0f, FxConfig.pixelArt ? 1f : 0f);

        // The march writes into streak, and the soften pass then reads streak and writes the
        // result into rays.
        streak.m_83947_(true);
        CaptureHook.probeBegin("water rays");
        march.draw(3);
        CaptureHook.probeEnd("water rays");
        march.end();
        soften.begin();
        SkyProgram.texture(0, streak.m_83975_());
        rays.m_83947_(true);
        soften.draw(3);
        soften.end();

        main.m_83947_(true);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        // blue biased tint
        RAYS[0] = 1.0f * 0.55f * strength * 1.6f;
        RAYS[1] = 1.0f * 0.88f * strength * 1.6f;
        RAYS[2] = 1.0f * 1.00f * strength * 1.6f;
        raysReady = rays.m_83975_();

        Diagnostics.mark(Diagnostics.WATER_RAYS,
                Diagnostics.detail() ? String.format("strength %.2f, surface %d blocks up",
                        strength, climb) : null);
    }

    /**
     * Marks every sky-path effect as skipped with the same reason; water rays, caustics, flare and
     * occlusion are reported elsewhere.
     */
    private static void skipAll(String reason) {
        Diagnostics.skip(Diagnostics.PUDDLES,   reason);
        Diagnostics.skip(Diagnostics.GROUND_MIST,   reason);
        Diagnostics.skip(Diagnostics.SHADOWS,    reason);
        Diagnostics.skip(Diagnostics.RAYS, reason);
        Diagnostics.skip(Diagnostics.HAZE, reason);
        Diagnostics.skip(Diagnostics.SUN_SHADOWS, reason);
    }

    /**
     * Returns 0 and reports why when clouds are off, missing or too faint; otherwise returns the
     * configured strength scaled by sun height, the brd factor, eased sky exposure and a 0.55
     * pastel factor.
     */
    private static float shadowStrength(ClientLevel level, Minecraft mc, Vec3 cam, float sy, float brd) {
        if (!FxConfig.cloudShadows || FxConfig.cloudShadowStrength <= 0) {
            Diagnostics.skip(Diagnostics.SHADOWS, "disabled");
            return 0f;
        }
        if (Float.isNaN(level.m_104583_().m_108871_()) || mc.f_91066_.m_92174_() == CloudStatus.OFF) {
            Diagnostics.skip(Diagnostics.SHADOWS, "no clouds here");
            return 0f;
        }

        if (StoryCloudConfig.enabled && StoryClouds.shadowTexture() == 0) {
            Diagnostics.skip(Diagnostics.SHADOWS, "storybook clouds still building");
            return 0f;
        }

        float strength = (float) FxConfig.cloudShadowStrength * SkyGlow.smooth(0.05f, 0.3f, sy)
                * brd * exposure(level, cam) * (StoryCloudConfig.enabled && StoryCloudConfig.pastel ? 0.55f : 1f);
        // Very short fog distances are also rejected, since the shadow is drawn out to fog end.
        if (strength < 0.004f || ViewCapture.fogEnd <= 1f) {
            Diagnostics.skip(Diagnostics.SHADOWS, "too faint right now");
            return 0f;
        }
        return strength;
    }

    /**
     * How much the sun faces the view: 0 when behind the camera, fading out past the edges of the frame.
     * Leaves the projected sun in {@link #SUN}.
     */
    private static float sunFacing(float sx, float sy, float brd) {
        // The sun direction goes in with w = 0 so it acts as a direction at infinity; a clip w of
        // 0.05 or less means the sun is behind or beside the camera.
        ViewCapture.VIEW_PROJECTION.transform(SUN.set(sx, sy, 0f, 0f));
        if (SUN.w <= 0.05f) return 0f;
        // The larger clip coordinate relative to w, mapped so that 0 is the frame edge and
        // negatives are inside; for example x/w = 1.4 gives 0.2, partly faded.
        float ox = Math.max(Math.abs(SUN.x / SUN.w), Math.abs(SUN.y / SUN.w)) * 0.5f - 0.5f;
        return SkyGlow.smooth(-0.02f, 0.12f, sy)
                * (1f - SkyGlow.smooth(0f, 0.6f, ox)) * brd;
    }

    /**
     * Doubles the facing value times the configured strength, and treats anything below 0.004 as
     * off.
     */
    private static float rayStrength(float facing) {
        if (!FxConfig.godRays || FxConfig.godRayStrength <= 0) {
            Diagnostics.skip(Diagnostics.RAYS, "disabled");
            return 0f;
        }
        float strength = (float) FxConfig.godRayStrength * 2f * facing;
        if (strength < 0.004f) {
            Diagnostics.skip(Diagnostics.RAYS, "the sun is behind you or too faint");
            return 0f;
        }
        return strength;
    }

    /**
     * No flare in pixel art mode; otherwise facing times the configured strength, with the same
     * 0.004 cutoff.
     */
    private static float flareStrength(float facing) {
        if (!FxConfig.lensFlare || FxConfig.lensFlareStrength <= 0 || FxConfig.pixelArt) {
            Diagnostics.skip(Diagnostics.FLARE, "disabled");
            return 0f;
        }
        float strength = (float) FxConfig.lensFlareStrength * facing;
        if (strength < 0.004f) {
            Diagnostics.skip(Diagnostics.FLARE, "the sun is behind you or too faint");
            return 0f;
        }
        return strength;
    }

    private static float sunShadowStrength(ClientLevel level, Vec3 cam, float sy, float brd) {
        if (!FxConfig.sunShadows || FxConfig.sunShadowStrength <= 0) {
            Diagnostics.skip(Diagnostics.SUN_SHADOWS, "disabled");
            return 0f;
        }
        // Sun shadows read the height map, so they stay off unless the height map is live and has
        // a texture.
        if (!Puddles.heightsLive() || SkyHeights.texture() == 0) {
            Diagnostics.skip(Diagnostics.SUN_SHADOWS, "needs the height map, which runs with cloud shadows, puddles or wet surfaces on");
            return 0f;
        }
        float strength = (float) FxConfig.sunShadowStrength * 0.7f * SkyGlow.smooth(0.04f, 0.2f, sy)
                * brd * exposure(level, cam);
        if (strength < 0.004f) {
            Diagnostics.skip(Diagnostics.SUN_SHADOWS, "night, rain or no sky light here");
            return 0f;
        }
        return strength;
    }

    /**
     * Not gated by the sky or the sun; only the setting decides.
     */
    private static float occlusionStrength() {
        if (!FxConfig.ambientOcclusion || FxConfig.ambientOcclusionStrength <= 0) {
            Diagnostics.skip(Diagnostics.OCCLUSION, "disabled");
            return 0f;
        }
        return (float) FxConfig.ambientOcclusionStrength;
    }

    /**
     * Sky light at the camera, eased over time so shadows fade in and out when moving under cover.
     */
    private static float exposure(ClientLevel level, Vec3 cam) {
        // Sky light at the camera block is eased over levels 4 to 12 into the target.
        float target = SkyGlow.smooth(4f, 12f, level.m_45517_(LightLayer.SKY, BlockPos.m_274446_(cam)));
        long now = Util.m_137569_();
        // The clock difference divided by 1e9 is treated as seconds and capped at 1; the first
        // call uses 1, so exposure moves about 78 percent of the way at once.
        float dt = exposureAt == 0 ? 1f : Math.min((now - exposureAt) / 1e9f, 1f);
        exposureAt = now;
        // Exponential easing toward the target: after one second about 78 percent of the gap is
        // closed, and shorter steps close proportionally less.
        exposure += (target - exposure) * (1f - (float) Math.exp(-dt * 1.5f));
        return exposure;
    }

    private static int sampler() {
        // Created at most once; if creation is unsupported, the stored 0 stops any retry.
        if (sampler < 0) {
            GLCapabilities caps = GL.getCapabilities();
            sampler = caps.OpenGL33 || caps.GL_ARB_sampler_objects
                    ? GL33.glGenSamplers() : 0;
            if (sampler != 0) {
                GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
                GL33.glSamplerParameteri(sampler, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
            }
            Diagnostics.once(sampler != 0
                    ? "cloud shadows sample through a linear sampler"
                    : "cloud shadows sample the cloud texture as is");
        }
        return sampler;
    }

    /** creates or resizes a linear filtered target; single makes its color a one channel texture */
    static TextureTarget fit(TextureTarget rt, int width, int height, boolean single) {
        // An unchanged size returns at once, so filtering and channel format are set only on
        // creation or resize.
        if (rt == null) {
            rt = new TextureTarget(width, height, false, Minecraft.f_91002_);
        } else if (rt.f_83915_ != width || rt.f_83916_ != height) {
            rt.m_83941_(width, height, Minecraft.f_91002_);
        } else {
            return rt;
        }
        rt.m_83936_(GL11.GL_LINEAR);
        // Reallocates the color storage as a single red channel of 8 bits with no initial data,
        // replacing the format the target created.
        if (single) {
            GlStateManager._bindTexture(rt.m_83975_());
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R8, width, height, 0,
                    GL11.GL_RED, GL11.GL_UNSIGNED_BYTE, null);
        }
        return rt;
    }
}
