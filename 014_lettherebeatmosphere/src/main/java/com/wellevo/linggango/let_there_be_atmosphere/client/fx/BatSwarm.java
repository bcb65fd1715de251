/*
 * Plays an occasional flock of bats at dusk on the client. On each client tick, onBatSwarmTick
 * rolls once per in-game day whether a swarm may appear and waits for a random moment in the dusk
 * window. It then samples points around the player through find, mouth and tunnel until a sky-lit,
 * roofed tunnel opening is stored in the mouth fields. spawn turns that opening into per-bat rows
 * in ROW and marks the swarm live. The render hook copies ROW into a float texture when it is
 * dirty and draws every slot relative to the anchor. trigger runs the same search at once, and all
 * state is static and shared by both hooks.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.FloatBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * The flocks. At dusk, on some evenings, a swarm of a few dozen bats pours out
 * of a tunnel mouth found near the player. Each bat's start, heading, speed and
 * lifespan are packed into three rows of a float texture for the shader.
 */
@OnlyIn(Dist.CLIENT)
public final class BatSwarm {
    private BatSwarm() {
    }

    /**
     * Swarms need their own switch and active dynamic fog, and stay off while a shader pack is
     * active.
     */
    private static boolean on() {
        return FxConfig.batSwarm && DynamicFogHandler.active() && !ColorGrade.shaderPackActive();
    }

    /**
     * Fixed number of bat slots. spawn fills some of them and gives the rest zero lifespan, and
     * the texture is always SLOTS texels wide.
     */
    private static final int SLOTS = 48;
    /**
     * The dusk window in ticks of the 24000-tick day clock that onBatSwarmTick computes. The swarm
     * is rolled, armed and scanned for only between these bounds, inclusive.
     */
    private static final int DUSK_FROM = 11800;
    private static final int DUSK_TO = 13600;
    /**
     * Chance that a dusk roll arms a swarm for that day.
     */
    private static final float CHANCE = 0.40f;
    /**
     * Number of cells that tunnel checks inward from an opening.
     */
    private static final int TUNNEL = 7;

    /**
     * DX and DZ are read as pairs by index, giving the four horizontal directions along the x and
     * z axes.
     */
    private static final int[] DX = {1, -1, 0, 0};
    private static final int[] DZ = {0, 0, 1, -1};

    private static final ResourceLocation SHEET = new ResourceLocation("let_there_be_atmosphere", "textures/fx/bats.png");
    /**
     * Three rows of four floats per slot. Slot i of row r sits at ROW[r][i*4] to ROW[r][i*4+3],
     * which matches one RGBA texel in row r, column i of the data texture.
     */
    private static final float[][] ROW = new float[3][SLOTS * 4];
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);

    /**
     * Shared mutable position, reset before each block or light lookup, so a position read through
     * it is only valid until the next lookup.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final FloatBuffer TRANSFORM = BufferUtils.createFloatBuffer(16);
    /**
     * The level that the swarm, the roll and the mouth belong to. A different level resets them.
     */
    private static ClientLevel level;
    /**
     * GL texture ids. Zero means not created yet, and sheet becomes -1 once loading has been tried
     * and failed.
     */
    private static int data;
    private static int sheet;
    private static boolean dirty = true;
    private static boolean live;
    private static boolean armed;
    /**
     * In-game day whose roll is current. The value -1 forces a fresh roll on the next dusk tick.
     */
    private static long rolledDay = -1;
    private static int armedAt;
    /**
     * Counts scan ticks since the roll. It paces the search to every fifth tick and widens the
     * search cone after 400.
     */
    private static int ticks;
    private static double startAt;
    /**
     * Seconds after startAt at which the last bat's lifespan ends.
     */
    private static float total;
    /**
     * The anchor is the mouth copied at spawn time, so later searches cannot move a swarm that is
     * already flying.
     */
    private static int anchorX;
    private static int anchorY;
    private static int anchorZ;
    private static int mouthX;
    private static int mouthY;
    private static int mouthZ;
    private static int mouthDx;
    private static int mouthDz;

    /**
     * Seconds since the swarm started, read from the shared Tempo clock that the render also
     * passes to the shader.
     */
    private static float elapsed() {
        return (float) (Tempo.seconds() - startAt);
    }

    /**
     * The order of checks matters. Leaving the overworld or turning effects off drops the swarm, a
     * new level resets all state, a live swarm only counts down, and only then is dusk rolled and
     * scanned.
     */
    public static void onBatSwarmTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel current = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (current == null || player == null || !on() || current.m_46472_() != Level.f_46428_) {
            // A swarm started by trigger() runs out here; a change of level or switching swarms
            // off still drops it.
            if (current != level || elapsed() > total || !FxConfig.batSwarm) {
                live = false;
            }
            armed = false;
            Diagnostics.skip(Diagnostics.BAT_SWARM, "disabled or not the overworld");
            return;
        }
        if (mc.m_91104_()) {
            return;
        }
        // A new level invalidates the swarm, the arming and the day roll together.
        if (current != level) {
            level = current;
            live = false;
            armed = false;
            rolledDay = -1;
        }
        // While a swarm is flying, no new roll or scan happens, and it ends once elapsed passes
        // total.
        if (live) {
            if (elapsed() > total) {
                live = false;
            }
            Diagnostics.mark(Diagnostics.BAT_SWARM, Diagnostics.detail() ? "swarm out, " + (int) elapsed() + " s" : null);
            return;
        }
        long time = level.m_46468_();
        // For example, time 36500 gives clock 12500, which is inside the dusk window, and day 1.
        int clock = (int) (time % 24000);
        // Leaving the dusk window clears rolledDay, so the next dusk, even within the same day
        // count, rolls again.
        if (clock < DUSK_FROM || clock > DUSK_TO) {
            armed = false;
            rolledDay = -1;
            Diagnostics.skip(Diagnostics.BAT_SWARM, "not dusk");
            return;
        }
        long day = time / 24000;
        // One roll per day. armedAt falls at least 100 ticks after DUSK_FROM plus a random offset,
        // so swarms do not all start at the same moment.
        if (day != rolledDay) {
            rolledDay = day;
            armed = RANDOM.m_188501_() < CHANCE;
            ticks = 0;
            armedAt = DUSK_FROM + 100 + RANDOM.m_188503_(1000);
        }
        // ++ticks runs only when the earlier conditions pass, so ticks counts qualifying ticks
        // only, and just every fifth of those scans.
        if (!armed || clock < armedAt || level.m_46471_() || ++ticks % 5 != 0) {
            Diagnostics.mark(Diagnostics.BAT_SWARM, Diagnostics.detail() ? armed ? "armed" : "no swarm tonight" : null);
            return;
        }
        // the player has to be standing in enough sky light to see the swarm
        if (level.m_45517_(LightLayer.SKY, BlockPos.m_274446_(player.m_146892_())) < 8) {
            return;
        }
        // After 400 counted ticks without a find, the search widens from about 60 degrees either
        // side of the view to the full circle.
        boolean wide = ticks > 400;
        if (find(player, 8, wide ? (float) Math.PI : 1.05f)) {
            spawn();
            armed = false;
        }
        Diagnostics.mark(Diagnostics.BAT_SWARM, Diagnostics.detail() ? "armed, scanning" : null);
    }

    /** Spawns a flock at a found tunnel mouth right away; false if none is found. */
    public static boolean trigger() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        ClientLevel current = mc.f_91073_;
        if (current == null || player == null || live) {
            return false;
        }
        // Adopting a new level clears the roll, so the tick hook rolls again at the next dusk.
        if (current != level) {
            level = current;
            armed = false;
            rolledDay = -1;
        }
        if (find(player, 600, 1.05f) || find(player, 3000, (float) Math.PI)) {
            spawn();
            return true;
        }
        return false;
    }

    // ---------------- the self-decided mouth ----------------

    private static boolean loaded(int x, int z) {
        // the chunk must be loaded and have its light data
        return level.m_7232_(x >> 4, z >> 4)
                && level.m_5518_().m_284439_(SectionPos.m_123173_(x >> 4, 0, z >> 4));
    }

    /**
     * Both the cell and the one above it must be air, which makes a two-high gap.
     */
    private static boolean air(int x, int y, int z) {
        return level.m_8055_(CURSOR.m_122178_(x, y, z)).m_60795_()
                && level.m_8055_(CURSOR.m_122178_(x, y + 1, z)).m_60795_();
    }

    /**
     * Covered from above: the surface heightmap reaches at least {@code roof}
     * blocks above y.
     */
    private static boolean covered(int x, int y, int z, int roof) {
        // For example, with y 40 and roof 3, a surface height of 43 or more counts as covered.
        return level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) >= y + roof;
    }

    /**
     * Converts yaw plus 90 degrees into radians as the view heading, then samples points 16 to 64
     * blocks away within cone radians of it. In each loaded column it scans down from 5 below the
     * surface to 30 below, stopping above the world floor. For example, a top of 70 scans y 65
     * down to 40.
     */
    private static boolean find(LocalPlayer player, int samples, float cone) {
        float look = (player.m_146908_() + 90) * 0.017453292F;
        for (int i = 0; i < samples; i++) {
            float angle = look + (RANDOM.m_188501_() * 2 - 1) * cone;
            float distance = Mth.m_216267_(RANDOM, 16, 64);
            int x = Mth.m_14107_(player.m_20185_() + Mth.m_14089_(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Mth.m_14031_(angle) * distance);
            if (!loaded(x, z)) {
                continue;
            }
            int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            for (int y = top - 5; y >= Math.max(level.m_141937_() + 1, top - 30); y--) {
                if (air(x, y, z) && mouth(x, y, z, player)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks back from a covered air cell in each direction to the first uncovered
     * cell and checks for a tunnel there that is neither too close to nor too far
     * from the player.
     */
    private static boolean mouth(int ix, int y, int iz, LocalPlayer player) {
        // For each direction, steps back from the start cell against it while the cells stay
        // loaded and air, skips cells still covered by 3 or more blocks, and tests the first
        // uncovered cell as an opening facing back along that direction. Only one uncovered cell
        // is tried per direction.
        for (int d = 0; d < 4; d++) {
            int j = 1;
            while (j <= 12) {
                int x = ix - DX[d] * j;
                int z = iz - DZ[d] * j;
                if (!loaded(x, z) || !air(x, y, z)) {
                    break;
                }
                if (covered(x, y, z, 3)) {
                    j++;
                    continue;
                }
                // tunnel must run first because it sets mouthX and mouthZ, which the distance test
                // then reads. The mouth must lie within 70 blocks on each axis, and its summed
                // squared offsets must exceed 14 * 14.
                if (tunnel(x, y, z, DX[d], DZ[d])
                        && Math.abs(mouthX - player.m_20185_()) < 70
                        && Math.abs(mouthZ - player.m_20189_()) < 70
                        && Mth.m_144952_(mouthX - player.m_20185_())
                                + Mth.m_144952_(mouthZ - player.m_20189_()) > 14 * 14f) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Cells 1 to TUNNEL beyond the opening must be loaded and two-high air with a non-air floor,
     * and roofed at least 3 blocks for the first two cells and 5 after. The mouth fields change
     * only on success.
     */
    private static boolean tunnel(int ox, int oy, int oz, int dx, int dz) {
        // the opening itself must see enough sky
        if (level.m_45517_(LightLayer.SKY, CURSOR.m_122178_(ox, oy, oz)) < 10) {
            return false;
        }
        for (int k = 1; k <= TUNNEL; k++) {
            int x = ox + dx * k;
            int z = oz + dz * k;
            if (!loaded(x, z) || !air(x, oy, z) || !covered(x, oy, z, k < 3 ? 3 : 5)
                    || level.m_8055_(CURSOR.m_122178_(x, oy - 1, z)).m_60795_()) {
                return false;
            }
        }
        // The recorded mouth is the first cell inside the opening, and mouthDx and mouthDz point
        // into the tunnel.
        mouthX = ox + dx;
        mouthY = oy;
        mouthZ = oz + dz;
        mouthDx = dx;
        mouthDz = dz;
        return true;
    }

    // ---------------- the flock ----------------

    private static void spawn() {
        anchorX = mouthX;
        anchorY = mouthY;
        anchorZ = mouthZ;
        // Uses between 22 and 48 slots, depending on the random value, and births are spread over
        // span seconds. For example, count 30 and span 6 give slot 10 a birth near 2.0 s, plus up
        // to 0.1 s of jitter.
        int count = 22 + RANDOM.m_188503_(19);
        float span = Mth.m_216267_(RANDOM, 5, 8);
        float life = 0;
        for (int i = 0; i < SLOTS; i++) {
            int o = i * 4;
            if (i >= count) {
                ROW[1][o + 3] = 0; // unused slot: zero lifespan
                continue;
            }
            float birth = span * i / count + RANDOM.m_188501_() * 0.1f;
            float lifespan = Mth.m_216267_(RANDOM, 11, 14);
            float side = Mth.m_216267_(RANDOM, -0.5f, 0.5f);
            // Each bat starts 4 blocks along the tunnel direction from the anchor cell's center.
            // side shifts it across the tunnel along the perpendicular (dz, -dx), and the height
            // is about 0.9 above the floor.
            ROW[0][o] = 0.5f + mouthDx * 4f + mouthDz * side;
            ROW[0][o + 1] = 0.9f + Mth.m_216267_(RANDOM, -0.5f, 0.5f);
            ROW[0][o + 2] = 0.5f + mouthDz * 4f - mouthDx * side;
            ROW[0][o + 3] = birth;
            // The heading is the reverse of the tunnel direction, so the bats fly out through the
            // opening.
            ROW[1][o] = -mouthDx;
            ROW[1][o + 1] = -mouthDz;
            // individual top speeds
            ROW[1][o + 2] = Mth.m_216267_(RANDOM, 5.0f, 6.8f);
            ROW[1][o + 3] = lifespan;
            // Row 2 holds a randomly signed value, two more bounded random values and a random
            // fraction, all read by the bat shader.
            ROW[2][o] = Mth.m_216267_(RANDOM, 0.25f, 1.25f) * (RANDOM.m_188499_() ? 1 : -1);
            ROW[2][o + 1] = Mth.m_216267_(RANDOM, 0.7f, 2.2f);
            ROW[2][o + 2] = 0.5f * Mth.m_216267_(RANDOM, 0.9f, 1.1f);
            ROW[2][o + 3] = RANDOM.m_188501_();
            // total is the latest end of any bat, birth plus lifespan, and it decides when the
            // tick hook ends the swarm.
            life = Math.max(life, birth + lifespan);
        }
        total = life;
        startAt = Tempo.seconds();
        live = true;
        // dirty makes the next render re-upload all three rows.
        dirty = true;
    }

    // ---------------- rendering ----------------

    public static void onRenderBatSwarmStage(RenderLevelStageEvent event) {
        // Draws only in the after-weather stage and only while a swarm is live.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || !live) {
            return;
        }
        SkyProgram program = SkyProgram.BATS;
        if (!program.ready() || sheet() <= 0) {
            return;
        }
        upload();

        Camera camera = event.getCamera();
        Vec3 eye = camera.m_90583_();
        // The anchor is taken relative to the camera eye so that the matrix and shader work in
        // small float offsets.
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);

        // The combined projection, pose and anchor translation goes to the shader as uniform 0.
        MATRIX.set(event.getProjectionMatrix())
                .mul(event.getPoseStack().m_85850_().m_252922_())
                .translate(ox, oy, oz);
        MATRIX.get(TRANSFORM);
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();

        // Depth is tested but not written, so bats hide behind terrain without hiding each other.
        // The blend takes color as is and scales the background by one minus alpha.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableCull();

        program.begin();
        SkyProgram.texture(1, data);
        SkyProgram.texture(0, sheet);
        GL20.glUniformMatrix4fv(program.uniform(0), false, TRANSFORM);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        GL20.glUniform4f(program.uniform(2), elapsed(), 0, 0, 0);
        // The negated left vector and the up vector are passed as the camera's right and up axes.
        GL20.glUniform3f(program.uniform(3), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(4), up.x(), up.y(), up.z());
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(5), fog[0], fog[1], fog[2], 1f);
        // Six vertices are drawn per slot for every slot. The shader receives the zero-lifespan
        // slots too.
        program.draw(SLOTS * 6);
        program.end();

        // Restores the cull, depth-write and blend state changed above, so later rendering is not
        // affected.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static int sheet() {
        if (sheet != 0) {
            return sheet;
        }
        // Setting -1 before loading means a failed load is never retried, and the render hook
        // skips drawing while the value is 0 or below.
        sheet = -1;
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(SHEET);
                NativeImage image = NativeImage.m_85058_(in)) {
            int id = TextureUtil.generateTextureId();
            // mipmapped minification
            TextureUtil.prepareImage(id, 1, image.m_84982_(), image.m_85084_());
            image.m_85040_(0, 0, 0, false);
            org.lwjgl.opengl.GL30.glGenerateMipmap(org.lwjgl.opengl.GL11.GL_TEXTURE_2D);
            GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER,
                    org.lwjgl.opengl.GL11.GL_LINEAR_MIPMAP_LINEAR);
            // magnification stays nearest
            GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
            GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
            sheet = id;
        } catch (Exception e) {
            Diagnostics.LOG.error("[atmosphere] bat sprites failed to load", e);
        }
        return sheet;
    }

    private static void upload() {
        // Lazily allocates a SLOTS by 3 RGBA32F texture with nearest filtering, so texels from
        // neighboring slots never blend together.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_MIN_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
            GlStateManager._texParameter(org.lwjgl.opengl.GL11.GL_TEXTURE_2D,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_MAG_FILTER, org.lwjgl.opengl.GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 3, 0, GL11.GL_RGBA, GL11.GL_FLOAT,
                    (FloatBuffer) null);
            dirty = true;
        }
        // Re-uploads only after spawn or allocation, one texture row per ROW row, reusing UPLOAD
        // after clearing it.
        if (!dirty) {
            return;
        }
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        for (int row = 0; row < 3; row++) {
            UPLOAD.clear();
            UPLOAD.put(ROW[row]).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        dirty = false;
    }
}
