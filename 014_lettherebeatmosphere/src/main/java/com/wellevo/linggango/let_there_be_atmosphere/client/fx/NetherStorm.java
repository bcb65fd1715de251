/*
 * Draws the Nether storm once per frame at the after-weather stage, after a chain of checks: in
 * the Nether, enabled, dust density, then fog, shader pack, program and camera fluid. Each drawn
 * frame advances a time phase, eases the ember and ash tints toward the current look, and packs
 * per-ring box, wrapped camera and wind data into reused buffers sent as array uniforms. Ring quad
 * counts come from dust density, except the last ring, which follows a billow value derived from
 * storm, gust and surge. On the split path, fit lazily creates the half-resolution textures and
 * framebuffers, which are kept and resized in place. frameAt set to zero makes the next frame snap
 * tints and use a zero time step.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** Storm particles for the Nether, drawn in four rings, each wrapped in a box around the camera. When the extra
 * programs are ready, the first ring is drawn straight into the main target and the rest go into a half-resolution
 * layer tested against a downsampled depth copy, which is then mixed over the main target. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class NetherStorm {
    /**
     * Holds only static members and is never instantiated.
     */
    private NetherStorm() {
    }

    /**
     * Bound to texture unit 0 for the particle program every frame.
     */
    private static final ResourceLocation ATLAS = new ResourceLocation("let_there_be_atmosphere", "textures/fx/nether_storm.png");

    // Quads per ring. The last ring follows the storm billow instead of the dust density.
    private static final int[] COUNTS = {3600, 520, 56, 64};

    // Wrap box size per ring, in blocks.
    private static final float[][] BOXES = {{56f, 24f, 56f}, {128f, 36f, 128f}, {400f, 80f, 400f}, {200f, 48f, 200f}};
    // Per-ring speed, scaled by storm strength.
    private static final float[] SPEED = {17f, 12f, 7f, 15f};
    /**
     * Multiplier on dust density for the first three rings, capped at 1 in the ring loop; the last
     * ring ignores it and uses billow.
     */
    private static final float[] DENSITY = {1f, 0.9f, 0.85f, 1f};

    // Ember and ash tints per NetherAir look, eased toward each frame.
    private static final float[][] EMBER = {{1.00f, 0.52f, 0.14f}, {1.00f, 0.20f, 0.16f}, {0.50f, 0.85f, 1.00f},
            {0.35f, 1.00f, 0.80f}, {1.00f, 0.70f, 0.35f}};
    private static final float[][] ASH = {{0.24f, 0.13f, 0.10f}, {0.26f, 0.06f, 0.07f}, {0.10f, 0.17f, 0.24f},
            {0.07f, 0.20f, 0.20f}, {0.30f, 0.26f, 0.25f}};

    /**
     * Scratch matrix rebuilt each frame; UPLOAD holds its 16 floats for the uniform call.
     */
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(16);
    /**
     * Quads drawn per ring this frame, also used to build the cumulative ring ends for uniform 13.
     */
    private static final int[] ACTIVE = new int[COUNTS.length];
    // Reused per-frame ring uniform uploads to keep the render event allocation-free.
    private static final java.nio.FloatBuffer RING_BOXES = BufferUtils.createFloatBuffer(16);
    /**
     * Each buffer fits exactly four rings of four floats, so a fifth entry in COUNTS would
     * overflow all three buffers.
     */
    private static final java.nio.FloatBuffer RING_CAMS = BufferUtils.createFloatBuffer(16);
    private static final java.nio.FloatBuffer RING_WINDS = BufferUtils.createFloatBuffer(16);

    /**
     * Cloned so easing changes the live tint without altering the EMBER and ASH tables.
     */
    private static final float[] EMBER_NOW = EMBER[0].clone();
    private static final float[] ASH_NOW = ASH[0].clone();
    /**
     * GL ids for the half-resolution color texture and its framebuffer; zero means fit has not
     * created them yet.
     */
    private static int layer;
    private static int layerFrame;
    // Half-resolution depth copy and its framebuffer, filled by STORM_DEPTH.
    private static int lowDepth;
    private static int lowFrame;
    /**
     * Half the main target size, at least 1 pixel each way.
     */
    private static int layerWidth;
    private static int layerHeight;
    /**
     * Accumulated, surge-scaled time sent to the shader; reset to zero when the air is calm.
     */
    private static double phase;
    /**
     * Time stamp of the last drawn frame, turned into seconds by dividing by 1e9; zero marks the
     * next frame as a snap.
     */
    private static long frameAt;

    public static void onRenderNetherStormStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (!NetherAir.here(level)) {
            Diagnostics.skip(Diagnostics.NETHER_STORM, "not in the Nether");
            // Clearing frameAt makes the first frame back in the Nether snap the tints instead of
            // fading from stale colors.
            frameAt = 0;
            return;
        }
        if (!FxConfig.netherStorms) {
            Diagnostics.skip(Diagnostics.NETHER_STORM, "disabled");
            // frameAt is kept here, but the 0.1 s cap on dt bounds the jump when the effect is
            // turned back on.
            return;
        }
        float density = NetherDust.density();
        if (density < 0.01f) {
            phase = 0;
            frameAt = 0;
            Diagnostics.skip(Diagnostics.NETHER_STORM, "calm");
            return;
        }
        SkyProgram program = SkyProgram.NETHER_STORM;
        Camera camera = event.getCamera();
        if (!DynamicFogHandler.active() || ColorGrade.shaderPackActive() || !program.ready()
                || CameraFluid.of(camera) != FogType.NONE) {
            Diagnostics.skip(Diagnostics.NETHER_STORM, "fog handler off, shader pack, camera in a fluid or shader failed");
            return;
        }
        long now = Util.m_137569_();
        // A 50 ms gap gives dt 0.05, while a 2 s stall is capped at 0.1 so the phase and tints do
        // not leap.
        float dt = frameAt == 0 ? 0f : Math.min((now - frameAt) / 1_000_000_000f, 0.1f);
        boolean snap = frameAt == 0;
        frameAt = now;
        float surge = NetherDust.surge();
        // Phase runs at 1 unit per second when calm and at 1.9 when surge is 1.
        phase += dt * (1f + 0.9f * surge);
        int look = NetherAir.look();
        // Exponential easing with a 1.25 s time constant: at dt 0.05, k is about 0.039, so each
        // frame closes about 4% of the gap.
        float k = snap ? 1f : 1f - (float) Math.exp(-dt * 0.8f);
        for (int i = 0; i < 3; i++) {
            EMBER_NOW[i] += (EMBER[look][i] - EMBER_NOW[i]) * k;
            ASH_NOW[i] += (ASH[look][i] - ASH_NOW[i]) * k;
        }

        // Camera-relative matrix, offset by the fractional block position to keep float precision.
        Vec3 eye = camera.m_90583_();
        // Splitting off the whole block keeps the matrix small: an eye at x 1000.7 gives block
        // 1000 and fx about 0.7.
        double blockX = Math.floor(eye.f_82479_);
        double blockY = Math.floor(eye.f_82480_);
        double blockZ = Math.floor(eye.f_82481_);
        float fx = (float) (eye.f_82479_ - blockX);
        float fy = (float) (eye.f_82480_ - blockY);
        float fz = (float) (eye.f_82481_ - blockZ);
        MATRIX.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_()).translate(-fx, -fy, -fz);

        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        float[] fog = RenderSystem.getShaderFogColor();
        // Strength at or below 1 gives speed 1; strength 2 or more gives at most 1.35.
        float speed = 1f + 0.35f * Mth.m_14036_((float) FxConfig.netherStormStrength - 1f, 0f, 1f);
        float drive = (NetherDust.storm() * 0.55f + NetherDust.gust() * 0.45f)
                * (float) FxConfig.netherStormStrength * (1f + 0.3f * surge);
        // Eased 0..1 billow; zero until the drive passes 0.25.
        float billow = (float) Mth.m_14197_(Mth.m_14036_((drive - 0.25f) / 0.45f, 0f, 1f));

        Matrix4f projection = event.getProjectionMatrix();
        // Particles blend over the scene without writing depth; depth testing is enabled later
        // only for the first ring on the split path.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        // Split only when both extra programs are ready and the main target is the bound draw framebuffer.
        RenderTarget main = mc.m_91385_();
        boolean split = SkyProgram.STORM_DEPTH.ready() && SkyProgram.STORM_MIX.ready()
                && GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING) == main.f_83920_;
        int embersEnd;
        if (split) {
            // The depth copy is drawn as three vertices with blending off, so the half-size
            // texture gets sampled values rather than blends.
            fit(main.f_83915_, main.f_83916_);
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, lowFrame);
            GlStateManager._viewport(0, 0, layerWidth, layerHeight);
            RenderSystem.disableBlend();
            SkyProgram low = SkyProgram.STORM_DEPTH;
            low.begin();
            SkyProgram.texture(0, main.m_83980_());
            low.draw(3);
            low.end();
            main.m_83947_(true);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }

        program.begin();
        // Unit 1 gets the main target texture for the single pass; the split path later swaps it
        // for nothing or the low copy.
        SkyProgram.texture(1, mc.m_91385_().m_83980_());
        SkyProgram.texture(0, SkyProgram.texture(ATLAS));
        MATRIX.get(UPLOAD);
        GL20.glUniformMatrix4fv(program.uniform(0), false, UPLOAD);
        GL20.glUniform4f(program.uniform(1), fx, fy, fz, (float) phase);
        GL20.glUniform4f(program.uniform(5), EMBER_NOW[0], EMBER_NOW[1], EMBER_NOW[2], 1f);
        GL20.glUniform4f(program.uniform(6), ASH_NOW[0], ASH_NOW[1], ASH_NOW[2], 1f);
        // Brightened fog tint, capped at 1: a fog channel of 0.3 gives 0.49, and any channel of
        // 0.64 or more hits the cap.
        GL20.glUniform4f(program.uniform(7), Math.min(fog[0] * 1.5f + 0.04f, 1f),
                Math.min(fog[1] * 1.5f + 0.04f, 1f), Math.min(fog[2] * 1.5f + 0.04f, 1f), 1f);
        GL20.glUniform4f(program.uniform(8), fog[0] * 0.4f, fog[1] * 0.4f, fog[2] * 0.4f, 1f);
        GL20.glUniform3f(program.uniform(9), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(10), up.x(), up.y(), up.z());
        // Fog end is kept at least 16 blocks; the last component runs from 0.4 when calm to 1 at
        // full billow.
        GL20.glUniform4f(program.uniform(11), RenderSystem.getShaderFogStart(),
                Math.max(RenderSystem.getShaderFogEnd(), 16f), 1f, 0.4f + 0.6f * billow);
        GL20.glUniform4f(program.uniform(12), fog[0], fog[1], fog[2], 1f);

        // Wraps every hour of milliseconds so the float seconds stay at most 3600 and keep their
        // precision.
        float seconds = (Util.m_137550_() % 3_600_000L) / 1000f;
        float windX = NetherDust.windX();
        float windZ = NetherDust.windZ();
        int total = 0;
        // Cleared before refilling and flipped after, so each upload reads exactly the four rings
        // written this frame.
        RING_BOXES.clear();
        RING_CAMS.clear();
        RING_WINDS.clear();
        for (int i = 0; i < COUNTS.length; i++) {
            float[] b = BOXES[i];
            float share = i == 3 ? billow : Math.min(density * DENSITY[i], 1f);
            // Ceiling means any nonzero share draws at least one quad; the min keeps float
            // rounding from exceeding the ring's quad count.
            ACTIVE[i] = Math.min(COUNTS[i], (int) Math.ceil(COUNTS[i] * share));
            total += ACTIVE[i];
            RING_BOXES.put(b[0]).put(b[1]).put(b[2]).put(0f);
            // Camera position wrapped into this ring's box.
            RING_CAMS.put(wrap(eye.f_82479_, b[0])).put(wrap(eye.f_82480_, b[1])).put(wrap(eye.f_82481_, b[2])).put(1f);
            RING_WINDS.put(windX).put(windZ).put(SPEED[i] * speed).put(seconds);
        }
        RING_BOXES.flip();
        RING_CAMS.flip();
        RING_WINDS.flip();
        GL20.glUniform4fv(program.uniform(2), RING_BOXES);
        GL20.glUniform4fv(program.uniform(3), RING_CAMS);
        GL20.glUniform4fv(program.uniform(4), RING_WINDS);
        // Cumulative ring ends: active counts 1800, 234, 24 and 0 send 1800, 2034 and 2058.
        GL20.glUniform4f(program.uniform(13), ACTIVE[0], ACTIVE[0] + ACTIVE[1], ACTIVE[0] + ACTIVE[1] + ACTIVE[2], 0f);
        // Six vertices per quad, so ring 0 covers vertices 0 up to embersEnd.
        embersEnd = ACTIVE[0] * 6;
        if (!split) {
            // Single pass against the full-resolution depth texture.
            GL20.glUniform4f(program.uniform(14), projection.m22(), projection.m32(), 0f, 0f);
            program.draw(total * 6);
        } else {
            // First ring goes straight into the main target with depth testing.
            SkyProgram.texture(1, 0);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            GL20.glUniform4f(program.uniform(14), projection.m22(), projection.m32(), 1f, 0f);
            program.drawRange(0, embersEnd);
            RenderSystem.disableDepthTest();
            // With no quads beyond the first ring, the layer clear and mix are skipped entirely.
            if (total * 6 - embersEnd > 0) {
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, layerFrame);
                GlStateManager._viewport(0, 0, layerWidth, layerHeight);
                // Starts the layer fully transparent, so pixels left untouched add nothing when
                // mixed.
                GlStateManager._clearColor(0f, 0f, 0f, 0f);
                GlStateManager._clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.f_91002_);
                // Color is weighted by alpha while alpha accumulates with ONE, leaving
                // premultiplied color that matches the ONE, ONE_MINUS_SRC_ALPHA mix below.
                RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                SkyProgram.texture(1, lowDepth);
                // Remaining rings go into the half-resolution layer, tested against the low depth copy.
                GL20.glUniform4f(program.uniform(14), projection.m22(), projection.m32(), 0f, 0f);
                // Draws from the end of ring 0 to the end of the last active ring.
                program.drawRange(embersEnd, total * 6 - embersEnd);
                program.end();
                main.m_83947_(true);
                RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                SkyProgram mix = SkyProgram.STORM_MIX;
                // Full-screen triangle reading the main texture on unit 2, the low depth copy on
                // unit 1 and the storm layer on unit 0.
                mix.begin();
                SkyProgram.texture(2, main.m_83980_());
                SkyProgram.texture(1, lowDepth);
                SkyProgram.texture(0, layer);
                GL20.glUniform4f(mix.uniform(0), projection.m22(), projection.m32(), 0f, 0f);
                mix.draw(3);
                mix.end();
            } else {
                program.end();
            }
        }
        // The split path already ended the program in both of its branches, so only the single
        // pass ends it here.
        if (!split) {
            program.end();
        }

        // Restores the culling, depth and blend state the world renderer expects after this stage.
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        // The detail string is built only when detail is on; otherwise null is passed.
        Diagnostics.mark(Diagnostics.NETHER_STORM, Diagnostics.detail() ? String.format("look %d, density %.2f, surge %.2f, fog %.0f-%.0f",
                look, density, surge, RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd()) : null);
    }

    /** Creates or resizes the half-resolution color layer and the depth copy, each with its own framebuffer. */
    private static void fit(int w, int h) {
        // Integer halving rounds down, so 1921 by 1081 gives 960 by 540, and a 1-pixel target
        // still gets 1.
        int lw = Math.max(w / 2, 1);
        int lh = Math.max(h / 2, 1);
        // Reuses existing objects when the size is unchanged; on a resize the ids are kept and
        // only the storage is reallocated.
        if (layerFrame != 0 && lw == layerWidth && lh == layerHeight) {
            return;
        }
        layerWidth = lw;
        layerHeight = lh;
        if (layer == 0) {
            layer = GlStateManager._genTexture();
            GlStateManager._bindTexture(layer);
            // Linear filtering and edge clamping let the mix pass upscale the half-size layer
            // without wrapping at screen edges.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        }
        GlStateManager._bindTexture(layer);
        // Storage is allocated with no data; each use clears or overwrites the whole texture.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, lw, lh, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
        if (layerFrame == 0) {
            layerFrame = GlStateManager.glGenFramebuffers();
        }
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, layerFrame);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, layer, 0);

        if (lowDepth == 0) {
            lowDepth = GlStateManager._genTexture();
            GlStateManager._bindTexture(lowDepth);
            // Nearest filtering keeps depth values from being averaged across object edges.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        }
        GlStateManager._bindTexture(lowDepth);
        // Single-channel float color texture holding the copied depth.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, lw, lh, 0, GL11.GL_RED, GL11.GL_FLOAT, (ByteBuffer) null);
        if (lowFrame == 0) {
            lowFrame = GlStateManager.glGenFramebuffers();
        }
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, lowFrame);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, lowDepth, 0);
        GlStateManager._bindTexture(0);
    }

    /**
     * Returns a value in [0, size) for positive size, also for negatives: -5 in a 56-block box
     * gives 51.
     */
    private static float wrap(double value, float size) {
        return (float) (value - Math.floor(value / size) * size);
    }
}
