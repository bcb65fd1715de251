/*
 * Grades the finished frame in one fullscreen draw and builds the bloom that draw adds. apply()
 * works out which effects are on for the frame and loads the three programs if the registration
 * event has not. It then reads the frame in one of three ways: in place behind a texture barrier,
 * through a blitted copy, or by swapping colour textures with the copy when haze or puddles need a
 * separate linear read. bloom() thresholds the scene into a four-level half-float pyramid and adds
 * the smaller levels back onto the first, and apply() may show that pyramid again, reprojected, on
 * later frames. Uniform locations and sampler units are static state shared with apply(), captured
 * by the bind methods when they are called from the shader registration event or from load().
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere.RenderTargetColorAccessor;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.ProgramManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBTextureBarrier;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GL45C;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.opengl.NVTextureBarrier;

/**
 * One fullscreen pass over the finished frame: colour grade, vignette, rays, bloom, Haze's refraction, puddle reflections and Mist's haze.
 */
@OnlyIn(Dist.CLIENT)
public final class ColorGrade {
    private ColorGrade() {}

    // How long, in milliseconds, a shader pack answer is cached.
    private static final long SHADER_PACK_POLL = 1000L;

    /**
     * Each of the three programs is built from these names, both by the registration event and by
     * the fallback load().
     */
    private static final ResourceLocation SHADER = new ResourceLocation("let_there_be_atmosphere", "color_grade");
    private static final ResourceLocation DOWN = new ResourceLocation("let_there_be_atmosphere", "bloom_down");
    private static final ResourceLocation GATHER = new ResourceLocation("let_there_be_atmosphere", "bloom_gather");

    /**
     * Serves as both the number of pyramid levels and the factor each level shrinks by; a
     * 1920x1080 frame gives levels of 480x270, 120x67, 30x16 and 7x4.
     */
    private static final int BLOOM_LEVELS = 4;
    /**
     * Sent as the second Threshold component of the first down pass.
     */
    private static final float BLOOM_KNEE = 0.2F;

    /**
     * Null until bind() runs; apply() returns without drawing while any of the three programs is
     * missing.
     */
    private static ShaderInstance shader;
    /**
     * Locations in the grade program, read by bind() and set by apply() on each drawn frame.
     */
    private static int gradeUniform;
    private static int skyGradeUniform;
    private static int tintUniform;
    private static int vignetteUniform;
    private static int strengthUniform;
    private static int raysUniform;
    private static int shadowUniform;
    private static int shadowTintUniform;
    private static int hazeUniform;
    private static int mistUniform;
    private static int puddleUniform;
    private static int viewUniform;
    private static int viewTanUniform;
    private static int flareUniform;
    private static int bloomReprojectUniform;
    private static int bloomReusedUniform;
    // View-projection the held bloom pyramid was built with; bloomStamp is -1 while no held pyramid may be reused.
    private static final Matrix4f BLOOM_VIEW_PROJECTION = new Matrix4f();
    /**
     * Scratch matrix and buffer reused every frame, so the reprojection uniform allocates nothing.
     */
    private static final Matrix4f BLOOM_REPROJECT = new Matrix4f();
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    /**
     * Counts the frames the held pyramid has been shown again; reset to 0 on each build.
     */
    private static int bloomAge;
    private static int bloomStamp = -1;
    /**
     * Frame width the held pyramid was built at; a different width forces a rebuild.
     */
    private static int bloomWidth;
    /**
     * Last ViewCapture.stamp seen by apply(); a change marks a newly captured view.
     */
    private static int bloomSeen = -1;
    /**
     * Reset before each bloom step and sent to the shader as BloomReused.
     */
    private static boolean bloomReused;
    private static ShaderInstance down;
    private static int downThreshold;
    private static ShaderInstance gather;
    private static int gatherWeights;
    private static TextureTarget copy;
    /**
     * Level 0 is both the first down pass's output and the gather target, so its texture is the
     * glow that apply() binds.
     */
    private static final TextureTarget[] mips = new TextureTarget[BLOOM_LEVELS];
    /**
     * Created on first use and kept; the draws use three vertices with no attribute buffers, but a
     * vertex array must still be bound.
     */
    private static int vao;
    // -1 until asked; 1 GL 4.5, 2 ARB or 3 NV texture barrier, 0 when the frame is read through a copy.
    private static int barrier = -1;
    // Linear, clamped scene sampler: -1 until made, 0 when sampler objects are unsupported.
    private static int sceneSampler = -1;
    /**
     * Set when load() throws so loading is not retried every frame; bind() clears it when a later
     * shader reload succeeds.
     */
    private static boolean loadFailed;
    /**
     * Eased darkness carried between frames, with the nano time of its last update, which is 0
     * before the first.
     */
    private static float dim;
    private static long dimAt;
    /**
     * The Iris lookup runs once; irisInUse stays null when neither mod is loaded or the reflective
     * lookup fails.
     */
    private static boolean irisResolved;
    private static Object irisApi;
    private static Method irisInUse;
    /**
     * Last shader pack answer and the time it was taken, returned unchanged within
     * SHADER_PACK_POLL.
     */
    private static boolean shaderPack;
    private static long shaderPackCheckedAt;
    private static boolean shaderPackChecked;

    /**
     * Returns early in three cases: grade, bloom, sun mask and rays are all off, a program is
     * missing, or a shader pack is active. Otherwise it draws one fullscreen triangle into the
     * main target, then restores the depth test and depth mask.
     */
    public static void apply() {
        boolean gradeOn = FxConfig.gradeEnabled && DynamicFogHandler.active();
        boolean bloomOn = FxConfig.bloomEnabled && FxConfig.bloomStrength > 0 && DynamicFogHandler.active();
        if (!gradeOn) Diagnostics.skip(Diagnostics.GRADE, "disabled");
        if (!bloomOn) Diagnostics.skip(Diagnostics.BLOOM, "disabled");
        int sun = SunPass.takeMask();
        int rays = SunPass.takeRays();
        // Shadows, mist and puddles all need the sun mask.
        boolean shadows = sun != 0
                && (SunPass.shadowsReady || SunPass.mistReady || SunPass.puddleReady);
        boolean haze = sun != 0 && SunPass.hazeReady;
        boolean mirror = sun != 0 && SunPass.puddleReady;
        // A sun mask of 0 means there is none this frame, which has already turned off shadows,
        // haze, puddles and mist above.
        if (!gradeOn && !bloomOn && sun == 0 && rays == 0) return;
        // load() runs only while a program is missing and no earlier load has failed.
        if ((shader == null || down == null || gather == null) && !loadFailed) load();
        if (shader == null || down == null || gather == null) {
            Diagnostics.skip(Diagnostics.GRADE, "shader failed to load, see the log");
            Diagnostics.skip(Diagnostics.BLOOM, "shader failed to load, see the log");
            return;
        }
        // A shader pack does its own post-processing, so the image is left alone.
        if (shaderPackActive()) {
            Diagnostics.skip(Diagnostics.GRADE, "a shader pack grades the image");
            Diagnostics.skip(Diagnostics.BLOOM, "a shader pack owns the image");
            return;
        }
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        int width = main.width;
        int height = main.height;
        // Reading the frame in place needs a texture barrier and rules out haze and puddles.
        boolean inPlace = inPlace() && !haze && !mirror;
        // By default the shader samples the same main colour texture it draws into, with barrier()
        // ordering the two before the draw.
        int scene = main.getColorTextureId();
        if (!inPlace) {
            // The copy is fitted to the frame first, which also keeps a swapped-in texture the
            // same size as the main target.
            copy = fit(copy, width, height, false);
            // Matching the main target's filter makes sampling the copy behave like sampling the
            // frame.
            if (copy.filterMode != main.filterMode) copy.setFilterMode(main.filterMode);
            if (haze || mirror) {
                // Swap the colour textures so the finished frame becomes the copy's, readable while the main target is drawn into.
                swap(main, copy);
            } else {
                // In this case the frame is blitted 1:1 with nearest filtering into the copy, and
                // both textures stay attached where they were.
                GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
                GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copy.frameBufferId);
                GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            }
            // After either a blit or a swap, the copy's colour texture holds the finished frame.
            scene = copy.getColorTextureId();
        }

        // These fullscreen draws neither test nor write depth, and blending stays off except
        // during the gather step.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        if (vao == 0) vao = GlStateManager._glGenVertexArrays();
        GlStateManager._glBindVertexArray(vao);

        CaptureHook.probeBegin("bloom");
        int glow = 0;
        bloomReused = false;
        if (bloomOn) {
            int stamp = ViewCapture.stamp;
            // Only one pyramid is held. Reuse needs a new ViewCapture stamp, a held pyramid of the
            // same width, and Cadence.due returning false for bloomAge against half of
            // Cadence.interval().
            boolean captured = stamp != bloomSeen;
            bloomSeen = stamp;
            // Between rebuilds, the held pyramid is shown again, reprojected to the newly captured view.
            if (captured && bloomStamp >= 0 && mips[0] != null && bloomWidth == width
                    && !Cadence.due(bloomAge, Cadence.interval() / 2)) {
                glow = mips[0].getColorTextureId();
                bloomReused = true;
                bloomAge++;
            } else {
                // A build on a frame with a new capture stores its view-projection for later
                // reuse. A build without a new capture, or a skipped build, leaves nothing
                // reusable.
                glow = bloom(scene, main.filterMode, width, height);
                if (glow != 0 && captured) {
                    BLOOM_VIEW_PROJECTION.set(ViewCapture.VIEW_PROJECTION);
                    bloomStamp = stamp;
                    bloomWidth = width;
                    bloomAge = 0;
                } else {
                    bloomStamp = -1;
                }
            }
        }
        CaptureHook.probeEnd("bloom");

        // Writes go to the main target; after a swap it holds the copy's former texture, so no
        // texture is read and written in the same draw.
        main.bindWrite(true);
        ProgramManager.glUseProgram(shader.getId());
        // Units match the sampler order set in bind().
        texture(5, haze ? Haze.noiseTexture() : 0);
        // Depth is bound only when shadows, haze or bloom need it; a 0 id leaves the unit empty.
        texture(4, shadows || haze || glow != 0 ? main.getDepthTextureId() : 0);
        texture(3, sun);
        texture(2, rays);
        texture(1, glow);
        texture(0, scene);
        GL20.glUniform1f(bloomReusedUniform, bloomReused ? 1.0F : 0.0F);
        if (bloomReused) {
            // The held view-projection multiplied by ViewCapture.INVERSE is written column-major
            // into MATRIX, and sent only when the pyramid is reused.
            BLOOM_REPROJECT.set(BLOOM_VIEW_PROJECTION).mul(ViewCapture.INVERSE).get(MATRIX);
            GL20.glUniformMatrix4fv(bloomReprojectUniform, false, MATRIX);
        }
        // Strength is scaled by 1 plus the spread, so strength 0.5 with spread 0.6 sends 0.8; it
        // is 0 when no glow texture is bound.
        GL20.glUniform1f(strengthUniform, glow != 0 ? (float) (FxConfig.bloomStrength * (1.0 + FxConfig.bloomSpread)) : 0.0F);
        if (rays != 0) {
            GL20.glUniform3f(raysUniform, SunPass.RAYS[0], SunPass.RAYS[1], SunPass.RAYS[2]);
        } else {
            GL20.glUniform3f(raysUniform, 0.0F, 0.0F, 0.0F);
        }
        GL20.glUniform1f(shadowUniform, shadows ? 1.0F : 0.0F);
        if (shadows) {
            int hex = FxConfig.shadowTintHex;
            // Channel bytes of the 0xRRGGBB tint, each divided down to 0..1.
            float r = ((hex >> 16) & 0xFF) / 255.0F;
            float g = ((hex >> 8) & 0xFF) / 255.0F;
            float b = (hex & 0xFF) / 255.0F;
            // The tint is normalised by its luma, so it carries the hue only; the floor keeps black from dividing by zero.
            float luma = Math.max(0.05F, r * 0.2126F + g * 0.7152F + b * 0.0722F);
            // For 0x3050A0, r, g and b are about 0.19, 0.31 and 0.63 with a luma of 0.31, giving
            // about 0.61, 1.01 and 2.02; black gives 0, 0, 0 against the 0.05 floor. The fourth
            // value is the configured tint amount.
            GL20.glUniform4f(shadowTintUniform, r / luma, g / luma, b / luma, (float) FxConfig.shadowTint);
        }
        if (haze) {
            GL20.glUniform4f(hazeUniform, Haze.mirageAmp(), Haze.nearAmp(), Haze.coldAmp(), Haze.seconds());
        } else {
            GL20.glUniform4f(hazeUniform, 0.0F, 0.0F, 0.0F, 0.0F);
        }
        // Puddles need both the sun mask and SunPass.puddleReady. Otherwise the colour is sent
        // with a fourth value of 0, and the view uniforms keep their last values in the program.
        if (sun != 0 && SunPass.puddleReady) {
            GL20.glUniform4f(puddleUniform, SunPass.PUDDLE[0], SunPass.PUDDLE[1], SunPass.PUDDLE[2], 1.0F);
            Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
            // Camera axes and the projection's slopes let the shader rebuild the vertical part of each view ray.
            Vector3f look = camera.getLookVector();
            Vector3f left = camera.getLeftVector();
            Vector3f up = camera.getUpVector();
            // In a perspective projection, m00 and m11 are the reciprocals of the half-field
            // slopes, so tanX and tanY are those slopes, with tanX already including the aspect
            // ratio.
            float tanX = 1.0F / ViewCapture.PROJECTION.m00();
            float tanY = 1.0F / ViewCapture.PROJECTION.m11();
            // The left vector's height is negated so that the second value grows towards screen
            // right.
            GL20.glUniform4f(viewUniform, look.y(), -left.y() * tanX, up.y() * tanY, tanX);
            // Time from CaveMotes and rain from Puddles ride in the spare components.
            GL20.glUniform4f(viewTanUniform, tanY, CaveMotes.now(), Puddles.raining(), 0.0F);
        } else {
            GL20.glUniform4f(puddleUniform, 0.0F, 0.0F, 0.0F, 0.0F);
        }
        GL20.glUniform4f(flareUniform, SunPass.FLARE[0], SunPass.FLARE[1],
                sun != 0 ? SunPass.FLARE[2] : 0.0F,
                FxConfig.pixelArt ? 1.0F / 150.0F : 0.0F);
        if (sun != 0 && SunPass.mistReady) {
            GL20.glUniform4f(mistUniform, Mist.COLOR[0], Mist.COLOR[1], Mist.COLOR[2], 1.0F);
        } else {
            GL20.glUniform4f(mistUniform, 0.0F, 0.0F, 0.0F, 0.0F);
        }
        // Falls back to an aspect of 1 when the height is 0.
        float aspect = height > 0 ? (float) width / height : 1.0F;
        if (gradeOn) {
            float warmth = (float) FxConfig.gradeWarmth;
            // dimness() also runs in bloom(), and each call advances the easing by the time since
            // the previous call.
            float dark = dimness();
            // In the dark, saturation fades towards the dim value and vibrance gives way to desaturation.
            float saturation = (float) FxConfig.gradeSaturation;
            // Saturation 1.2 with a dim fade of 0.3 gives a dim value of 0.7, and a darkness of
            // 0.5 sends 0.95. Vibrance scales by 1 minus dark, while dark desaturation scales by
            // dark.
            float dimSaturation = Math.min(saturation, 1.0F - (float) FxConfig.gradeDimFade);
            GL20.glUniform4f(gradeUniform, Mth.lerp(dark, saturation, dimSaturation), (float) FxConfig.gradeContrast,
                    (float) FxConfig.gradeDarkDesaturation * dark, (float) FxConfig.gradeVibrance * (1.0F - dark));
            // Darkness widens the vignette. At rim 0 it starts at 0.35 with a third value of
            // 1/0.65, about 1.54. At rim 1 it starts at 0 and ends at 0.7, giving about 1.43.
            float rim = (float) FxConfig.gradeDimVignette * dark;
            float rimStart = Mth.lerp(rim, 0.35F, 0.0F);
            // The fourth value is 1 when there is a sun mask and haze, puddles, mist or any
            // darkness; without grading, the same flag leaves darkness out.
            GL20.glUniform4f(skyGradeUniform, saturation, rimStart,
                    1.0F / (Mth.lerp(rim, 1.0F, 0.7F) - rimStart),
                    sun != 0 && (haze || mirror || SunPass.mistReady || dark > 0) ? 1.0F : 0.0F);
            // Warmth 1 multiplies red by 1.06, green by 1.012 and blue by 0.94; negative warmth
            // shifts the other way.
            GL20.glUniform3f(tintUniform, 1.0F + 0.06F * warmth, 1.0F + 0.012F * warmth, 1.0F - 0.06F * warmth);
            // The vignette amount is capped at 1 after the darkness rim is added.
            GL20.glUniform3f(vignetteUniform, Math.min((float) (FxConfig.gradeVignette + rim), 1.0F), aspect, rim);
        } else {
            // Neutral grade: saturation 1 and zeros elsewhere, a white tint and zero vignette,
            // with the aspect still sent.
            GL20.glUniform4f(gradeUniform, 1.0F, 0.0F, 0.0F, 0.0F);
            GL20.glUniform4f(skyGradeUniform, 1.0F, 0.0F, 0.0F, sun != 0 && (haze || mirror || SunPass.mistReady) ? 1.0F : 0.0F);
            GL20.glUniform3f(tintUniform, 1.0F, 1.0F, 1.0F);
            GL20.glUniform3f(vignetteUniform, 0.0F, aspect, 0.0F);
        }

        // The barrier comes after all setup, just before the draw that reads the frame it writes
        // to.
        if (inPlace) barrier();
        CaptureHook.probeBegin("grade");
        // Haze and puddles read the scene through the linear sampler.
        int linear = (haze || mirror) ? sceneSampler() : 0;
        // The sampler overrides unit 0's own filtering for this draw only and is unbound right
        // after, so the scene texture's parameters are untouched.
        if (linear != 0) GL33.glBindSampler(0, linear);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        if (linear != 0) GL33.glBindSampler(0, 0);
        CaptureHook.probeEnd("grade");

        // Units are cleared from 5 down to 0, which leaves unit 0 active.
        texture(5, 0);
        texture(4, 0);
        texture(3, 0);
        texture(2, 0);
        texture(1, 0);
        texture(0, 0);
        shader.clear();
        // The vertex array binding changed behind Minecraft's uploader, so its cached binding is
        // dropped before the default array is restored.
        BufferUploader.invalidate();
        GlStateManager._glBindVertexArray(0);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        if (gradeOn) Diagnostics.mark(Diagnostics.GRADE, Diagnostics.detail() ? width + "x" + height : null);
    }

    /**
     * Builds the glow pyramid from the scene and returns level 0's colour texture, or 0 when the
     * frame is too small. It leaves the gather program in use and blending off; apply() binds its
     * own program afterwards.
     */
    private static int bloom(int scene, int sceneFilter, int width, int height) {
        // The pyramid starts at a quarter of the frame and shrinks by four per level.
        int w = width / BLOOM_LEVELS;
        int h = height / BLOOM_LEVELS;
        // Each first level side must be at least 16 pixels, so a frame under 64 on either side
        // skips bloom.
        if (w < BLOOM_LEVELS * BLOOM_LEVELS || h < BLOOM_LEVELS * BLOOM_LEVELS) {
            Diagnostics.skip(Diagnostics.BLOOM, "window too small");
            return 0;
        }
        for (int i = 0; i < BLOOM_LEVELS; i++) {
            // Small frames can divide down to 0, so sizes are floored at 1; a 64x64 frame gives
            // 16, 4, 1 and 1.
            mips[i] = fit(mips[i], Math.max(w, 1), Math.max(h, 1), true);
            w /= BLOOM_LEVELS;
            h /= BLOOM_LEVELS;
        }
        float threshold = (float) FxConfig.bloomThreshold;
        ProgramManager.glUseProgram(down.getId());
        // The first level reads the scene with the threshold, knee and dimness.
        GL20.glUniform3f(downThreshold, threshold, BLOOM_KNEE, 1.0F + dimness());
        // Unit 1 gets the smallest level as it stands before this build, since that level is
        // rewritten only further down.
        texture(2, Minecraft.getInstance().getMainRenderTarget().getDepthTextureId());
        texture(1, mips[BLOOM_LEVELS - 1].getColorTextureId());
        texture(0, scene);
        // Scene and depth are read linearly: through the sampler, or by switching the texture filters and restoring them after.
        int linear = sceneSampler();
        if (linear != 0) {
            GL33.glBindSampler(0, linear);
            GL33.glBindSampler(2, linear);
        } else {
            // Without samplers, filter() acts on the texture bound to the active unit, which is
            // the scene at unit 0 because texture(0, scene) ran last. The scene is switched only
            // when its filter is not already linear.
            if (sceneFilter != GL11.GL_LINEAR) filter(GL11.GL_LINEAR);
            GlStateManager._activeTexture(GL13.GL_TEXTURE2);
            filter(GL11.GL_LINEAR);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        }
        mips[0].bindWrite(true);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        if (linear != 0) {
            GL33.glBindSampler(0, 0);
            GL33.glBindSampler(2, 0);
        } else {
            // The scene goes back to its own filter and depth is set to nearest.
            if (sceneFilter != GL11.GL_LINEAR) filter(sceneFilter);
            GlStateManager._activeTexture(GL13.GL_TEXTURE2);
            filter(GL11.GL_NEAREST);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        }
        texture(2, 0);
        texture(1, 0);
        // Later levels run with a third Threshold component of 0, each reading the previous level
        // into the next smaller one.
        GL20.glUniform3f(downThreshold, threshold, BLOOM_KNEE, 0.0F);
        for (int i = 1; i < BLOOM_LEVELS; i++) {
            texture(0, mips[i - 1].getColorTextureId());
            mips[i].bindWrite(true);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        }

        // The smaller levels are added onto the first, weighted by even powers of the spread.
        float spread = (float) FxConfig.bloomSpread;
        float spread2 = spread * spread;
        ProgramManager.glUseProgram(gather.getId());
        // Spread 0.5 gives weights of 0.25, 0.0625 and about 0.016 for the near, mid and far
        // levels, bound to units 0, 1 and 2 as set in bindGather().
        GL20.glUniform3f(gatherWeights, spread2, spread2 * spread2, spread2 * spread2 * spread2);
        texture(2, mips[BLOOM_LEVELS - 1].getColorTextureId());
        texture(1, mips[BLOOM_LEVELS - 2].getColorTextureId());
        texture(0, mips[BLOOM_LEVELS - 3].getColorTextureId());
        mips[0].bindWrite(true);
        // Additive ONE, ONE blending sums the gathered levels onto what the first down pass left
        // in level 0; afterwards the default function is restored and blending turned off.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        Diagnostics.mark(Diagnostics.BLOOM, Diagnostics.detail() ? "from " + mips[0].width + "x" + mips[0].height : null);
        return mips[0].getColorTextureId();
    }

    /**
     * Exchanges the two targets' colour textures, both in the target objects through the accessor
     * and in their framebuffers' first colour attachment. Both targets must be the same size. It
     * leaves the spare's framebuffer bound, and apply() binds main for writing before drawing.
     */
    private static void swap(RenderTarget main, RenderTarget spare) {
        int frame = main.getColorTextureId();
        int free = spare.getColorTextureId();
        ((RenderTargetColorAccessor) main).linggango$setColorTextureId(free);
        ((RenderTargetColorAccessor) spare).linggango$setColorTextureId(frame);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, free, 0);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, spare.frameBufferId);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, frame, 0);
    }

    /**
     * The scene sampler, linear and clamped, made once; 0 without GL 3.3 or ARB_sampler_objects.
     */
    static int sceneSampler() {
        // sceneSampler is set to 0 before the check, so a driver without sampler objects is
        // queried only once.
        if (sceneSampler < 0) {
            GLCapabilities caps = GL.getCapabilities();
            sceneSampler = 0;
            if (caps.OpenGL33 || caps.GL_ARB_sampler_objects) {
                sceneSampler = GL33.glGenSamplers();
                GL33.glSamplerParameteri(sceneSampler, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
                GL33.glSamplerParameteri(sceneSampler, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
                GL33.glSamplerParameteri(sceneSampler, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL33.glSamplerParameteri(sceneSampler, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            }
        }
        return sceneSampler;
    }

    private static void filter(int mode) {
        // Applies to whatever texture is bound on the active unit.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mode);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mode);
    }

    static boolean inPlace() {
        if (barrier < 0) {
            GLCapabilities caps = GL.getCapabilities();
            // Capabilities are read once, and the first supported of GL 4.5, ARB and NV is kept.
            barrier = caps.OpenGL45 ? 1 : caps.GL_ARB_texture_barrier ? 2 : caps.GL_NV_texture_barrier ? 3 : 0;
            Diagnostics.once(barrier > 0 ? "colour grade reads the frame in place" : "colour grade reads the frame through a copy");
        }
        return barrier > 0;
    }

    // Orders earlier writes to the frame before the in-place read.
    static void barrier() {
        // Barrier values 0 and -1 issue nothing; apply() calls this only after inPlace() returned
        // true.
        switch (barrier) {
            case 1 -> GL45C.glTextureBarrier();
            case 2 -> ARBTextureBarrier.glTextureBarrier();
            case 3 -> NVTextureBarrier.glTextureBarrierNV();
            default -> {
            }
        }
    }

    private static void texture(int unit, int id) {
        // Leaves the given unit active, so a caller binding several units ends on the last one it
        // named.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
        GlStateManager._bindTexture(id);
    }

    /**
     * Returns the target unchanged when it already has the size; otherwise creates or resizes it
     * and sets linear filtering. With wide, the colour storage is re-specified as RGBA16F after
     * every creation or resize. The colour texture is left bound on the active unit.
     */
    private static TextureTarget fit(TextureTarget target, int width, int height, boolean wide) {
        if (target == null) {
            target = new TextureTarget(width, height, false, Minecraft.ON_OSX);
        } else if (target.width != width || target.height != height) {
            target.resize(width, height, Minecraft.ON_OSX);
        } else {
            return target;
        }
        target.setFilterMode(GL11.GL_LINEAR);
        if (wide) {
            // Half floats, so bloom can hold values above 1.
            GlStateManager._bindTexture(target.getColorTextureId());
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, width, height, 0, GL11.GL_RGBA, GL11.GL_FLOAT, null);
        }
        return target;
    }

    /** How dark it is around the player, 0 to 1, eased over real time so it reads the same at every framerate. */
    private static float dimness() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        float target = 0.0F;
        // Dimness applies only in dimensions with sky light and without night vision; elsewhere
        // the target is 0 and the value eases back to it.
        if (player != null && level != null && level.dimensionType().hasSkyLight()
                && !player.hasEffect(MobEffects.NIGHT_VISION)) {
            BlockPos eye = BlockPos.containing(
                    player.getX(), player.getEyeY(), player.getZ());
            // Takes the brighter of block light and sky light scaled by the level's darkening,
            // then the brighter of that and any light a held block would emit.
            float light = Math.max(level.getBrightness(LightLayer.BLOCK, eye),
                    level.getBrightness(LightLayer.SKY, eye) * level.getSkyDarken(1.0F));
            light = Math.max(light, Math.max(heldLight(player.getMainHandItem()), heldLight(player.getOffhandItem())));
            // Light of 3 or less gives a target of 1, and light of 10 or more gives 0. Between
            // them a smoothstep applies: light 6.5 gives lit 0.5 and target 0.5, and light 8 gives
            // lit about 0.71 and target about 0.20.
            float lit = Mth.clamp((light - 3.0F) / 7.0F, 0.0F, 1.0F);
            target = 1.0F - lit * lit * (3.0F - 2.0F * lit);
        }
        long now = Util.getNanos();
        // The step is 0 on the first call and capped at a quarter second, so a stall cannot jump
        // the value.
        float dt = dimAt == 0L ? 0.0F : Math.min((now - dimAt) / 1.0E9F, 0.25F);
        dimAt = now;
        // Darkening eases slowly and brightening quickly; a 0.25 s step covers about 14% of the
        // gap when darkening and 46% when brightening.
        float rate = target > dim ? 0.6F : 2.5F;
        dim += (target - dim) * (1.0F - (float) Math.exp(-dt * rate));
        // Snaps to exactly 0 once light has fully returned, so the dark terms end at zero instead
        // of trailing off.
        if (target == 0.0F && dim < 0.001F) dim = 0.0F;
        return dim;
    }

    private static float heldLight(ItemStack stack) {
        // Any block item counts, with its default state's light emission from 0 to 15; other items
        // give 0.
        return stack.getItem() instanceof BlockItem item
                ? item.getBlock().defaultBlockState().getLightEmission() : 0.0F;
    }

    /**
     * Fallback for when the registration event has not supplied the programs. Any of the three
     * failing sets loadFailed, and programs bound before the failure stay assigned.
     */
    private static void load() {
        try {
            ResourceProvider resources = Minecraft.getInstance().getResourceManager();
            bind(new ShaderInstance(resources, SHADER, DefaultVertexFormat.POSITION));
            bindDown(new ShaderInstance(resources, DOWN, DefaultVertexFormat.POSITION));
            bindGather(new ShaderInstance(resources, GATHER, DefaultVertexFormat.POSITION));
            Diagnostics.once("colour grade and glow shaders loaded outside the shader reload");
        } catch (IOException | RuntimeException e) {
            loadFailed = true;
            Diagnostics.LOG.error("[atmosphere] colour grade or glow shader failed to load", e);
        }
    }

    /**
     * Stores the grade program's uniform locations and assigns its six samplers to units 0 to 5,
     * in the order apply() binds them. It then publishes the program and clears loadFailed.
     */
    private static void bind(ShaderInstance loaded) {
        int id = loaded.getId();
        gradeUniform = GlStateManager._glGetUniformLocation(id, "Grade");
        skyGradeUniform = GlStateManager._glGetUniformLocation(id, "SkyGrade");
        tintUniform = GlStateManager._glGetUniformLocation(id, "Tint");
        vignetteUniform = GlStateManager._glGetUniformLocation(id, "Vignette");
        strengthUniform = GlStateManager._glGetUniformLocation(id, "BloomStrength");
        raysUniform = GlStateManager._glGetUniformLocation(id, "Rays");
        shadowUniform = GlStateManager._glGetUniformLocation(id, "Shadows");
        shadowTintUniform = GlStateManager._glGetUniformLocation(id, "ShadowTint");
        hazeUniform = GlStateManager._glGetUniformLocation(id, "Haze");
        mistUniform = GlStateManager._glGetUniformLocation(id, "MistColor");
        puddleUniform = GlStateManager._glGetUniformLocation(id, "PuddleColor");
        viewUniform = GlStateManager._glGetUniformLocation(id, "View");
        viewTanUniform = GlStateManager._glGetUniformLocation(id, "ViewTan");
        flareUniform = GlStateManager._glGetUniformLocation(id, "Flare");
        bloomReprojectUniform = GlStateManager._glGetUniformLocation(id, "BloomReproject");
        bloomReusedUniform = GlStateManager._glGetUniformLocation(id, "BloomReused");
        units(loaded, "DiffuseSampler", "BloomSampler", "RaySampler", "SunSampler", "DepthSampler", "NoiseSampler");
        shader = loaded;
        loadFailed = false;
    }

    /**
     * The down program gets unit 0 for the scene, 1 for the smallest level and 2 for depth,
     * matching bloom()'s bindings.
     */
    private static void bindDown(ShaderInstance loaded) {
        int id = loaded.getId();
        downThreshold = GlStateManager._glGetUniformLocation(id, "Threshold");
        units(loaded, "DiffuseSampler", "AverageSampler", "DepthSampler");
        down = loaded;
    }

    /**
     * The gather program gets the near, mid and far levels on units 0 to 2.
     */
    private static void bindGather(ShaderInstance loaded) {
        gatherWeights = GlStateManager._glGetUniformLocation(loaded.getId(), "Weights");
        units(loaded, "NearSampler", "MidSampler", "FarSampler");
        gather = loaded;
    }

    /**
     * Each sampler name gets the unit equal to its position. The program must be in use for its
     * uniforms to be set, and clear() releases it afterwards.
     */
    private static void units(ShaderInstance loaded, String... samplers) {
        ProgramManager.glUseProgram(loaded.getId());
        for (int i = 0; i < samplers.length; i++) {
            GlStateManager._glUniform1i(GlStateManager._glGetUniformLocation(loaded.getId(), samplers[i]), i);
        }
        loaded.clear();
    }

    /**
     * Whether an Iris or Oculus shader pack is in use, asked reflectively at most once per {@link #SHADER_PACK_POLL}; a failed lookup stops further asking and counts as no pack.
     */
    public static boolean shaderPackActive() {
        // Within the poll window, the cached answer is returned without reflection.
        long now = Util.getMillis();
        if (shaderPackChecked && now - shaderPackCheckedAt < SHADER_PACK_POLL) return shaderPack;
        shaderPackChecked = true;
        shaderPackCheckedAt = now;
        if (!irisResolved) {
            irisResolved = true;
            if (ModList.get().isLoaded("oculus")
                    || ModList.get().isLoaded("iris")) {
                try {
                    // Loaded without initialising the class; a failure here leaves irisInUse null
                    // for good, because irisResolved stays set.
                    Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi", false,
                            ColorGrade.class.getClassLoader());
                    irisApi = type.getMethod("getInstance").invoke(null);
                    irisInUse = type.getMethod("isShaderPackInUse");
                } catch (ReflectiveOperationException | RuntimeException e) {
                    irisInUse = null;
                }
            }
        }
        if (irisInUse == null) return shaderPack = false;
        try {
            // A null or non-Boolean result counts as no pack, and an exception while asking stops
            // all further asking.
            return shaderPack = Boolean.TRUE.equals(irisInUse.invoke(irisApi));
        } catch (ReflectiveOperationException | RuntimeException e) {
            irisInUse = null;
            return shaderPack = false;
        }
    }

    /**
     * Registered on the client's mod event bus. On each shader reload the three programs are
     * built, and each is handed to its bind method, which refreshes the cached locations.
     */
    @Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class GradeShaders {
        private GradeShaders() {
        }

        @SubscribeEvent
        public static void onRegisterGradeShaders(RegisterShadersEvent event) throws IOException {
            ResourceProvider provider = event.getResourceProvider();
            event.registerShader(new ShaderInstance(provider, SHADER, DefaultVertexFormat.POSITION), ColorGrade::bind);
            event.registerShader(new ShaderInstance(provider, DOWN, DefaultVertexFormat.POSITION), ColorGrade::bindDown);
            event.registerShader(new ShaderInstance(provider, GATHER, DefaultVertexFormat.POSITION), ColorGrade::bindGather);
        }
    }
}
