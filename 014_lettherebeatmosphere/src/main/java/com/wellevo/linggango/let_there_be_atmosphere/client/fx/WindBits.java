package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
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
 * The small drifting bits of {@link FxConfig#windBits}: flecks, leaves and grass torn from foliage and
 * plants around the player, plus pale streaks ({@link FxConfig#windStreaks}). Bits only rise where the
 * column above them is open and only in a wind strong enough to lift them.
 *
 * <p>Particles live in one fixed-slot float texture four rows deep - position + birth time, kind +
 * swirl phase + packed light + life, colour + size, and velocity. The CPU eases velocities toward the
 * wind and advances positions; the shader draws every slot in one call.</p>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class WindBits
{
    private WindBits() {}

    /**
     * Kind codes are stored as floats in row B and cast back in simulate; they also index DRAG, so
     * keep them 0..3.
     */
    private static final int FLECK = 0;
    private static final int LEAF = 1;
    private static final int GRASS = 2;
    private static final int STREAK = 3;

    /** Slot count. */
    private static final int SLOTS = 256;

    /** Rows in the buffer texture. */
    private static final int ROWS = 4;

    /** Lateral spread, in blocks. */
    private static final int RADIUS = 14;

    /** Spawn attempts per tick. */
    private static final int PROBES = 10;

    /** Rebase the clock before (now - birth) loses float precision. */
    private static final float REBASE = 1800.0F;

    /** How far a particle may land from the anchor before the buffer is re-anchored. */
    private static final double REACH = 2048.0;

    // Four parallel SLOTS x 4 arrays, one texel-row each:
    //   x/y/z position (anchor-relative), w = birth time in seconds.
    //   x = kind (0..3), y = swirl phase, z = packed blockLight*16+skyLight, w = life in seconds.
    //   x/y/z = colour, w = size multiplier.
    //   x/z = world velocity, blocks/sec; y/w unused.
    // Float, not byte: anchor-relative positions reach +-2048.
    private static final float[] ROW_A = new float[SLOTS * 4];
    private static final float[] ROW_B = new float[SLOTS * 4];
    private static final float[] ROW_C = new float[SLOTS * 4];
    private static final float[] ROW_D = new float[SLOTS * 4];

    /** Per-kind speed factor: fleck, leaf, grass, streak. */
    private static final float[] DRAG = { 1.0F, 0.85F, 0.7F, 1.0F };

    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /**
     * Origin of now(); rebase moves it forward so the float clock stays small.
     */
    private static double base = Tempo.seconds();
    private static int head;

    /**
     * dirtyFrom is -1 when nothing is pending. Otherwise slots dirtyFrom onward, dirtyCount long,
     * wrapping past SLOTS back to 0. The range stays contiguous because head only advances by one.
     */
    private static int dirtyFrom = -1, dirtyCount;
    private static boolean drifted;
    private static boolean anchored;
    private static double anchorX, anchorY, anchorZ;

    /** Time of the last spawn, in {@link #now} seconds. */
    private static float lastBirth = -100.0F;

    /**
     * Texture name; 0 until the first upload allocates it.
     */
    private static int data;
    /**
     * Fractional spawn credit carried between ticks, capped at 6.
     */
    private static float budget;

    /** Particles spawned so far, counted for the diagnostics line. */
    private static int born;

    private static float windX = 1.0F;
    private static float windZ;
    private static float windLevel;

    /** Wall clock of the last simulation step, in nanoseconds. */
    private static long simClock = Util.m_137569_();

    /** {@link Tempo#seconds} since the last rebase - the clock the shader and the buffer agree on. */
    private static float now()
    {
        return (float) (Tempo.seconds() - base);
    }

    /** Launch speed, blocks/sec, before the slot's multiplier. Streaks are much faster. */
    private static float speedOf(int kind)
    {
        // Wind above 1.2 adds no speed.
        float w = Math.min(windLevel, 1.2F);

        // Example at w = 0.5: a leaf gets (1.6 + 2.1) * 0.85 = 3.145 blocks/sec. A streak at w =
        // 1.2 gets 9 + 10.8 = 19.8.
        return kind == STREAK ? 9.0F + 9.0F * w : (1.6F + 4.2F * w) * DRAG[kind];
    }

    /**
     * Writes one particle into the next slot, overwriting the oldest; re-anchors the buffer when the
     * particle lands far from the anchor and rebases the clock when it grows large.
     */
    private static void emit(int kind, double x, double y, double z, int tint, int packed, float life, float mult)
    {
        // Positions are stored relative to the anchor, so moving the anchor would misplace every
        // live slot. Re-anchoring therefore kills them all first. Flooring keeps the anchor on
        // block corners.
        if (!anchored || Math.abs(x - anchorX) > REACH || Math.abs(z - anchorZ) > REACH || Math.abs(y - anchorY) > REACH)
        {
            clear();
            anchorX = Math.floor(x);
            anchorY = Math.floor(y);
            anchorZ = Math.floor(z);
            anchored = true;
        }

        float now = now();

        // Rebasing only happens here. With no spawns, now() keeps growing, but nothing is drawn
        // after six idle seconds.
        if (now > REBASE)
        {
            rebase(now);
            now = now();
        }

        // Ring buffer: the slot written is the oldest one, whether or not it is still alive.
        int slot = head;

        head = (head + 1) % SLOTS;

        int o = slot * 4;

        ROW_A[o] = (float) (x - anchorX);
        ROW_A[o + 1] = (float) (y - anchorY);
        ROW_A[o + 2] = (float) (z - anchorZ);
        ROW_A[o + 3] = now;
        ROW_B[o] = kind;
        ROW_B[o + 1] = RANDOM.m_188501_();
        // Block light * 16 + sky light, stored as a plain float.
        ROW_B[o + 2] = packed;
        ROW_B[o + 3] = life;
        ROW_C[o] = ((tint >> 16) & 0xFF) / 255.0F;
        ROW_C[o + 1] = ((tint >> 8) & 0xFF) / 255.0F;
        ROW_C[o + 2] = (tint & 0xFF) / 255.0F;
        ROW_C[o + 3] = mult;

        // Each particle launches at its own multiple of its kind's speed.
        float launch = speedOf(kind) * mult;

        ROW_D[o] = windX * launch;
        ROW_D[o + 1] = 0.0F;
        ROW_D[o + 2] = windZ * launch;
        ROW_D[o + 3] = 0.0F;

        if (dirtyFrom < 0)
        {
            dirtyFrom = slot;
            dirtyCount = 1;
        }
        else
        {
            // Capped so a full wrap never uploads more than SLOTS slots.
            dirtyCount = Math.min(dirtyCount + 1, SLOTS);
        }

        lastBirth = now;
        born++;
    }

    /** Kills every slot by zeroing its kind, life and velocity, and marks the whole buffer for upload. */
    private static void clear()
    {
        // Zero life makes simulate skip the slot. Positions and birth times are left as they are.
        Arrays.fill(ROW_B, 0.0F);
        Arrays.fill(ROW_D, 0.0F);
        dirtyFrom = 0;
        dirtyCount = SLOTS;
    }

    /** Shifts every birth time back so (now - birth) keeps its precision; one full upload pays for it. */
    private static void rebase(float now)
    {
        for (int i = 0; i < SLOTS; i++)
        {
            // Dead slots are shifted too. Their ages stay consistent, and their zero life keeps
            // them dead.
            ROW_A[i * 4 + 3] -= now;
        }

        lastBirth -= now;
        // After this, now() restarts near 0 and births just before it become small negatives.
        base = Tempo.seconds();
        dirtyFrom = 0;
        dirtyCount = SLOTS;
    }

    // ------------------------------------------------------------------ spawning (CPU)

    static void tick(ClientLevel level, LocalPlayer player, float seconds)
    {
        boolean bits = BiomeFx.on(FxConfig.windBits, BiomeFx.WIND_BITS) && BiomeFx.amount(FxConfig.windBitsAmount, BiomeFx.WIND_BITS) > 0;
        boolean streaks = FxConfig.windStreaks;

        if (!bits && !streaks)
        {
            Diagnostics.skip(Diagnostics.WINDBITS, "disabled");

            // Nothing to spawn; the buffer ages out on its own.
            return;
        }

        float w = Wind.level(seconds) * Wind.altitude(player.m_20186_()) * (float) FxConfig.windStrength;

        windX = Wind.x(seconds);
        windZ = Wind.z(seconds);
        windLevel = w;

        // Smoothstep from a gentle breeze to a strong wind, damped by shelter when that is enabled.
        float drive = Mth.m_14036_((w - 0.32F) / 0.53F, 0.0F, 1.0F);

        // Example: w = 0.585 gives t = 0.5 and drive = 0.5. Drive is 0 at w <= 0.32 and 1 at w >=
        // 0.85.
        drive = drive * drive * (3.0F - 2.0F * drive) * (FxConfig.windShelter ? Wind.shelter : 1.0F);

        if (drive < 0.02F)
        {
            Diagnostics.skip(Diagnostics.WINDBITS, "wind too gentle");
            return;
        }

        // The wind is read once per spawn batch.
        float wx = windX;
        float wz = windZ;
        int before = born;

        if (bits)
        {
            // At drive 1 and amount 1, about 1.6 spawns accrue per tick. Idle credit tops out at
            // 6.
            budget = Math.min(budget + drive * 1.6F * (float) BiomeFx.amount(FxConfig.windBitsAmount, BiomeFx.WIND_BITS), 6.0F);

            for (int tries = 0; tries < PROBES && budget >= 1.0F; tries++)
            {
                // A miss costs 0.12, so a barren area still drains the credit within PROBES tries.
                // Ten misses cost 1.2.
                budget -= spawn(level, player, wx, wz) ? 1.0F : 0.12F;
            }
        }

        // Streaks need w above 0.45 and pass a per-tick chance that rises with drive and gusts.
        if (streaks && w > 0.45F && RANDOM.m_188501_() < drive * (0.04F + 0.28F * Wind.pulse(seconds)))
        {
            streak(level, player, wx, wz);
        }

        // born - before counts only this tick's spawns.
        Diagnostics.mark(Diagnostics.WINDBITS, Diagnostics.detail() ? born - before + " born, drive " + String.format("%.2f", drive) : null);
    }

    /**
     * Picks a block near the player and emits one bit from it if it is foliage or a shedding plant
     * with open sky above. Returns false when nothing was emitted; a failed try costs only part of
     * the budget.
     */
    private static boolean spawn(ClientLevel level, LocalPlayer player, float wx, float wz)
    {
        // Spawn mostly upwind, so debris blows past the camera, within a square around the player.
        double cx = player.m_20185_() - wx * 5.0 + (RANDOM.m_188501_() * 2.0F - 1.0F) * RADIUS;
        double cz = player.m_20189_() - wz * 5.0 + (RANDOM.m_188501_() * 2.0F - 1.0F) * RADIUS;
        int x = Mth.m_14107_(cx);
        int z = Mth.m_14107_(cz);
        int y = player.m_146904_() - 4 + RANDOM.m_188503_(14);

        // x >> 4 and z >> 4 are chunk coordinates. An unloaded chunk is a failed try, not a block
        // read.
        if (!level.m_7232_(x >> 4, z >> 4))
        {
            return false;
        }

        CURSOR.m_122178_(x, y, z);

        BlockState state = level.m_8055_(CURSOR);
        boolean leaves = state.m_204336_(BlockTags.f_13035_);

        if (!leaves)
        {
            // Only the plant kinds WindSway sorts as 2 and 3 shed.
            int plant = WindSway.kind(state);

            if (plant != 2 && plant != 3)
            {
                return false;
            }
        }
        else
        {
            // A leaf block needs a non-occluding neighbour downwind.
            CURSOR.m_122178_(x + (wx > 0 ? 1 : -1), y, z + (wz > 0 ? 1 : -1));

            // The neighbour is diagonal, one block along each wind axis. A zero wind component
            // counts as the negative side.
            if (level.m_8055_(CURSOR).m_60815_())
            {
                return false;
            }

            // CURSOR is shared and was moved for the neighbour check.
            CURSOR.m_122178_(x, y, z);
        }

        // Never under a roof or deep under cover.
        if (!open(level, x, y, z))
        {
            return false;
        }

        // open() leaves CURSOR at the top of its scan, so it is reset before the light and colour
        // reads.
        CURSOR.m_122178_(x, y, z);

        int sky = level.m_45517_(LightLayer.SKY, CURSOR);
        int block = level.m_45517_(LightLayer.BLOCK, CURSOR);

        // Tint: the block's own colour, or the biome grass colour when it has no tinter.
        int tint = Minecraft.m_91087_().m_91298_().m_92577_(state, level, CURSOR, 0);

        // -1 means the block has no colour tinter.
        if (tint == -1)
        {
            tint = BiomeColors.m_108804_(level, CURSOR);
        }

        // A brightness factor of 0.85..1.15. Shade() clamps it, e.g. 0xE6 * 1.15 = 264 becomes
        // 255.
        float shade = 0.85F + RANDOM.m_188501_() * 0.3F;
        // Half are flecks; the rest are leaves or grass by source.
        int kind = RANDOM.m_188501_() < 0.5F ? FLECK : (leaves ? LEAF : GRASS);

        if (kind == FLECK && RANDOM.m_188501_() < 0.3F)
        {
            // Some flecks are pale dust.
            tint = 0xDDE6C8;
        }

        // Inset from the block edges: 0.1..0.9 across, 0.2..0.9 up.
        double px = x + 0.10 + RANDOM.m_188501_() * 0.80;
        double py = y + 0.20 + RANDOM.m_188501_() * 0.70;
        double pz = z + 0.10 + RANDOM.m_188501_() * 0.80;

        // Packed light: block 5, sky 12 gives 92. Life is 1.8..4.0 s and the speed multiplier
        // 0.8..1.2.
        emit(kind, px, py, pz, shade(tint, shade), block * 16 + sky, 1.8F + RANDOM.m_188501_() * 2.2F, 0.8F + RANDOM.m_188501_() * 0.4F);

        return true;
    }

    /** A pale streak upwind of the eye, spread across the wind, emitted only into open air. */
    private static void streak(ClientLevel level, LocalPlayer player, float wx, float wz)
    {
        double along = 6.0 + RANDOM.m_188501_() * 8.0;
        // (-wz, wx) is perpendicular to the wind, so across spreads streaks sideways up to 12
        // blocks.
        double across = (RANDOM.m_188501_() * 2.0F - 1.0F) * 12.0;
        double x = player.m_20185_() - wx * along - wz * across;
        double z = player.m_20189_() - wz * along + wx * across;
        // Vertical offset from the eye is -1.5..+3.5 blocks.
        double y = player.m_20188_() + (RANDOM.m_188501_() - 0.3F) * 5.0;

        CURSOR.m_122169_(x, y, z);

        if (!level.m_46805_(CURSOR) || !level.m_8055_(CURSOR).m_60795_())
        {
            return;
        }

        if (!open(level, CURSOR.m_123341_(), CURSOR.m_123342_(), CURSOR.m_123343_()))
        {
            return;
        }

        // open() moved CURSOR; restore the streak position for the light reads.
        CURSOR.m_122169_(x, y, z);

        int sky = level.m_45517_(LightLayer.SKY, CURSOR);
        int block = level.m_45517_(LightLayer.BLOCK, CURSOR);

        emit(STREAK, x, y, z, 0xEEF6FF, block * 16 + sky, 0.8F + RANDOM.m_188501_() * 0.7F, 1.0F);
    }

    /**
     * Whether a position is at most 32 blocks below the motion-blocking heightmap with nothing solid
     * or liquid above it except leaves.
     */
    private static boolean open(ClientLevel level, int x, int y, int z)
    {
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);

        // Anything more than 32 blocks under the heightmap counts as covered.
        if (top - y > 32)
        {
            return false;
        }

        // If y is at or above the heightmap top the loop is empty and the spot counts as open.
        for (int at = y + 1; at < top; at++)
        {
            CURSOR.m_122178_(x, at, z);

            BlockState state = level.m_8055_(CURSOR);

            // Leaves never block, so bits still rise through canopies.
            if (!state.m_204336_(BlockTags.f_13035_) && (state.m_280555_() || !state.m_60819_().m_76178_()))
            {
                return false;
            }
        }

        return true;
    }

    private static int shade(int rgb, float k)
    {
        int r = Mth.m_14045_((int) (((rgb >> 16) & 0xFF) * k), 0, 255);
        int g = Mth.m_14045_((int) (((rgb >> 8) & 0xFF) * k), 0, 255);
        int b = Mth.m_14045_((int) ((rgb & 0xFF) * k), 0, 255);

        return (r << 16) | (g << 8) | b;
    }

    // ------------------------------------------------------------------ drawing (GPU)

    /**
     * Draws the live field in one call after particles, unless nothing has spawned for six seconds,
     * the bits are off or a shader pack is active.
     */
    public static void onWindBitsStage(RenderLevelStageEvent event)
    {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
        {
            return;
        }

        // The longest life is 4.0 s (bits) and 1.5 s (streaks), so after six seconds without a
        // spawn every slot is dead.
        if (!anchored || now() - lastBirth > 6.0F || LightTint.lightmap == null)
        {
            return;
        }

        // Parsed as (bits off and streaks off) or a shader pack is active.
        if (!BiomeFx.on(FxConfig.windBits, BiomeFx.WIND_BITS) && !FxConfig.windStreaks || ColorGrade.shaderPackActive())
        {
            return;
        }

        SkyProgram program = SkyProgram.WIND_BITS;

        if (!program.ready())
        {
            return;
        }

        // The simulation runs on the render thread, paced by Cadence, not by client ticks.
        if (Cadence.step())
        {
            simulate();
        }

        upload();

        Camera camera = event.getCamera();
        Vec3 eye = camera.m_90583_();
        // The anchor-to-eye offset is small, so it keeps float precision where absolute world
        // coordinates would not.
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);

        // Model-view moved to the anchor: the buffer holds anchor-relative positions.
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);

        // The camera basis that turns each particle into a facing card.
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();

        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so the blended cards do not hide each other or later
        // translucent passes.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        program.begin();
        SkyProgram.texture(1, data);
        // The lightmap lights each particle by its packed light.
        SkyProgram.texture(0, LightTint.lightmap.m_117963_());
        program.transform(0, MATRIX);
        // The shader receives the camera left vector negated.
        GL20.glUniform3f(program.uniform(1), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(2), up.x(), up.y(), up.z());
        GL20.glUniform3f(program.uniform(3), ox, oy, oz);
        GL20.glUniform4f(program.uniform(4), now(), RenderSystem.getShaderFogStart(),
            RenderSystem.getShaderFogEnd(), 0.0F);

        float[] fog = RenderSystem.getShaderFogColor();

        GL20.glUniform4f(program.uniform(5), fog[0], fog[1], fog[2], 1.0F);
        // Six vertices per slot, drawn whether the slot is alive or not.
        program.draw(SLOTS * 6);
        program.end();

        // Restores the cull, depth-write and blend defaults the draw changed.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    /**
     * Steps every live particle on the wall clock scaled by {@link Tempo#rate}: velocity eases toward
     * the wind at the particle's speed, position advances by that velocity.
     */
    private static void simulate()
    {
        long nanos = Util.m_137569_();
        // dt is capped at 0.1 s, so a stall cannot fling particles far. It is scaled by
        // Tempo.rate, and a rate of 0 freezes motion.
        float dt = Mth.m_14036_((nanos - simClock) / 1000000000.0F, 0.0F, 0.1F) * Tempo.rate();

        // The clock advances even when dt is zero, so a resumed clock does not jump.
        simClock = nanos;

        if (dt <= 0.0F)
        {
            // No time passed, or the clock is stopped.
            return;
        }

        float now = now();

        for (int i = 0; i < SLOTS; i++)
        {
            int o = i * 4;
            float life = ROW_B[o + 3];
            // Negative age means a birth time ahead of now(). Those slots are skipped as well.
            float age = now - ROW_A[o + 3];

            if (life <= 0.0F || age < 0.0F || age > life)
            {
                // Dead or not yet born.
                continue;
            }

            int kind = (int) ROW_B[o];
            // Frame-rate independent easing. Example: dt 0.05 s for a leaf gives 1 - e^-0.07 =
            // 0.068 of the gap closed.
            float ease = 1.0F - (float) Math.exp(-dt * (kind == STREAK ? 2.5F : 1.4F));
            float target = speedOf(kind) * ROW_C[o + 3];

            ROW_D[o] += (windX * target - ROW_D[o]) * ease;
            ROW_D[o + 2] += (windZ * target - ROW_D[o + 2]) * ease;
            // Only x and z move; height stays at the spawn value.
            ROW_A[o] += ROW_D[o] * dt;
            ROW_A[o + 2] += ROW_D[o + 2] * dt;
        }

        // Set even when no slot is live, which makes the next upload resend rows A and D in full.
        drifted = true;
    }

    /** Allocates the buffer on first use, then uploads the simulated rows and any newly spawned slots. */
    private static void upload()
    {
        if (data == 0)
        {
            data = GlStateManager._genTexture();

            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            // RGBA32F, SLOTS wide and ROWS tall, allocated without data. The full upload below
            // fills it.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, ROWS, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);

            dirtyFrom = 0;

            dirtyCount = SLOTS;
        }

        if (dirtyFrom < 0 && !drifted)
        {
            return;
        }

        GlStateManager._bindTexture(data);
        SkyHeights.unpack();

        // Rows A and D are resent whole. Dirty slots then resend all four rows, repeating A and D
        // for those slots.
        if (drifted)
        {
            drifted = false;

            // The simulation moved every particle: re-send positions and velocities.
            row(0, ROW_A, 0, SLOTS);
            row(3, ROW_D, 0, SLOTS);

            // Nothing spawned since the last upload.
            if (dirtyFrom < 0)
            {
                return;
            }
        }

        int first = dirtyFrom;
        int count = dirtyCount;

        // Example: first 250, count 10 uploads slots 250..255, then 0..3.
        int run = Math.min(count, SLOTS - first);

        rows(first, run);

        if (count > run)
        {
            rows(0, count - run);
        }

        dirtyFrom = -1;
        dirtyCount = 0;
    }

    /** All four rows for a run of slots. */
    private static void rows(int first, int count)
    {
        row(0, ROW_A, first, count);
        row(1, ROW_B, first, count);
        row(2, ROW_C, first, count);
        row(3, ROW_D, first, count);
    }

    /** One row for a run of slots starting at first: four float32 values per texel. */
    private static void row(int y, float[] source, int first, int count)
    {
        UPLOAD.clear();
        // UPLOAD holds SLOTS * 4 floats, enough for any run, since count never exceeds SLOTS.
        UPLOAD.put(source, first * 4, count * 4).flip();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, first, y, count, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
    }
}
