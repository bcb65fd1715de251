/*
 * Keeps up to eight fixed bubble columns near an underwater camera and, on each client tick, emits
 * rising motes from them through CaveMotes. A fractional allowance, `found`, grows each tick with
 * the configured amount and lets `plant` try to start at most three columns per tick. `plant`
 * probes a random spot near the player, scans down for a bed and up for the last water block, then
 * appends a column to the parallel arrays. The tick loop culls columns by copying the last live
 * one into the gap. The count drops to zero whenever the effect is off or the camera fluid is not
 * water.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Columns of bubble motes that rise from the bed underwater, emitted through
 * CaveMotes.
 *
 * A column is anchored where it started and stays.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Bubbles {

    private Bubbles() {}

    private static final int KIND = 32;

    /**
     * Capacity of the parallel column arrays; `limit` is capped to it, and columns at or past
     * `limit` are culled.
     */
    private static final int STREAMS = 8;
    /**
     * Half-width of the square around the player in which `plant` picks a column.
     */
    private static final double RADIUS = 18.0D;
    /**
     * Number of blocks `plant` scans downward, at most, looking for a bed.
     */
    private static final int DEPTH = 24;
    /**
     * Most blocks `plant` climbs above the floor to find the column top.
     */
    private static final int CLIMB = 24;

    /**
     * Parallel per-column arrays; only the first `streams` entries are live.
     */
    private static final double[] X = new double[STREAMS];
    private static final double[] Y = new double[STREAMS];
    private static final double[] Z = new double[STREAMS];
    /**
     * Highest block y of the column; the rise distance is measured from the spawn height up to
     * this value plus 0.8.
     */
    private static final int[] TOP = new int[STREAMS];
    private static final int[] TTL = new int[STREAMS];
    /**
     * Base per-tick emit chance, 0.2 or 0.1, scaled in the tick loop by the configured amount.
     */
    private static final float[] RATE = new float[STREAMS];

    /**
     * Scratch positions; every probe in `plant` overwrites CURSOR.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos SIDE = new BlockPos.MutableBlockPos();

    private static int streams;

    /** Permission to start new columns, banked between ticks. */
    private static float found;

    public static void onBubblesTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        final Minecraft mc = Minecraft.m_91087_();
        final ClientLevel level = mc.f_91073_;
        final LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || mc.m_91104_()) return;

        if (!FxConfig.underwaterBubbles || FxConfig.underwaterBubblesAmount <= 0.0
                || !DynamicFogHandler.active()
                || CameraFluid.of(mc.f_91063_.m_109153_()) != FogType.WATER) {
            streams = 0;
            Diagnostics.skip(Diagnostics.BUBBLES, "disabled or the camera is not underwater");
            return;
        }

        if (!CaveMotes.resolve()) return;

        final RandomSource random = level.f_46441_;
        final double amount = FxConfig.underwaterBubblesAmount;

        // For example, amount 1.0 gives 1 + 3 = 4 columns, amount 0.1 gives 1, and amount 3.0
        // gives 10, which is capped to 8.
        final int limit = Math.min(STREAMS, 1 + (int) Math.round(3.0D * amount));

        // At amount 1.0 this adds 0.25, so there is one planting try every four ticks. A try is
        // spent even when the limit is full or `plant` rejects the spot.
        found += 0.25F * (float) Math.min(amount, 2.0D);
        for (int tries = 0; found >= 1.0f && tries < 3; tries++, found -= 1.0f) {
            if (streams < limit) plant(level, player, random);
        }
        // The cap keeps the bank from building up while columns are full, so no more than two
        // tries follow at once.
        found = Math.min(found, 2.0f);

        int spawned = 0;
        // Walk down so the swap from the end stays under the cursor.
        for (int i = streams - 1; i >= 0; i--) {
            final double dx = X[i] - player.m_20185_();
            final double dz = Z[i] - player.m_20189_();
            // 900 is 30 squared, the horizontal distance past which a column is dropped. Columns
            // at or past a lowered `limit` are dropped as well.
            if (--TTL[i] <= 0 || dx * dx + dz * dz > 900.0D || i >= limit) {
                streams -= 1;
                X[i] = X[streams];
                Y[i] = Y[streams];
                Z[i] = Z[streams];
                TOP[i] = TOP[streams];
                TTL[i] = TTL[streams];
                RATE[i] = RATE[streams];
            } else if (random.m_188501_() < RATE[i] * Math.min((float) amount, 1.5f)) {
                final int variant = random.m_188503_(4);
                final double x = X[i] + (random.m_188500_() - 0.5D) * 0.3D;
                final double z = Z[i] + (random.m_188500_() - 0.5D) * 0.3D;
                // For example, TOP 70, Y 60.2 and variant 0 give (70.8 − 60.2) / 0.55 ≈ 19.3; a
                // higher variant gets a divisor up to 1.15.
                final float rise = (float) (TOP[i] + 0.8D - Y[i]) / (0.55f + 0.2f * variant);
                CaveMotes.emit(KIND, x, Y[i], z,
                        15, 15, rise, variant + random.m_188501_());
                spawned++;
            }
        }
        // The detail string is built only when `Diagnostics.detail()` is set.
        Diagnostics.mark(Diagnostics.BUBBLES,
                Diagnostics.detail() ? streams + " streams, +" + spawned : null);
    }

    private static void plant(final ClientLevel level, final LocalPlayer player, final RandomSource random) {
        final int x = Mth.m_14107_(player.m_20185_() + (random.m_188500_() * 2.0D - 1.0D) * RADIUS);
        final int z = Mth.m_14107_(player.m_20189_() + (random.m_188500_() * 2.0D - 1.0D) * RADIUS);
        final int y = Mth.m_14107_(player.m_20188_()) + random.m_188503_(3);
        CURSOR.m_122178_(x, y, z);
        // The starting block must hold the tested fluid tag, or no column is made.
        if (!level.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_)) return;

        float weight = 0.0f;
        int floor = y;
        // The scan stops at the first block that sets a weight, or after DEPTH blocks.
        for (int by = y; by > y - DEPTH && weight == 0.0f; by--) {
            CURSOR.m_122178_(x, by, z);
            final BlockState state = level.m_8055_(CURSOR);
            // Hitting this block type cancels the column outright.
            if (state.m_60713_(Blocks.f_50628_)) return;
            if (state.m_60713_(Blocks.f_50575_) || state.m_60713_(Blocks.f_50576_)
                    || state.m_60713_(Blocks.f_50037_) || state.m_60713_(Blocks.f_50038_)
                    || state.m_60713_(Blocks.f_50567_)) {
                // For these five types the floor is the block itself, not the one above it.
                weight = 0.9f;
                floor = by;
            } else if (state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50135_)) {
                weight = 1.0f;
                floor = by + 1;
            } else if (!level.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_)) {
                if (state.m_60795_() || !state.m_60783_(level, CURSOR, Direction.UP)) return;
                weight = 0.3f;
                floor = by + 1;
                for (final Direction side : Direction.Plane.HORIZONTAL) {
                    final BlockState near = level.m_8055_(SIDE.m_122159_(CURSOR, side));
                    if (near.m_60713_(Blocks.f_50450_) || near.m_60713_(Blocks.f_50135_)) weight = 1.0f;
                }
            }
        }
        // The weight also serves as the chance to keep the column; for example, a 0.3 bed keeps it
        // 30% of the time.
        if (weight == 0.0f || random.m_188501_() > weight) return;

        int top = floor;
        // `top` stops at the last block whose block above still holds the fluid tag. For example,
        // with floor 60 and the fluid ending at 64, the check on 65 fails and `top` is 64. `top`
        // is capped at floor + CLIMB.
        for (int i = 0; i < CLIMB; i++, top++) {
            if (!level.m_6425_(CURSOR.m_122178_(x, top + 1, z)).m_205070_(FluidTags.f_13131_)) break;
        }
        // Columns less than two blocks tall are rejected.
        if (top - floor < 2) return;

        final int slot = streams++;
        X[slot] = x + 0.5D;
        Y[slot] = floor + 0.2D;
        Z[slot] = z + 0.5D;
        TOP[slot] = top;
        // The lifetime is 100 to 259 ticks.
        TTL[slot] = 100 + random.m_188503_(160);
        // Beds of weight 0.9 or 1.0 emit at 0.2; beds of weight 0.3 emit at 0.1.
        RATE[slot] = weight > 0.5f ? 0.2f : 0.1f;
    }
}
