package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Pooled motes for the cave effects. Each mote is one slot in a ring of {@link #SLOTS}, kept in a
 * two-row RGBA32F texture: row A holds the offset from a floating anchor and the birth time, row B
 * the kind, seed, packed light and lifetime. Only slots written since the last frame are uploaded,
 * and a single draw renders the whole ring with sprites from the particle atlas.
 *
 * Pollen and fireflies drift with the wind; their positions are moved on the CPU each frame and
 * row A is sent again whole.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class CaveMotes {

    /** Mote kinds, stored as a float in row B. */
    static final int
            DUST = 0, GLINT = 1, SPORE = 2, SPLASH = 3, EMBER = 4, ASH = 5, POP = 6,
            DROPLET = 7, STEAM = 8, FIREFLY = 9, SILT = 10, POLLEN = 11;

    // Ring size.
    private static final int SLOTS = 1024;

    // Past this many seconds on the clock, birth times are shifted onto a fresh base.
    private static final float REBASE = 1800.0F;

    // Emitting farther than this from the anchor clears the ring and re-anchors it.
    private static final double REACH = 2048.0;
    private CaveMotes() {}

    // Row A: offset from the anchor and birth time; row B: kind, seed, light and lifetime.
    private static final float[] ROW_A = new float[SLOTS * 4];
    private static final float[] ROW_B = new float[SLOTS * 4];
    /**
     * Sized for one row, because every upload sends at most one row at a time.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);

    /** Sprite UV table uploaded as uniforms. */
    private static final int SPRITE_COUNT = 17;
    private static final float[] SPRITES = new float[SPRITE_COUNT * 4];

    // Accumulated per-slot drift, see #drift.
    private static final float[] PUSH_X = new float[SLOTS];
    private static final float[] PUSH_Z = new float[SLOTS];
    private static long driftClock = Util.m_137569_();

    private static AbstractTexture atlas;
    private static final Matrix4f MATRIX = new Matrix4f();
    private static long base = Util.m_137569_();
    // Next ring slot to write.
    private static int head;
    private static int dirtyFrom = -1;
    private static int dirtyCount;
    private static boolean drifted;
    private static boolean anchored;
    private static double anchorX, anchorY, anchorZ;

    static float now() {
        return (Util.m_137569_() - base) / 1_000_000_000F;
    }

    /**
     * Writes a mote into the next ring slot, overwriting the oldest one, and marks it for upload.
     */
    static void emit(int kind, double x, double y, double z, int block, int sky, float life, float seed) {
        // Offsets are stored as floats relative to the anchor. Capping them at 2048 keeps
        // sub-block precision.
        if (!anchored || Math.abs(x - anchorX) > REACH || Math.abs(z - anchorZ) > REACH || Math.abs(y - anchorY) > REACH) {
            // Everything in the buffer is local to the old anchor.
            clear();
            anchorX = Math.floor(x);
            anchorY = Math.floor(y);
            anchorZ = Math.floor(z);
            anchored = true;
        }
        float now = now();
        // Keeps clock values small for float precision. After 1800 seconds every birth shifts back
        // by that amount.
        if (now > REBASE) rebase(now);
        int slot = head;
        head = (head + 1) % SLOTS;
        int o = slot * 4;
        ROW_A[o] = (float) (x - anchorX);     // A: offset from the anchor, birth
        ROW_A[o + 1] = (float) (y - anchorY);
        ROW_A[o + 2] = (float) (z - anchorZ);
        // Calls now() again rather than using the local, because rebase may just have moved the
        // base.
        ROW_A[o + 3] = now();
        ROW_B[o] = kind;                      // B: kind, seed, light, life
        ROW_B[o + 1] = seed;
        // Block and sky light are each 0..15, so this packs into 0..255. For example, block 9 and
        // sky 0 give 144.
        ROW_B[o + 2] = block * 16 + sky;
        ROW_B[o + 3] = life;
        PUSH_X[slot] = 0.0F;                  // a reused slot starts drifting like a new one
        PUSH_Z[slot] = 0.0F;
        // Slots are written in ring order, so one start plus a count covers every write since the
        // last upload. Past SLOTS the whole ring is dirty.
        if (dirtyFrom < 0) {
            dirtyFrom = slot;
            dirtyCount = 1;
        } else {
            dirtyCount = Math.min(dirtyCount + 1, SLOTS);
        }
        lastBirth = ROW_A[o + 3];
    }

    // Ten seconds without a birth means nothing is left to draw. Started far enough back to read
    // idle from the first frame.
    private static float lastBirth = -100.0F;

    // Zeroed lifetimes mark every slot dead; the whole ring is uploaded again.
    private static void clear() {
        Arrays.fill(ROW_B, 0.0F);
        dirtyFrom = 0;
        dirtyCount = SLOTS;
    }

    // Shifts every birth time onto a fresh clock base.
    private static void rebase(float now) {
        // Ages are kept, so motes born before the shift stay mid-life.
        for (int i = 0; i < SLOTS; i++) ROW_A[i * 4 + 3] -= now;
        lastBirth -= now;
        base = Util.m_137569_();
        dirtyFrom = 0;
        dirtyCount = SLOTS;
    }

    static boolean resolve() {
        AbstractTexture current = Minecraft.m_91087_().m_91097_().m_118506_(TextureAtlas.f_118260_);
        // Compared by identity, so a reloaded atlas object gets its UVs read again.
        if (current == atlas) return true;
        if (!(current instanceof TextureAtlas particles)) return false;
        for (int i = 0; i < SPRITE_COUNT; i++) {
            // Table order is generic_0..2, glitter_0..7, splash_0..3, generic_5, then generic_7.
            // Shader sprite indices depend on it.
            String name = i < 3 ? "generic_" + i
                    : i < 11 ? "glitter_" + (i - 3)
                    : i < 15 ? "splash_" + (i - 11)
                    : i == 15 ? "generic_5" : "generic_7";
            TextureAtlasSprite sprite = particles.m_118316_(new ResourceLocation(name));
            if (sprite.m_245424_().m_246162_().equals(MissingTextureAtlasSprite.m_118071_())) {
                Diagnostics.once("motes could not find " + name + " in the particle atlas");
                // atlas is left unset, so the lookup is retried on the next call.
                return false;
            }
            SPRITES[i * 4] = sprite.m_118409_();
            SPRITES[i * 4 + 1] = sprite.m_118411_();
            SPRITES[i * 4 + 2] = sprite.m_118410_();
            SPRITES[i * 4 + 3] = sprite.m_118412_();
        }
        atlas = current;
        Diagnostics.once("motes found their particle sprites");
        return true;
    }

    public static void onRenderCaveMoteStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!anchored) return;
        // Nothing born for ten seconds: every mote is gone.
        if (now() - lastBirth > 10.0F) return;
        // The shader samples the lightmap; no lightmap, no motes.
        if (LightTint.lightmap == null) return;
        SkyProgram program = SkyProgram.CAVE_MOTES;
        if (!program.ready() || !resolve()) return;
        // Drift runs before upload, so moved positions reach the texture in the same frame.
        drift(event.getPartialTick(), event.getCamera().m_90583_().f_82480_);
        upload();
        Camera camera = event.getCamera();
        Vec3 eye = camera.m_90583_();
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);
        // Moves the view matrix to the anchor, so the shader works in small anchor-relative
        // offsets.
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();

        RenderSystem.enableDepthTest();
        // Motes are depth-tested but write no depth, so overlapping quads don't cut each other
        // out.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        program.begin();
        // The mote data goes on unit 2, the lightmap on 1 and the atlas on 0.
        SkyProgram.texture(2, data);
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, atlas.m_117963_());
        program.transform(0, MATRIX);
        GL20.glUniform3f(program.uniform(1), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(2), up.x(), up.y(), up.z());
        // Anchor offset from the eye.
        GL20.glUniform3f(program.uniform(3), ox, oy, oz);
        // Clock and fog range.
        GL20.glUniform4f(program.uniform(4), now(), RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), 0.0F);
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(5), fog[0], fog[1], fog[2], 1.0F);
        GL20.glUniform4fv(program.uniform(6), SPRITES);

        program.draw(SLOTS * 6);   // two triangles per slot
        program.end();

        // Puts back cull, depth writes and blending as this method found them enabled or disabled.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * Moves pollen and fireflies with the wind, easing each slot's push toward the sampled drift.
     */
    private static void drift(float partialTick, double eyeY) {
        long nanos = Util.m_137569_();
        // The step is capped at 0.1 s, so a stall or pause cannot fling motes.
        float dt = Mth.m_14036_((nanos - driftClock) / 1_000_000_000F, 0.0F, 0.1F);
        // The clock moves even when no drift runs, so time spent idle is never replayed.
        driftClock = nanos;
        if (Minecraft.m_91087_().f_91073_ == null) return;
        if (dt <= 0.0F || FxConfig.windStrength <= 0.0) {
            return;
        }
        WindParticles.sampleDrift(Minecraft.m_91087_().f_91073_, partialTick, eyeY);
        // Frame-rate independent easing. At dt 0.05 s each slot closes about 6% of the gap to the
        // wind.
        float ease = 1.0F - (float) Math.exp(-dt * 1.2F);
        float now = now();
        boolean moved = false;
        for (int i = 0; i < SLOTS; i++) {
            int o = i * 4;
            int kind = (int) ROW_B[o];
            // Only pollen and fireflies drift.
            if (kind != POLLEN && kind != FIREFLY) continue;
            float age = now - ROW_A[o + 3];
            // Skip dead or not yet born slots.
            if (ROW_B[o + 3] <= 0.0F || age < 0.0F || age > ROW_B[o + 3]) continue;
            float open = WindParticles.sky((int) ROW_B[o + 2]) * (kind == FIREFLY ? 0.25F : 1.0F);
            PUSH_X[i] += (WindParticles.driftX * open - PUSH_X[i]) * ease;
            PUSH_Z[i] += (WindParticles.driftZ * open - PUSH_Z[i]) * ease;
            ROW_A[o] += PUSH_X[i] * dt;
            ROW_A[o + 2] += PUSH_Z[i] * dt;
            moved = true;
        }
        if (moved) drifted = true;
    }

    private static int data;

    private static void upload() {
        // The texture is created lazily on first draw. Row 0 holds A and row 1 holds B, one texel
        // per slot.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 2, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            // A fresh texture holds nothing: upload the whole ring once.
            dirtyFrom = 0;
            dirtyCount = SLOTS;
        }
        if (dirtyFrom < 0 && !drifted) return;
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        if (drifted) {
            // Drift only changes row A, so it is sent whole.
            drifted = false;
            UPLOAD.clear();
            UPLOAD.put(ROW_A, 0, SLOTS * 4).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
            if (dirtyFrom < 0) return;
        }
        int first = dirtyFrom;
        int count = dirtyCount;
        // For example, dirtyFrom 1020 with count 10 sends 1020..1023, then 0..5.
        int run = Math.min(count, SLOTS - first);
        rows(first, run);
        if (count > run) rows(0, count - run);   // the run wrapped around the ring
        dirtyFrom = -1;
        dirtyCount = 0;
    }

    // Uploads both rows for a run of slots.
    private static void rows(int first, int count) {
        UPLOAD.clear();
        UPLOAD.put(ROW_A, first * 4, count * 4).flip();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, first, 0, count, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        UPLOAD.clear();
        UPLOAD.put(ROW_B, first * 4, count * 4).flip();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, first, 1, count, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
    }
}
