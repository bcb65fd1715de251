package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;

/** Drops falling from cave ceilings near the player, with ripples where they land in water. */
@OnlyIn(Dist.CLIENT)
public final class CaveDrips {
    private CaveDrips() {}

    private static final int DRIP = 40;
    private static final int RADIUS = 12;     // horizontal search radius around player
    private static final int RISE = 8;        // max roof height above the sampled spot
    private static final int ATTEMPTS = 16;   // candidate probes per tick
    private static final int FALL_LIMIT = 24; // deepest fall searched for a landing
    private static final int PENDING = 32;    // ripple landings held at once
    private static final float RATE = 0.05F;  // drip budget gained per tick
    private static final float GRAVITY_HALF = 7.0F; // divisor turning fall height into fall time

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos LOW = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos NEAR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos FLOOR = new BlockPos.MutableBlockPos();

    // Queued water landings: the tick each ripple is due and where it lands.
    private static final int[] DUE = new int[PENDING];
    private static final float[] SPOT = new float[PENDING * 3];
    private static int pending;
    private static int clock;
    private static float budget;
    private static float landY;
    private static boolean landWater;

    /**
     * Probabilistically drip particles from cave ceilings near the player.
     * Each tick samples random positions within RADIUS horizontally and around RISE
     * vertically, spending a small capped budget so at most two drips start per tick.
     * Requires low sky light under the roof (simulates cave/no direct sunlight).
     */
    public static void onCaveDripsTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || mc.m_91104_()) return;

        if (!FxConfig.caveDrips || !DynamicFogHandler.active() || !level.m_6042_().f_223549_()) {
            // Queued ripples are dropped here and never fire after the feature comes back on.
            pending = 0;
            Diagnostics.skip(Diagnostics.CAVE_DRIPS, "disabled or no sky in this dimension");
            return;
        }

        // Only while the camera is outside any fluid.
        if (CameraFluid.of(mc.f_91063_.m_109153_()) != FogType.NONE) return;
        if (!CaveMotes.resolve()) return;
        // The clock only advances on active ticks, so queued ripples wait while the game is paused
        // or the camera is in fluid.
        clock++;
        ripples();
        int eyeSky = level.m_45517_(LightLayer.SKY, BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_()));
        if (eyeSky > 11) { Diagnostics.skip(Diagnostics.CAVE_DRIPS, "standing in open air"); return; }

        // Fractional drip budget, capped so quiet ticks cannot bank a large burst.
        budget = Math.min(budget + RATE, 2.0F);
        int made = 0;
        RandomSource rng = level.f_46441_;
        // At 0.05 per tick one drip is earned every 20 ticks. Failed probes spend nothing, so the
        // budget carries into the next tick.
        for (int i = 0; i < ATTEMPTS && budget >= 1.0F; i++) {
            if (attempt(level, player, rng)) { budget -= 1.0F; made++; }
        }
        Diagnostics.mark(Diagnostics.CAVE_DRIPS,
                Diagnostics.detail() ? "+" + made + ", " + pending + " ripples queued" : null);
    }

    /** One probe: find a roof above a random spot, check it and the floor under it, and start a drop. */
    private static boolean attempt(ClientLevel level, LocalPlayer player, RandomSource rng) {
        // Offsets span -12 to +12 blocks on each horizontal axis.
        int dx = rng.m_188503_(RADIUS * 2 + 1) - RADIUS;
        int dz = rng.m_188503_(RADIUS * 2 + 1) - RADIUS;
        // dy spans -7 to +9 around the feet.
        int dy = rng.m_188503_(RISE * 2 + 1) - RISE + 1; // around the player's feet, biased one block up

        int x = player.m_146903_() + dx;
        int z = player.m_146907_() + dz;
        int y = player.m_146904_() + dy;
        int minY = level.m_141937_();

        if (!level.m_7232_(x >> 4, z >> 4)) return false;
        if (y <= minY) return false;

        CURSOR.m_122178_(x, y, z);
        BlockState atSpot = level.m_8055_(CURSOR);
        if (!atSpot.m_60795_()) return false; // dripping must originate from an air gap

        BlockState above = null;
        // On exit CURSOR rests on the first non-air block, which roofY then reads.
        for (int k = 0; k < RISE && above == null; k++) {
            CURSOR.m_122173_(Direction.UP);
            BlockState s = level.m_8055_(CURSOR);
            if (!s.m_60795_()) above = s;
        }
        if (above == null) return false;
        int roofY = CURSOR.m_123342_();

        // Stable per-block hash: only 1 in 32 roof positions ever drips.
        long h = Mth.m_14130_(x, roofY, z) * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        // The low five bits gate dripping, and bits 5-12 and 13-20 are reused below for the
        // jitter, so a given block always drips from the same point.
        if ((h & 0x1F) != 0) return false;

        // The ceiling must not be the excluded block and must have a sturdy underside.
        if (above.m_60713_(Blocks.f_152588_)) return false;
        if (!above.m_60783_(level, CURSOR, Direction.DOWN)) return false;

        LOW.m_122178_(x, roofY - 1, z);
        // The spot just under the roof must have sky light of 3 or less.
        if (level.m_45517_(LightLayer.SKY, LOW) > 3) return false;
        if (!level.m_5518_().m_284439_(SectionPos.m_123199_(LOW))) return false;
        if (!fall(level, x, roofY, z)) return false;

        // Dry landings only count in the two cave biomes or near water.
        if (!landWater && !lush(level) && !wet(level, x, roofY, z)) return false;

        // Fall height in sixteenths of a block.
        int depth = Mth.m_14045_(Mth.m_14143_((roofY - landY) * 16.0F), 8, 1023);
        float seed = 0.05F + 0.9F * rng.m_188501_();
        float bead = 0.5F + 0.9F * seed;
        // Fall time grows with the square root of height: a 7.5-block drop gives depth 120,
        // clamped to 8-1023, and a fall of sqrt(7.375 / 7) ≈ 1.03.
        float fall = (float) Math.sqrt(Math.max(depth / 16.0F - 0.125F, 0.0F) / GRAVITY_HALF);

        // The jitter keeps the drop between 0.25 and 0.75 across the block.
        double px = x + 0.25 + (0.5 * ((h >>> 5) & 0xFF) / 255.0); // seeded jitter, stable per block
        double pz = z + 0.25 + (0.5 * ((h >>> 13) & 0xFF) / 255.0);
        // The last value is depth times two, plus one for water, plus seed. Seed stays within
        // 0.05-0.95, so the whole part survives: depth 120 into water with seed 0.5 gives 241.5.
        CaveMotes.emit(DRIP, px, roofY, pz,
                level.m_45517_(LightLayer.BLOCK, LOW),
                level.m_45517_(LightLayer.SKY, LOW),
                bead + fall + (landWater ? 0.05F : 0.4F),
                depth * 2 + (landWater ? 1 : 0) + seed);

        // When the queue is full the drop still falls but gets no ripple.
        if (landWater && pending < PENDING) {
            // The ripple is due once the bead and fall times have passed, at 20 ticks each: 0.95 +
            // 1.03 gives 40 ticks.
            DUE[pending] = clock + Math.round((bead + fall) * 20.0F);
            SPOT[pending * 3] = (float) px;
            SPOT[pending * 3 + 1] = landY;
            SPOT[pending * 3 + 2] = (float) pz;
            pending++;
        }
        return true;
    }

    /** Emit ripples for queued water landings whose tick has come, removing them from the queue. */
    private static void ripples() {
        // This walks backwards because a removal moves the last entry into slot i; that entry has
        // already been checked, so none is skipped.
        for (int i = pending - 1; i >= 0; i--) {
            if (DUE[i] <= clock) {
                Ripples.emit(SPOT[i * 3], SPOT[i * 3 + 1], SPOT[i * 3 + 2], 0.25F, 0.5F);
                pending--;
                DUE[i] = DUE[pending];
                System.arraycopy(SPOT, pending * 3, SPOT, i * 3, 3);
            }
        }
    }

    /**
     * Walk down to the first thing the drop can land on. Air lets it through; water or a block with
     * a collision shape is a landing; any other fluid stops the drop.
     */
    private static boolean fall(ClientLevel level, int x, int roofY, int z) {
        // landY and landWater are written only on a landing, and attempt reads them right after a
        // true return.
        for (int y = roofY - 1; y >= roofY - FALL_LIMIT; y--) {
            FLOOR.m_122178_(x, y, z);
            FluidState fluid = level.m_6425_(FLOOR);
            if (fluid.m_205070_(FluidTags.f_13131_)) {
                // The drop lands on the water surface, the block's y plus the fluid height there.
                landY = y + fluid.m_76155_(level, FLOOR);
                landWater = true;
                return true;
            }
            if (!fluid.m_76178_()) return false;
            VoxelShape shape = level.m_8055_(FLOOR).m_60812_(level, FLOOR);
            // Blocks with an empty collision shape let the drop pass through.
            if (shape.m_83281_()) continue;
            landY = y + (float) shape.m_83297_(Direction.Axis.Y);
            landWater = false;
            return true;
        }
        return false;
    }

    /** Whether the biome just under the roof is one of the two cave biomes that drip anyway. */
    private static boolean lush(ClientLevel level) {
        Holder<Biome> biome = level.m_204166_(LOW);
        return biome.m_203565_(Biomes.f_151785_)
                || biome.m_203565_(Biomes.f_151784_);
    }

    /** Whether water sits up to four blocks above the roof, or beside it in the column just above. */
    private static boolean wet(ClientLevel level, int x, int roofY, int z) {
        for (int dy = 1; dy <= 4; dy++) {
            if (water(level, x, roofY + dy, z)) return true;
        }
        for (int dy = 0; dy <= 3; dy++) {
            if (water(level, x + 1, roofY + dy, z) || water(level, x - 1, roofY + dy, z)
                    || water(level, x, roofY + dy, z + 1) || water(level, x, roofY + dy, z - 1)) {
                return true;
            }
        }
        return false;
    }

    private static boolean water(ClientLevel level, int x, int y, int z) {
        return level.m_6425_(NEAR.m_122178_(x, y, z)).m_205070_(FluidTags.f_13131_);
    }
}
