package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * The splash half of the wake VFX: a ring that spreads from the point of impact, plus the
 * droplets thrown up around it.
 *
 * Each crown and each drop is stored as floats in a small float texture (three rows of RGBA per
 * slot); the shader animates them from their birth time, so only newly emitted slots change.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class WaveSplash {

    private static final int CROWNS = 24;      // simultaneous splash rings
    private static final int DROPS  = 192;     // simultaneous droplets

    private static final float GRAVITY = 14f;  // blocks/s2
    private static final float CROWN_LIFE = 0.6f;
    private static final float DROP_LIFE_MAX = 1.2f;

    private WaveSplash() {}

    private static final float[][] CROWN = new float[3][CROWNS * 4];
    private static final float[][] DROP = new float[3][DROPS * 4];
    /**
     * Sized for the widest row, the drop rows. Crown rows use only the first CROWNS * 4 floats.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(DROPS * 4);
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final Vector3f RIGHT = new Vector3f();
    private static final Vector3f UP = new Vector3f();

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private static int crownTex;
    private static int dropTex;

    private static boolean dirty = true;
    private static int nextCrown;
    private static int nextDrop;
    private static float newest = -100f;
    private static final long BASE = Util.m_137569_();

    private static float now() {
        // Modulo keeps the float clock small enough to stay precise, at the cost of a jump back to
        // zero every hour.
        return (float) ((Util.m_137569_() - BASE) / 1e9 % 3600.0);
    }

    static {
        // Clears every slot before first use, so all start expired.
        WaveSplash.reset();
    }

    /**
     * Clears every slot. An empty slot has its birth time pushed far into the past, so it has
     * already timed out when the shader reads it.
     */
    static void reset() {
        for (float[] row : CROWN) java.util.Arrays.fill(row, 0f);
        for (float[] row : DROP) java.util.Arrays.fill(row, 0f);
        // Birth time well before any real time, so an empty slot reads as long expired.
        for (int i = 0; i < CROWNS; i++) CROWN[0][i * 4 + 3] = -1000f;
        for (int i = 0; i < DROPS; i++) DROP[0][i * 4 + 3] = -1000f;
        // Below zero, so the render gate stays shut until the first emit.
        newest = -100f;
        dirty = true;
    }

    /**
     * Throw a crown and a spray. Does nothing unless the wave field is ready and ripples are enabled.
     */
    static void emit(double x, double surfaceY, double z, float width, float power) {
        if (!WaveField.ready() || !FxConfig.ripples) return;
        float time = now();
        power = Math.min(Math.max(power, 0f), 1f);
        int light = WaveField.packedLight(x, surfaceY, z);
        int tint = WaveField.waterTint(x, surfaceY, z);
        // Positions are stored relative to the wave field anchor so the float values stay small.
        float rx = (float) (x - WaveField.anchorX());
        float ry = (float) (surfaceY - WaveField.anchorY());
        float rz = (float) (z - WaveField.anchorZ());

        // Ring buffer: when all slots are live, the oldest crown is overwritten.
        int c = nextCrown * 4;
        CROWN[0][c] = rx;
        CROWN[0][c + 1] = ry;
        CROWN[0][c + 2] = rz;
        CROWN[0][c + 3] = time;
        // Capped at 1.6, so width 1 gives 1.4 and any width above about 1.22 gives 1.6.
        CROWN[1][c] = Math.min(0.5f + width * 0.9f, 1.6f);
        CROWN[1][c + 1] = 0.3f + 0.6f * power;
        CROWN[1][c + 2] = light;
        CROWN[1][c + 3] = tint;
        CROWN[2][c] = RANDOM.m_188501_() * 50f;
        CROWN[2][c + 1] = RANDOM.m_188501_() * 6.2832f;
        nextCrown = (nextCrown + 1) % CROWNS;

        // More drops from a harder drop. 4..11 at the given range.
        int drops = 4 + (int) (power * 7f);
        for (int i = 0; i < drops; i++) {
            // Same ring rule as crowns. A burst of 11 drops can overwrite drops still in flight.
            int d = nextDrop * 4;
            float bearing = RANDOM.m_188501_() * 6.2832f;
            // Thrown outward and up.
            float out = (0.35f + RANDOM.m_188501_() * 0.9f) * (0.6f + 0.7f * power)
                * (0.7f + width * 0.4f);
            float up = 2.4f + RANDOM.m_188501_() * 1.1f + 1.6f * power;
            DROP[0][d] = rx + (float) Math.cos(bearing) * width * 0.25f;
            DROP[0][d + 1] = ry;
            DROP[0][d + 2] = rz + (float) Math.sin(bearing) * width * 0.25f;
            DROP[0][d + 3] = time + RANDOM.m_188501_() * 0.04f;
            DROP[1][d] = (float) Math.cos(bearing) * out;
            DROP[1][d + 1] = up;
            DROP[1][d + 2] = (float) Math.sin(bearing) * out;
            DROP[1][d + 3] = RANDOM.m_188499_() ? 0.0625f : 0.09f;
            DROP[2][d] = light;
            DROP[2][d + 1] = tint;
            // How long this one is up, on the way back down included.
            DROP[2][d + 2] = Math.min(2.0f * up / GRAVITY, DROP_LIFE_MAX);
            nextDrop = (nextDrop + 1) % DROPS;
        }
        newest = time;
        dirty = true;
    }

    public static void onRenderSplashStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!WaveField.ready() || LightTint.lightmap == null) return;
        float time = now();
        // Covers the clock wrap: after it, time is below newest, so nothing draws until the next
        // emit. The 1.4 s bound outlasts every slot, since a drop lives at most 1.2 s plus 0.04 s
        // of birth jitter.
        if (time < newest || time - newest > 1.4000001f) return;

        SkyProgram program = SkyProgram.WAKE;
        if (!program.ready()) return;

        upload();

        Vec3 eye = event.getCamera().m_90583_();
        float ox = (float) (WaveField.anchorX() - eye.f_82479_);
        float oy = (float) (WaveField.anchorY() - eye.f_82480_);
        float oz = (float) (WaveField.anchorZ() - eye.f_82481_);
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);
        RIGHT.set(event.getCamera().m_252775_()).negate();
        UP.set(event.getCamera().m_253028_());

        RenderSystem.enableDepthTest();
        // Splashes are hidden by scene depth but write none, so overlapping ones do not cut each
        // other out.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        program.begin();
        SkyProgram.texture(0, LightTint.lightmap.m_117963_());
        program.transform(0, MATRIX);
        org.lwjgl.opengl.GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        org.lwjgl.opengl.GL20.glUniform4f(program.uniform(2), time, RenderSystem.getShaderFogStart(),
            RenderSystem.getShaderFogEnd(), 1f);
        org.lwjgl.opengl.GL20.glUniform3f(program.uniform(4), RIGHT.x, RIGHT.y, RIGHT.z);
        org.lwjgl.opengl.GL20.glUniform3f(program.uniform(5), UP.x, UP.y, UP.z);
        float[] fog = RenderSystem.getShaderFogColor();

        // Crowns first, then drops, each from its own texture. The last component of uniform 3
        // tells the program which kind it draws, 0 for a ring, 1 for a drop.
        SkyProgram.texture(1, crownTex);
        org.lwjgl.opengl.GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 0f);
        program.draw(CROWNS * 6 * 2);

        SkyProgram.texture(1, dropTex);
        org.lwjgl.opengl.GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 1f);
        program.draw(DROPS * 6 * 2);
        program.end();

        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    private static int create(int width) {
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        SkyHeights.unpack();
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, width, 3, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (java.nio.FloatBuffer) null);
        return id;
    }

    private static void fill(int id, float[][] rows, int width) {
        GlStateManager._bindTexture(id);
        SkyHeights.unpack();
        for (int row = 0; row < 3; row++) {
            UPLOAD.clear();
            UPLOAD.put(rows[row], 0, width * 4).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row, width, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
    }

    private static void upload() {
        // Textures are made on the first draw rather than at load. Dirty is forced so their first
        // contents are uploaded.
        if (crownTex == 0) {
            crownTex = create(CROWNS);
            dropTex = create(DROPS);
            dirty = true;
        }
        // Skips the upload when nothing was emitted since the last one.
        if (!dirty) return;
        fill(crownTex, CROWN, CROWNS);
        fill(dropTex, DROP, DROPS);
        dirty = false;
    }
}
