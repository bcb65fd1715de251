/*
 * Spawns and draws glints on open water below the camera, and draws a sky reflection on water
 * either inside the terrain shader or as a screen pass. At the end phase of a client tick,
 * onWaterShineTick samples random columns around the eye. It records when water was last seen and
 * writes sparkle records into a 512-slot ring in ROW, stored relative to an integer anchor near
 * the eye. At the after-translucent stage, onRenderWaterShineStage picks what to draw: the sheen
 * pass runs only when the shader patch is not both bound and applied, and sparkles upload ROW into
 * a two-row float texture for the glint program. All state is static and shared between the tick
 * and render handlers. reset clears it when the level changes, both effects turn off, or the eye
 * strays past REACH from the anchor.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class WaterShine {

    /**
     * Everything here is static, so no instance is made.
     */
    private WaterShine() {}

    static final ResourceLocation FOAM = new ResourceLocation("let_there_be_atmosphere", "textures/fx/water_foam.png");
    private static final ResourceLocation GLINT = new ResourceLocation("let_there_be_atmosphere", "textures/fx/water_glint.png");

    /**
     * Each slot takes four floats in each row, and the glint draw issues six vertices per slot,
     * SLOTS * 6 in all.
     */
    private static final int SLOTS = 512;
    private static final int TRIES = 6;
    /**
     * The eye may move up to this many blocks from the anchor on any axis before everything resets
     * and re-anchors, which keeps the anchor-relative floats small.
     */
    private static final double REACH = 1024;

    /**
     * Two rows of SLOTS RGBA texels. Row 0 holds x, surface y and z relative to the anchor, plus
     * the spawn time. Row 1 holds a random value in [0.55, 1.1) and one in [0, 1), and its last
     * two floats stay zero.
     */
    private static final float[][] ROW = new float[2][SLOTS * 4];
    /**
     * Sized for exactly one row, so upload sends the rows one at a time.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    /**
     * Scratch objects, overwritten on each use rather than allocated per frame.
     */
    private static final Matrix4f VIEW = new Matrix4f();
    private static final Vector4f HORIZON = new Vector4f();
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /**
     * now() measures from this origin and wraps hourly, so float seconds keep their precision.
     */
    private static double base = Tempo.seconds();
    /**
     * GL texture name of the sparkle texture; 0 until upload creates it.
     */
    private static int data;
    /**
     * Set whenever ROW changes; it starts true so the first upload writes the data.
     */
    private static boolean dirty = true;

    private static boolean anchored;
    /**
     * The floored eye position at anchoring time; every stored sparkle position is an offset from
     * it.
     */
    private static double anchorX, anchorY, anchorZ;
    private static ClientLevel level;
    /**
     * Ring write index; once all 512 slots are used, the oldest record is overwritten.
     */
    private static int next;
    /**
     * now() time of the last emitted sparkle; -100 means none yet.
     */
    private static float newest = -100F;
    /**
     * now() time of the last sample that found water below the eye. The screen-pass sheen gives up
     * 15 seconds after it.
     */
    private static float water = -100F;
    private static Vec3 sky = Vec3.f_82478_;
    /**
     * Long.MIN_VALUE never matches a real tick, so the first use always computes sky.
     */
    private static long skyTick = Long.MIN_VALUE;

    /**
     * Only SHEEN[0] (reflection strength, 0 when the reflection should not show) and ZENITH[0..2]
     * (sky colour) are written here.
     */
    public static final float[] SHEEN = new float[4];
    public static final float[] ZENITH = new float[4];
    public static volatile boolean sheenBound;
    private static volatile boolean sheenPatched;

    /**
     * Returns the colour unchanged when the strength is not positive, the vertex flag w is below
     * 0.999, the fragment lies less than 0.05 below the camera, or alpha exceeds 0.98. Otherwise
     * it mixes the horizon colour toward the zenith by how steeply the view points down. It then
     * blends with a = strength * (0.06 + 0.64 * graze^4) and unpremultiplies. Looking straight
     * down, graze is 0; at strength 1 with color.a 0.5, a = 0.06 and alpha = 1 - 0.5 * 0.94 =
     * 0.53.
     */
    private static final String SHEEN_FUNCTION =
            "\nin vec4 v_LinggangoSheen;\n"
            + "uniform vec4 u_LinggangoSheen;\n"
            + "uniform vec4 u_LinggangoSheenZenith;\n"
            + "\n"
            + "vec4 linggango_sheen(vec4 color, vec3 horizon) {\n"
            + "    if (u_LinggangoSheen.x <= 0.0 || v_LinggangoSheen.w < 0.999 || v_LinggangoSheen.y > -0.05 || color.a > 0.98) return color;\n"
            + "    vec3 view = normalize(v_LinggangoSheen.xyz);\n"
            + "    float graze = 1.0 - clamp(-view.y, 0.0, 1.0);\n"
            + "    float fresnel = graze * graze * graze * graze;\n"
            + "    vec3 sky = mix(horizon, u_LinggangoSheenZenith.rgb, smoothstep(0.02, 0.45, -view.y));\n"
            + "    float a = clamp(u_LinggangoSheen.x * (0.06 + 0.64 * fresnel), 0.0, 1.0);\n"
            + "    float alpha = 1.0 - (1.0 - color.a) * (1.0 - a);\n"
            + "    return vec4((color.rgb * color.a * (1.0 - a) + sky * a) / max(alpha, 1.0e-4), alpha);\n"
            + "}\n";

    /**
     * Idempotent: source already carrying the varying comes back as is. Both anchor strings must
     * be present, or the source is returned unchanged and a one-time diagnostic is logged. The
     * patch passes view-relative position plus a w flag that is 1.0 only when the fractional
     * vertex y lies within 0.004 of a fixed fraction.
     */
    public static String patchSheenVertex(String source) {
        if (source.contains("v_LinggangoSheen")) return source;
        if (!source.contains("out float v_MaterialMipBias;")
                || !source.contains("v_MaterialMipBias = _material_mip_bias(_material_params);")) {
            Diagnostics.once("sky reflection could not find its place in the terrain vertex shader, it stays a screen pass");
            return source;
        }
        return source
                .replace("out float v_MaterialMipBias;",
                        "out float v_MaterialMipBias;\nout vec4 v_LinggangoSheen;")
                .replace("v_MaterialMipBias = _material_mip_bias(_material_params);",
                        "v_MaterialMipBias = _material_mip_bias(_material_params);\n"
                        + "    v_LinggangoSheen = vec4(position, abs(fract(_vert_position.y) - 0.8884) < 0.004 ? 1.0 : 0.0);");
    }

    /**
     * Inserts the sheen function after the mip-bias input and applies it to diffuseColor just
     * before the _linearFog assignment, so fog is laid over the reflection. sheenPatched follows
     * the last source that got this far. An already-patched source returns early and leaves the
     * flag as it was. A missing anchor or a false RainRings.vertexReady() clears the flag and
     * leaves the shader untouched.
     */
    public static String patchSheenFragment(String source) {
        if (source.contains("linggango_sheen(")) return source;
        if (!source.contains("in float v_MaterialMipBias;")
                || !source.contains("fragColor = _linearFog(")
                || !source.contains("u_FogColor")
                || !RainRings.vertexReady()) {
            sheenPatched = false;
            Diagnostics.once("sky reflection could not find its place in the terrain fragment shader, it stays a screen pass");
            return source;
        }
        sheenPatched = true;
        Diagnostics.once("sky reflection patched into the terrain shader");
        return source
                .replace("in float v_MaterialMipBias;",
                        "in float v_MaterialMipBias;\n" + SHEEN_FUNCTION.stripLeading())
                .replace("fragColor = _linearFog(",
                        "diffuseColor = linggango_sheen(diffuseColor, u_FogColor.rgb);\n"
                        + "    fragColor = _linearFog(");
    }

    private static boolean sheenInShader() {
        return sheenBound && sheenPatched;
    }

    /**
     * SHEEN[0] is zeroed first, so any early return switches the in-shader reflection off while
     * ZENITH keeps its old values. The sky colour is recomputed at most once per value of
     * world.m_46467_(), and that cache is shared with drawSheen.
     */
    public static void updateSheen() {
        SHEEN[0] = 0F;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel world = mc.f_91073_;
        if (world == null || !sheen() || !world.m_6042_().f_223549_() || !DynamicFogHandler.active()) return;
        Camera camera = mc.f_91063_.m_109153_();
        if (CameraFluid.of(camera) != FogType.NONE) return;
        long tick = world.m_46467_();
        if (tick != skyTick) {
            skyTick = tick;
            sky = world.m_171660_(camera.m_90583_(), mc.m_91296_());
        }
        SHEEN[0] = (float) FxConfig.skyReflectionStrength;
        ZENITH[0] = (float) sky.f_82479_;
        ZENITH[1] = (float) sky.f_82480_;
        ZENITH[2] = (float) sky.f_82481_;
    }

    /**
     * For example, 3605 seconds after base this gives 5. Because of the wrap, callers treat a time
     * earlier than a stored one as stale.
     */
    private static float now() {
        return (float) ((Tempo.seconds() - base) % 3_600.0);
    }

    private static boolean sparkles() {
        return FxConfig.waterSparkles && FxConfig.waterSparklesAmount > 0;
    }

    private static boolean sheen() {
        return FxConfig.skyReflection && FxConfig.skyReflectionStrength > 0;
    }

    /**
     * moonY is the negated cosine of m_46942_ times 2π. The SkyGlow.smooth weight over 0.05..0.25
     * is scaled by (1 - m_46722_) and by m_46940_ floored at 0.3. With full weight, m_46722_ at 0
     * and m_46940_ at 0.1, the result is 0.3.
     */
    private static float moonlight(ClientLevel world, float partialTick) {
        float moonY = -Mth.m_14089_(world.m_46942_(partialTick) * (float) (Math.PI * 2));
        return SkyGlow.smooth(0.05F, 0.25F, moonY) * (1F - world.m_46722_(partialTick)) * Math.max(world.m_46940_(), 0.3F);
    }

    /**
     * Works only in the END phase, so each tick is counted once.
     */
    public static void onWaterShineTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel current = mc.f_91073_;
        // When the effects cannot run, state is cleared once (anchored goes false), and
        // re-enabling starts fresh.
        if (current == null || mc.f_91074_ == null || (!sparkles() && !sheen()) || !DynamicFogHandler.active()) {
            if (anchored) reset();
            return;
        }
        // While paused, state is kept but no sampling happens.
        if (mc.m_91104_()) return;

        if (current != level) {
            level = current;
            reset();
        }

        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        // Re-anchors on the first run, or when the eye is more than REACH from the anchor on any
        // axis. Earlier records are dropped because their offsets no longer fit.
        if (!anchored || Math.abs(eye.f_82479_ - anchorX) > REACH || Math.abs(eye.f_82481_ - anchorZ) > REACH
                || Math.abs(eye.f_82480_ - anchorY) > REACH) {
            reset();
            anchorX = Math.floor(eye.f_82479_);
            anchorY = Math.floor(eye.f_82480_);
            anchorZ = Math.floor(eye.f_82481_);
            anchored = true;
        }

        float light = current.m_6042_().f_223549_() ? moonlight(current, 1F) : 0F;
        // For example, an amount of 1 and light of 0.5 give round(3.0) = 3 spawns. Light below
        // 0.02 gives none.
        int spawns = sparkles() && light >= 0.02F ? Math.round(6F * (float) FxConfig.waterSparklesAmount * light) : 0;
        float moonX = Mth.m_14031_(current.m_46942_(1F) * (float) (Math.PI * 2));
        // The chance that a sample heading aims at the +x or -x side, picked by the sign of moonX.
        // It is capped at 0.85 and is zero when nothing will spawn.
        float toward = spawns > 0 ? 0.85F * SkyGlow.smooth(0.2F, 0.8F, Math.abs(moonX)) : 0F;
        // For example, 8 from m_193772_() gives min(96, 96) = 96 blocks, and 4 gives 48.
        double reach = Math.min(96, mc.f_91066_.m_193772_() * 12);
        float time = now();

        // At least 16 samples run even with no spawns, so water detection for the sheen continues.
        int tries = Math.max(spawns, 16);
        for (int i = 0; i < tries; i++) {
            // Log-uniform radius from 2.5 to reach. With reach 96 and a draw of 0.5, r = 2.5 *
            // sqrt(38.4), about 15.5 blocks.
            double r = 2.5 * Math.pow(reach / 2.5, RANDOM.m_188500_());
            // Biased headings centre on 0 or π radians and spread up to ±0.55 radians around it.
            double heading = RANDOM.m_188501_() < toward
                    ? (moonX > 0 ? 0 : Math.PI) + (RANDOM.m_188500_() - 0.5) * 1.1 : RANDOM.m_188500_() * Math.PI * 2;
            double x = eye.f_82479_ + r * Math.cos(heading), z = eye.f_82481_ + r * Math.sin(heading);
            int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
            // Skips columns whose chunk coordinates (bx >> 4, bz >> 4) fail m_7232_.
            if (!current.m_7232_(bx >> 4, bz >> 4)) continue;
            // Takes the block just under the MOTION_BLOCKING heightmap top, the top solid-or-fluid
            // block of the column.
            CURSOR.m_122178_(bx, current.m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz) - 1, bz);
            FluidState fluid = current.m_6425_(CURSOR);
            if (!fluid.m_205070_(FluidTags.f_13131_) || !current.m_8055_(CURSOR.m_7494_()).m_60795_()) continue;
            // The surface height is the block y plus the fluid's height within that block.
            float surface = CURSOR.m_123342_() + fluid.m_76155_(current, CURSOR);
            // Only open water surfaces below the eye count.
            if (surface > eye.f_82480_ - 0.2) continue;
            // Any such water keeps the sheen alive; only the first spawns tries emit a sparkle.
            water = time;
            if (i < spawns) emit(x, surface, z, time);
        }
    }

    /**
     * Writes the slot at next, replacing whatever was there, and marks ROW for upload.
     */
    private static void emit(double x, float surface, double z, float time) {
        int o = next * 4;
        ROW[0][o] = (float) (x - anchorX);
        ROW[0][o + 1] = (float) (surface - anchorY);
        ROW[0][o + 2] = (float) (z - anchorZ);
        ROW[0][o + 3] = time;

        ROW[1][o] = 0.55F + RANDOM.m_188501_() * 0.55F;
        ROW[1][o + 1] = RANDOM.m_188501_();

        next = (next + 1) % SLOTS;
        newest = time;
        dirty = true;
    }

    /**
     * A spawn time of -1000 makes every slot read as long expired. Clearing anchored forces
     * re-anchoring on the next tick, and dirty pushes the cleared data to the texture.
     */
    private static void reset() {
        for (float[] row : ROW) Arrays.fill(row, 0F);
        for (int i = 0; i < SLOTS; i++) ROW[0][i * 4 + 3] = -1_000F;
        anchored = false;
        newest = -100F;
        water = -100F;
        dirty = true;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderWaterShineStage(RenderLevelStageEvent event) {
        // Acts only at the stage right after translucent blocks, where water has already been
        // drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        boolean wantSheen = sheen(), wantSparkles = sparkles();
        if (!wantSheen) Diagnostics.skip(Diagnostics.SHEEN, "disabled");
        if (!wantSparkles) Diagnostics.skip(Diagnostics.SPARKLES, "disabled");
        if (!wantSheen && !wantSparkles) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel world = mc.f_91073_;
        Camera camera = event.getCamera();
        // The first matching reason wins, checked in this order: no world or the m_6042_ flag off;
        // fog handler off or a shader pack active; Minecraft.m_91085_() true; camera in a fluid.
        String why = world == null || !world.m_6042_().f_223549_()
                ? "no sky here"
                : !DynamicFogHandler.active() || ColorGrade.shaderPackActive()
                ? "fog handler off or a shader pack owns the image"
                : Minecraft.m_91085_()
                ? "Fabulous graphics keeps water in its own layer"
                : CameraFluid.of(camera) != FogType.NONE
                ? "the camera is in a fluid" : null;
        if (why != null) {
            if (wantSheen) Diagnostics.skip(Diagnostics.SHEEN, why);
            if (wantSparkles) Diagnostics.skip(Diagnostics.SPARKLES, why);
            return;
        }

        Vec3 eye = camera.m_90583_();
        float partialTick = event.getPartialTick();
        float time = now();
        // When the shader path is active, the screen pass is skipped. Otherwise it needs water
        // seen within 15 seconds, and time < water catches the hourly wrap of now().
        if (wantSheen && sheenInShader()) Diagnostics.mark(Diagnostics.SHEEN, "drawn in the water shader");
        else if (wantSheen && (time - water > 15F || time < water)) Diagnostics.skip(Diagnostics.SHEEN, "no water below you nearby");
        else if (wantSheen) drawSheen(event, world, eye, partialTick);
        if (wantSparkles) drawSparkles(event, world, eye, partialTick);
    }

    private static void drawSheen(RenderLevelStageEvent event, ClientLevel world, Vec3 eye, float partialTick) {
        SkyProgram program = SkyProgram.WATER_SHEEN;
        if (!program.ready()) { Diagnostics.skip(Diagnostics.SHEEN, "shader failed to load, see the log"); return; }

        RenderTarget main = Minecraft.m_91087_().m_91385_();
        // VIEW becomes projection times pose, mapping camera-relative positions to clip space.
        VIEW.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());
        // Project the horizontal look direction to find the horizon row on screen.
        Vector3f look = event.getCamera().m_253058_();
        VIEW.transform(HORIZON.set(look.x(), 0F, look.z(), 0F));
        // The horizon row is found by projecting the flat look direction with w = 0. A near-zero w
        // covers the whole screen when looking down and none of it otherwise. For example, at 1080
        // rows with an NDC y of 0, round(0.52 * 1080) + 2 = 564, clamped to [0, 1080]. The scissor
        // keeps the pass to rows below that line.
        int rows = HORIZON.w < 1e-4F ? (look.y() < 0 ? main.f_83916_ : 0)
                : Mth.m_14045_(Math.round((HORIZON.y / HORIZON.w * 0.5F + 0.52F) * main.f_83916_) + 2, 0, main.f_83916_);
        if (rows == 0) { Diagnostics.skip(Diagnostics.SHEEN, "looking above the horizon"); return; }

        long tick = world.m_46467_();
        if (tick != skyTick) { skyTick = tick; sky = world.m_171660_(eye, partialTick); }
        float[] fog = RenderSystem.getShaderFogColor();
        float strength = (float) FxConfig.skyReflectionStrength;

        Caustics.bindColour(main);
        // The scissor starts at row 0, the bottom in GL window coordinates, so only the part below
        // the horizon is shaded.
        RenderSystem.enableScissor(0, 0, main.f_83915_, rows);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        program.begin();
        SkyProgram.texture(0, main.m_83980_());
        // invert() changes VIEW in place, so this must come after the horizon projection that used
        // the forward matrix.
        VIEW.invert().get(MATRIX);
        GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX);
        // Fractional camera height, strength and the fog range.
        GL20.glUniform4f(program.uniform(1),
                (float) (eye.f_82480_ - Math.floor(eye.f_82480_)), strength,
                RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd());
        GL20.glUniform4f(program.uniform(2), fog[0], fog[1], fog[2], 0F);
        GL20.glUniform4f(program.uniform(3), (float) sky.f_82479_, (float) sky.f_82480_, (float) sky.f_82481_, 0F);
        program.draw(3);
        program.end();

        RenderSystem.disableScissor();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        main.m_83947_(true);
        Diagnostics.mark(Diagnostics.SHEEN, Diagnostics.detail() ? String.format("strength %.2f", strength) : null);
    }

    /**
     * Skips when no sparkle was emitted in the last 1.2 seconds or the clock has wrapped. Records
     * older than that are not drawn at all.
     */
    private static void drawSparkles(RenderLevelStageEvent event, ClientLevel world, Vec3 eye, float partialTick) {
        float time = now();
        if (!anchored || time - newest > 1.2F || time < newest) { Diagnostics.skip(Diagnostics.SPARKLES, "no moonlit water nearby"); return; }
        SkyProgram program = SkyProgram.WATER_GLINT;
        if (!program.ready()) { Diagnostics.skip(Diagnostics.SPARKLES, "shader failed to load, see the log"); return; }
        int sprites = SkyProgram.texture(GLINT);
        // upload runs before binding so the data texture holds the current ring.
        upload();

        // Offsets from the eye to the anchor. Translating the pose by them maps anchor-relative
        // sparkle positions into camera space.
        float ox = (float) (anchorX - eye.f_82479_), oy = (float) (anchorY - eye.f_82480_), oz = (float) (anchorZ - eye.f_82481_);
        VIEW.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);

        float angle = world.m_46942_(partialTick) * (float) (Math.PI * 2);
        float light = moonlight(world, partialTick);
        RenderTarget main = Minecraft.m_91087_().m_91385_();

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Premultiplied blending. Depth is tested but not written, so glints hide behind terrain
        // without occluding anything.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableCull();

        program.begin();
        SkyProgram.texture(1, data);
        SkyProgram.texture(0, sprites);
        program.transform(0, VIEW);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        GL20.glUniform4f(program.uniform(2), time, RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), light);
        GL20.glUniform4f(program.uniform(3), Mth.m_14031_(angle), -Mth.m_14089_(angle), 0F, 0F);
        // The last component is a scale: 720 rows give 1, 1080 give round(1.5) = 2, and 600 is
        // floored to 1.
        GL20.glUniform4f(program.uniform(4), main.f_83915_, main.f_83916_, Math.max(1, Math.round(main.f_83916_ / 720F)), 0F);
        program.draw(SLOTS * 6);
        program.end();

        // Restores the default blend, culling and depth writes that the rest of the frame expects.
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        Diagnostics.mark(Diagnostics.SPARKLES, Diagnostics.detail() ? String.format("moon %.2f", light) : null);
    }

    /**
     * On first use it creates a nearest-filtered RGBA32F texture of SLOTS by 2 with no initial
     * data, then forces a full write. Later calls re-upload both rows only when dirty is set, one
     * row per glTexSubImage2D.
     */
    private static void upload() {
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 2, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirty = true;
        }
        if (!dirty) return;
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        for (int row = 0; row < 2; row++) {
            UPLOAD.clear();
            UPLOAD.put(ROW[row]).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        dirty = false;
    }
}
