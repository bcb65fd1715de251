package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;

/**
 * Water beads off the player. Time spent in water builds up wetness (twice as
 * fast when fully under water), and out of the water it dries off at the same
 * pace. While wet, the body emits the drip mote at a rate that grows with the
 * soak. When a still-wet player steps out of the water, an extra burst of drips
 * is owed on top. Only players close enough to be seen are simulated, and
 * players who are no longer seen give up their slot.
 */
@OnlyIn(Dist.CLIENT)
public final class WetPlayer {

    private WetPlayer() { }

    // CaveMotes id of the drip mote
    private static final int DRIP = 26;

    // wetness per player kept in a small fixed table of slots, recycled once a
    // player is no longer seen
    private static final int CAP = 16;

    // seconds per tick: wetness is counted in seconds spent in water
    private static final float DT = 0.05f;
    /**
     * Wetness is capped at 8 seconds, but soak() saturates at 6. A player who has just surfaced
     * after a long swim therefore reads fully soaked for a while before it starts to fall.
     */
    private static final float MAX = 8f;

    // drip rate in drips/second: quadratic in the soak, with a small linear term
    private static final float DPS_QUAD = 55f;
    private static final float DPS_LIN = 6f;

    // other players are only simulated within 24 blocks
    private static final double REACH_SQR = 24.0 * 24.0;

    // fall height used to scale a drip's life
    private static final float FALL_BLOCKS = 3f;

    /**
     * Parallel tables indexed by slot. An ID of -1 marks a free slot.
     */
    private static final int[] ID = new int[CAP];
    private static final float[] WET = new float[CAP];
    private static final float[] OWED = new float[CAP];
    private static final boolean[] IN_WATER = new boolean[CAP];

    // liveness is per tick, like the rest of the simulation state
    private static final boolean[] SEEN = new boolean[CAP];

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.create();

    static {
        Arrays.fill(ID, -1);
    }

    private static ClientLevel lastLevel;

    /** The local player's wetness, in the same units as the table. */
    private static float own;

    /**
     * Drips spawned this tick, reported only in the diagnostics detail.
     */
    private static int dripped;

    /** Your own soak, in [0, 1], or 0 when you are dry or the feature is off. */
    public static float soak() {
        // The clamp maps 3 seconds of wetness to 0.5, and anything from 6 up to 1.
        return FxConfig.wetPlayer && DynamicFogHandler.active() ? Mth.clamp(own / 6f, 0f, 1f) : 0f;
    }

    public static void onWetPlayerTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer self = mc.player;

        if (level == null || self == null || !FxConfig.wetPlayer || !DynamicFogHandler.active()) {
            // out of a world or switched off: forget any soak rather than
            // carrying it over
            if (lastLevel != null || own > 0f) reset();
            Diagnostics.skip(Diagnostics.WET_PLAYER, FxConfig.wetPlayer ? "not in a world, or the master switch is off" : "disabled");
            return;
        }

        // Entity ids from another level mean nothing here, so the table starts empty.
        if (level != lastLevel) {
            reset();
            lastLevel = level;
        }

        // simulation stands still with the game: drips must not bank up (and
        // then burst out) while paused
        if (mc.isPaused()) return;

        boolean first = mc.options.getCameraType().isFirstPerson();

        // When the mote is not ready, wetness is still tracked but nothing drips.
        boolean ready = CaveMotes.resolve();

        // Slots left unseen after the loop are freed by the sweep below.
        Arrays.fill(SEEN, false);
        dripped = 0;

        float wetest = 0f;

        for (AbstractClientPlayer player : level.players()) {
            boolean self2 = player == self;
            // you are always simulated; everyone else only while close enough
            if (!self2 && player.distanceToSqr(self) > REACH_SQR) continue;

            int slot = slot(player.getId());
            // The table is full, so this player is not simulated this tick.
            if (slot < 0) continue;
            SEEN[slot] = true;

            boolean inWater = player.isInWater();
            if (inWater) {
                // Under water this adds 0.1 per tick and reaches the cap of 8 in 80 ticks. At the
                // surface it takes 160 ticks, and drying from 8 also takes 160.
                WET[slot] = Math.min(MAX, WET[slot] + (player.isUnderWater() ? 2f : 1f) * DT);
            } else {
                WET[slot] = Math.max(0f, WET[slot] - DT);

                // stepping out of the water while wet owes a burst of drips
                if (IN_WATER[slot] && WET[slot] > 0.3f) {
                    OWED[slot] = Math.min(OWED[slot] + 12f + 3f * WET[slot], 36f);
                }
            }
            IN_WATER[slot] = inWater;

            if (self2) own = WET[slot];

            wetest = Math.max(wetest, WET[slot]);

            // no drips in water, when dry, without the mote, in your own face in
            // first person, or from spectators and invisible players
            if (inWater || WET[slot] <= 0f || !ready
                    || (self2 && first)
                    || player.isSpectator() || player.isInvisible()) {
                // Cleared so no backlog builds up and bursts out once the condition lifts.
                OWED[slot] = 0f;
                continue;
            }

            // At u = 1: 55 + 6 = 61 drips/s, or 3.05 per tick. At u = 0.5: 16.75 drips/s, or about
            // 0.84 per tick.
            float u = WET[slot] / MAX;
            OWED[slot] = Math.min(OWED[slot] + (DPS_QUAD * u * u + DPS_LIN * u) * DT, 36f);
            drip(level, player, slot);
        }

        // free slots for anyone who is gone
        for (int slot = 0; slot < CAP; slot++) {
            if (ID[slot] >= 0 && !SEEN[slot]) ID[slot] = -1;
        }

        if (wetest <= 0f) {
            Diagnostics.skip(Diagnostics.WET_PLAYER, "nobody is dripping");
            return;
        }
        Diagnostics.mark(Diagnostics.WET_PLAYER, Diagnostics.detail()
                ? String.format("wet %.1fs, %d drips", wetest, dripped) : null);
    }

    /**
     * Spawns the whole drips owed by this player at random points inside their
     * bounding box, keeping the fractional remainder for later ticks.
     */
    private static void drip(ClientLevel level, AbstractClientPlayer player, int slot) {
        AABB box = player.getBoundingBox();
        double height = box.maxY - box.minY;

        // whole drips this tick, fractional leftovers carried so low wetness
        // still drips now and then
        int drips = Math.min((int) OWED[slot], 9);
        OWED[slot] -= (int) OWED[slot];

        for (int i = 0; i < drips; ++i) {
            double x = Mth.lerp(RANDOM.nextDouble(), box.minX, box.maxX);
            double z = Mth.lerp(RANDOM.nextDouble(), box.minZ, box.maxZ);

            // above the ankles, weighted toward the upper body
            double t = RANDOM.nextDouble();
            // The height fraction runs from 0.15 to 1. The exponent below 1 skews it upward, so t
            // = 0.5 lands at about 0.67 of the height.
            double y = box.minY + height * (0.15 + 0.85 * Math.pow(t, 0.7));

            // The cursor is at the drip point, so the light passed to the mote matches where it
            // spawns.
            CURSOR.set(x, y, z);

            // drips starting higher up live longer, with a floor for low ones
            float life = Math.max(0.12f, Mth.sqrt((float) (y - box.minY) / FALL_BLOCKS));

            CaveMotes.emit(
                    DRIP,
                    x, y, z,
                    level.getBrightness(LightLayer.BLOCK, CURSOR),
                    level.getBrightness(LightLayer.SKY, CURSOR),
                    life,
                    RANDOM.nextFloat()
            );
            ++dripped;
        }
    }

    /** Find (or claim) a player's slot in the wetness table. */
    private static int slot(int id) {
        // The scan continues past the first free slot because an existing match later in the table
        // must win. Returns -1 when every slot is taken.
        int free = -1;
        for (int i = 0; i < CAP; ++i) {
            if (ID[i] == id) return i;
            if (ID[i] < 0 && free < 0) free = i;
        }
        // A reclaimed slot starts dry, so a new player never inherits the previous owner's state.
        if (free >= 0) {
            ID[free] = id;
            WET[free] = 0f;
            OWED[free] = 0f;
            IN_WATER[free] = false;
        }
        return free;
    }

    /**
     * Clears lastLevel too. The level check sets it again right after.
     */
    private static void reset() {
        lastLevel = null;
        own = 0f;
        Arrays.fill(ID, -1);
        Arrays.fill(WET, 0f);
        Arrays.fill(OWED, 0f);
    }
}
