package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SculkSensorPhase;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side deep dark haze: fog tint and reach, drifting motes, and pulses when a remembered
 * sculk listener turns active.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class DeepDark {

    private DeepDark() {}

    // fog tint at rest, and what a full pulse adds to it
    private static final float[] BASE = {0.040F, 0.160F, 0.190F};
    private static final float[] FLASH = {0.050F, 0.240F, 0.240F};

    // --- particle controls -------------------------------------------------------------
    private static final int MOTE = 33;         // mote kind for the drifting sparks
    private static final int PULSE = 34;        // mote kind for the ring a struck listener gives off
    private static final int SPAN = 12;         // horizontal reach of the motes around the player
    private static final int KEEP = 32;         // listener positions remembered

    // --- the cached scan ---------------------------------------------------------------

    // listener positions from the last finished scan and from the one under way, and whether each was lit
    private static final long[] LISTENERS = new long[KEEP];
    private static final long[] NEXT_LISTENERS = new long[KEEP];
    private static final boolean[] LIT = new boolean[KEEP];
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    private static int listeners;                // how many remembered positions are real
    private static int seenListeners;            // sensors and shriekers met this pass
    private static int seenSculk;                // sculk blocks met this pass
    private static long scanOrigin;              // the eye the pass was started from
    private static int scanX0, scanZ0, scanWidth, scanTotal;
    private static int scanIndex = -1;           // next column to read; < 0 for no pass under way
    private static int ticks;                    // ticks seen, to pace the scans
    private static int scannedAt = -1000;        // the tick the last pass started
    private static long scannedFrom = Long.MIN_VALUE; // and the eye it started from

    // --- state -------------------------------------------------------------------------
    private static float presence;               // 0 to 1: how much of the deep dark the eye is in
    private static float near;                   // 0 to 1: how much sculk is within nine blocks
    private static float pulse;                  // decaying shudder when a sensor is struck

    public static float pulse() {
        return pulse;
    }

    public static float presence() {
        return presence;
    }

    /** Fog start distance inside the deep dark haze. */
    public static float fogNear() {
        return 3.0F;
    }

    /** Fog end distance, pushed out for a moment when a listener is struck. */
    public static float fogFar() {
        // With pulse capped at 1.5, the far plane reaches at most 52 × 1.45 = 75.4 blocks, and
        // sits at 52 when there is no pulse.
        return 52.0F * (1.0F + 0.30F * Math.min(pulse, 1.5F));
    }

    /** Pulls the fog colour toward the deep dark's teal by presence, brightened by a pulse. */
    public static void tint(float[] rgb) {
        float flash = Math.min(pulse, 1.2F);

        // Capped at 0.85, so the original fog colour always keeps at least 15% weight; a full
        // flash of 1.2 lifts green to 0.16 + 0.24 × 1.2 = 0.448.
        float k = presence * 0.85F;
        for (int i = 0; i < 3; i++) {
            rgb[i] = Mth.m_14179_(k, rgb[i], Mth.m_14036_(BASE[i] + FLASH[i] * flash, 0.0F, 1.0F));
        }
    }

    public static void onDeepDarkTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        // While paused, nothing changes, so presence and pulse hold their values.
        if (level == null || player == null || minecraft.m_91104_()) return;

        if (!FxConfig.deepDarkHaze || !DynamicFogHandler.active() || !level.m_6042_().f_223549_()) {
            Diagnostics.skip(Diagnostics.DEEP_DARK, "disabled or no sky in this dimension");
            // The reset makes the next enabled tick start a fresh pass at once, because
            // scannedFrom is MIN_VALUE again.
            pulse = 0.0F;
            near = 0.0F;
            presence = 0.0F;
            listeners = 0;
            scannedFrom = Long.MIN_VALUE;
            return;
        }

        BlockPos eye = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        RandomSource random = level.f_46441_;
        ticks++;

        // A scan reads one chunk per tick; a new one starts every 100 ticks or once the eye has moved.
        if (scanIndex < 0 && (ticks - scannedAt >= 100 || scannedFrom == Long.MIN_VALUE
                || BlockPos.m_122022_(scannedFrom).m_123333_(eye) >= 4)) {
            startScan(eye);
            // The 100-tick interval counts from the start of a pass, not its end.
            scannedAt = ticks;
            scannedFrom = eye.m_121878_();
        }
        if (scanIndex >= 0) stepScan(level);

        // Drains at 0.025 per tick, so a shrieker's 1.4 fades in 56 ticks and a sensor's 0.8 in
        // 32.
        pulse = Math.max(0.0F, pulse - 0.025F);

        // Presence eases toward the deep dark biome, or toward how much sculk is near.
        boolean deep = level.m_204166_(eye).m_203565_(Biomes.f_220594_);
        float target = Math.max(deep ? 1.0F : 0.0F, near * 0.80F);
        // Moves at most 0.02 per tick, so going from 0 to 1 takes 50 ticks; sculk alone never
        // pushes the target above 0.8.
        presence += Mth.m_14036_(target - presence, -0.020F, 0.020F);

        // listener strikes are read every tick from the remembered positions
        int spawned = watch(level, random);

        if (presence > 0.05F && CameraFluid.of(minecraft.f_91063_.m_109153_()) == FogType.NONE
                && CaveMotes.resolve()) {
            // Full presence banks 0.35 per tick, about seven motes every 20 ticks, and only while
            // the camera is in no fluid.
            spawnBudget += presence * 0.35F;
            while (spawnBudget >= 1.0F) {
                spawnBudget -= 1.0F;

                // spread around the player, from a little below the eyes upward
                double x = player.m_20185_() + (random.m_188500_() * 2.0 - 1.0) * SPAN;
                // Height runs from 3 below the eyes to 5 above.
                double y = player.m_20188_() + random.m_188500_() * 8.0 - 3.0;
                double z = player.m_20189_() + (random.m_188500_() * 2.0 - 1.0) * SPAN;

                // no motes inside blocks
                if (level.m_8055_(CURSOR.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z))).m_60795_()) {
                    CaveMotes.emit(MOTE, x, y, z, SPAN, SPAN,
                            8.0F + random.m_188501_() * 6.0F, random.m_188501_());
                    spawned++;
                }
            }
        }

        if (presence > 0.01F) {
            Diagnostics.mark(Diagnostics.DEEP_DARK, Diagnostics.detail()
                    ? "haze %.2f, near %.2f, %d sensors, pulse %.2f, +%d".formatted(
                            presence, near, listeners, pulse, spawned)
                    : null);
        } else {
            Diagnostics.skip(Diagnostics.DEEP_DARK, "not in the deep dark or near sculk");
        }
    }

    // --- sensors -----------------------------------------------------------------------
    //
    // Read from the cached list: one block lookup per remembered listener each tick.

    private static float spawnBudget;

    /**
     * Only a listener going from unlit to lit counts, so one that stays active pulses once;
     * returns how many motes were emitted.
     */
    private static int watch(ClientLevel level, RandomSource random) {
        int spawned = 0;
        for (int i = 0; i < listeners; i++) {
            BlockState state = level.m_8055_(CURSOR.m_122190_(BlockPos.m_122022_(LISTENERS[i])));

            boolean shrieker = state.m_60713_(Blocks.f_220858_);
            boolean lit = shrieker
                    ? state.m_61143_(SculkShriekerBlock.f_222152_)
                    : state.m_60734_() instanceof SculkSensorBlock
                            && state.m_61143_(SculkSensorBlock.f_154386_) == SculkSensorPhase.ACTIVE;

            if (lit && !LIT[i]) {
                // Max, so a weaker sensor strike cannot cut short a stronger pulse already
                // running.
                pulse = Math.max(pulse, shrieker ? 1.4F : 0.8F);
                if (CaveMotes.resolve()) {
                    spawned += burst(CURSOR.m_123341_() + 0.5, CURSOR.m_123342_() + 0.7, CURSOR.m_123343_() + 0.5,
                            shrieker ? 10 : 5, random);
                }
            }
            LIT[i] = lit;
        }
        return spawned;
    }

    /** One ring and a handful of motes at a struck listener; returns how many were emitted. */
    private static int burst(double x, double y, double z, int motes, RandomSource random) {
        CaveMotes.emit(PULSE, x, y, z, 15, 15, 1.6F, random.m_188501_());
        for (int i = 0; i < motes; i++) {
            CaveMotes.emit(MOTE, x + (random.m_188500_() - 0.5) * 1.6,
                    y + (random.m_188500_() - 0.3) * 1.2, z + (random.m_188500_() - 0.5) * 1.6,
                    15, 15, 3.0F + random.m_188501_() * 3.0F, random.m_188501_());
        }
        // The ring counts as one more.
        return motes + 1;
    }

    // --- the scan ----------------------------------------------------------------------

    private static void startScan(BlockPos eye) {
        scanOrigin = eye.m_121878_();
        // The window is eye ± 20 blocks, which covers 3 or 4 chunks per axis, so a pass lasts 9 to
        // 16 ticks.
        scanX0 = SectionPos.m_123171_(eye.m_123341_() - 20);
        scanZ0 = SectionPos.m_123171_(eye.m_123343_() - 20);
        int sections = SectionPos.m_123171_(eye.m_123341_() + 20) - scanX0 + 1;
        scanWidth = sections;
        scanTotal = sections * (SectionPos.m_123171_(eye.m_123343_() + 20) - scanZ0 + 1);
        scanIndex = 0;
        seenSculk = 0;
        seenListeners = 0;
    }

    private static void stepScan(ClientLevel level) {
        // Every column in a pass is measured against the eye the pass started from, not the
        // current one.
        BlockPos eye = BlockPos.m_122022_(scanOrigin);
        int sectionX = scanX0 + scanIndex % scanWidth;
        // Walks the window row by row, with x changing fastest.
        int sectionZ = scanZ0 + scanIndex / scanWidth;

        int minY = Math.max(eye.m_123342_() - 12, level.m_141937_());
        // The upper bound of the build height is exclusive, hence the -1.
        int maxY = Math.min(eye.m_123342_() + 12, level.m_151558_() - 1);
        RandomSource random = level.f_46441_;

        // False means unloaded chunks come back null and are skipped, but they still use up a tick
        // of the pass.
        LevelChunk chunk = level.m_7726_().m_62227_(sectionX, sectionZ, false);

        if (chunk != null) {
            for (int cy = SectionPos.m_123171_(minY); cy <= SectionPos.m_123171_(maxY); cy++) {
                LevelChunkSection section = chunk.m_183278_(chunk.m_151566_(cy));

                // skip sections that hold no sculk without reading their blocks
                if (section.m_188008_() || !section.m_63002_(DeepDark::sculk)) continue;

                // Clips the section to the ± 20 window so blocks outside it are not read.
                int x0 = Math.max(sectionX << 4, eye.m_123341_() - 20);
                int x1 = Math.min((sectionX << 4) + 15, eye.m_123341_() + 20);
                int z0 = Math.max(sectionZ << 4, eye.m_123343_() - 20);
                int z1 = Math.min((sectionZ << 4) + 15, eye.m_123343_() + 20);
                int y0 = Math.max(cy << 4, minY);
                int y1 = Math.min((cy << 4) + 15, maxY);

                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        for (int x = x0; x <= x1; x++) {
                            // Masking with 15 gives the local coordinate for negative positions
                            // too.
                            BlockState state = section.m_62982_(x & 15, y & 15, z & 15);
                            if (!sculk(state)) continue;

                            int dx = x - eye.m_123341_(), dy = y - eye.m_123342_(), dz = z - eye.m_123343_();
                            // 81 is 9², a sphere of radius nine around the eye.
                            if (dx * dx + dy * dy + dz * dz <= NEAR_SQR) seenSculk++;

                            if (listener(state)) {
                                // reservoir sample: past the cap, each listener has an even chance to be kept
                                int slot = seenListeners < KEEP ? seenListeners : random.m_188503_(seenListeners + 1);
                                if (slot < KEEP) {
                                    NEXT_LISTENERS[slot] = BlockPos.m_121882_(x, y, z);
                                }
                                seenListeners++;
                            }
                        }
                    }
                }
            }
        }

        // Results are published only after the last column is read, so watch keeps the previous
        // list while a pass runs.
        if (++scanIndex < scanTotal) return;

        listeners = Math.min(seenListeners, KEEP);
        System.arraycopy(NEXT_LISTENERS, 0, LISTENERS, 0, listeners);
        // Slots now hold different positions, so lit flags are re-read from the world; a listener
        // already active here will not register as a fresh strike.
        for (int i = 0; i < listeners; i++) {
            BlockState state = level.m_8055_(CURSOR.m_122190_(BlockPos.m_122022_(LISTENERS[i])));
            LIT[i] = state.m_60713_(Blocks.f_220858_)
                    ? state.m_61143_(SculkShriekerBlock.f_222152_)
                    : state.m_60734_() instanceof SculkSensorBlock
                            && state.m_61143_(SculkSensorBlock.f_154386_) == SculkSensorPhase.ACTIVE;
        }
        // Saturates at 40 blocks and closes half the gap per pass: 20 blocks from 0 gives 0.25.
        near += (Math.min(1.0F, seenSculk / 40.0F) - near) * 0.5F;

        scanIndex = -1;
    }

    private static boolean listener(BlockState state) {
        // Covers SculkSensorBlock and any subclass of it.
        return state.m_60734_() instanceof SculkSensorBlock || state.m_60713_(Blocks.f_220858_);
    }

    private static boolean sculk(BlockState state) {
        return state.m_60713_(Blocks.f_220855_)
                || state.m_60713_(Blocks.f_220856_) || state.m_60713_(Blocks.f_220857_)
                || listener(state);
    }

    private static final int NEAR_SQR = 81;
}
