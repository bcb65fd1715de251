package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Fish leaping out of open water near the player, drawn in one shader pass from a small per-slot
 * data texture. Takeoff and splashdown each send a splash into the wake field.
 */
@OnlyIn(Dist.CLIENT)
public final class FishJumps {

    /**
     * The instance pool and its texel layout are one; change both together.
     */
    private static final int SLOTS = 6;
    private static final int VERTICES = 12 * SLOTS;

    private static final float GRAVITY = 16.0f;

    /**
     * How far the eye may move from the anchor before the anchor is moved and all slots retired.
     */
    private static final double REACH = 256.0;

    /**
     * Indexed by fish kind, so it needs one entry for each kind 0 to 5 that kind() can return.
     */
    private static final float[] SIZE = new float[]{1.8f, 1.7f, 1.25f, 1.1f, 1.2f, 1.1f};

    private static final ResourceLocation SHEET = new ResourceLocation("let_there_be_atmosphere",
            "textures/fx/fish.png");

    /**
     * One 6 wide 3 high RGBA32F sheet, one column per slot: {x,y,z,born}, then {vx,vy,vz,life},
     * then {frame, packed sky/block, size, phase}, uploaded only when it changes. Time is relative
     * to class load and folded to a per hour period to damp float drift.
     */
    private static final float[][] ROW = new float[3][SLOTS * 4];

    /**
     * Open water endpoints for splashes: {ox, oy, oz, lx, lz} per slot.
     */
    private static final double[][] SPOT = new double[SLOTS][5];
    /**
     * Set when the takeoff splash for a slot has been sent; LANDED does the same for the landing
     * splash.
     */
    private static final boolean[] LEFT = new boolean[SLOTS];
    private static final boolean[] LANDED = new boolean[SLOTS];

    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final double BASE = Tempo.seconds();

    private static int data;
    private static boolean dirty = true;
    private static boolean anchored;
    private static double anchorX;
    private static double anchorY;
    private static double anchorZ;
    private static ClientLevel level;
    private static int next;
    /**
     * The first leap waits 100 ticks.
     */
    private static int cooldown = 100;
    private static float lastDeath = -100.0f;
    private static float lastTime;

    private FishJumps() {
    }

    /**
     * Seconds since class load, folded to an hour to keep float precision.
     */
    private static float now() {
        // Example: 7300 s since load gives 100.
        return (float) ((Tempo.seconds() - BASE) % 3600.0);
    }

    private static boolean on() {
        return FxConfig.fishJumps && FxConfig.fishJumpsAmount > 0 && DynamicFogHandler.active()
                && !ColorGrade.shaderPackActive();
    }

    public static void onFishJumpsTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel current = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (current == null || player == null || !on()
                || !current.m_6042_().f_223549_()) {
            if (anchored) {
                reset();
            }
            Diagnostics.skip(Diagnostics.FISH, "disabled or no sky here");
            return;
        }
        // While paused, leaps are left as they are.
        if (mc.m_91104_()) {
            return;
        }
        // Slots and anchor belong to one level; start clean on a level change.
        if (current != level) {
            level = current;
            reset();
        }
        Diagnostics.mark(Diagnostics.FISH, null);
        // The cooldown keeps counting down while the wave field is not ready.
        if (--cooldown > 0 || !WaveField.ready()) {
            return;
        }

        Camera camera = mc.f_91063_.m_109153_();
        if (camera.m_167685_() != FogType.NONE) {
            // No leaps while the camera is inside a fluid.
            cooldown = 20;
            return;
        }

        float angle = level.m_46942_(1.0f) * (float) (Math.PI * 2);
        float cosine = Mth.m_14089_(angle);
        float twilight = Math.max(0.0f, 1.0f - Math.abs(cosine) / 0.35f);
        float rate = (0.4f + 0.6f * SkyGlow.smooth(-0.3f, 0.2f, cosine) + 0.8f * twilight)
                * (1.0f - 0.3f * level.m_46722_(1.0f)) * (float) FxConfig.fishJumpsAmount;

        boolean fired = false;
        // Up to SLOTS placement attempts per tick, stopping at the first success.
        for (int i = 0; i < SLOTS && !fired; i++) {
            fired = spawn(player, camera);
        }
        // The cooldown is counted in ticks. At rate 1 it is 200 to 399 ticks, and the 0.05 floor
        // caps it near 7980. If every attempt failed, another try comes in 20 ticks.
        cooldown = fired ? (int) ((200 + RANDOM.m_188503_(200)) / Math.max(rate, 0.05f)) : 20;
    }

    private static boolean column(int x, int z, int y) {
        if (!level.m_7232_(x >> 4, z >> 4)) {
            return false;
        }
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        // All three columns must have their topmost block at the same y. That keeps takeoff,
        // midpoint and landing on one water level.
        if (top != y) {
            return false;
        }
        CURSOR.m_122178_(x, top, z);
        FluidState fluid = level.m_6425_(CURSOR);
        // Water at the top with more water beneath it, so shallow single-layer water is rejected.
        return fluid.m_76170_() && fluid.m_205070_(FluidTags.f_13131_)
                && level.m_6425_(CURSOR.m_7495_()).m_205070_(FluidTags.f_13131_);
    }

    /**
     * Places one leap near the view, if the water there is open, in sight and under the sky.
     */
    private static boolean spawn(LocalPlayer player, Camera camera) {
        Vec3 eye = camera.m_90583_();
        // Mostly somewhere ahead of the view, sometimes in any direction.
        float yaw = camera.m_90590_() * (float) (Math.PI / 180.0);
        // The spread of ±0.95 rad gives roughly a 109° cone ahead of the view.
        float bearing = RANDOM.m_188501_() < 0.85f
                ? yaw + (RANDOM.m_188501_() - 0.5f) * 1.9f
                : RANDOM.m_188501_() * (float) (Math.PI * 2);
        // Distance is 8 to 36 blocks; the power above 1 biases picks toward the near end.
        double distance = 8.0 + Math.pow(RANDOM.m_188500_(), 1.3) * 28.0;
        // Offset along the camera's yaw convention, so a bearing equal to the yaw lies straight
        // ahead.
        int x = Mth.m_14107_(eye.f_82479_ - Mth.m_14031_(bearing) * distance);
        int z = Mth.m_14107_(eye.f_82481_ + Mth.m_14089_(bearing) * distance);
        if (!level.m_7232_(x >> 4, z >> 4)) {
            return false;
        }
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        if (!column(x, z, y)) {
            return false;
        }
        // Takeoff, midpoint and splashdown must all lie over open water at the same level.
        float life = 0.62f + RANDOM.m_188501_() * 0.28f;
        float heading = RANDOM.m_188501_() * (float) (Math.PI * 2);
        float speed = 2.2f + RANDOM.m_188501_() * 1.4f;
        float vx = Mth.m_14089_(heading) * speed;
        float vz = Mth.m_14031_(heading) * speed;
        // Horizontal travel is at most 3.6 · 0.9, about 3.2 blocks, from the block centre.
        double ex = x + 0.5 + vx * life;
        double ez = z + 0.5 + vz * life;
        if (!column(Mth.m_14107_(x + 0.5 + vx * life * 0.5),
                Mth.m_14107_(z + 0.5 + vz * life * 0.5), y)
                || !column(Mth.m_14107_(ex), Mth.m_14107_(ez), y)) {
            return false;
        }
        CURSOR.m_122178_(x, y, z);
        FluidState fluid = level.m_6425_(CURSOR);
        double surface = y + fluid.m_76155_(level, CURSOR);

        CURSOR.m_122178_(x, y + 1, z);
        int sky = level.m_45517_(LightLayer.SKY, CURSOR);
        // Leaps need strong sky light just above the water.
        if (sky < 10) {
            return false;
        }

        Vec3 target = new Vec3(x + 0.5, surface + 0.8, z + 0.5);
        // The eye must see a point 0.8 above the surface. Only solid block shapes block the line;
        // fluids are ignored.
        if (level.m_45547_(new ClipContext(eye, target, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player)).m_6662_() != HitResult.Type.MISS) {
            return false;
        }
        int slot = next;
        float time = now();
        // Slots are reused in turn. If the next slot's leap plus half a second has not yet passed,
        // this attempt fails rather than cutting that leap short.
        if (time - ROW[0][slot * 4 + 3] < ROW[1][slot * 4 + 3] + 0.5f) {
            return false;
        }

        // Positions are stored relative to an anchor so the floats keep their precision; the
        // anchor is moved (retiring all slots) once the eye strays more than REACH from it.
        if (!anchored || Math.abs(eye.f_82479_ - anchorX) > REACH
                || Math.abs(eye.f_82481_ - anchorZ) > REACH) {
            // The reset clears every slot, including the one about to be filled. That is fine
            // because the slot check above has already passed.
            reset();
            anchorX = Math.floor(eye.f_82479_);
            anchorY = Math.floor(eye.f_82480_);
            anchorZ = Math.floor(eye.f_82481_);
            anchored = true;
        }

        // CURSOR still points one block above the surface here, so biome and block light are read
        // there, the same place as the sky light.
        int kind = kind(level.m_204166_(CURSOR));
        int o = slot * 4;
        ROW[0][o] = (float) (x + 0.5 - anchorX);
        ROW[0][o + 1] = (float) (surface - anchorY);
        ROW[0][o + 2] = (float) (z + 0.5 - anchorZ);
        ROW[0][o + 3] = time;
        ROW[1][o] = vx;
        // Vertical speed is g·life/2, so the arc is back at launch height exactly when life runs
        // out. For life 0.8 that is 6.4 up, peaking about 1.28 blocks above the water.
        ROW[1][o + 1] = GRAVITY * life * 0.5f;
        ROW[1][o + 2] = vz;
        ROW[1][o + 3] = life;
        ROW[2][o] = kind;
        // Block light and sky light packed into one float as block·16 + sky. For example, block 3
        // and sky 15 give 63, so the range is 0 to 255.
        ROW[2][o + 1] = level.m_45517_(LightLayer.BLOCK, CURSOR) * 16 + sky;
        ROW[2][o + 2] = SIZE[kind] * (0.9f + RANDOM.m_188501_() * 0.2f);
        ROW[2][o + 3] = RANDOM.m_188501_();
        SPOT[slot][0] = x + 0.5;
        SPOT[slot][1] = surface;
        SPOT[slot][2] = z + 0.5;
        SPOT[slot][3] = ex;
        SPOT[slot][4] = ez;
        LEFT[slot] = false;
        LANDED[slot] = false;
        next = (next + 1) % SLOTS;
        // Tracks the latest landing time of any slot. Rendering and splash work stop once the
        // clock passes it.
        lastDeath = Math.max(lastDeath, time + life);
        dirty = true;
        return true;
    }

    /**
     * Picks a fish kind from the biome: warm oceans give 3-5, other water 0-2, weighted by how
     * cold the biome is.
     */
    private static int kind(Holder<Biome> biome) {
        // The key path, or empty when the biome has no key, in which case no name test matches.
        String name = biome.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
        float temperature = biome.m_203334_().m_47554_();
        boolean cold = temperature < 0.25f || name.contains("frozen")
                || name.contains("cold") || name.contains("snow");
        float r = RANDOM.m_188501_();
        if (biome.m_203656_(BiomeTags.f_207603_)
                || biome.m_203656_(BiomeTags.f_207602_)) {
            if (name.contains("warm") || name.contains("lukewarm")) {
                return 3 + RANDOM.m_188503_(3);
            }
            // r was drawn before this branch; the warm branch draws its own fresh value.
            return cold ? (r < 0.45f ? 0 : 1) : (r < 0.2f ? 0 : 1);
        }
        if (cold) {
            return r < 0.65f ? 0 : 2;
        }
        return r < 0.85f ? 2 : 1;
    }

    private static void reset() {
        for (float[] row : ROW) {
            Arrays.fill(row, 0.0f);
        }
        for (int i = 0; i < SLOTS; i++) {
            // A birth time far in the past makes every slot free for the reuse check. Setting LEFT
            // and LANDED to true below means no splashes are pending.
            ROW[0][i * 4 + 3] = -1000.0f;
        }
        Arrays.fill(LEFT, true);
        Arrays.fill(LANDED, true);
        anchored = false;
        lastDeath = -100.0f;
        lastTime = now();
        dirty = true;
    }

    /**
     * Sends a splash into the wake field when a leap takes off and again where it lands.
     */
    private static void splashes(float time) {
        for (int i = 0; i < SLOTS; i++) {
            float born = ROW[0][i * 4 + 3];
            if (!LEFT[i] && time >= born) {
                LEFT[i] = true;
                Wake.splash(SPOT[i][0], SPOT[i][1], SPOT[i][2], 0.5f, 0.4f);
            }
            if (!LANDED[i] && time >= born + ROW[1][i * 4 + 3]) {
                LANDED[i] = true;
                Wake.splash(SPOT[i][3], SPOT[i][1], SPOT[i][4], 0.7f, 0.7f);
            }
        }
    }

    public static void onRenderFishJumpsStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (!anchored) {
            return;
        }
        // A large step back means the folded clock wrapped; the stored timestamps are stale.
        float time = now();
        // The clock folds at 3600 s, so after a wrap every stored birth time lies far in the
        // future. A drop of more than 100 s is taken as that wrap.
        if (time < lastTime - 100.0f) {
            reset();
            return;
        }
        lastTime = time;
        // The extra half second lets landing splashes fire after the last fish has finished.
        if (!on() || time > lastDeath + 0.5f) {
            return;
        }
        // Splashes run even when the fish themselves are not drawn.
        if (WaveField.ready()) {
            splashes(time);
        }
        // Fish are drawn only until the last leap ends, and never from inside a fluid.
        if (time > lastDeath || LightTint.lightmap == null
                || event.getCamera().m_167685_() != FogType.NONE) {
            return;
        }
        SkyProgram program = SkyProgram.FISH;
        if (!program.ready()) {
            return;
        }

        Vec3 eye = event.getCamera().m_90583_();
        upload();

        // The difference is taken in doubles before narrowing, so the offset stays precise.
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);
        // Slot positions are anchor-relative, so the view is shifted to the anchor.
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        // Fish quads are seen from both sides.
        RenderSystem.disableCull();
        program.begin();
        SkyProgram.texture(2, data);
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, SkyProgram.texture(SHEET));
        program.transform(0, MATRIX);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        GL20.glUniform4f(program.uniform(2), time, RenderSystem.getShaderFogStart(),
                RenderSystem.getShaderFogEnd(), 0);
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 1.0f);
        program.draw(VERTICES);
        program.end();
        RenderSystem.enableCull();
    }

    private static void upload() {
        // The texture is made on first draw. Null data only allocates storage, so dirty is forced
        // to fill it.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            // Nearest filtering keeps each texel exact, so neighbouring slots never blend.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 3, 0, GL11.GL_RGBA, GL11.GL_FLOAT,
                    (FloatBuffer) null);
            dirty = true;
        }
        if (!dirty) {
            return;
        }
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        for (int row = 0; row < 3; row++) {
            // The buffer holds exactly one row of SLOTS·4 floats and is refilled for each row.
            UPLOAD.clear();
            UPLOAD.put(ROW[row]).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        dirty = false;
    }

}
