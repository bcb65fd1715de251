package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Sun glow, moon corona and the animated sun burst, batched as quads into one shader.
 *
 * Position, size and tint arrive as uniform arrays rather than vertices. The tints are
 * premultiplied by their alpha and rounded down to 8-bit steps. The burst is drawn from
 * its own texture strip, or its pixel-art twin when pixel art is enabled.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class SkyGlow {

    private SkyGlow() {
    }

    private static final ResourceLocation BURST = new ResourceLocation("let_there_be_atmosphere", "textures/environment/sun_burst.png");
    private static final ResourceLocation BURST_PIXEL = new ResourceLocation("let_there_be_atmosphere", "textures/environment/sun_burst_pixel.png");

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "let_there_be_atmosphere", "textures/environment/sky_glow.png");
    private static final float DISTANCE = 100.0f;
    private static final float SUN_SIZE = 30.0f;
    private static final float MOON_SIZE = 20.0f;
    private static final float GLOW_U = 0.0f;
    private static final float RAYS_U = 0.5f;
    private static final float RAY_SPIN = 0.0012f;
    private static final float VISIBLE = 0.004f;
    private static final int BURST_FRAMES = 8;

    private static final float BURST_SIZE = 84.0f;

    private static final Matrix4f MATRIX = new Matrix4f();
    static final Vector3f CENTER = new Vector3f();
    /** Screen axes of the glow's plane, carrying the rays' rotation to the shader. */
    private static final Vector3f AXIS_U = new Vector3f(1, 0, 0);
    private static final Vector3f AXIS_V = new Vector3f(0, 1, 0);
    /** Sunrise or sunset color, and by how much (see {@link DayCurves#sunriseSunset(float, float[])}). */
    private static final float[] SUNSET = new float[4];
    private static final Matrix4f IDENTITY = new Matrix4f();
    /** Projection times model-view, for the on-screen test. */
    private static final Matrix4f CLIP = new Matrix4f();
    private static final Vector4f CORNER = new Vector4f();
    /** Per batched quad: center (x, y, z, texture u) and size (half width, half height, rotation cos, rotation sin). */
    private static final float[] QUAD_CENTER = new float[4 * 6];
    private static final float[] QUAD_SIZE = new float[4 * 6];
    /** Per batched quad: premultiplied tint (r, g, b) and span. */
    private static final float[] QUAD_TINT = new float[4 * 6];
    static int quads;
    /** The burst's opacity in this frame. */
    private static float burst;

    public static void onRenderSkyStage(RenderLevelStageEvent event) {
        // Drawing after cutout blocks, with depth test on, lets terrain already in the depth
        // buffer hide the glow.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        if (!(DynamicFogHandler.active() && (FxConfig.skyGlowEnabled || FxConfig.sunBurst))) {
            Diagnostics.skip(Diagnostics.GLOW, "disabled");
            return;
        }
        ClientLevel level = SkyGate.sky(event, Diagnostics.GLOW, true);
        if (level == null) {
            return;
        }

        float partialTick = event.getPartialTick();
        float clear = (1.0f - level.m_46722_(partialTick)) * open(level, event.getCamera().m_90583_());
        if (clear < VISIBLE) {
            Diagnostics.skip(Diagnostics.GLOW, "the sky is covered");
            return;
        }

        float angle = level.m_46942_(partialTick) * 6.2831855f;
        float elevation = Mth.m_14089_(angle);
        // The remainder is taken before the partial tick is added, so the float holds small values
        // and keeps its sub-tick precision.
        float dayTime = level.m_46468_() % 24000L + partialTick;
        /* Fades in as the sun climbs from just below the horizon. */
        float rise = clear * smooth(-0.12f, 0.08f, elevation);
        // The sun glow reaches half strength at elevation -0.02, midway between -0.12 and 0.08,
        // and full strength from 0.08.
        float sun = FxConfig.skyGlowEnabled ? rise * (float) FxConfig.sunGlowStrength : 0.0f;
        // Kept in a field because draw() reads it after the sun and moon glow batches.
        burst = FxConfig.sunBurst ? rise * (float) FxConfig.sunBurstStrength : 0.0f;

        float night = Mth.m_14036_(DayCurves.starBrightness(dayTime) * 2.0f, 0.0f, 1.0f);
        float moon = clear * smooth(-0.12f, 0.08f, -elevation) * night * level.m_46940_()
                * (float) FxConfig.moonGlowStrength;
        // The moon glow stays on while sky glow is off only if StarSky.on() is true.
        if (!FxConfig.skyGlowEnabled && !StarSky.on()) {
            moon = 0.0f;
        }
        if (sun < VISIBLE && moon < VISIBLE && burst < VISIBLE) {
            Diagnostics.skip(Diagnostics.GLOW, "sun and moon are down");
            return;
        }

        /* The celestial rotation: the sun at +Y, the moon at -Y. */
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_())
                .rotateY(-1.5707964f)
                .rotateX(angle);

        // The rotation points +Y at the sun, so the rotated X and Z span the plane that faces it.
        MATRIX.transformDirection(1.0f, 0.0f, 0.0f, AXIS_U);
        MATRIX.transformDirection(0.0f, 0.0f, 1.0f, AXIS_V);
        draw(sun, moon, dayTime, Tempo.ticks(partialTick));
        // Reset to the defaults so a later flush() draws without this frame's celestial plane.
        AXIS_U.set(1.0f, 0.0f, 0.0f);
        AXIS_V.set(0.0f, 1.0f, 0.0f);
        Diagnostics.mark(Diagnostics.GLOW, Diagnostics.detail() ? String.format("sun %.2f, moon %.2f", sun, moon) : null);
    }

    private static void draw(float sun, float moon, float dayTime, double ticks) {
        // The first quad of a pass must go to slot 0; draw() and onScreen() read the batch from
        // slot 0 up.
        quads = 0;
        if (sun >= VISIBLE) {
            /* Slot 0 is reserved for the bounding quad of the layered draw. */
            quads = 1;
            MATRIX.transformPosition(0.0f, DISTANCE, 0.0f, CENTER);
            boolean set = DayCurves.sunriseSunset(dayTime, SUNSET);
            float warm = set ? SUNSET[3] : 0.0f;
            float face = Mth.m_14179_(warm, 1.0f, SUNSET[0]);
            float middle = Mth.m_14179_(warm, 0.95f, SUNSET[1]);
            float low = Mth.m_14179_(warm, 0.86f, SUNSET[2]);
            float surface = SUN_SIZE * (1.0f + warm * 0.6f);
            float spin = (float) (ticks * RAY_SPIN);
            add(surface * 3.2f, surface * 3.2f, 1.0f, 0.0f, GLOW_U, face, middle, low, 0.6f * sun);
            add(surface * 9.0f, surface * 9.0f, 1.0f, 0.0f, GLOW_U, face, middle, low, 0.2f * sun);
            add(surface * 14.0f, surface * 0.8f, 1.0f, 0.0f, GLOW_U, face, middle, low, 0.22f * sun);
            add(surface * 7.0f, surface * 7.0f, Mth.m_14089_(spin), Mth.m_14031_(spin), RAYS_U,
                    face, middle, low, 0.16f * sun);
            /* The bounding extents of all rotated layers, written into slot 0. */
            float outX = 0.0f;
            float outY = 0.0f;
            // Each layer's half extents are its rotated rectangle's bounds, hx·|cos| + hy·|sin|.
            // At sunSetting 0 with surface 30, the flat layer gives outX 210 and rays at 45° give
            // outY 148.5.
            for (int i = 1; i < quads; i++) {
                int q = i * 4;
                float c = Math.abs(QUAD_SIZE[q + 2]);
                float s = Math.abs(QUAD_SIZE[q + 3]);
                outX = Math.max(outX, QUAD_SIZE[q] * c + QUAD_SIZE[q + 1] * s);
                outY = Math.max(outY, QUAD_SIZE[q] * s + QUAD_SIZE[q + 1] * c);
            }
            QUAD_CENTER[0] = CENTER.x;
            QUAD_CENTER[1] = CENTER.y;
            QUAD_CENTER[2] = CENTER.z;
            QUAD_CENTER[3] = 0.0f;
            QUAD_SIZE[0] = outX;
            QUAD_SIZE[1] = outY;
            QUAD_SIZE[2] = 1.0f;
            QUAD_SIZE[3] = 0.0f;
            QUAD_TINT[0] = QUAD_TINT[1] = QUAD_TINT[2] = QUAD_TINT[3] = 1.0f;
            // The layered pass tests and draws only slot 0, as 6 vertices, so the bounding quad
            // must cover every layer.
            draw(TEXTURE, -1.0f, true);
            // Cleared so the moon batch starts at slot 0 and flush(TEXTURE) does not draw the sun
            // layers again.
            quads = 0;
        }
        if (moon >= VISIBLE) {
            MATRIX.transformPosition(0.0f, -DISTANCE, 0.0f, CENTER);
            add(MOON_SIZE * 3.5f, MOON_SIZE * 3.5f, 1.0f, 0.0f, GLOW_U, 0.74f, 0.82f, 1.0f, 0.35f * moon);
            add(MOON_SIZE * 8.0f, MOON_SIZE * 8.0f, 1.0f, 0.0f, GLOW_U, 0.74f, 0.82f, 1.0f, 0.10f * moon);
        }

        flush(TEXTURE);

        if (burst >= VISIBLE) {
            quads = 0;
            MATRIX.transformPosition(0.0f, DISTANCE, 0.0f, CENTER);
            boolean set = DayCurves.sunriseSunset(dayTime, SUNSET);
            float warm = set ? SUNSET[3] : 0.0f;
            // With sunScale 1.5 the burst is 126 wide.
            float size = BURST_SIZE * Mth.m_14036_((float) FxConfig.sunScale, 0.1f, 5.0f);
            /* One animation frame every three ticks, cycling through the strip. */
            int frame = (int) ((ticks % 24000.0) / 3.0) % BURST_FRAMES;
            add(size, size, 1.0f, 0.0f, frame / (float) BURST_FRAMES, 1.0f,
                    Mth.m_14179_(warm, 0.97f, 0.86f), Mth.m_14179_(warm, 0.90f, 0.66f), burst, 0.25f);
            // Drawn as a separate flush because it uses its own texture and premultiplied blending
            // with an explicit opacity.
            flush(FxConfig.pixelArt ? BURST_PIXEL : BURST, burst);
        }
    }

    /** Draw what has been batched. */
    static void flush() {
        flush(TEXTURE);
    }

    static void flush(ResourceLocation texture) {
        flush(texture, -1.0f);
    }

    static void flush(ResourceLocation texture, float opacity) {
        draw(texture, opacity, false);
    }

    private static void draw(ResourceLocation texture, float opacity, boolean layered) {
        SkyProgram program = SkyProgram.GLOW;
        // A layered draw tests only the bounding quad in slot 0; otherwise every batched quad is
        // tested.
        if (quads == 0 || !program.ready() || !onScreen(layered ? 1 : quads)) {
            return;
        }

        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        /* Layered: additive; with an opacity: premultiplied over, alpha kept; otherwise additive by source alpha. */
        if (layered) {
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        } else if (opacity >= 0.0f) {
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        } else {
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        }
        // Depth writes are off while drawing and turned back on afterwards, so overlapping glows
        // don't hide each other.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);

        program.begin();
        SkyProgram.texture(0, SkyProgram.texture(texture));
        program.transform(0, IDENTITY);
        /* (opacity given, opacity, layered pass, unused) */
        GL20.glUniform4f(program.uniform(4), opacity >= 0.0f ? 1.0f : 0.0f, Math.max(opacity, 0.0f),
                layered ? 1.0f : 0.0f, 0.0f);
        GL20.glUniform4fv(program.uniform(1), QUAD_CENTER);
        GL20.glUniform4fv(program.uniform(2), QUAD_SIZE);
        GL20.glUniform4fv(program.uniform(3), QUAD_TINT);
        GL20.glUniform3f(program.uniform(5), AXIS_U.x, AXIS_U.y, AXIS_U.z);
        GL20.glUniform3f(program.uniform(6), AXIS_V.x, AXIS_V.y, AXIS_V.z);
        // Six vertices per quad: two triangles.
        program.draw(layered ? 6 : quads * 6);
        program.end();

        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /** Whether any of the first {@code count} batched quads is within the view frustum. */
    private static boolean onScreen(int count) {
        CLIP.set(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
        for (int quad = 0; quad < count; quad++) {
            int q = quad * 4;
            float hx = QUAD_SIZE[q];
            float hy = QUAD_SIZE[q + 1];
            float c = QUAD_SIZE[q + 2];
            float s = QUAD_SIZE[q + 3];
            /* Count the corners outside each clip plane. */
            int left = 0;
            int right = 0;
            int low = 0;
            int high = 0;
            int behind = 0;
            for (int corner = 0; corner < 4; corner++) {
                float sa = (corner & 1) == 0 ? -1.0f : 1.0f;
                float sb = (corner & 2) == 0 ? -1.0f : 1.0f;
                // Corner offset rotated by the quad's own angle, in the plane of AXIS_U and
                // AXIS_V.
                float u = sa * hx * c - sb * hy * s;
                float v = sa * hx * s + sb * hy * c;
                CLIP.transform(CORNER.set(QUAD_CENTER[q] + u * AXIS_U.x + v * AXIS_V.x,
                        QUAD_CENTER[q + 1] + u * AXIS_U.y + v * AXIS_V.y,
                        QUAD_CENTER[q + 2] + u * AXIS_U.z + v * AXIS_V.z, 1.0f));
                if (CORNER.x < -CORNER.w) {
                    left++;
                }
                if (CORNER.x > CORNER.w) {
                    right++;
                }
                if (CORNER.y < -CORNER.w) {
                    low++;
                }
                if (CORNER.y > CORNER.w) {
                    high++;
                }
                // A corner with w ≤ 0 lies behind the eye.
                if (CORNER.w <= 0.0f) {
                    behind++;
                }
            }
            /* Rejected only when all four corners lie outside the same plane. */
            if (left < 4 && right < 4 && low < 4 && high < 4 && behind < 4) {
                return true;
            }
        }
        return false;
    }

    static void add(float width, float height, float cos, float sin, float u, float r, float g, float b, float a) {
        add(width, height, cos, sin, u, r, g, b, a, 1.0f);
    }

    /** Batches one quad at {@link #CENTER}; the tint is premultiplied by {@code a}. */
    static void add(float width, float height, float cos, float sin, float u, float r, float g, float b, float a, float span) {
        // The arrays hold six quads. The sun pass uses five, counting slot 0.
        int q = quads * 4;
        QUAD_CENTER[q] = CENTER.x;
        QUAD_CENTER[q + 1] = CENTER.y;
        QUAD_CENTER[q + 2] = CENTER.z;
        QUAD_CENTER[q + 3] = u;
        QUAD_SIZE[q] = width * 0.5f;
        QUAD_SIZE[q + 1] = height * 0.5f;
        QUAD_SIZE[q + 2] = cos;
        QUAD_SIZE[q + 3] = sin;
        // Quantising after premultiplying means a faint layer can drop to zero. For example, 0.002
        // × 255 truncates to 0.
        QUAD_TINT[q] = byteOf(r * a);
        QUAD_TINT[q + 1] = byteOf(g * a);
        QUAD_TINT[q + 2] = byteOf(b * a);
        QUAD_TINT[q + 3] = span;
        quads++;
    }

    /** Rounds down to an 8-bit step. */
    private static float byteOf(float value) {
        // The cast truncates toward zero and nothing is clamped, so 1.2 gives 306/255, which is
        // still 1.2.
        return (int) (value * 255) / 255.0f;
    }

    /**
     * Whether the burst stands in for the vanilla sun disc: it is enabled, its shader is
     * ready, and nothing that hides the sky (fluid, blindness, darkness) applies.
     */
    public static boolean replacesSun() {
        // Written as !(x <= 0) so that a NaN strength counts as enabled.
        if (!(DynamicFogHandler.active() && FxConfig.sunBurst && !(FxConfig.sunBurstStrength <= 0.0))
                || !SkyProgram.GLOW.ready()) {
            return false;
        }
        // These are the same blindness, darkness and fluid checks as SkyGate.unobstructed, without
        // a diagnostics report.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && (mc.f_91074_.m_21023_(MobEffects.f_19610_)
                || mc.f_91074_.m_21023_(MobEffects.f_216964_))) {
            return false;
        }
        return CameraFluid.of(mc.f_91063_.m_109153_()) == FogType.NONE;
    }

    /** How open the sky is at the eye; see {@link DynamicFogHandler#skyVisibility()}. */
    static float open(ClientLevel level, Vec3 eye) {
        // The larger of the two wins. Sky light 8 gives 0.5 and sky light 10 gives about 0.84.
        return Math.max(DynamicFogHandler.skyVisibility(),
                smooth(4.0f, 12.0f, level.m_45517_(LightLayer.SKY, BlockPos.m_274446_(eye))));
    }

    static float smooth(float edge0, float edge1, float x) {
        // Smoothstep. When the two edges are equal the division has no finite result.
        float t = Mth.m_14036_((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }
}
