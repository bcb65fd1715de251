/*
 * Applies full-screen post-processing passes to the main render target: a world pass each frame
 * and a rim pass over the first-person view, fed by depth copies taken before and after entities
 * are drawn. The method `ensure` lazily builds a screen quad, a scratch target, optional
 * depth-copy targets and the shader effects. It rebuilds them when the main target's size, the
 * enabled feature mask or a reload request changes. The world pass writes back by exchanging color
 * textures between the scratch and main targets. The hand pass draws in place behind a texture
 * barrier when it can, and otherwise blits. All state is static and shared, and the depth captures
 * must run in order, terrain then entity, before `render` in the same frame, because `render`
 * clears their ready flags.
 */
package com.wellevo.linggango.linggango_tweaks.lumalight;

import com.wellevo.linggango.linggango_tweaks.client.F1Stages;
import com.wellevo.linggango.linggango_tweaks.client.ShaderPackCompat;
import com.wellevo.linggango.linggango_tweaks.client.perf.GpuProbe;
import com.wellevo.linggango.linggango_tweaks.config.LumalightConfig;
import com.wellevo.linggango.linggango_tweaks.mixin.lumalight.RenderTargetColorSwapAccessor;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.common.ForgeConfigSpec;

import org.joml.Matrix4f;
import org.lwjgl.opengl.ARBTextureBarrier;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL45C;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.opengl.NVTextureBarrier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder; the private constructor below keeps it from being instantiated.
 */
public final class PostEffectRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("linggango_tweaks/lumalight");
    /**
     * Feature bits combined by `featureMask`, so rim on gives 1 | 2 = 3. The same values are also
     * sent as the `RimMode` uniform: 1 for the world pass, 2 for the hand pass.
     */
    private static final int FEATURE_WORLD = 1;
    private static final int FEATURE_RIM = 2;

    /**
     * `handEffect` is only created when the rim bit is set, so null here means rim is not built.
     */
    private static EffectInstance worldEffect;
    private static EffectInstance handEffect;

    /**
     * Scratch color target the size of main; after a swapped draw it holds the previous frame's
     * texture and is drawn into again next frame.
     */
    private static RenderTarget work;
    /**
     * Both depth-copy targets exist only when the rim bit was built; the capture methods use
     * `entityDepth == null` as that test.
     */
    private static RenderTarget terrainDepth;
    private static RenderTarget entityDepth;
    /**
     * Full-screen quad in pixel coordinates, matching the orthographic projection built alongside
     * it.
     */
    private static VertexBuffer quad;

    // Cached write-targets for the in-place path; the two slots alternate.
    private static final int[] IN_PLACE_FBO = {-1, -1};
    /**
     * Texture id currently attached to each slot's FBO; -1 marks an empty slot and never matches a
     * real id.
     */
    private static final int[] IN_PLACE_COLOR = {-1, -1};
    /**
     * Completeness is recorded once when a texture is attached and is not rechecked on later cache
     * hits.
     */
    private static final boolean[] IN_PLACE_COMPLETE = new boolean[2];
    /**
     * Next slot to overwrite on a cache miss; it toggles between 0 and 1.
     */
    private static int inPlaceNext;
    private static int barrierMode = -1; // -1 unprobed, 0 none, 1 core, 2 ARB, 3 NV
    // Whether named-framebuffer (DSA) blits are available: GL 4.5 or
    // ARB_direct_state_access.
    private static boolean dsa;
    /**
     * -1 means nothing is built. These are also recorded after a failed build, so the failure is
     * not retried every frame at the same size.
     */
    private static int width = -1;
    private static int height = -1;
    private static int builtMask;
    /**
     * Latches a failed build until the size or mask changes or `reload` clears it.
     */
    private static boolean buildFailed;
    private static boolean reloadRequested;
    /**
     * The level the exposure smoothing belongs to; a different level resets the smoothing in
     * `beginFrame`.
     */
    private static ClientLevel exposureLevel;
    /**
     * Zero means no previous frame has been timed.
     */
    private static long lastFrameNanos;
    private static boolean terrainDepthReady;
    private static boolean entityDepthReady;
    /**
     * Smoothed sky-light level in the range 0..1, eased toward its target in `updateSkyExposure`.
     */
    private static float skyExposure;

    private PostEffectRenderer() {
    }

    /**
     * Per-frame world pass. It needs a level, a player, a non-empty main target and a successful
     * `ensure`. `beginFrame` must run before the exposure update because it supplies `dt`.
     */
    static void render() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || ShaderPackCompat.reducedVisuals()) {
            return;
        }
        RenderTarget main = minecraft.m_91385_();
        if (main.f_83915_ <= 0 || main.f_83916_ <= 0 || !ensure(main)) {
            return;
        }

        float dt = beginFrame(minecraft.f_91073_);
        updateSkyExposure(minecraft, dt);
        updateWorldUniforms(minecraft);
        GpuProbe.begin("luma_world");
        drawSwapped(worldEffect, main);
        GpuProbe.end("luma_world");

        // Clearing both flags makes the next frame's world pass treat entity depth as unseparated
        // unless both captures run again, so a stale copy is never read.
        terrainDepthReady = false;
        entityDepthReady = false;
    }

    /**
     * The flags are reset before any early return so that a skipped capture also disables
     * `captureEntityDepth`. This may rebuild resources through `ensure`.
     */
    static void captureTerrainDepth() {
        terrainDepthReady = false;
        entityDepthReady = false;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !LumalightConfig.RIM_ENABLED.get()
                || ShaderPackCompat.reducedVisuals()) {
            return;
        }
        RenderTarget main = minecraft.m_91385_();
        // A null `entityDepth` means the rim bit was not built, so there is nowhere to copy into.
        if (main.f_83915_ <= 0 || main.f_83916_ <= 0 || !ensure(main) || entityDepth == null) {
            return;
        }
        copyDepth(main, terrainDepth);
        terrainDepthReady = true;
    }

    /**
     * Runs only after a successful terrain capture in the same frame. It does not call `ensure`,
     * so the size check against the cached `width` and `height` guards against a resize since that
     * capture.
     */
    static void captureEntityDepth() {
        if (!terrainDepthReady) {
            return;
        }
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        if (main.f_83915_ != width || main.f_83916_ != height || entityDepth == null) {
            return;
        }
        GpuProbe.begin("luma_entity_depth");
        copyDepth(main, entityDepth);
        GpuProbe.end("luma_entity_depth");
        entityDepthReady = true;
    }

    // Copies only the depth buffer, with a DSA blit when available.
    private static void copyDepth(RenderTarget from, RenderTarget to) {
        if (dsa()) {
            // Depth blits in OpenGL must use `GL_NEAREST` filtering.
            GL45C.glBlitNamedFramebuffer(from.f_83920_, to.f_83920_,
                    0, 0, from.f_83915_, from.f_83916_, 0, 0, to.f_83915_, to.f_83916_,
                    GL11.GL_DEPTH_BUFFER_BIT, GL11.GL_NEAREST);
            return;
        }
        to.m_83945_(from);
        from.m_83947_(false);
    }

    /**
     * Rim pass for the first-person view. It is skipped when rim is off, when any of the listed
     * client-state conditions holds (for example spectator mode), or when `handEffect` was not
     * built.
     */
    public static void renderFirstPerson() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !LumalightConfig.RIM_ENABLED.get()
                || ShaderPackCompat.reducedVisuals()) {
            return;
        }
        if (F1Stages.hidesHands(minecraft.f_91066_.f_92062_)
                || !minecraft.f_91066_.m_92176_().m_90612_()
                || minecraft.m_91288_() instanceof LivingEntity living
                && living.m_5803_()
                || minecraft.f_91072_ == null
                || minecraft.f_91072_.m_105295_() == GameType.SPECTATOR) {
            return;
        }
        RenderTarget main = minecraft.m_91385_();
        if (main.f_83915_ <= 0 || main.f_83916_ <= 0 || !ensure(main) || handEffect == null) {
            return;
        }

        // The hand pass always reports entity depth as separated and uses mode 2.
        updateRimUniforms(handEffect, true, FEATURE_RIM, farPlane(minecraft));
        GpuProbe.begin("luma_hand");
        // Falls back to the blit path, not the swap path, when in-place drawing is unavailable.
        if (!drawInPlace(handEffect, main)) {
            draw(handEffect, main);
        }
        GpuProbe.end("luma_hand");
    }

    // Draws the effect straight back into the main color texture through a
    // cached FBO that has that texture as its color attachment, with a
    // texture barrier before the pass. Only used with NEAREST filtering on
    // the main target and when a barrier extension is available; otherwise
    // the caller falls back to the blit path.
    private static boolean drawInPlace(EffectInstance effect, RenderTarget main) {
        // The first call also probes the GL capabilities lazily.
        if (main.f_83922_ != GL11.GL_NEAREST || barrierMode() == 0) {
            return false;
        }
        int color = main.m_83975_();
        // `drawSwapped` exchanges main's color texture with the scratch one each frame, so main's
        // id alternates between two textures. Two cached slots can therefore cover both without
        // re-attaching.
        int slot = IN_PLACE_COLOR[0] == color ? 0
                : IN_PLACE_COLOR[1] == color ? 1 : -1;
        if (slot < 0) {
            // Round-robin over the two slots.
            slot = inPlaceNext;
            inPlaceNext ^= 1;
            // The FBO is generated once per slot and reused for every later texture attached to
            // that slot.
            if (IN_PLACE_FBO[slot] < 0) {
                IN_PLACE_FBO[slot] = GlStateManager.glGenFramebuffers();
            }
            GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, IN_PLACE_FBO[slot]);
            GlStateManager._glFramebufferTexture2D(GlConst.GL_FRAMEBUFFER, GlConst.GL_COLOR_ATTACHMENT0,
                    GlConst.GL_TEXTURE_2D, color, 0);
            IN_PLACE_COLOR[slot] = color;
            IN_PLACE_COMPLETE[slot] =
                    GlStateManager.glCheckFramebufferStatus(GlConst.GL_FRAMEBUFFER)
                            == GlConst.GL_FRAMEBUFFER_COMPLETE;
        } else {
            GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, IN_PLACE_FBO[slot]);
        }
        // An incomplete FBO is left bound for reuse, so main is rebound before reporting failure
        // and letting the caller blit instead.
        if (!IN_PLACE_COMPLETE[slot]) {
            main.m_83947_(true);
            return false;
        }

        // The cached FBO is not the target's own, so the viewport is set explicitly to the built
        // size.
        GlStateManager._viewport(0, 0, width, height);
        // Required before the pass because the effect samples the same texture it writes.
        textureBarrier();
        RenderSystem.disableBlend();
        effect.m_108966_();
        drawQuad();
        effect.m_108965_();
        // Rebinds main so later rendering does not go into the cached FBO.
        main.m_83947_(true);
        return true;
    }

    /**
     * Probes once and prefers core GL 4.5, then ARB, then NV. For example, a context without 4.5
     * but with `ARB_texture_barrier` gives 2. The DSA flag is set as a side effect, which is why
     * `dsa()` calls this first.
     */
    private static int barrierMode() {
        if (barrierMode < 0) {
            GLCapabilities caps = GL.getCapabilities();
            dsa = caps.OpenGL45 || caps.GL_ARB_direct_state_access;
            barrierMode = caps.OpenGL45 ? 1
                    : caps.GL_ARB_texture_barrier ? 2
                    : caps.GL_NV_texture_barrier ? 3 : 0;
        }
        return barrierMode;
    }

    private static boolean dsa() {
        barrierMode();
        return dsa;
    }

    // A recycled main-target id can alias a stale cache entry otherwise.
    public static void targetRebuilt() {
        IN_PLACE_COLOR[0] = -1;
        IN_PLACE_COLOR[1] = -1;
    }

    private static void textureBarrier() {
        // Relies on `barrierMode` having been probed already; an unprobed or zero mode issues
        // nothing.
        switch (barrierMode) {
            case 1 -> GL45C.glTextureBarrier();
            case 2 -> ARBTextureBarrier.glTextureBarrier();
            case 3 -> NVTextureBarrier.glTextureBarrierNV();
            default -> {}
        }
    }

    /**
     * Callers run this between the effect's two calls, which bracket the draw.
     */
    private static void drawQuad() {
        quad.m_85921_();
        quad.m_166882_();
        VertexBuffer.m_85931_();
    }

    // Swapped-texture path: draw into the scratch target, then exchange the
    // color textures of the two targets instead of copying the result back.
    private static void drawSwapped(EffectInstance effect, RenderTarget main) {
        // The swap needs both targets at the same size; otherwise blit.
        if (work.f_83915_ != main.f_83915_ || work.f_83916_ != main.f_83916_) {
            draw(effect, main);
            return;
        }
        work.m_83947_(true);
        RenderSystem.disableBlend();
        effect.m_108966_();
        drawQuad();
        effect.m_108965_();

        // After the exchange, main holds the freshly drawn texture and work holds the old frame
        // for the next pass. The accessor ids and the FBO attachments must change together, or the
        // Java-side ids would disagree with what each framebuffer actually draws to.
        int frame = main.m_83975_();
        int fresh = work.m_83975_();
        ((RenderTargetColorSwapAccessor) main).linggango$lumaSetColorTextureId(fresh);
        ((RenderTargetColorSwapAccessor) work).linggango$lumaSetColorTextureId(frame);
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, work.f_83920_);
        GlStateManager._glFramebufferTexture2D(GlConst.GL_FRAMEBUFFER, GlConst.GL_COLOR_ATTACHMENT0,
                GlConst.GL_TEXTURE_2D, frame, 0);
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, main.f_83920_);
        GlStateManager._glFramebufferTexture2D(GlConst.GL_FRAMEBUFFER, GlConst.GL_COLOR_ATTACHMENT0,
                GlConst.GL_TEXTURE_2D, fresh, 0);
        // Leaves main bound for the rendering that follows.
        main.m_83947_(true);
    }

    // Blit path: draw into the scratch target and copy its color to the
    // main target.
    private static void draw(EffectInstance effect, RenderTarget main) {
        work.m_83947_(true);
        RenderSystem.disableBlend();
        effect.m_108966_();
        drawQuad();
        effect.m_108965_();

        if (dsa()) {
            GL45C.glBlitNamedFramebuffer(work.f_83920_, main.f_83920_,
                    0, 0, width, height, 0, 0, width, height,
                    GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
            main.m_83947_(true);
            return;
        }

        // Without DSA, the read and draw framebuffers are bound separately before the blit.
        GlStateManager._glBindFramebuffer(GlConst.GL_READ_FRAMEBUFFER, work.f_83920_);
        GlStateManager._glBindFramebuffer(GlConst.GL_DRAW_FRAMEBUFFER, main.f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        main.m_83947_(true);
    }

    /**
     * The world bit is set if rim, cartoon or celestial lighting is on, and the rim bit only if
     * rim is on. For example, only atmosphere plus celestial gives 1, rim alone gives 3, and
     * everything off gives 0, so nothing is built.
     */
    private static int featureMask() {
        boolean rim = LumalightConfig.RIM_ENABLED.get();
        return (rim || LumalightConfig.CARTOON_ENABLED.get() || celestialEnabled()
                ? FEATURE_WORLD : 0) | (rim ? FEATURE_RIM : 0);
    }

    /**
     * Celestial lighting needs both the atmosphere option and its own option on.
     */
    private static boolean celestialEnabled() {
        return LumalightConfig.ATMOSPHERE_ENABLED.get()
                && LumalightConfig.CELESTIAL_LIGHTING_ENABLED.get();
    }

    /**
     * Returns whether the passes are usable. A pending reload tears everything down first. The
     * fast path skips rebuilding when the size and mask match and the last attempt either built,
     * failed, or had nothing to build.
     */
    private static boolean ensure(RenderTarget main) {
        if (reloadRequested) {
            closeNow();
            reloadRequested = false;
        }
        int mask = featureMask();
        if (width == main.f_83915_ && height == main.f_83916_
                && builtMask == mask
                && (work != null || buildFailed || mask == 0)) {
            return work != null;
        }

        // Frees any old targets before rebuilding; this also resets the exposure tracking.
        closeNow();
        width = main.f_83915_;
        height = main.f_83916_;
        builtMask = mask;
        // The size and mask are already recorded, so later frames with mask 0 hit the fast path
        // and return false without rebuilding.
        if (mask == 0) {
            return false;
        }
        try {
            build(main, mask);
            return true;
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Could not create the LumaLight post-processing passes", exception);
            // `closeNow` resets the size, mask and `buildFailed`, so they are written again
            // afterwards. A failure at 1920x1080 with mask 3 then stays latched until a resize, a
            // feature change or a reload.
            closeNow();
            buildFailed = true;
            width = main.f_83915_;
            height = main.f_83916_;
            builtMask = mask;
            return false;
        }
    }

    private static void build(RenderTarget main, int mask) throws IOException {
        Minecraft minecraft = Minecraft.m_91087_();
        // The pixel-space orthographic projection places the quad's z of 500 inside the 0.1..1000
        // depth range.
        Matrix4f projection = new Matrix4f().setOrtho(0.0F, main.f_83915_, 0.0F, main.f_83916_, 0.1F, 1000.0F);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        buffer.m_5483_(0.0D, 0.0D, 500.0D).m_5752_();
        buffer.m_5483_(main.f_83915_, 0.0D, 500.0D).m_5752_();
        buffer.m_5483_(main.f_83915_, main.f_83916_, 500.0D).m_5752_();
        buffer.m_5483_(0.0D, main.f_83916_, 500.0D).m_5752_();
        quad = new VertexBuffer(VertexBuffer.Usage.STATIC);
        quad.m_85921_();
        quad.m_231221_(buffer.m_231175_());
        VertexBuffer.m_85931_();

        // The scratch target needs no depth buffer.
        work = target(main, false);
        worldEffect = effect(minecraft, "world", main, projection);
        // Without rim there are no copies, so both depth samplers read main's live depth, the same
        // source as `DepthSampler`.
        if ((mask & FEATURE_RIM) == 0) {
            worldEffect.m_108954_("TerrainDepthSampler", main::m_83980_);
            worldEffect.m_108954_("EntityDepthSampler", main::m_83980_);
            return;
        }
        terrainDepth = target(main, true);
        entityDepth = target(main, true);
        // With rim, the world pass reads terrain depth from the copy taken in captureTerrainDepth
        // and entity depth from the copy taken in captureEntityDepth.
        worldEffect.m_108954_("TerrainDepthSampler", terrainDepth::m_83980_);
        worldEffect.m_108954_("EntityDepthSampler", entityDepth::m_83980_);

        // The hand pass runs after entities are drawn and reads main's live depth for both
        // samplers.
        handEffect = effect(minecraft, "rim_light", main, projection);
        handEffect.m_108954_("TerrainDepthSampler", main::m_83980_);
        handEffect.m_108954_("EntityDepthSampler", main::m_83980_);
    }

    private static RenderTarget target(RenderTarget main, boolean depth) {
        // Created at the main target's current size; a resize triggers a rebuild through `ensure`.
        TextureTarget target = new TextureTarget(main.f_83915_, main.f_83916_, depth,
                Minecraft.f_91002_);
        // Depth targets mirror the main target's stencil setup.
        if (depth && main.isStencilEnabled()) {
            target.enableStencil();
        }
        return target;
    }

    private static EffectInstance effect(Minecraft minecraft, String name,
            RenderTarget main, Matrix4f projection) throws IOException {
        EffectInstance effect = new EffectInstance(minecraft.m_91098_(),
                "linggango_tweaks:lumalight_" + name);
        // Samplers are passed as method references rather than fixed ids, so they follow main's
        // current texture after the swap path exchanges ids.
        effect.m_108954_("DiffuseSampler", main::m_83975_);
        effect.m_108954_("DepthSampler", main::m_83980_);
        // Set only at build time; they stay correct because any resize rebuilds the effects.
        effect.m_108960_("ProjMat").m_5679_(projection);
        effect.m_108960_("OutSize").m_7971_((float) main.f_83915_, (float) main.f_83916_);
        return effect;
    }

    private static float farPlane(Minecraft minecraft) {
        // Clamped to at least 16.
        return Math.max(minecraft.f_91063_.m_172790_(), 16.0F);
    }

    private static void updateSkyExposure(Minecraft minecraft, float dt) {
        // The target stays 0 unless the level's dimension flag is set; light levels 0..15 map to
        // 0..1.
        float target = 0.0F;
        if (minecraft.f_91074_ != null && minecraft.f_91073_.m_6042_().f_223549_()) {
            target = minecraft.f_91073_.m_45517_(LightLayer.SKY,
                    minecraft.f_91074_.m_20183_()) / 15.0F;
        }
        // Frame-rate-independent easing with a half-life of about 0.32 s. At dt = 1/60 the blend
        // is about 0.036, so one frame moves from 0 toward 1 by about 0.036; at the 0.1 s cap the
        // blend is about 0.197.
        float blend = 1.0F - (float) Math.exp(-dt * 2.2F);
        skyExposure = Mth.m_14179_(blend, skyExposure, target);
    }

    private static void updateWorldUniforms(Minecraft minecraft) {
        EffectInstance effect = worldEffect;
        ClientLevel level = minecraft.f_91073_;
        // The cartoon option is the master switch for every per-feature flag below.
        boolean enabled = LumalightConfig.CARTOON_ENABLED.get();
        float daylight = AtmosphereEngine.daylight(level);
        float rain = level.m_46722_(1.0F);
        float thunder = level.m_46661_(1.0F);

        set4(effect, "ScreenTime", width, height, level.m_46467_() / 20.0F, daylight);
        set4(effect, "WeatherPoster", rain, thunder,
                LumalightConfig.POSTERIZATION_LEVELS.get().intValue(),
                LumalightConfig.POSTERIZATION_STRENGTH.get().floatValue());
        set4(effect, "Flags0", flag(LumalightConfig.POSTERIZATION, enabled),
                flag(LumalightConfig.CONTACT_SHADOWS, enabled),
                flag(LumalightConfig.SKY_OUTLINES, enabled),
                flag(LumalightConfig.WATER_RIMS, enabled));
        set4(effect, "Flags1", flag(LumalightConfig.LEAF_RIMS, enabled),
                flag(LumalightConfig.CHROMATIC_EDGES, enabled),
                flag(LumalightConfig.NIGHT_EMISSIVE, enabled),
                flag(LumalightConfig.WEATHER_PALETTE, enabled));
        set4(effect, "SunLight",
                LumalightConfig.SUNLIGHT_RED.get().floatValue(),
                LumalightConfig.SUNLIGHT_GREEN.get().floatValue(),
                LumalightConfig.SUNLIGHT_BLUE.get().floatValue(),
                LumalightConfig.SUNLIGHT_STRENGTH.get().floatValue());
        set4(effect, "MoonLight",
                LumalightConfig.MOONLIGHT_RED.get().floatValue(),
                LumalightConfig.MOONLIGHT_GREEN.get().floatValue(),
                LumalightConfig.MOONLIGHT_BLUE.get().floatValue(),
                LumalightConfig.MOONLIGHT_STRENGTH.get().floatValue());
        set4(effect, "Celestial", celestialEnabled() ? 1.0F : 0.0F, skyExposure,
                level.m_6042_().f_223549_() ? 1.0F : 0.0F,
                enabled ? 1.0F : 0.0F);
        // Entity depth counts as separated only when rim copies were built and the entity capture
        // ran this frame.
        updateRimUniforms(effect, (builtMask & FEATURE_RIM) != 0 && entityDepthReady,
                FEATURE_WORLD, farPlane(minecraft));
    }

    private static void updateRimUniforms(EffectInstance effect, boolean entitySeparated,
            int mode, float farPlane) {
        float maxDistance = LumalightConfig.RIM_MAX_DISTANCE.get().floatValue();
        set4(effect, "RimData", entitySeparated ? 1.0F : 0.0F,
                LumalightConfig.RIM_THICKNESS.get().floatValue(),
                LumalightConfig.RIM_STRENGTH.get().floatValue(),
                LumalightConfig.RIM_DARKNESS_CUTOFF.get().floatValue());
        set4(effect, "RimColor",
                LumalightConfig.RIM_COLOR_RED.get().floatValue(),
                LumalightConfig.RIM_COLOR_GREEN.get().floatValue(),
                LumalightConfig.RIM_COLOR_BLUE.get().floatValue(),
                LumalightConfig.RIM_SCENE_INFLUENCE.get().floatValue());
        set4(effect, "DepthData",
                LumalightConfig.RIM_DEPTH_THRESHOLD.get().floatValue(),
                maxDistance, 0.05F, farPlane);
        set1(effect, "RimMode", mode);
    }

    private static float flag(ForgeConfigSpec.BooleanValue value, boolean master) {
        return master && value.get() ? 1.0F : 0.0F;
    }

    // Only upload uniform values that changed.
    private static void set1(EffectInstance effect, String name, float value) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null && uniform.m_166761_().get(0) != value) {
            uniform.m_5985_(value);
        }
    }

    private static void set4(EffectInstance effect, String name, float x, float y, float z, float w) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform == null) {
            return;
        }
        // Compares against the uniform's stored values so an unchanged vector is not set again.
        FloatBuffer values = uniform.m_166761_();
        if (values.get(0) != x || values.get(1) != y
                || values.get(2) != z || values.get(3) != w) {
            uniform.m_5805_(x, y, z, w);
        }
    }

    /**
     * Starts with a 1/60 s step whenever the level changes, including on the first world after
     * `closeNow`. Later frames use the elapsed time capped at 0.1 s, so a 250 ms stall yields 0.1.
     */
    private static float beginFrame(ClientLevel level) {
        if (exposureLevel != level) {
            exposureLevel = level;
            lastFrameNanos = 0L;
            skyExposure = 0.0F;
        }

        long now = System.nanoTime();
        float dt = lastFrameNanos == 0L ? 1.0F / 60.0F
                : Math.min((now - lastFrameNanos) / 1_000_000_000.0F, 0.1F);
        lastFrameNanos = now;
        return dt;
    }

    /**
     * Deferred: the teardown happens in the next `ensure`, and clearing the failure latch makes
     * that call try to build again.
     */
    static void reload() {
        reloadRequested = true;
        buildFailed = false;
    }

    /**
     * Immediate teardown, unlike `reload`.
     */
    static void close() {
        closeNow();
    }

    /**
     * Releases every effect, target, the quad and the in-place FBOs, then resets all state.
     * Because this also clears `buildFailed` and `reloadRequested`, `ensure` re-sets the failure
     * fields after calling it.
     */
    private static void closeNow() {
        if (worldEffect != null) worldEffect.close();
        if (handEffect != null) handEffect.close();
        if (work != null) work.m_83930_();
        if (terrainDepth != null) terrainDepth.m_83930_();
        if (entityDepth != null) entityDepth.m_83930_();
        if (quad != null) quad.close();
        for (int i = 0; i < 2; i++) {
            if (IN_PLACE_FBO[i] >= 0) {
                GlStateManager._glDeleteFramebuffers(IN_PLACE_FBO[i]);
            }
            IN_PLACE_FBO[i] = -1;
            IN_PLACE_COLOR[i] = -1;
            IN_PLACE_COMPLETE[i] = false;
        }
        quad = null;
        worldEffect = null;
        handEffect = null;
        work = null;
        terrainDepth = null;
        entityDepth = null;
        width = height = -1;
        builtMask = 0;
        buildFailed = false;
        reloadRequested = false;
        exposureLevel = null;
        lastFrameNanos = 0L;
        terrainDepthReady = false;
        entityDepthReady = false;
        skyExposure = 0.0F;
    }
}
