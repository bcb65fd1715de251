/*
 * Draws a biome-tinted mist and a lava surface band over the Nether view, with all state held in
 * static fields that the three event handlers share. Each client tick samples the floor height
 * near the player, at most once every 20 ticks, into floorTarget. The AFTER_LEVEL handler first
 * calls ease to blend LOOK, lavaRed and floor toward their targets. It then runs three programs: a
 * march at quarter resolution into glow, a soften pass from glow into soft, and a screen-blended
 * composite onto the main target. The AFTER_CUTOUT_BLOCKS handler draws the lava pass inside a
 * scissor band below the projected horizon. The mist stays off until a tick has set floorTarget,
 * because floor remains NaN until then.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Nether air: a biome tinted mist above the floor level, drawn as a fullscreen march,
 * a soften pass and a composite, plus a lava surface pass. Only active in the Nether.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class NetherAir {

    /**
     * Indices returned by lookAt and stored in look; they select a row of LOOKS and an entry of
     * CRUST, so their order must match both tables.
     */
    static final int WASTES = 0;   // nether wastes and anything else
    static final int CRIMSON = 1;  // crimson forest
    static final int SOUL = 2;     // soul sand valley
    static final int WARPED = 3;   // warped forest
    static final int BASALT = 4;   // basalt deltas

    /**
     * One row of nine values per look index, in the same order as the constants above. The mist
     * pass reads index 7 as a density factor and indices 4 to 6 as the composite tint, always
     * through the eased copy LOOK.
     */
    private static final float[][] LOOKS = {
        {   1.00f, 0.40f, 0.12f, 0.95f, 1.00f, 0.42f, 0.12f, 1.00f, 0.85f },
        {   1.00f, 0.22f, 0.14f, 0.75f, 1.00f, 0.24f, 0.16f, 0.90f, 0.85f },
        {   0.45f, 0.85f, 1.00f, 1.00f, 0.25f, 0.72f, 1.00f, 0.85f, 0.50f },
        {   0.30f, 1.00f, 0.82f, 0.35f, 0.18f, 0.80f, 0.78f, 0.80f, 0.55f },
        {   1.00f, 0.80f, 0.64f, 0.70f, 0.85f, 0.74f, 0.70f, 1.00f, 0.45f }
    };
    /**
     * Per-look multiplier on lavaCrustAmount, indexed directly by look.
     */
    private static final float[] CRUST = { 1.0f, 0.80f, 1.0f, 0.80f, 1.4f };
    /**
     * Caps the march distance, which is also limited by the captured fog end.
     */
    private static final float MARCH = 72.0f;
    /**
     * World blocks times 0.025, so 40 blocks of camera travel or wind drift move the mist by one
     * unit before wrap.
     */
    private static final double MIST_SCALE = 0.025;
    // floor sampling: the centre, then two rings of six at 10 and 22 blocks
    private static final int[] RING = { 0, 10, 10, 10, 10, 10, 10, 22, 22, 22, 22, 22, 22 };
    /**
     * Scratch space for sampleFloor; only its first count entries are valid after each call.
     */
    private static final int[] FLOORS = new int[RING.length];
    /**
     * Reused for every matrix upload in both passes.
     */
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    private static final Vector4f HORIZON = new Vector4f();
    /**
     * Set once per lava stage and reused by crust to project the horizon; SURFACE_INVERSE goes to
     * the lava shader.
     */
    private static final Matrix4f SURFACE_VIEW = new Matrix4f();
    private static final Matrix4f SURFACE_INVERSE = new Matrix4f();

    /**
     * Eased working copy that starts at the wastes row; the clone keeps ease from writing into
     * LOOKS itself.
     */
    static final float[] LOOK = LOOKS[WASTES].clone();
    /**
     * Shared by lookAt and sampleFloor, so each call overwrites the position left by the last.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Created lazily by fit at a quarter of the main target size; glow holds the march output and
     * soft holds the softened copy.
     */
    private static TextureTarget glow;
    private static TextureTarget soft;
    private static int look = WASTES;
    /**
     * Zero means no previous frame, which makes ease snap every value instead of blending.
     */
    private static long frameAt;
    /**
     * NaN until a sample arrives; the mist pass checks this and skips itself while it holds.
     */
    private static float floor = Float.NaN;
    private static float floorTarget = Float.NaN;
    private static int ticks;
    /**
     * Accumulated wind offset, subtracted from the camera position before wrapping into the mist
     * offset uniform.
     */
    private static double driftX;
    private static double driftZ;
    /**
     * Eased between 0 and 1, heading to 1 only in crimson forests, and sent to the lava shader.
     */
    private static float lavaRed;

    private NetherAir() {
    }

    static boolean here(ClientLevel level) {
        return level != null && level.m_6042_().f_63857_();
    }

    static int look() {
        return look;
    }

    /** Soul sand valleys and warped forests count as cold; every other biome reads warm. */
    public static boolean warm(ClientLevel level, double x, double y, double z) {
        int at = lookAt(level, x, y, z);
        return at != SOUL && at != WARPED;
    }

    /**
     * Checks four biome keys in a fixed order; any biome none of them matches reads as WASTES.
     */
    static int lookAt(ClientLevel level, double x, double y, double z) {
        // one lookup through a reused cursor, no allocation at frame rate
        Holder<Biome> biome = level.m_204166_(CURSOR.m_122169_(x, y, z));
        if (biome.m_203565_(Biomes.f_48200_)) {
            return CRIMSON;
        }
        if (biome.m_203565_(Biomes.f_48199_)) {
            return SOUL;
        }
        if (biome.m_203565_(Biomes.f_48201_)) {
            return WARPED;
        }
        if (biome.m_203565_(Biomes.f_48175_)) {
            return BASALT;
        }
        return WASTES;
    }

    public static void onNetherAirTick(TickEvent.ClientTickEvent event) {
        // Only the END phase does work, so the sample runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        // Clearing both values makes the next sample run at once and lets ease adopt it without
        // blending.
        if (!here(level) || player == null
                || (!FxConfig.netherRays && !FxConfig.netherMist && !FxConfig.netherStorms)) {
            floorTarget = Float.NaN;
            floor = Float.NaN;
            return;
        }
        // reading the world is costly; once a second is plenty
        if ((ticks++ % 20) == 0 || Float.isNaN(floorTarget)) {
            // ticks is post-incremented, so counts 0, 20, 40 and so on sample; the NaN check
            // forces a sample on the first tick after a reset.
            floorTarget = sampleFloor(level, player.m_20185_(), player.m_20188_(), player.m_20189_());
        }
    }

    /** The lower quartile level of solid floor around the player, searching down from eye height. */
    private static float sampleFloor(ClientLevel level, double x, double y, double z) {
        // Counts only the columns that pass the loaded test, so fewer than 13 values may be
        // sorted.
        int count = 0;
        int top = Mth.m_14107_(y);
        // Searches at most 64 blocks below eye height, never below the level's minimum.
        int bottom = Math.max(top - 64, level.m_141937_());
        for (int i = 0; i < RING.length; i++) {
            // Steps of 60 degrees, with the outer ring turned 30 degrees; for i = 7, 420 degrees
            // wraps to 60, plus 30 gives 90. The centre sample has radius 0, so its angle does not
            // matter.
            float angle = i * 6.2831855f / 6.0f + (RING[i] > 10 ? 0.5235988f : 0.0f);
            int sx = Mth.m_14107_(x + Mth.m_14089_(angle) * RING[i]);
            int sz = Mth.m_14107_(z + Mth.m_14031_(angle) * RING[i]);
            // Block coordinates shifted right by 4 give the chunk coordinates for the test.
            if (!level.m_7232_(sx >> 4, sz >> 4)) {
                continue;
            }
            // Walks down while the block state test holds; a column that reaches bottom records
            // bottom + 1.
            int sy = top;
            while (sy > bottom && level.m_8055_(CURSOR.m_122178_(sx, sy, sz)).m_60795_()) {
                sy--;
            }
            FLOORS[count++] = sy + 1;
        }
        // With no usable column, the floor is assumed 24 blocks below the eye.
        if (count == 0) {
            return (float) y - 24.0f;
        }
        // With all 13 samples, count / 4 = 3, which picks the fourth lowest value.
        Arrays.sort(FLOORS, 0, count);
        // the lower quartile: buildings and islands must not raise it
        return FLOORS[count / 4];
    }

    public static void onRenderNetherAirStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (!here(level)) {
            Diagnostics.skip(Diagnostics.NETHER, "not in the Nether");
            // Zeroing frameAt makes the next Nether frame start from a snap.
            frameAt = 0L;
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        // Must run before floor and LOOK are read below, since it updates both.
        float dt = ease(level, camera);
        float storm = NetherDust.storm();
        // A NaN floor means no tick sample yet, so the mist waits.
        boolean air = FxConfig.netherMist && FxConfig.netherMistDensity > 0.0 && !Float.isNaN(floor);
        if (!air || !DynamicFogHandler.active() || ColorGrade.shaderPackActive() || !ViewCapture.fresh) {
            if (air) {
                Diagnostics.skip(Diagnostics.NETHER, "fog handler off or a shader pack owns the image");
            } else if (!crustOn()) {
                Diagnostics.skip(Diagnostics.NETHER, "mist and lava surface are off");
            }
            return;
        }
        if (SkyGate.air(event, Diagnostics.NETHER) == null) {
            return;
        }
        SkyProgram march = SkyProgram.NETHER_AIR;
        SkyProgram soften = SkyProgram.NETHER_SOFTEN;
        SkyProgram composite = SkyProgram.NETHER_GLOW;
        if (!march.ready() || !soften.ready() || !composite.ready()) {
            Diagnostics.skip(Diagnostics.NETHER, "shader failed to load, see the log");
            return;
        }
        RenderTarget main = mc.m_91385_();
        // For example, density 1.0 with LOOK[7] at 1.0 gives 1.0 when calm and 0.35 at full storm.
        float mist = (float) FxConfig.netherMistDensity * LOOK[7] * (1.0f - 0.65f * storm);
        // the wind carries the mist, faster during storms
        driftX += NetherDust.windX() * (0.4f + 5.5f * storm) * dt;
        // The drift speed factor runs from 0.4 when calm to 5.9 at storm 1. dt is 0 on a snapped
        // frame, so drift does not jump.
        driftZ += NetherDust.windZ() * (0.4f + 5.5f * storm) * dt;

        // Quarter resolution with a floor of 1 pixel; 1920x1080 gives 480x270.
        int width = Math.max(main.f_83915_ / 4, 1);
        int height = Math.max(main.f_83916_ / 4, 1);
        glow = fit(glow, width, height);
        soft = fit(soft, width, height);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend(); // the march and soften passes write replacement values

        // The scene colour is bound at unit 0, the noise at unit 1, and the inverse view matrix
        // captured by ViewCapture goes to uniform 0.
        march.begin();
        SkyProgram.texture(1, Haze.noiseTexture());
        SkyProgram.texture(0, main.m_83980_());
        ViewCapture.INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(march.uniform(0), false, MATRIX);
        // Carries the camera height and the eased floor, the level the mist sits above.
        GL20.glUniform4f(march.uniform(2), 0.0f, 0.0f, (float) camera.f_82480_, floor);
        // Offsets are wrapped to the range 0 to 1, and the mist strength is scaled by 0.02.
        GL20.glUniform4f(march.uniform(3),
                wrap((camera.f_82479_ - driftX) * MIST_SCALE),
                wrap((camera.f_82481_ - driftZ) * MIST_SCALE),
                (float) MIST_SCALE, mist * 0.02f);
        // The march distance is min(72, fogEnd); the last component is the fog end, but never less
        // than 8.
        GL20.glUniform4f(march.uniform(4), 0.0f, 0.16f,
                Math.min(MARCH, ViewCapture.fogEnd), Math.max(ViewCapture.fogEnd, 8.0f));
        glow.m_83947_(true);
        march.draw(3);
        march.end();

        // Same size as glow, so the soften pass maps texel for texel.
        soften.begin();
        SkyProgram.texture(0, glow.m_83975_());
        soft.m_83947_(true);
        soften.draw(3);
        soften.end();

        // composite the softened glow over the world with a screen blend
        main.m_83947_(true);
        // The result is src + dst * (1 - src) per channel; src 0.5 over dst 0.5 gives 0.75, so the
        // glow only brightens.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR);
        composite.begin();
        SkyProgram.texture(0, soft.m_83975_());
        GL20.glUniform4f(composite.uniform(0), 0.0f, 0.0f, 0.0f, 1.0f);
        // The tint comes from the eased LOOK, so biome changes fade in instead of switching.
        GL20.glUniform4f(composite.uniform(1), LOOK[4], LOOK[5], LOOK[6], 1.0f);
        GL20.glUniform4f(composite.uniform(2), 0.0f, 0.0f, 0.0f, 1.0f);
        composite.draw(3);
        composite.end();
        // Restores the default state, since later rendering expects blend and depth as they were.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        // The detail string is only formatted when detail is on; otherwise null is passed.
        Diagnostics.mark(Diagnostics.NETHER, Diagnostics.detail()
                ? String.format("look %d, floor %.0f, mist %.2f, storm %.2f", look, floor, mist, storm) : null);
    }

    private static boolean crustOn() {
        return FxConfig.lavaCrust && FxConfig.lavaCrustAmount > 0.0;
    }

    public static void onRenderLavaSurfaceStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Returns without a diagnostic, which the mist stage reports instead when both features
        // are off.
        if (!here(level) || !crustOn()) {
            return;
        }
        if (!DynamicFogHandler.active() || ColorGrade.shaderPackActive()
                || !SkyProgram.LAVA_CRUST.ready()) {
            Diagnostics.skip(Diagnostics.NETHER, "fog handler off, a shader pack owns the image"
                    + " or the lava shader failed");
            return;
        }
        if (SkyGate.air(event, Diagnostics.NETHER) == null) {
            return;
        }
        // view projection of this stage and its inverse for the surface pass
        SURFACE_VIEW.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());
        // SURFACE_VIEW stays intact for crust's horizon projection, so it must be set before crust
        // runs.
        SURFACE_VIEW.invert(SURFACE_INVERSE);
        // look and lavaRed are the values the last ease call left; this stage never updates them
        // itself.
        crust(mc.m_91385_(), event.getCamera().m_90583_(), event.getCamera().m_253058_(),
                (float) FxConfig.lavaCrustAmount * CRUST[look]);
        Diagnostics.mark(Diagnostics.NETHER,
                Diagnostics.detail() ? String.format("look %d, lava surface", look) : null);
    }

    // draws the lava surface pass over the part of the screen below the horizon
    private static void crust(RenderTarget main, Vec3 camera, Vector3f look, float amount) {
        // Defaults to the full height, so looking straight down covers the whole screen.
        int top = main.f_83916_;
        // Length of the horizontal part of the view direction; at or below 0.02 the view counts as
        // vertical.
        float flat = Mth.m_14116_(look.x() * look.x() + look.z() * look.z());
        if (flat > 0.02f) {
            // the projected horizon sets the upper edge of the band
            HORIZON.set(look.x() / flat * 1000.0f, 0.0f, look.z() / flat * 1000.0f, 1.0f);
            // A point 1000 units along the flat heading at height 0 stands in for the horizon.
            SURFACE_VIEW.transform(HORIZON);
            // When w is not positive the point is behind the view, and top keeps the full height.
            if (HORIZON.w > 0.0f) {
                // Maps NDC y from -1..1 onto pixels; at 1080 high, NDC 0 gives 540, and the
                // 67-pixel margin makes top 607 after the clamp.
                float y = (HORIZON.y / HORIZON.w * 0.5f + 0.5f) * main.f_83916_;
                top = Mth.m_14045_((int) y + main.f_83916_ / 16, 0, main.f_83916_);
            }
        } else if (look.y() > 0.0f) {
            top = 0;
        }
        // A view that is vertical and looking up, or a horizon at or below the bottom edge, draws
        // nothing.
        if (top <= 0) {
            return;
        }
        SkyProgram program = SkyProgram.LAVA_CRUST;
        main.m_83947_(true);
        // The scissor starts at row 0, the bottom in GL window coordinates, so only the band under
        // top is touched.
        RenderSystem.enableScissor(0, 0, main.f_83915_, top);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // premultiplied alpha blend
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        program.begin();
        SkyProgram.texture(0, main.m_83980_());
        SURFACE_INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX);
        // For camera x = -3.25 the anchor is -4, the fraction sent is 0.75, and uniform 4 gets
        // floorMod(-4, 4096) = 4092, which keeps every float small.
        double anchorX = Math.floor(camera.f_82479_);
        double anchorZ = Math.floor(camera.f_82481_);
        GL20.glUniform4f(program.uniform(1),
                (float) (camera.f_82479_ - anchorX), (float) (camera.f_82481_ - anchorZ),
                (float) camera.f_82480_, Mth.m_14036_(0.5f * amount, 0.0f, 0.95f));
        float fogStart = RenderSystem.getShaderFogStart();
        // The fog end is kept at least one unit past the start; the last value is clock
        // milliseconds modulo one hour, in seconds from 0 to 3600.
        GL20.glUniform4f(program.uniform(3), fogStart,
                Math.max(RenderSystem.getShaderFogEnd(), fogStart + 1.0f), lavaRed,
                (Util.m_137550_() % 3600000L) / 1000.0f);
        GL20.glUniform4f(program.uniform(4),
                Math.floorMod((long) anchorX, 4096L), Math.floorMod((long) anchorZ, 4096L), 0.0f, 0.0f);
        program.draw(3);
        program.end();
        RenderSystem.disableScissor();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /** Advance the look, the crimson fade and the floor settle; returns frame seconds. */
    private static float ease(ClientLevel level, Vec3 camera) {
        long now = Util.m_137569_();
        // The 1e9 divide treats the clock as nanoseconds; dt is capped at 0.25 s so a stall does
        // not jump the blends.
        float dt = frameAt == 0L ? 0.0f : Math.min((now - frameAt) / 1e9f, 0.25f);
        boolean snap = frameAt == 0L;
        frameAt = now;
        look = lookAt(level, camera.f_82479_, camera.f_82480_, camera.f_82481_);
        float redTarget = look == CRIMSON ? 1.0f : 0.0f;
        // Exponential ease at rate 0.8 per second, which closes about 55% of the gap per second (1
        // - e^-0.8).
        lavaRed += (redTarget - lavaRed) * (snap ? 1.0f : 1.0f - (float) Math.exp(-dt * 0.8f));
        float[] target = LOOKS[look];
        float blend = snap ? 1.0f : 1.0f - (float) Math.exp(-dt * 0.8f);
        for (int i = 0; i < LOOK.length; i++) {
            LOOK[i] += (target[i] - LOOK[i]) * blend;
        }
        // The floor eases more slowly, closing about 39% per second, and snaps on the first value
        // or on a snapped frame.
        if (!Float.isNaN(floorTarget)) {
            floor = Float.isNaN(floor) || snap ? floorTarget
                    : floor + (floorTarget - floor) * (1.0f - (float) Math.exp(-dt * 0.5f));
        }
        return dt;
    }

    /** The fractional part, to keep shader offsets small. */
    private static float wrap(double v) {
        // For example, -1.25 becomes 0.75, so the result is always at least 0 and below 1.
        return (float) (v - Math.floor(v));
    }

    /**
     * Creates, resizes or returns the target unchanged; the filter is set only after a create or a
     * resize.
     */
    private static TextureTarget fit(TextureTarget target, int width, int height) {
        if (target == null) {
            target = new TextureTarget(width, height, false, Minecraft.f_91002_);
        } else if (target.f_83915_ != width || target.f_83916_ != height) {
            target.m_83941_(width, height, Minecraft.f_91002_);
        } else {
            return target;
        }
        // Linear, as the composite stretches this to full size.
        target.m_83936_(GL11.GL_LINEAR);
        return target;
    }

}
