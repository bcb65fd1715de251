package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Tumbleweeds rolling before the wind in dry, warm biomes.
 *
 * <p>A small fixed population is simulated on the client against the blocks'
 * collision shapes, packed into a float texture and drawn in a single call.
 * In a sandstorm more of them spawn and they roll faster; in calm weather the
 * count depends on the region and the time of day.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Tumbleweeds {

    private Tumbleweeds() {}

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("let_there_be_atmosphere", "textures/fx/tumbleweed.png");

    /** Number of instance slots. */
    private static final int SLOTS = 16;

    private static final int ROWS = 4;

    /** Past this distance from the anchor, the anchor is moved and every
     *  ball dropped. */
    private static final double REACH = 1024.0;

    /** Radius of a tumbleweed, in blocks. */
    private static final float HALF = 0.45F;

    /** Blocks per tick squared. */
    private static final float GRAVITY = 0.08F;

    /** Ticks to fade in over after spawning. */
    private static final float FADE_IN = 30.0F;

    /** One row per texel row of the instance texture, four floats per ball:
     *  position and alpha, axis, angle and light, velocity and time, radius,
     *  seed and spin rate. */
    private static final float[][] ROW = new float[ROWS][SLOTS * 4];

    private static final FloatBuffer UPLOAD =
            BufferUtils.createFloatBuffer(SLOTS * 4);

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final Matrix4f MATRIX = new Matrix4f();

    // ---- The population ---------------------------------------------------

    private static final boolean[] LIVE = new boolean[SLOTS];

    /** Fading out; the slot is freed once its alpha reaches zero. */
    private static final boolean[] DYING = new boolean[SLOTS];
    /** Set once the ball has left the ground; no further kick or hop is
     *  started while it is set. */
    private static final boolean[] AIR = new boolean[SLOTS];
    private static final double[] X = new double[SLOTS];
    private static final double[] Y = new double[SLOTS];
    private static final double[] Z = new double[SLOTS];
    private static final float[] VX = new float[SLOTS];
    private static final float[] VY = new float[SLOTS];
    private static final float[] VZ = new float[SLOTS];

    /** Horizontal roll axis, eased each tick toward the heading turned a
     *  quarter turn. */
    private static final float[] AXIS_X = new float[SLOTS];
    private static final float[] AXIS_Z = new float[SLOTS];
    /** Accumulated roll angle. */
    private static final float[] ANGLE = new float[SLOTS];
    private static final float[] PACE = new float[SLOTS];
    /** Per-ball random value handed to the shader. */
    private static final float[] SEED = new float[SLOTS];

    private static final float[] ALPHA = new float[SLOTS];
    private static final int[] AGE = new int[SLOTS];
    /** Grows while the ball is blocked; past 80 it fades out. */
    private static final int[] STUCK = new int[SLOTS];
    /** Game time of the last rustle, per ball. */
    private static final int[] COOL = new int[SLOTS];
    private static final int[] LIGHT = new int[SLOTS];

    /**
     * Time origin for now(); it is fixed when the class loads.
     */
    private static double base = Tempo.seconds();

    private static int data;
    private static boolean dirty;
    private static boolean anchored;
    private static double anchorX;
    private static double anchorY;
    private static double anchorZ;
    private static ClientLevel level;
    private static int alive;
    private static float spawnDebt;

    /**
     * Seconds since base, wrapped every hour so the float keeps sub-second precision. The shader
     * sees a jump back to zero at each wrap.
     */
    private static float now() {
        return (float) ((Tempo.seconds() - base) % 3600.0);
    }

    /**
     * Spawns, moves and packs the balls at the end of each client tick.
     */
    public static void onTumbleweedsTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel current = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (current == null || player == null
                || !BiomeFx.on(FxConfig.tumbleweeds, BiomeFx.TUMBLEWEEDS)
                || !DynamicFogHandler.active()
                || !current.m_6042_().f_223549_()) {
            // Clears only when anchored, so a disabled effect does not mark the texture dirty on
            // every tick.
            if (anchored) {
                reset();
            }
            Diagnostics.skip(Diagnostics.TUMBLEWEEDS, "disabled, or no sky here");
            return;
        }

        // Nothing moves or spawns while the game is paused.
        if (mc.m_91104_()) {
            return;
        }

        // A new level drops every ball and the anchor.
        if (current != level) {
            level = current;
            reset();
        }

        double px = player.m_20185_();
        double py = player.m_20186_();
        double pz = player.m_20189_();

        // Re-anchor, dropping every ball, once the player is far from the
        // anchor.
        if (!anchored || Math.abs(px - anchorX) > REACH || Math.abs(pz - anchorZ) > REACH
                || Math.abs(py - anchorY) > REACH) {
            reset();
            // Whole-block anchor. Packed positions are floats relative to it, and keeping the
            // player within REACH keeps those offsets small enough to stay precise.
            anchorX = Math.floor(px);
            anchorY = Math.floor(py);
            anchorZ = Math.floor(pz);
            anchored = true;
        }

        float now = now();
        float rain = current.m_46722_(1.0F);
        CURSOR.m_122178_(player.m_146903_(), player.m_146904_(), player.m_146907_());
        boolean dry = dryAt(CURSOR);

        int target;
        boolean storm = dry && rain > 0.15F;
        if (!dry) {
            target = 0;
        } else if (storm) {
            // From 8 in light rain up to 14 in full rain; rain 0.5 gives 8 + 3 = 11. This stays
            // under the 16 slots.
            target = 8 + (int) (6.0F * Math.min(1.0F, rain));
        } else {
            // Without a storm, a small count that holds steady per region
            // and quarter day.
            target = calmTarget(player);
        }

        float seconds = Wind.seconds(current, 0.0F);
        float gust = Wind.gust(seconds);
        float wx = Wind.x(seconds);
        float wz = Wind.z(seconds);

        // At most one ball per tick; the debt paces how often one comes.
        if (alive < target) {
            // In a storm the debt reaches 1 on every third tick (3 × 0.35 = 1.05); in calm air it
            // takes about 34 ticks. The debt is zeroed rather than reduced, so any surplus is
            // lost, and a spawn that finds no spot still uses up the debt.
            spawnDebt += storm ? 0.35F : 0.03F;
            if (spawnDebt >= 1.0F) {
                spawnDebt = 0.0F;
                spawn(player, wx, wz, storm, gust);
            }
        }

        for (int i = 0; i < SLOTS; i++) {
            if (LIVE[i]) {
                update(i, player, wx, wz, gust, storm, dry, target, now);
            }
        }
        // Marked every tick, so the next draw re-uploads the rows.
        dirty = true;

        if (alive == 0 && !dry) {
            Diagnostics.skip(Diagnostics.TUMBLEWEEDS, "not a dry, warm biome here");
        } else {
            Diagnostics.mark(Diagnostics.TUMBLEWEEDS, Diagnostics.detail()
                    ? alive + " rolling, target " + target + (storm ? ", sandstorm" : "")
                    : null);
        }
    }

    // ---- The climate ------------------------------------------------------

    /** Dry: no precipitation and a temperature of at least 0.5. */
    private static boolean dryAt(BlockPos pos) {
        Biome biome = level.m_204166_(pos).m_203334_();
        return biome.m_264600_(pos) == Biome.Precipitation.NONE && biome.m_47554_() >= 0.5F;
    }

    /** Calm-weather population, hashed from the 64-block region and the
     *  quarter day, so it holds for a while and differs from place to
     *  place. */
    private static int calmTarget(LocalPlayer player) {
        // The arithmetic shift floors negative coordinates too: x = -1 lands in region -1, not 0.
        int rx = player.m_146903_() >> 6;
        int rz = player.m_146907_() >> 6;
        int epoch = (int) (level.m_46468_() / 6000L); // a quarter day each

        // The int products wrap. The result only has to be the same for the same region and
        // quarter day.
        int h = rx * 0x27D4EB2D ^ rz * 0x165667B1 ^ epoch * 0x9E3779B1;
        h = (h ^ (h >>> 15)) * 0x85EBCA6B;
        h = (h ^ (h >>> 13)) * 0xC2B2AE35;
        // The low 16 bits, scaled into [0, 1).
        float v = ((h ^ (h >>> 16)) & 0xFFFF) / 65536.0F;
        // Shares: 30% none, 32% one, 26% two, 12% three.
        return v < 0.30F ? 0 : v < 0.62F ? 1 : v < 0.88F ? 2 : 3;
    }

    /**
     * Rows are zeroed so freed slots upload as zeros. The other per-slot arrays keep their values;
     * spawn overwrites them.
     */
    private static void reset() {
        for (float[] row : ROW) {
            Arrays.fill(row, 0.0F);
        }
        Arrays.fill(LIVE, false);
        alive = 0;
        anchored = false;
        spawnDebt = 0.0F;
        dirty = true;
    }

    // ---- Spawning and simulating ------------------------------------------

    private static void spawn(LocalPlayer player, float wx, float wz, boolean storm, float gust) {
        int slot = -1;
        // Takes the first free slot. With all 16 live, nothing spawns.
        for (int i = 0; i < SLOTS && slot < 0; i++) {
            if (!LIVE[i]) {
                slot = i;
            }
        }
        if (slot < 0) {
            return;
        }

        RandomSource random = level.f_46441_;

        // Spawned upwind of the player, so the wind rolls them past.
        float upwind = (float) Math.atan2(-wz, -wx);
        // A narrower fan in a storm, a wide one in calm air.
        float angle = upwind + (random.m_188501_() - 0.5F) * (storm ? 1.6F : 3.6F);
        // Far enough that it rolls for a while in sight instead of appearing
        // at the player's feet.
        float distance = 40.0F + random.m_188501_() * 16.0F;

        int x = Mth.m_14107_(player.m_20185_() + Mth.m_14089_(angle) * distance);
        int z = Mth.m_14107_(player.m_20189_() + Mth.m_14031_(angle) * distance);
        // Only on loaded ground.
        if (!Litter.ready(x >> 4, z >> 4)) {
            return;
        }

        // Search down from the motion-blocking heightmap for a solid block
        // that is not leaves.
        int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        int ground = Integer.MIN_VALUE;
        // Searches at most 23 blocks below the heightmap top.
        for (int y = top - 1; y > top - 24; y--) {
            CURSOR.m_122178_(x, y, z);
            BlockState state = level.m_8055_(CURSOR);
            if (!state.m_60819_().m_76178_()) {
                return; // plants do not roll on the sea bed
            }
            if (state.m_280555_()
                    && !state.m_204336_(BlockTags.f_13035_)) {
                ground = y + 1;
                break;
            }
        }
        if (ground == Integer.MIN_VALUE) {
            return;
        }
        // Nothing may stand over the ground found.
        if (top > ground + 1) {
            return;
        }
        // Not far above or below the player.
        if (Math.abs(ground - player.m_20186_()) > 20.0D) {
            return;
        }
        CURSOR.m_122178_(x, ground, z);
        if (!dryAt(CURSOR)) {
            return;
        }

        LIVE[slot] = true;
        DYING[slot] = false;
        AIR[slot] = false;
        // Centred in the block, with its centre HALF above the ground.
        X[slot] = x + 0.5D;
        Y[slot] = ground + HALF;
        Z[slot] = z + 0.5D;

        // Each ball's own share of the wind, faster in a storm.
        float pace = storm ? 0.30F + random.m_188501_() * 0.15F : 0.075F + random.m_188501_() * 0.05F;
        PACE[slot] = pace;
        // Starts at 60% of the drift that update eases toward.
        VX[slot] = wx * pace * 0.6F;
        VZ[slot] = wz * pace * 0.6F;
        VY[slot] = 0.0F;
        // Perpendicular to the heading: roll about that and it goes straight.
        AXIS_X[slot] = wz;
        AXIS_Z[slot] = -wx;
        ANGLE[slot] = random.m_188501_() * (float) (Math.PI * 2.0);
        SEED[slot] = random.m_188501_();
        ALPHA[slot] = 0.0F;
        AGE[slot] = 0;
        STUCK[slot] = 0;
        COOL[slot] = 0;

        LIGHT[slot] = Litter.light(CURSOR);
        alive++;
    }

    /**
     * The top of the first collision shape at or below {@code feet + 1.2},
     * searched eight blocks down; NaN over fluid or when nothing is found.
     */
    private static float surface(int bx, int bz, float feet) {
        // Starting 1.2 above the feet lets a step up to that height be found. Update treats a rise
        // over 1.15 as a wall, 0.3 to 1.15 as a hop, and less as level ground. Nine blocks are
        // searched in all.
        int top = Mth.m_14143_(feet + 1.2F);
        for (int y = top; y >= top - 8; y--) {
            CURSOR.m_122178_(bx, y, bz);
            BlockState state = level.m_8055_(CURSOR);
            if (!state.m_60819_().m_76178_()) {
                return Float.NaN; // a plant does not roll on the sea bed
            }
            VoxelShape shape = state.m_60812_(level, CURSOR);
            if (!shape.m_83281_()) {
                return (float) y + (float) shape.m_83297_(Direction.Axis.Y);
            }
        }
        return Float.NaN;
    }

    private static void update(int i, LocalPlayer player, float wx, float wz, float gust,
                               boolean storm, boolean dry, int target, float now) {
        AGE[i]++;

        double dx = X[i] - player.m_20185_();
        double dz = Z[i] - player.m_20189_();
        double d2 = dx * dx + dz * dz;

        // Fade out when far, old, stuck, out of a dry biome, or over the
        // target.
        if (!DYING[i] && (d2 > 3844.0 || AGE[i] > 40 * 60 || STUCK[i] > 80
                || !dry && AGE[i] > 40 || (alive > target + 2 && AGE[i] > 200))) {
            DYING[i] = true;
        }

        // ---- Drag toward the wind's pull ------------------------------------
        // Eased toward the wind, with a floor on the configured strength.
        float wind = (0.65F + 0.35F * gust) * (float) Math.max(FxConfig.windStrength, 0.3);
        float tx = wx * PACE[i] * wind;
        float tz = wz * PACE[i] * wind;
        // Closes 7% of the gap each tick.
        VX[i] += (tx - VX[i]) * 0.07F;
        VZ[i] += (tz - VZ[i]) * 0.07F;

        // ---- The player moves it along --------------------------------------
        // Pushed away from the player, harder the faster the player moves.
        double px = X[i] - player.m_20185_();
        double pz = Z[i] - player.m_20189_();
        double near = px * px + pz * pz;
        // Within about 1.1 blocks horizontally (1.2 is the squared distance) and vertically near
        // the player's body.
        if (near < 1.2D && Math.abs(Y[i] - player.m_20186_() - 0.8D) < 1.6D) {
            float d = Mth.m_14116_((float) near);
            // Too close to take a direction from, so the ball is pushed along the wind instead.
            float ax = d > 0.05F ? (float) px / d : wx;
            float az = d > 0.05F ? (float) pz / d : wz;
            // 0.05 when the player stands still, plus a quarter of the horizontal distance the
            // player moved since the previous tick.
            float shove = 0.05F + 0.25F * (float) Math.sqrt(
                    Math.pow(player.m_20185_() - player.f_19854_, 2) + Math.pow(player.m_20189_() - player.f_19856_, 2));
            VX[i] += ax * shove;
            VZ[i] += az * shove;
            if (!AIR[i]) {
                // Kick it off the ground.
                VY[i] = 0.2F;
                AIR[i] = true;
            }
            rustle(i, 0.8F);
        }

        // ---- Grounded movement ----------------------------------------------
        // One axis at a time: a wall or a drop turns it back, a low step
        // starts a hop.
        float feet = (float) Y[i] - HALF;
        float vx = VX[i];
        float vz = VZ[i];
        boolean bumped = false;

        if (vx != 0.0F) {
            double nx = X[i] + vx;
            // Probes 0.4 ahead in the direction of travel, just inside the radius.
            float h = surface(Mth.m_14107_(nx + Math.signum(vx) * 0.4), Mth.m_14107_(Z[i]), feet);
            if (Float.isNaN(h) || h - feet > 1.15F) {
                // A wall, fluid, or a drop deeper than the search reverses this axis at 45% speed
                // without moving the ball.
                vx = -vx * 0.45F;
                bumped = true;
            } else if (h - feet > 0.3F) {
                if (!AIR[i]) {
                    // Too high to roll onto: hop.
                    VY[i] = 0.43F;
                    AIR[i] = true;
                }
            } else {
                X[i] = nx;
            }
        }
        if (vz != 0.0F) {
            double nz = Z[i] + vz;
            float h = surface(Mth.m_14107_(X[i]), Mth.m_14107_(nz + Math.signum(vz) * 0.4), feet);
            if (Float.isNaN(h) || h - feet > 1.15F) {
                vz = -vz * 0.45F;
                bumped = true;
            } else if (h - feet > 0.3F) {
                if (!AIR[i]) {
                    VY[i] = 0.43F;
                    AIR[i] = true;
                }
            } else {
                Z[i] = nz;
            }
        }
        if (bumped) {
            // Six per bumping tick against one back per clear tick, so about 14 bumps in a row
            // pass 80. Bumps on both axes in one tick still count once.
            STUCK[i] += 6;
            rustle(i, 1.0F);
        } else if (STUCK[i] > 0) {
            STUCK[i]--;
        }
        VX[i] = vx;
        VZ[i] = vz;

        // ---- Ground ---------------------------------------------------------
        float h = surface(Mth.m_14107_(X[i]), Mth.m_14107_(Z[i]), (float) Y[i] - HALF);
        float vy = VY[i];
        if (Float.isNaN(h)) {
            // No ground found: count it toward stuck and stop falling.
            STUCK[i] += 3;
            vy = 0.0F;
        } else {
            double y = Y[i];
            float floor = h + HALF;
            // Airborne while rising or more than 0.002 above the floor.
            if (vy > 0.0F || y > floor + 0.002D) {
                y += vy;
                vy -= GRAVITY;
                if (y <= floor) {
                    float impact = -vy;
                    y = floor;
                    float hop = storm ? 0.26F : 0.2F;
                    // A hard landing bounces back at 85% of the impact, but at least 70% of the
                    // hop; a soft one gets the full hop. The bounce is capped at 0.3, or 0.34 in a
                    // storm. A calm impact of 0.2 gives max(0.17, 0.14) = 0.17.
                    vy = impact > 0.08F ? Math.max(impact * 0.85F, hop * 0.7F) : hop;
                    vy = Math.min(vy, storm ? 0.34F : 0.3F);
                    if (impact > 0.1F) {
                        rustle(i, Math.min(1.0F, impact * 4.0F));
                    }
                }
            } else {
                // Resting on the floor: bounce straight off again.
                y = floor;
                vy = storm ? 0.26F : 0.2F;
            }
            Y[i] = y;
            AIR[i] = y > floor + 0.002D;
        }
        VY[i] = vy;

        // ---- Roll about the heading it is actually going --------------------
        float speed = Mth.m_14116_(vx * vx + vz * vz);
        if (speed > 0.004F) {
            // Axis perpendicular to the heading.
            float axX = vz / speed;
            float axZ = -vx / speed;
            AXIS_X[i] += (axX - AXIS_X[i]) * 0.2F;
            AXIS_Z[i] += (axZ - AXIS_Z[i]) * 0.2F;
        }
        // Roll by distance over radius.
        ANGLE[i] = (ANGLE[i] + speed / HALF) % (Mth.PI * 2.0F);

        // ---- Brighten------------------------------------------------------
        // Fade in with age, and out between 40 and 58 blocks away.
        float edge = Mth.m_14036_(((float) Math.sqrt(d2) - 40.0F) / 18.0F, 0.0F, 1.0F);
        float fade = Math.min(1.0F, AGE[i] / FADE_IN) * (1.0F - edge * edge * (3.0F - 2.0F * edge));
        // A dying ball never brightens and loses 0.06 a tick, so from full alpha it is gone in 17
        // ticks.
        ALPHA[i] = DYING[i] ? Math.max(0.0F, Math.min(ALPHA[i], fade) - 0.06F) : fade;
        if (DYING[i] && ALPHA[i] <= 0.0F) {
            LIVE[i] = false;
            alive--;
            // Zeroes its texels in every row so the draw sees an empty slot.
            int o = i * 4;
            for (float[] row : ROW) {
                row[o + 3] = row[o + 2] = row[o + 1] = row[o] = 0.0F;
            }
            return;
        }

        // Re-light every fourth tick.
        if ((AGE[i] & 3) == 0) {
            CURSOR.m_122178_(Mth.m_14107_(X[i]), Mth.m_14107_(Y[i]), Mth.m_14107_(Z[i]));
            if (Litter.ready(CURSOR.m_123341_() >> 4, CURSOR.m_123343_() >> 4)) {
                LIGHT[i] = Litter.light(CURSOR);
            }
        }

        // ---- Pack the row ---------------------------------------------------
        // Positions relative to the anchor, which the draw translates to the
        // camera.
        int o = i * 4;
        // Floats relative to the anchor stay precise where absolute coordinates would not.
        ROW[0][o] = (float) (X[i] - anchorX);
        ROW[0][o + 1] = (float) (Y[i] - anchorY);
        ROW[0][o + 2] = (float) (Z[i] - anchorZ);
        // A live slot never packs alpha zero, the value freed slots hold.
        ROW[0][o + 3] = Math.max(ALPHA[i], 0.001F);

        ROW[1][o] = AXIS_X[i];
        ROW[1][o + 1] = AXIS_Z[i];
        ROW[1][o + 2] = ANGLE[i];
        ROW[1][o + 3] = LIGHT[i];

        // Per tick to per second, at 20 ticks a second.
        ROW[2][o] = vx * 20.0F;
        ROW[2][o + 1] = vy * 20.0F;
        ROW[2][o + 2] = vz * 20.0F;
        ROW[2][o + 3] = now;

        ROW[3][o] = HALF;
        ROW[3][o + 1] = SEED[i];
        // Spin rate in radians per second.
        ROW[3][o + 2] = speed * 20.0F / HALF;
    }

    /**
     * The plant brushing along whatever it is rolling over: within 30 blocks
     * of the player, at most once every 12 ticks per ball.
     */
    private static void rustle(int i, float loud) {
        long tick = level.m_46467_();
        // COOL holds the tick truncated to int. Its zero after spawn lets the first rustle
        // through.
        if (tick - COOL[i] < 12) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        double dx = X[i] - mc.f_91074_.m_20185_();
        double dz = Z[i] - mc.f_91074_.m_20189_();
        // 30 blocks, squared.
        if (dx * dx + dz * dz > 900.0) {
            return;
        }
        COOL[i] = (int) tick;

        RandomSource random = level.f_46441_;
        level.m_7785_(X[i], Y[i], Z[i],
                random.m_188499_() ? SoundEvents.f_11992_ : SoundEvents.f_11990_,
                SoundSource.AMBIENT, 0.07F + 0.09F * loud, 1.25F + random.m_188501_() * 0.35F,
                false);
        Diagnostics.once("a tumbleweed rustled");
    }

    // ---- The draw ---------------------------------------------------------

    /**
     * Draws every ball in one call after the cutout blocks.
     */
    public static void onRenderTumbleweedsStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            return;
        }
        // Nothing to draw, or no lightmap to sample.
        if (!anchored || alive == 0 || LightTint.lightmap == null) {
            return;
        }
        SkyProgram program = SkyProgram.TUMBLEWEED;
        if (!program.ready()) {
            return;
        }

        // Uploaded before the program binds its textures, since upload binds the instance texture
        // itself.
        upload();

        Vec3 eye = event.getCamera().m_90583_();
        // The anchor relative to the camera. Translating by it takes the anchor-relative packed
        // positions into view space.
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);

        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).translate(ox, oy, oz);

        // Opaque, writing depth.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        // Cull off: the ball is seen from every side.
        RenderSystem.disableCull();

        program.begin();
        SkyProgram.texture(2, data);
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, SkyProgram.texture(TEXTURE));

        program.transform(0, MATRIX);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        GL20.glUniform4f(program.uniform(2), now(),
                RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), 0.0F);

        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 1.0F);

        program.draw(288);
        program.end();
        RenderSystem.enableCull();
    }

    /**
     * Creates the RGBA32F instance texture on first use, and uploads the rows
     * whenever they have changed.
     */
    private static void upload() {
        // Zero means not yet created. The texture is then allocated at SLOTS × ROWS and forced to
        // upload.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            // Null data allocates storage only; the loop below fills it.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, ROWS,
                    0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirty = true;
        }
        if (!dirty) {
            return;
        }
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        for (int row = 0; row < ROWS; row++) {
            // put advances the position, and flip sets the limit to the 64 floats written and
            // rewinds for the upload.
            UPLOAD.clear();
            UPLOAD.put(ROW[row]).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row, SLOTS, 1,
                    GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        dirty = false;
    }
}
