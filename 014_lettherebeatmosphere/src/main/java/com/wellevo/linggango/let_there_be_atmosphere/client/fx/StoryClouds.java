package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

/**
 * Storybook clouds: a blocky deck of shaded cells built from a blob field,
 * meshed off the render thread and drawn in a depth pass and a color pass.
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class StoryClouds {
    private StoryClouds() {}

    private static final ValueNoise NOISE = new ValueNoise(7717L);

    /** Drift in blocks per game tick at speed 1. */
    private static final float DRIFT_PER_TICK = 0.36f;

    private static final int ANCHOR_SLACK = 8;
    /** Cap on the mesh's cell radius. */
    private static final int MAX_RADIUS_CELLS = 48;

    /** Fraction of the reach where the fade begins. */
    private static final float FADE_START = 0.55f;

    // The second coverage field is the same world field sampled from a far-away
    // offset, so the upper deck gets its own cloud layout.
    private static final float SECOND_SEED = 311f;

    private static ShaderInstance shader;
    private static AbstractUniform cloudOffset;
    private static AbstractUniform fadeRange;
    private static AbstractUniform fogTint;
    private static AbstractUniform sunDir;
    private static AbstractUniform skyTint;
    private static AbstractUniform cellSize;
    private static AbstractUniform lightUniform;
    private static AbstractUniform pastelUniform;
    private static AbstractUniform depthPass;

    /** Face ids: 0.0 on the underside, 0.2 on the top, 0.4/0.6/0.8/1.0 on the four side walls. */
    private static final float TOP = 0.2f, BOTTOM = 0.0f, WEST = 0.4f, EAST = 0.6f, NORTH = 0.8f, SOUTH = 1.0f;

    private static ShaderInstance farShader;

    private static VertexBuffer buffer;
    /** The shape the current buffer was built from. */
    private static Shape drawn;

    /**
     * The mesher runs on one daemon thread, so builds never overlap and the shared builder is used
     * by one build at a time.
     */
    private static final ExecutorService MESHER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LTBA cloud mesher");
        t.setDaemon(true);
        return t;
    });
    private static CompletableFuture<Mesh> pending;
    /** Bumped on discard so a mesh built against the old world is thrown away on arrival. */
    private static int generation;
    /** Rebuild regardless of the drift window. */
    private static boolean forced = true;
    private static boolean failed;

    /** Occluder map for the cloud shadows: 8-bit cover, white where the cloud sits. */
    private static int shadowTexture;
    /** The shape baked into the occluder map; no map until one has been uploaded. */
    private static Shape shadowShape;

    public static boolean shouldRender(ClientLevel level) {
        return DynamicFogHandler.active()
            && StoryCloudConfig.enabled
            && shader != null
            && SkyGate.overworldLike(level)
            && !Float.isNaN(level.m_104583_().m_108871_())
            // Only while the camera is in open air.
            && CameraFluid.of(Minecraft.m_91087_().f_91063_.m_109153_()) == FogType.NONE;
    }

    /** Rebuild the mesh on the next frame and allow another attempt after a failure. */
    public static void invalidate() {
        forced = true;
        failed = false;
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // The discard is queued through Minecraft.execute rather than run in the event, because it
        // closes a GL buffer.
        if (event.getLevel().m_5776_()) Minecraft.m_91087_().execute(StoryClouds::discard);
    }

    private static void discard() {
        // Bumping the generation makes a build that is still in flight land as stale.
        generation++;
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
        drawn = null;
        forced = true;
    }

    public static void render(PoseStack pose, Matrix4f projection, float partialTick,
                              double camX, double camY, double camZ) {
        ClientLevel level = Minecraft.m_91087_().f_91063_ == null ? null : Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        double cell = StoryCloudConfig.cellSize;
        // The deck drifts with the wind, computed in double.
        double wind = Wind.time() * 20.0 * DRIFT_PER_TICK * StoryCloudConfig.speed;
        // Only x carries the wind, because the deck drifts along x alone. The anchor can lag the
        // camera by up to ANCHOR_SLACK cells before a rebuild.
        int cellX = Mth.m_14107_((camX + wind) / cell);
        int cellZ = Mth.m_14107_(camZ / cell);

        collect();
        // The fog horizon is part of the signature too.
        int signature = StoryCloudConfig.signature() * 31
            + Float.hashCode(DynamicFogHandler.cloudFogEnd());
        // Only one build is in flight at a time. After a failure nothing is rebuilt until
        // invalidate() clears the flag.
        if (pending == null && !failed
            && (forced || drawn == null || drawn.signature() != signature
                || Math.abs(cellX - drawn.anchorX()) > ANCHOR_SLACK
                || Math.abs(cellZ - drawn.anchorZ()) > ANCHOR_SLACK)) {
            forced = false;
            Shape shape = shape(signature, cellX, cellZ, (float) cell);
            // The generation is captured here so collect() can tell whether a discard happened
            // while this build was in flight.
            int built = generation;
            pending = CompletableFuture.supplyAsync(() -> mesh(shape, built), MESHER);
        }

        // Nothing drawn means nothing counted.
        if (buffer == null || drawn == null) {
            Diagnostics.skip(Diagnostics.STORY, pending != null ? "first mesh still building" : "mesh came out empty");
            return;
        }

        Vec3 cloud = level.m_104808_(partialTick);
        float r = (float) cloud.f_82479_, g = (float) cloud.f_82480_, b = (float) cloud.f_82481_;
        int tint = StoryCloudConfig.tintHex;
        // A negative value turns the tint off. Otherwise the value is unpacked as 0xRRGGBB.
        if (tint >= 0) {
            float t = Mth.m_14036_((float) StoryCloudConfig.tintStrength, 0f, 1f);
            r = Mth.m_14179_(t, r, ((tint >> 16) & 255) / 255f);
            g = Mth.m_14179_(t, g, ((tint >> 8) & 255) / 255f);
            b = Mth.m_14179_(t, b, (tint & 255) / 255f);
        }

        float baseY = level.m_104583_().m_108871_() + (float) StoryCloudConfig.heightOffset;
        float reach = drawn.reach();

        // This puts the anchor cell's corner in camera space. Example: anchor 10, cell 12, wind 30
        // and camX 100 give 120 - 30 - 100 = -10 along x.
        cloudOffset.m_5889_((float) (drawn.anchorX() * cell - wind - camX),
            (float) (baseY - camY),
            (float) (drawn.anchorZ() * cell - camZ));
        // Example: with reach 192 the fade runs from 105.6 to 192.
        fadeRange.m_7971_(reach * FADE_START, reach);
        // Clear weather uses the configured fog fade; storms push it toward full.
        fogTint.m_5985_(Mth.m_14179_(WeatherStorms.fogK(),
            Mth.m_14036_((float) StoryCloudConfig.fogFade, 0f, 1f), 1f));
        float sunAngle = level.m_46942_(partialTick) * 6.2831855f;
        float actualEast = -Mth.m_14031_(sunAngle);   // true sun direction (+y = up)
        float actualUp = Mth.m_14089_(sunAngle);
        // Day reaches a little past the horizon; at night only a faint
        // fraction of light is left.
        boolean day = actualUp > -0.1f;
        float warmBlend = SkyGlow.smooth(-0.1f, 0.25f, actualUp);
        float brightness = day
            ? warmBlend
            : 0.25f * SkyGlow.smooth(0.1f, 0.4f, -actualUp);
        // Twilight warmth: how close the sun sits to the horizon. Only by day.
        float warmth = day ? (1f - SkyGlow.smooth(0.08f, 0.4f, actualUp))
            * SkyGlow.smooth(-0.12f, 0.02f, actualUp) : 0f;
        // At night the light comes from the opposite side, so the direction flips.
        sunDir.m_5889_(day ? actualEast : -actualEast, day ? actualUp : -actualUp, 0f);
        // Sky color at the camera for the shader's sky tint.
        Vec3 sky = ViewCapture.skyColor(level, Minecraft.m_91087_().f_91063_.m_109153_().m_90583_(), partialTick);
        skyTint.m_5805_((float) sky.f_82479_, (float) sky.f_82480_,
            (float) sky.f_82481_,
            VividSky.on() ? VividSky.strength() * 0.85f : 0f);
        cellSize.m_5985_((float) cell);
        // These are the lighting toggle, then brightness dimmed by up to 70% in rain, then warmth,
        // then shading (1 when on, 0.4 when off).
        lightUniform.m_5805_(StoryCloudConfig.lighting ? 1f : 0f,
            brightness * (1f - 0.7f * level.m_46722_(partialTick)),
            warmth,
            drawn.shaded() ? 1f : 0.4f);

        // Soft edges only when the blur is ready and the main target is the bound draw framebuffer.
        boolean softFirst = StoryCloudConfig.softEdges > 0 && CloudBlur.ready()
            && GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING) == Minecraft.m_91087_().m_91385_().f_83920_;

        // [base, thickness, base, thickness]: one pair per deck, for the blur.
        deckUniform[0] = baseY - (float) camY;
        deckUniform[1] = drawn.thickness();
        // The second deck's base is the first deck's base plus its offset. Without a second deck
        // its thickness is 0.
        deckUniform[2] = deckUniform[0] + drawn.secondOffset();
        deckUniform[3] = drawn.second() ? drawn.thickness() : 0f;

        if (StoryCloudConfig.pastel) {
            float rain = level.m_46722_(partialTick);
            // Day weight for the hue wash, and night weight for the moonlit tone.
            float strength = SkyGlow.smooth(-0.22f, 0.02f, actualUp) * (1f - 0.8f * rain);
            float dark = (1f - SkyGlow.smooth(-0.3f, -0.05f, actualUp)) * (1f - rain);
            // By day the color moves toward the tint's hue at full value.
            float nightLift = 0.1f + 0.12f * level.m_46940_();
            float tPeak = Math.max(r, Math.max(g, b));
            // The tint is normalised to its peak channel. A near-black tint falls back to white.
            float tHr = tPeak > 0.001f ? r / tPeak : 1f;
            float tHg = tPeak > 0.001f ? g / tPeak : 1f;
            float tHb = tPeak > 0.001f ? b / tPeak : 1f;
            r = Mth.m_14179_(strength, Mth.m_14179_(dark, r, nightLift * 0.8f), tHr);
            g = Mth.m_14179_(strength, Mth.m_14179_(dark, g, nightLift * 0.9f), tHg * Mth.m_14179_(warmth, 1f, 0.86f));
            b = Mth.m_14179_(strength, Mth.m_14179_(dark, b, nightLift * 1.35f), tHb * Mth.m_14179_(warmth, 1f, 0.8f));
            pastelUniform.m_5805_(1f,
                Mth.m_14179_(warmth, 0.68f, 0.5f) * Mth.m_14179_(dark, 1f, 0.6f),
                0.06f, softFirst ? 1f : 0f);
        } else {
            pastelUniform.m_5805_(0f, 1f, 0f, softFirst ? 1f : 0f);
        }

        draw(pose.m_85850_().m_252922_(), projection, r, g, b, softFirst);

        Diagnostics.mark(Diagnostics.STORY, Diagnostics.detail()
            ? String.format("reach %.0f, %d cells, second layer %s", reach,
            drawn.radius() * 2 + 1, drawn.second() ? "on" : "off")
            : null);
    }

    private static void draw(Matrix4f view, Matrix4f projection, float r, float g, float b, boolean softFirst) {
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        if (softFirst) CloudBlur.begin(target);
        // Clouds test against the main target's depth.
        shader.m_173350_("DepthSampler", target.m_83980_());
        RenderSystem.setShaderColor(r, g, b, 1f);
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ONE,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableCull();
        if (shader.f_173308_ != null) shader.f_173308_.m_5679_(view);
        if (shader.f_173309_ != null) shader.f_173309_.m_5679_(projection);
        if (shader.f_173312_ != null) shader.f_173312_.m_5941_(RenderSystem.getShaderColor());
        if (shader.f_173317_ != null) shader.f_173317_.m_5941_(RenderSystem.getShaderFogColor());

        // Pass 1: no color writes, depth writes on, clip distance 0 enabled.
        depthPass.m_5985_(1f);
        shader.m_173363_();
        buffer.m_85921_();
        RenderSystem.colorMask(false, false, false, false);
        // The clip distance is enabled only for the depth pass.
        GL11.glEnable(GL30.GL_CLIP_DISTANCE0);
        CaptureHook.probeBegin("cloud_depth");
        buffer.m_166882_();
        CaptureHook.probeEnd("cloud_depth");
        GL11.glDisable(GL30.GL_CLIP_DISTANCE0);
        RenderSystem.colorMask(true, true, true, true);

        // Pass 2: color on, depth writes frozen.
        RenderSystem.depthMask(false);
        depthPass.m_5985_(0f);
        // shader.apply() already uploaded DepthPass as 1 for the depth pass, so the switch to 0
        // has to be uploaded by hand before the second draw. Otherwise the color pass would still
        // run with the depth-pass value.
        if (depthPass instanceof Uniform uniform) uniform.m_85633_();
        // With the blur, the color pass blends premultiplied.
        if (softFirst) RenderSystem.blendFuncSeparate(
            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        CaptureHook.probeBegin("cloud_color");
        buffer.m_166882_();
        CaptureHook.probeEnd("cloud_color");

        // Depth writes, culling, blend and color are restored before the blur takes over.
        RenderSystem.depthMask(true);
        shader.m_173362_();
        VertexBuffer.m_85931_();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        if (softFirst) CloudBlur.end(target, view, projection, deckUniform, (float) StoryCloudConfig.softEdges);
    }

    /** Per-deck [base, thickness] pairs handed to the blur. */
    private static final float[] deckUniform = new float[4];

    private static void collect() {
        if (pending == null || !pending.isDone()) return;
        Mesh mesh;
        try {
            mesh = pending.join();
        } catch (RuntimeException e) {
            pending = null;
            failed = true;
            // An exception can leave the shared builder partway through a build, so the next build
            // starts with a fresh one.
            builder = null;
            Diagnostics.LOG.error("[atmosphere] storybook cloud mesh failed to build", e);
            return;
        }
        pending = null;
        // A discard happened while this mesh was building, so it belongs to the old world. Its
        // rendered buffer is handed back instead of being uploaded.
        if (mesh.generation() != generation) {
            if (mesh.rendered() != null) mesh.rendered().m_231200_();
            return;
        }
        drawn = mesh.shape();
        uploadShadow(mesh);
        // An empty mesh still updates drawn and the shadow map, but the old buffer goes, so
        // render() skips drawing.
        if (mesh.rendered() == null) {
            if (buffer != null) {
                buffer.close();
                buffer = null;
            }
            return;
        }
        // The vertex buffer is created once and refilled on later uploads.
        if (buffer == null) buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        buffer.m_231221_(mesh.rendered());
        VertexBuffer.m_85931_();
    }

    /** One build's inputs. */
    private record Shape(int signature, int anchorX, int anchorZ, int radius, float cell,
                         float reach, float thickness, float alpha, float bottomAlpha, float topAlpha,
                         boolean shaded, float fx, float fz,
                         float variation, float detail, float threshold,
                         boolean second, float secondOffset, float secondThreshold) {}

    /** The cover map rides out beside the quads, ready for upload. */
    private record Mesh(Shape shape, int generation, BufferBuilder.RenderedBuffer rendered, ByteBuffer cover) {}

    /** Reused across builds: the mesher is single-threaded. */
    private static BufferBuilder builder;
    /** Ascending sorted sample of the detail-blended field, for coverage thresholds. */
    private static float[] quantiles;
    private static float quantilesDetail = Float.NaN;

    private static Shape shape(int signature, int cellX, int cellZ, float cell) {
        // The radius covers the fog distance plus the anchor slack.
        int radius = Mth.m_14045_(Mth.m_14167_(DynamicFogHandler.cloudFogEnd() / cell)
            + ANCHOR_SLACK + 1, 12, MAX_RADIUS_CELLS);
        // Reach stays ANCHOR_SLACK + 1 cells inside the mesh, so it remains covered until the next
        // rebuild. Example: radius 48 and cell 12 give min(1000, 39 * 12) = 468.
        float reach = Math.min(DynamicFogHandler.cloudFogEnd(),
            (radius - ANCHOR_SLACK - 1) * cell);
        float alpha = (float) StoryCloudConfig.alpha;
        float detail = Mth.m_14036_((float) StoryCloudConfig.detail, 0f, 0.9f);
        return new Shape(signature, cellX, cellZ, radius, cell, reach,
            (float) StoryCloudConfig.thickness,
            alpha, alpha * (1f - (float) StoryCloudConfig.bottomFade),
            alpha * (1f - (float) StoryCloudConfig.topFade),
            StoryCloudConfig.shading,
            0.16f / (float) StoryCloudConfig.widthScale,
            0.16f / (float) StoryCloudConfig.lengthScale,
            Mth.m_14036_((float) StoryCloudConfig.heightVariation, 0f, 1f),
            detail, threshold((float) StoryCloudConfig.coverage, detail),
            StoryCloudConfig.secondLayer, (float) StoryCloudConfig.secondOffset,
            threshold((float) StoryCloudConfig.secondCoverage, detail));
    }

    private static Mesh mesh(Shape shape, int built) {
        // Span is always odd, so the anchor cell is the centre one.
        int span = shape.radius() * 2 + 1;
        float[] grid = occupancy(shape, span, shape.threshold(), 0f);
        float[] second = shape.second()
            ? occupancy(shape, span, shape.secondThreshold(), SECOND_SEED)
            : null;

        // Only the lower deck goes into the shadow cover map.
        ByteBuffer cover = BufferUtils.createByteBuffer(span * span);
        // Bytes run x across and z down, matching the texture's rows. -1 is the byte 255, which is
        // full cover.
        for (float value : grid) cover.put(value > 0f ? (byte) -1 : 0);
        cover.flip();
        return new Mesh(shape, built, build(shape, grid, second), cover);
    }

    /** Uploads the cover map into the shadow texture. */
    private static void uploadShadow(Mesh mesh) {
        int span = mesh.shape().radius() * 2 + 1;
        if (shadowTexture == 0) {
            shadowTexture = GlStateManager._genTexture();
            GlStateManager._bindTexture(shadowTexture);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL13.GL_CLAMP_TO_BORDER);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL13.GL_CLAMP_TO_BORDER);
            // With clamp-to-border, samples outside the map read 0, meaning no cover and so no
            // shadow.
            GL11.glTexParameterfv(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_BORDER_COLOR, new float[]{0f, 0f, 0f, 0f});
            // Alpha reads the red channel.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL33.GL_TEXTURE_SWIZZLE_A, GL11.GL_RED);
        }
        GlStateManager._bindTexture(shadowTexture);
        SkyHeights.unpack();
        // Rows are span bytes long, and span is always odd, so rows are not 4-byte aligned.
        // Alignment drops to 1 for the upload and returns to the default 4 afterwards.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 1);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R8, span, span, 0,
            GL11.GL_RED, GL11.GL_UNSIGNED_BYTE, mesh.cover());
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        shadowShape = mesh.shape();
    }

    /** The live cover map's texture (0 = no cloud shadows to take). */
    static int shadowTexture() {
        // This stays 0 until a cover map has been uploaded, even after the texture exists.
        return shadowShape == null ? 0 : shadowTexture;
    }

    /**
     * Fills out with the camera's position in cover-map texels (x, z), the deck
     * base relative to the camera, the cell size, the map span, the deck
     * thickness and the second deck's offset (0 without one).
     * False when there is no map to sample.
     */
    static boolean shadowFrame(ClientLevel level, float partialTick, double camX, double camY, double camZ, float[] out) {
        Shape shape = shadowShape;
        if (shape == null || shadowTexture == 0) return false;
        double cell = shape.cell();
        double wind = Wind.time() * 20.0 * DRIFT_PER_TICK * StoryCloudConfig.speed;
        double minX = (shape.anchorX() - shape.radius()) * cell - wind;
        double minZ = (shape.anchorZ() - shape.radius()) * cell;
        // These are camera coordinates in texels of the map. Example: anchor 10, radius 25, cell
        // 12 and wind 0 give minX = -180, so camX 0 lands at texel 15.
        out[0] = (float) ((camX - minX) / cell);
        out[1] = (float) ((camZ - minZ) / cell);
        // This uses the same base height as render(), so the shadows line up with the drawn deck.
        out[2] = level.m_104583_().m_108871_() + (float) StoryCloudConfig.heightOffset - (float) camY;
        out[3] = (float) cell;
        out[4] = shape.radius() * 2 + 1;
        out[5] = shape.thickness();
        out[6] = shape.second() ? shape.secondOffset() : 0f;
        return true;
    }

    private static BufferBuilder.RenderedBuffer build(Shape shape, float[] grid, float[] second) {
        int span = shape.radius() * 2 + 1;
        // Round keeps the deck a disc rather than a square slab at the horizon.
        float limit = (shape.radius() - 0.5f) * shape.cell();
        BufferBuilder out = builder;
        if (out == null) out = builder = new BufferBuilder(1 << 20);
        out.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        emit(out, shape, grid, span, 0f, limit);
        if (second != null) emit(out, shape, second, span, shape.secondOffset(), limit);
        return out.m_231168_();
    }

    /** Height grid of one threshold over the current drift window; 0 where empty. */
    private static float[] occupancy(Shape shape, int span, float threshold, float seedOffset) {
        float[] grid = new float[span * span];
        int radius = shape.radius();
        for (int z = 0; z < span; z++) {
            // The seed offset is added after scaling, so it is in noise units. 311 at the default
            // 0.16 step is about 1944 cells away.
            float nz = (shape.anchorZ() + z - radius) * shape.fz() + seedOffset;
            for (int x = 0; x < span; x++) {
                float nx = (shape.anchorX() + x - radius) * shape.fx() + seedOffset;
                if (field(nx, nz, shape.detail()) <= threshold) continue;
                // The occupied cell's height, from a separate noise sample.
                float height = shape.variation() <= 0f ? 1f
                    : Mth.m_14179_(NOISE.at(nx * 1.7f + SECOND_SEED, nz * 1.7f + SECOND_SEED),
                    1f - shape.variation(), 1f);
                // Keep a sliver so an occupied cell is never flat.
                grid[z * span + x] = Math.max(0.05f, height);
            }
        }
        return grid;
    }

    /**
     * Storybook puffs: one soft round blob per unit cell, blended with noise;
     * detail sets the share of the noise.
     */
    private static float field(float x, float z, float detail) {
        // Blobs live in unit cells: a cheap grid hash places one soft disc per cell.
        int cx = Mth.m_14143_(x);
        int cz = Mth.m_14143_(z);
        float blob = 0f;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                int gx = cx + dx, gz = cz + dz;
                int hash = blobHash(gx, gz);
                // Hash bytes give the blob's position inside its cell and its radius.
                float bx = gx + 0.15f + ((hash & 255) / 255f) * 0.7f;
                float bz = gz + 0.15f + (((hash >>> 8) & 255) / 255f) * 0.7f;
                float br = 0.3f + (((hash >>> 16) & 255) / 255f) * 0.5f;
                float dxb = x - bx, dzb = z - bz;
                float dist = Mth.m_14116_(dxb * dxb + dzb * dzb);
                // The value is 1 at a blob centre, 0 at its rim and negative outside. The nearest
                // or largest blob wins.
                blob = Math.max(blob, 1f - dist / br);
            }
        }
        // Detail is clamped to at most 0.9, so the blob share never drops below 0.55.
        return blob * (1f - detail * 0.5f) + NOISE.at(x * 2.4f, z * 2.4f) * detail * 0.5f;
    }

    private static int blobHash(int x, int z) {
        // The hash depends only on the cell coordinates, so a world cell gets the same blob on
        // every rebuild.
        int h = x * 0x27D4EB2D ^ z * 0x165667B1;
        h = (h ^ (h >>> 15)) * 0x85EBCA6B;
        h = (h ^ (h >>> 13)) * 0xC2B2AE35;
        return h ^ (h >>> 16);
    }

    /** Threshold (snapped to the sample grid) giving about this coverage fraction. */
    private static float threshold(float coverage, float detail) {
        // Nothing can exceed MAX_VALUE, so the grid comes out empty. The next line's -MAX_VALUE
        // lets every cell pass.
        if (coverage <= 0f) return Float.MAX_VALUE;
        if (coverage >= 1f) return -Float.MAX_VALUE;
        float[] table = quantiles(detail);
        // Example: coverage 0.3 over the 16384 samples picks index round(0.7 * 16383) = 11468.
        // About 30% of samples lie above that value.
        int index = Mth.m_14045_(Math.round((1f - coverage) * (table.length - 1)), 0, table.length - 1);
        return table[index];
    }

    /** Sorted sample of the blended field, cached per detail value. */
    private static float[] quantiles(float detail) {
        if (quantiles != null && detail == quantilesDetail) return quantiles;
        final int side = 128;
        float[] values = new float[side * side];
        for (int z = 0; z < side; z++) {
            for (int x = 0; x < side; x++) {
                // The 0.16 step matches fx and fz when both scales are 1. The table depends only
                // on detail, so it is cached per detail value.
                values[z * side + x] = field(x * 0.16f, z * 0.16f, detail);
            }
        }
        Arrays.sort(values);
        quantiles = values;
        quantilesDetail = detail;
        return quantiles;
    }

    private static void emit(BufferBuilder out, Shape shape, float[] occupied, int span, float bottom, float limit) {
        int radius = shape.radius();
        float cell = shape.cell();
        float thickness = shape.thickness();
        float reachSq = limit * limit;
        // Near cells first.
        for (int ordered : nearFirst(span)) {
            int x = ordered % span;
            int z = ordered / span;
            float height = occupied[z * span + x];
            if (height <= 0f) continue;
            float x0 = (x - radius) * cell;
            float z0 = (z - radius) * cell;
            float cx = x0 + cell * 0.5f;
            float cz = z0 + cell * 0.5f;
            // Cells whose centre falls outside limit are dropped, which trims the square grid to a
            // disc.
            if (cx * cx + cz * cz > reachSq) continue;
            float x1 = x0 + cell;
            float z1 = z0 + cell;
            float top = bottom + thickness * height;

            // Mask of the empty neighbour columns, handed to the top and bottom faces.
            boolean n0 = empty(occupied, span, x - 1, z), n1 = empty(occupied, span, x + 1, z);
            boolean n2 = empty(occupied, span, x, z - 1), n3 = empty(occupied, span, x, z + 1);
            // Bits are 1 for west, 2 for east, 4 for north and 8 for south. Example: west and
            // north empty gives 5 / 15, about 0.33. An isolated cell gives 1 and a fully enclosed
            // one gives 0.
            int setMask = (n0 ? 1 : 0) | (n1 ? 2 : 0) | (n2 ? 4 : 0) | (n3 ? 8 : 0);
            float occ = setMask / 15.0f;

            // Top.
            OPEN[3] = OPEN[2] = OPEN[1] = OPEN[0] = occ;
            quad(out, TOP, shape.topAlpha(), bottom, thickness,
                x0, top, z0, x1, top, z0, x1, top, z1, x0, top, z1);
            // Bottom (face points down).
            quad(out, BOTTOM, shape.bottomAlpha(), bottom, thickness,
                x0, bottom, z1, x1, bottom, z1, x1, bottom, z0, x0, bottom, z0);
            // Side walls always carry 0 in this slot.
            OPEN[0] = OPEN[1] = OPEN[2] = OPEN[3] = 0f;
            // Sides rise from the neighbour column's top.
            float b0 = sideBase(occupied, span, x - 1, z, bottom, thickness);
            // A wall is emitted only where the neighbour column is lower than this one. A
            // neighbour that is equal or taller hides it, and off the grid the wall starts at the
            // deck bottom.
            if (b0 < top) quad(out, WEST, shape.alpha(), bottom, thickness,
                x0, b0, z0, x0, b0, z1, x0, top, z1, x0, top, z0); // west
            float b1 = sideBase(occupied, span, x + 1, z, bottom, thickness);
            if (b1 < top) quad(out, EAST, shape.alpha(), bottom, thickness,
                x1, b1, z1, x1, b1, z0, x1, top, z0, x1, top, z1); // east
            float b2 = sideBase(occupied, span, x, z - 1, bottom, thickness);
            if (b2 < top) quad(out, NORTH, shape.alpha(), bottom, thickness,
                x1, b2, z0, x0, b2, z0, x0, top, z0, x1, top, z0); // north
            float b3 = sideBase(occupied, span, x, z + 1, bottom, thickness);
            if (b3 < top) quad(out, SOUTH, shape.alpha(), bottom, thickness,
                x0, b3, z1, x1, b3, z1, x1, top, z1, x0, top, z1); // south
        }
    }

    /** Cell indices ordered by squared distance from the centre, ascending. */
    private static int[] nearFirst;
    private static int nearFirstSpan;

    private static int[] nearFirst(int span) {
        if (nearFirst != null && nearFirstSpan == span) return nearFirst;
        int centre = span / 2;
        // The order is cached per span and rebuilt only when the radius changes. Indices at equal
        // distance keep their index order.
        nearFirst = IntStream.range(0, span * span).boxed()
            .sorted(Comparator.comparingInt(i -> {
                int dx = i % span - centre, dz = i / span - centre;
                return dx * dx + dz * dz;
            }))
            .mapToInt(Integer::intValue).toArray();
        nearFirstSpan = span;
        return nearFirst;
    }

    private static boolean empty(float[] grid, int span, int x, int z) {
        return x < 0 || z < 0 || x >= span || z >= span || grid[z * span + x] <= 0f;
    }

    /** Top of the neighbour column, or the deck bottom where there is none. */
    private static float sideBase(float[] grid, int span, int x, int z, float bottom, float thickness) {
        if (x < 0 || z < 0 || x >= span || z >= span) return bottom;
        float neighbour = grid[z * span + x];
        return neighbour <= 0f ? bottom : bottom + thickness * neighbour;
    }

    /** Far-clouds shader handle. */
    public static ShaderInstance farCloudShader() {
        return farShader;
    }

    /** Per-vertex values for the next quad, four corners in mesh order. */
    private static final float[] OPEN = {0.5f, 0.5f, 0.5f, 0.5f};

    /**
     * Emits one quad; each vertex color carries the face id, the height within
     * the deck, its OPEN value and the clamped alpha.
     */
    private static void quad(BufferBuilder out, float tint, float alpha, float bottom, float thickness,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        float a = Mth.m_14036_(alpha, 0f, 1f);
        // The guard keeps a zero thickness from dividing by zero.
        float invThickness = 1f / Math.max(thickness, 1e-3f);
        // Color carries the face id, the height fraction within the deck (0 to 1), the OPEN value
        // and the alpha.
        out.m_5483_(ax, ay, az).m_85950_(tint, Mth.m_14036_((ay - bottom) * invThickness, 0f, 1f), OPEN[0], a).m_5752_();
        out.m_5483_(bx, by, bz).m_85950_(tint, Mth.m_14036_((by - bottom) * invThickness, 0f, 1f), OPEN[1], a).m_5752_();
        out.m_5483_(cx, cy, cz).m_85950_(tint, Mth.m_14036_((cy - bottom) * invThickness, 0f, 1f), OPEN[2], a).m_5752_();
        out.m_5483_(dx, dy, dz).m_85950_(tint, Mth.m_14036_((dy - bottom) * invThickness, 0f, 1f), OPEN[3], a).m_5752_();
    }

    /** Registers the cloud shaders and picks up their uniforms. */
    @Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class CloudShaders {
        private CloudShaders() {}

        @SubscribeEvent
        public static void onRegisterCloudShaders(RegisterShadersEvent event) throws IOException {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("let_there_be_atmosphere", "story_clouds"),
                    DefaultVertexFormat.f_85815_),
                loaded -> {
                    cloudOffset = loaded.m_173356_("CloudOffset");
                    fadeRange = loaded.m_173356_("FadeRange");
                    fogTint = loaded.m_173356_("FogTint");
                    sunDir = loaded.m_173356_("SunDir");
                    skyTint = loaded.m_173356_("SkyTint");
                    cellSize = loaded.m_173356_("CellSize");
                    lightUniform = loaded.m_173356_("Light");
                    pastelUniform = loaded.m_173356_("Pastel");
                    depthPass = loaded.m_173356_("DepthPass");
                    // The shader is assigned last, so shouldRender() only sees it once every
                    // uniform field is set.
                    shader = loaded;
                });
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("let_there_be_atmosphere", "clouds_far"),
                    DefaultVertexFormat.f_85815_),
                loaded -> farShader = loaded);
        }
    }

}
