/*
 * Simulates and draws bird flocks on the client. A per-tick handler checks config, sky, time of
 * day and weather. It then launches random fly-overs chosen by the habitat of the player's biome,
 * and it manages up to four perched roosts that burst into flight when the player nears them or
 * their timer runs out. Each bird is written once into a 64-slot ring of launch parameters and is
 * never stepped on the CPU. The render handler uploads that ring as a float texture and draws
 * every slot with a shader that reads birth time, heading, speed and life and evaluates each
 * bird's flight against the current time.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Bird flocks. Two jobs. First, random fly-overs whose species depend on the
 * habitat of the biome around the player. Second, perched roosts near the
 * player that flush when approached or when their wait runs out, using the
 * same slot model. Geese fly in a V.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Birds {
    private Birds() {}

    /**
     * Species ids are stored as floats in the fourth data row, so the shader receives them by
     * these numeric values.
     */
    static final int FINCH = 0;
    static final int SWALLOW = 1;
    static final int GOOSE = 2;
    static final int GULL = 3;
    static final int ROBIN = 4;

    /**
     * Habitat codes returned by habitat(); -1 means no birds, and roosts accept only WOODS and
     * OPEN.
     */
    private static final int WOODS = 0;
    private static final int OPEN = 1;
    private static final int SHORE = 2;

    /**
     * Ring size, which is also the data texture width in texels; a new bird overwrites the oldest
     * slot once all 64 are used.
     */
    private static final int SLOTS = 64;
    private static final int ROOSTS = 4;
    /**
     * Half-length in blocks of a random fly-over path, so the path spans 200 blocks centred beside
     * the player.
     */
    private static final int PATH = 100;
    /**
     * Once the player is more than this many blocks from the anchor on any axis, the anchor moves
     * and every slot and roost is dropped.
     */
    private static final double REACH = 1024.0;
    /**
     * Clock age in seconds after which rebase() shifts all stored times back toward zero.
     */
    private static final float REBASE = 1_800f;

    private static final ResourceLocation SHEET = new ResourceLocation("let_there_be_atmosphere", "textures/fx/birds.png");

    // Slot data on the CPU. Uploaded to the data texture as four rows whenever a slot changes
    private static final float[][] ROW = new float[4][SLOTS * 4];
    /**
     * One reusable buffer sized for one row, refilled for each of the four row uploads.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);

    // x, y, z, species, flush time
    private static final List<double[]> ROOST = new ArrayList<>();

    /**
     * Shared scratch position used by roosts() and capture(); it is read immediately after being
     * set.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private static final Matrix4f MATRIX = new Matrix4f();
    private static final FloatBuffer TRANSFORM = BufferUtils.createFloatBuffer(16);

    /**
     * Clock reading that now() measures from; rebase() moves it forward.
     */
    private static long base = Util.m_137569_();
    /**
     * GL id of the slot data texture; 0 means upload() has not created it yet.
     */
    private static int data;
    /**
     * Sprite texture id: 0 means not yet loaded, -1 means loading failed, so it is not retried
     * every frame.
     */
    private static int sheet;
    /**
     * Set by every change to ROW so the next render re-uploads the rows.
     */
    private static boolean dirty = true;
    private static boolean anchored;
    private static double anchorX, anchorY, anchorZ;

    private static ClientLevel level;
    private static int next;
    /**
     * Latest end time (birth plus life) of any bird written; rendering is skipped once now()
     * passes it.
     */
    private static float lastDeath = -100f;
    /**
     * Counted down by birdsAmount every eligible tick; at amount 1 the first flock comes after 80
     * ticks.
     */
    private static float flockTimer = 80f;
    /**
     * Cached habitat of the player's position, refreshed every 20 ticks.
     */
    private static int here = -1;
    private static int ticks;

    /**
     * Returns the clock delta since base scaled by 1e-9, a float that rebase() keeps small.
     */
    private static float now() {
        return (Util.m_137569_() - base) / 1_000_000_000f;
    }

    /**
     * Runs once per client tick at END. It stops early on several conditions, and only a tick that
     * passes all of them advances ticks, counts down the flock timer and updates roosts.
     */
    public static void onBirdTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel current = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;

        if (current == null || player == null || !FxConfig.birds || FxConfig.birdsAmount <= 0
                || !DynamicFogHandler.active() || !current.m_6042_().f_223549_() || current.m_6042_().f_63856_()) {
            // Dropping all state here keeps slots from an earlier session from reappearing when
            // birds are enabled again.
            if (anchored) reset();
            Diagnostics.skip(Diagnostics.BIRDS, "disabled or no sky here");
            return;
        }

        // Nothing moves while the game is paused
        if (mc.m_91104_()) return;

        // A new level invalidates the anchor and every slot, because their coordinates belong to
        // the old world.
        if (current != level) {
            level = current;
            reset();
        }

        // Anchoring happens before any write() so that slot positions are stored relative to the
        // current anchor.
        anchor(player.m_20185_(), player.m_20186_(), player.m_20189_());

        float time = now();
        // After rebase() the base is the present moment, so time is read again and is then close
        // to zero.
        if (time > REBASE) {
            rebase(time);
            time = now();
        }

        // Birds are day-only and stay away in rain
        float sun = Mth.m_14089_(level.m_46942_(1f) * 6.2831855f);
        BlockPos eye = BlockPos.m_274446_(player.m_146892_());
        if (sun < -0.06f || level.m_46471_()) {
            ROOST.clear();
            Diagnostics.skip(Diagnostics.BIRDS, "night or rain");
            return;
        }
        if (level.m_45517_(LightLayer.SKY, eye) < 10) {
            Diagnostics.skip(Diagnostics.BIRDS, "no open sky");
            return;
        }

        // The post-increment makes the first eligible tick refresh the habitat; roosts() later
        // tests ticks % 4 on the already incremented value.
        if (ticks++ % 20 == 0) here = habitat(level.m_204166_(eye));

        int habitat = here;
        if (habitat >= 0) {
            // At amount 1 the timer resets to 240 to 720 ticks; at amount 2 it drains twice as
            // fast, which halves the gap.
            flockTimer -= (float) FxConfig.birdsAmount;
            if (flockTimer <= 0f) {
                flockTimer = 240f + RANDOM.m_188501_() * 480f;
                // The path centre is placed 6 to 34 blocks to the left or right of the player with
                // a random heading. NaN height tells flock() to fly above the sampled ground.
                flock(player, pick(habitat), Mth.m_216267_(RANDOM, 6f, 34f) * (RANDOM.m_188499_() ? 1f : -1f),
                        RANDOM.m_188501_() * 6.2831855f, PATH, Double.NaN);
            }
        }

        roosts(player, time);
        Diagnostics.mark(Diagnostics.BIRDS, Diagnostics.detail() ? alive(time) + " birds, " + ROOST.size() + " roosts" : null);
    }

    /** Maps a biome to a habitat, or -1 where no birds appear. */
    private static int habitat(Holder<Biome> biome) {
        // A biome value under 0.15 excludes birds before any tag is checked.
        if (biome.m_203334_().m_47554_() < 0.15f) return -1;
        if (biome.m_203656_(BiomeTags.f_207604_)) return SHORE;
        if (biome.m_203656_(BiomeTags.f_207611_) || biome.m_203656_(BiomeTags.f_207609_)
                || biome.m_203565_(Biomes.f_271432_)) return WOODS;
        if (biome.m_203656_(Tags.Biomes.IS_PLAINS) || biome.m_203565_(Biomes.f_186754_)
                || biome.m_203656_(BiomeTags.f_207605_)) return OPEN;
        return -1;
    }

    /**
     * Weighted species draw. For example, r = 0.5 in OPEN gives GOOSE because it is at least 0.45
     * and below 0.75; the default branch covers WOODS.
     */
    private static int pick(int habitat) {
        float r = RANDOM.m_188501_();
        return switch (habitat) {
            case OPEN -> r < 0.45f ? SWALLOW : (r < 0.75f ? GOOSE : FINCH);
            case SHORE -> r < 0.6f ? GULL : (r < 0.8f ? SWALLOW : GOOSE);
            default -> r < 0.4f ? FINCH : (r < 0.7f ? GOOSE : (r < 0.85f ? SWALLOW : ROBIN));
        };
    }

    /**
     * Keeps the current anchor while the player stays within REACH on all three axes; otherwise it
     * clears everything and re-anchors at the floored player position.
     */
    private static void anchor(double x, double y, double z) {
        if (anchored && Math.abs(x - anchorX) <= REACH && Math.abs(z - anchorZ) <= REACH && Math.abs(y - anchorY) <= REACH) return;
        reset();
        anchorX = Math.floor(x);
        anchorY = Math.floor(y);
        anchorZ = Math.floor(z);
        anchored = true;
    }

    /**
     * Launches one flock along a straight path. With heading 0, fx is 1 and fz is 0, so the centre
     * is at the player's x and at z plus offset, the start is half blocks back along x, and the
     * birds cross to the far end.
     */
    private static void flock(LocalPlayer player, int species, float offset, float heading,
                              int half, double height) {
        float speedValue = switch (species) {
            case GULL -> Mth.m_216267_(RANDOM, 6f, 7.5f);
            case GOOSE -> Mth.m_216267_(RANDOM, 8.5f, 10.5f);
            case SWALLOW -> Mth.m_216267_(RANDOM, 8f, 10.5f);
            default -> Mth.m_216267_(RANDOM, 6f, 7.5f);
        };
        final float speed = speedValue;

        // Height above the ground, per species
        float clearanceValue = switch (species) {
            case GULL -> Mth.m_216267_(RANDOM, 9f, 16f);
            case GOOSE -> Mth.m_216267_(RANDOM, 22f, 34f);
            case SWALLOW -> Mth.m_216267_(RANDOM, 5f, 11f);
            default -> Mth.m_216267_(RANDOM, 6f, 11f);
        };
        final float clearance = clearanceValue;

        int countValue = switch (species) {
            case SWALLOW -> 4 + RANDOM.m_188503_(6);
            case GOOSE -> 5 + RANDOM.m_188503_(5);
            case GULL -> 3 + RANDOM.m_188503_(4);
            case ROBIN -> 3 + RANDOM.m_188503_(3);
            default -> 3 + RANDOM.m_188503_(5);
        };
        final int count = countValue;

        float fx = Mth.m_14089_(heading), fz = Mth.m_14031_(heading);
        // The centre is shifted along the perpendicular (-fz, fx); the start point lies half
        // blocks back along the heading.
        double cx = player.m_20185_() - fz * offset, cz = player.m_20189_() + fx * offset;
        double sx = cx - fx * half, sz = cz - fz * half;

        // Fly above the highest loaded ground sampled along the flight path
        int ground = (int) player.m_20186_();
        for (int step = -half; step <= half; step += 16) {
            int x = Mth.m_14107_(cx + fx * step), z = Mth.m_14107_(cz + fz * step);
            if (level.m_7232_(x >> 4, z >> 4)) ground = Math.max(ground, level.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING, x, z));
        }
        // Automatic height is ground plus clearance, capped at 32 above the level's m_151558_
        // value; an explicit height is taken relative to the player's m_20188_ value.
        double y = Double.isNaN(height) ? Math.min(ground + clearance, level.m_151558_() + 32)
                : player.m_20188_() + height;

        float curve = (RANDOM.m_188501_() - 0.5f) * 0.006f;
        // Time to cover the whole path plus 12 blocks. For example, half 100 at speed 8 gives (200
        // + 12) / 8 = 26.5 seconds.
        float life = (half * 2f + 12f) / speed;
        float time = now();
        boolean vee = species == GOOSE;
        for (int bird = 0; bird < count; bird++) {
            float back, side, up;
            // V formation: bird 0 is rank 0 at the tip, birds 1 and 2 are rank 1 on the right and
            // left, birds 3 and 4 are rank 2, and each rank sits 2.3 blocks further back, 2 blocks
            // further out and 0.18 lower.
            if (vee) {
                int rank = (bird + 1) / 2;
                float sign = (bird % 2 == 1) ? 1f : -1f;
                back = rank * 2.3f + RANDOM.m_188501_() * 0.3f;
                side = sign * rank * 2.0f;
                up = -0.18f * rank;
            } else {
                back = RANDOM.m_188501_() * 7f;
                side = (RANDOM.m_188501_() - 0.5f) * 7f;
                up = (RANDOM.m_188501_() - 0.5f) * 3f;
            }
            // Each bird's life is extended by back / speed so that trailing birds also finish the
            // path; mode 0 marks a fly-over and burst is 0.
            write(sx, y, sz, time, heading, curve, speed,
                    life + back / speed, back, side, up,
                    species, 0f, Mth.m_216267_(RANDOM, 0.9f, 1.1f), 0f);
        }
    }

    /**
     * Walks the roosts backwards so that removing an entry does not skip the next one, then may
     * try to add one roost.
     */
    private static void roosts(LocalPlayer player, float time) {
        double px = player.m_20185_(), py = player.m_20186_(), pz = player.m_20189_();
        for (int i = ROOST.size() - 1; i >= 0; i--) {
            double[] r = ROOST.get(i);
            double dx = r[0] - px, dy = r[1] - py, dz = r[2] - pz;
            double d2 = dx * dx + dz * dz;
            // The radii are horizontal and squared: beyond 48 blocks a roost is dropped silently,
            // within 7 blocks (and within 10 vertically) it flushes, and once its time has passed
            // it flushes within 36 blocks.
            if (d2 > 2304.0) {
                ROOST.remove(i);
            } else if ((d2 < 49.0 && Math.abs(dy) < 10.0) || (time > r[4] && d2 < 1296.0)) {
                // Flush when the player comes close, or when the wait runs out nearby
                ROOST.remove(i);
                // The angle is computed from the player-to-roost offset (dz, dx) and passed as the
                // away heading.
                flush(r, (float) Mth.m_14136_(dz, dx));
            }
        }

        // One placement attempt at most every fourth tick; each early return below abandons only
        // that attempt.
        if (ROOST.size() < ROOSTS && ticks % 4 == 0) {
            float angle = RANDOM.m_188501_() * 6.2831855f;
            float dist = Mth.m_216267_(RANDOM, 10f, 32f);
            int x = Mth.m_14107_(px + Mth.m_14089_(angle) * dist);
            int z = Mth.m_14107_(pz + Mth.m_14031_(angle) * dist);
            if (!level.m_7232_(x >> 4, z >> 4)) return;

            // Roosts sit on the top block, only in woods or open habitats and under open sky
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            CURSOR.m_122178_(x, top, z);
            if (!level.m_8055_(CURSOR).m_204336_(BlockTags.f_13035_)) return;
            int habitat = habitat(level.m_204166_(CURSOR));
            if (habitat != WOODS && habitat != OPEN) return;
            if (level.m_45517_(LightLayer.SKY, CURSOR.m_7494_()) < 12) return;

            // New roosts must sit at least 8 blocks from every existing roost on both x and z.
            for (double[] r : ROOST) {
                if (Math.abs(r[0] - x) < 8.0 && Math.abs(r[2] - z) < 8.0) return;
            }

            int species = (habitat == WOODS && RANDOM.m_188501_() < 0.4f) ? ROBIN : FINCH;
            // Higher bird density shortens the wait
            float wait = Mth.m_216267_(RANDOM, 40f, 120f) / (float) Math.max(FxConfig.birdsAmount, 0.1);
            // Layout: x and z at the block centre, y 0.6 above the top block, species, and the
            // absolute flush time on the now() clock.
            ROOST.add(new double[]{x + 0.5, top + 0.6, z + 0.5, species, time + wait});
        }
    }

    /** Sends the birds of a roost flying off around the heading {@code away}. */
    private static void flush(double[] roost, float away) {
        // Robins burst out 2 to 4 at a time and other species 3 to 7. Births are staggered by up
        // to 0.35 seconds, mode 1 marks a flush, and burst is a 4 to 7 value passed to the shader.
        int species = (int) roost[3];
        int count = (species == ROBIN) ? 2 + RANDOM.m_188503_(3) : 3 + RANDOM.m_188503_(5);
        float time = now();
        for (int i = 0; i < count; i++) {
            float heading = away + (RANDOM.m_188501_() - 0.5f) * 2.4f;
            write(roost[0] + (RANDOM.m_188501_() - 0.5f) * 2.4f, roost[1] - RANDOM.m_188501_() * 0.6f,
                    roost[2] + (RANDOM.m_188501_() - 0.5f) * 2.4f, time + RANDOM.m_188501_() * 0.35f,
                    heading, (RANDOM.m_188501_() - 0.5f) * 0.08f,
                    Mth.m_216267_(RANDOM, 7f, 9f), Mth.m_216267_(RANDOM, 9f, 12f),
                    0f, 0f, 0f, species, 1f, Mth.m_216267_(RANDOM, 0.9f, 1.1f),
                    Mth.m_216267_(RANDOM, 4f, 7f));
        }
    }

    /** Writes one bird into the next slot, overwriting the oldest. */
    private static void write(double x, double y, double z, float birth, float heading,
                              float curve, float speed, float life, float back, float side, float up,
                              int species, float mode, float size, float burst) {
        // Slot i occupies columns 4i to 4i+3 of each row, which is texel i in an RGBA float
        // texture row. The index wraps modulo SLOTS.
        int off = next * 4;
        next = (next + 1) % SLOTS;

        float[] pos = ROW[0], vel = ROW[1], wing = ROW[2], aux = ROW[3];
        // Positions are stored relative to the anchor so that float precision holds; this is why
        // every anchor move has to clear the rows.
        pos[off] = (float) (x - anchorX);
        pos[off + 1] = (float) (y - anchorY);
        pos[off + 2] = (float) (z - anchorZ);
        pos[off + 3] = birth;

        vel[off] = heading;
        vel[off + 1] = curve;
        vel[off + 2] = speed;
        vel[off + 3] = life;

        wing[off] = back;
        wing[off + 1] = side;
        wing[off + 2] = up;
        // Per-bird random value in the wing row's last channel.
        wing[off + 3] = RANDOM.m_188501_();

        aux[off] = species;
        aux[off + 1] = mode;
        aux[off + 2] = size;
        aux[off + 3] = burst;

        // lastDeath only grows here; reset() and rebase() are the only places that lower or shift
        // it.
        lastDeath = Math.max(lastDeath, birth + life);
        dirty = true;
    }

    /**
     * Counts slots whose age on the current clock lies between 0 and their life; it is used only
     * for the diagnostics text.
     */
    private static int alive(float time) {
        int n = 0;
        for (int i = 0; i < SLOTS; i++) {
            float t = time - ROW[0][i * 4 + 3];
            if (t >= 0f && t <= ROW[1][i * 4 + 3]) n++;
        }
        return n;
    }

    /** Restarts the clock so float times stay precise. Shifts every stored timestamp together. */
    private static void rebase(float time) {
        for (int i = 0; i < SLOTS; i++) ROW[0][i * 4 + 3] -= time;
        for (double[] r : ROOST) r[4] -= time;
        lastDeath -= time;
        base = Util.m_137569_();
        dirty = true;
    }

    /**
     * Zeroes all slot data and roosts but keeps the ring index next, so later writes carry on from
     * where it was.
     */
    private static void reset() {
        for (float[] row : ROW) Arrays.fill(row, 0f);
        ROOST.clear();
        anchored = false;
        lastDeath = -100f;
        flockTimer = 80f;
        dirty = true;
    }

    /**
     * Spawns one flock or flush on demand for testing.
     * @param arg `flock <species> <distance> <height>` or `flush <species> [distance] [turn]`.
     */
    public static void capture(String arg) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || level == null || !anchored) return;
        String[] parts = arg.split(" ");
        // The player's yaw turned by 90 degrees and converted to radians, so that cos and sin of
        // it give the direction the player faces in x and z.
        float yaw = (player.m_146908_() + 90f) * 0.017453292f;
        double distance = parts.length > 2 ? Double.parseDouble(parts[2]) : 40.0;

        // Suppress random flocks after a manual spawn
        flockTimer = 1_000_000_000f;
        if (parts[0].equals("flock")) {
            int species = Integer.parseInt(parts[1]);
            // With heading yaw + pi/2 and offset -distance, flock() places the centre at the
            // player plus distance along the facing direction, and the flight crosses the view
            // sideways over a 60-block path.
            flock(player, species, (float) -distance, yaw + 1.5707964f, 30, Double.parseDouble(parts[3]));
        } else if (parts[0].equals("flush")) {
            double x = 0, z = 0; int top = 0;
            // Walks forward from 3 blocks in half-block steps until the top block carries the tag;
            // if none does, the last sample within distance is used.
            for (double d = 3.0; d <= distance; d += 0.5) {
                x = player.m_20185_() + Mth.m_14089_(yaw) * d;
                z = player.m_20189_() + Mth.m_14031_(yaw) * d;
                top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                        Mth.m_14107_(x), Mth.m_14107_(z));
                if (level.m_8055_(CURSOR.m_122178_(Mth.m_14107_(x), top - 1,
                        Mth.m_14107_(z))).m_204336_(BlockTags.f_13035_)) break;
            }
            float turn = parts.length > 3 ? Float.parseFloat(parts[3]) * 0.017453292f : 0f;
            // top - 0.4 equals (top - 1) + 0.6, the same perch height that roosts() uses. The
            // flush time slot is unused because flush() does not read it.
            double[] roost = {Math.floor(x) + 0.5, top - 0.4, Math.floor(z) + 0.5,
                    Integer.parseInt(parts[1]), 0.0};
            flush(roost, yaw + turn);
        }
    }

    /**
     * Draws every slot in a single call at the AFTER_WEATHER stage, and skips it while the
     * sprites, program or lightmap are unavailable or every bird's life has ended.
     */
    public static void onRenderBirdStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        if (!anchored || LightTint.lightmap == null) return;
        float time = now();
        if (time > lastDeath) return;
        SkyProgram program = SkyProgram.BIRDS;
        if (!program.ready() || sheet() <= 0) return;

        upload();
        Vec3 eye = event.getCamera().m_90583_();
        // Anchor minus camera position, so the matrix translation maps anchor-relative slot
        // positions into camera space without large float values.
        float ox = (float) (anchorX - eye.f_82479_);
        float oy = (float) (anchorY - eye.f_82480_);
        float oz = (float) (anchorZ - eye.f_82481_);
        MATRIX.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_())
                .translate(ox, oy, oz);
        MATRIX.get(TRANSFORM);

        // Depth test stays on so terrain hides birds, while depth writes are off so overlapping
        // translucent sprites do not cut each other.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // Premultiplied alpha blending
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.disableCull();

        program.begin();
        // Texture units used by the program: 2 holds the slot data, 1 the lightmap and 0 the
        // sprite sheet.
        SkyProgram.texture(2, data);
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, sheet);
        GL20.glUniformMatrix4fv(program.uniform(0), false, TRANSFORM);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        // The fog start, end and colour are sent so the shader can fade birds the same way as the
        // world.
        GL20.glUniform4f(program.uniform(2), time, RenderSystem.getShaderFogStart(),
                RenderSystem.getShaderFogEnd(), 0f);
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 1f);
        // 36 vertices per slot for all 64 slots, whether or not a slot is currently alive.
        program.draw(SLOTS * 36);
        program.end();

        // Restores cull, depth writes and the default blend function for the following passes.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Setting -1 before the load means a failure leaves -1, and the render check sheet() <= 0 then
     * skips birds without trying again.
     */
    private static int sheet() {
        if (sheet != 0) return sheet;
        sheet = -1;
        try (InputStream in = Minecraft.m_91087_().m_91098_().m_215595_(SHEET); NativeImage image = NativeImage.m_85058_(in)) {
            int id = TextureUtil.generateTextureId();
            TextureUtil.prepareImage(id, 4, image.m_84982_(), image.m_85084_());
            image.m_85040_(0, 0, 0, false);
            // Mipmaps keep distant birds soft; nearest magnification keeps close sprites sharp
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_LINEAR_MIPMAP_LINEAR);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
            sheet = id;
        } catch (Exception e) {
            // Missing art disables the birds instead of crashing the renderer
            Diagnostics.LOG.error("[atmosphere] bird sprites failed to load", e);
        }
        return sheet;
    }

    /** Creates the slot data texture on first use and re-uploads all rows when slots changed. */
    private static void upload() {
        // Created lazily on the first render, as a SLOTS-by-4 RGBA32F texture with no initial
        // data, and then marked dirty so that all rows are filled right away.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            // Exact texel reads need nearest filtering
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 4, 0,
                    GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirty = true;
        }
        if (!dirty) return;
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        // Each row is re-uploaded whole, one texture row at a time, even when only one slot
        // changed.
        for (int row = 0; row < 4; row++) {
            UPLOAD.clear();
            UPLOAD.put(ROW[row]).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, row, SLOTS, 1,
                    GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        dirty = false;
    }
}
