/*
 * Runs once at the end of each client tick to spawn faint cave motes around the player. It eases a
 * cave factor from the sky light at the eye. It drives a scan, spread over ticks, that collects
 * amethyst and sculk positions into the NEXT arrays and publishes them to GEMS and SCULK only when
 * the scan finishes. It then spawns dust, glints and spores through CaveMotes.emit. All state is
 * static, and startScan must run before stepScan, with scanIndex of -1 meaning no scan is running.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.AmethystBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dim little things through a cave: motes hanging in the air, glints on exposed amethyst, and
 * spores above sculk.
 *
 * The amethyst and sculk around the player are found by a scan spread over ticks, one chunk column
 * per tick, and remembered until the next scan. Each kind keeps at most {@link #KEEP} positions,
 * picked by reservoir sampling when more are seen.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class CaveDust {

    /**
     * REACH is the horizontal half-width of the square scan box in blocks, SPAN the vertical
     * half-height around the eye, and KEEP the size of each reservoir.
     */
    private static final int REACH = 16;
    private static final int SPAN = 8;
    private static final int KEEP = 64;
    private static final float DUST_RADIUS = 10.0F;
    private CaveDust() {}

    /**
     * Only the first gems or sculk entries of the published arrays are valid; the NEXT arrays are
     * written during a scan and never read by the spawners.
     */
    private static final long[] GEMS = new long[KEEP];
    private static final long[] SCULK = new long[KEEP];
    private static final long[] NEXT_GEMS = new long[KEEP];
    private static final long[] NEXT_SCULK = new long[KEEP];
    /**
     * The eye position is packed when the scan starts, so every column of one scan is clipped
     * around the same point even if the player moves meanwhile.
     */
    private static long scanOrigin;
    private static int scanX0, scanZ0, scanWidth, scanTotal;
    /**
     * Counts up from 0 to scanTotal over the columns in row-major order by scanWidth.
     */
    private static int scanIndex = -1;
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos SIDE = new BlockPos.MutableBlockPos();
    /**
     * gems and sculk count the published valid entries; seenGems and seenSculk count every match
     * in the running scan and may exceed KEEP.
     */
    private static int gems, sculk, seenGems, seenSculk;
    private static int ticks;
    /**
     * Starting at -1000 makes the 200-tick test pass on the first tick, and the MIN_VALUE sentinel
     * also forces a scan.
     */
    private static int scannedAt = -1000;
    private static long scannedFrom = Long.MIN_VALUE;
    /**
     * cave eases toward a value from 0 to 1; carry holds the fractional part of the dust rate
     * between ticks.
     */
    private static float cave;
    private static float carry;

    public static void onCaveDustTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || mc.m_91104_()) return;

        // Zeroing the published counts stops glint and spore from picking stale positions, and
        // resetting the sentinels makes the next enabled tick scan at once.
        if ((!FxConfig.caveDust && !FxConfig.caveSparkle) || !DynamicFogHandler.active() || !level.m_6042_().f_223549_()) {
            Diagnostics.skip(Diagnostics.CAVE, "disabled or no sky in this dimension");
            sculk = 0;
            gems = 0;
            scannedFrom = Long.MIN_VALUE;
            scanIndex = -1;
            return;
        }
        // Here the state is kept, unlike the disabled branch, so remembered blocks survive a dip
        // into fluid.
        if (CameraFluid.of(mc.f_91063_.m_109153_()) != FogType.NONE || !CaveMotes.resolve()) return;

        BlockPos eye = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        // Cave-ness rises as sky light fades, eased over time.
        float target = 1.0F - SkyGlow.smooth(1.0F, 6.0F, level.m_45517_(LightLayer.SKY, eye));
        // Each tick closes 5% of the gap: from 0 toward 1, cave reads 0.05, then 0.0975, and so
        // on.
        cave += (target - cave) * 0.05F;
        ticks++;

        // Rescan every 200 ticks, or once the eye is four blocks from where the last scan began.
        if (FxConfig.caveSparkle && scanIndex < 0 && (ticks - scannedAt >= 200 || scannedFrom == Long.MIN_VALUE
                || BlockPos.m_122022_(scannedFrom).m_123333_(eye) >= 4)) {
            // The test only runs while no scan is active, so moving during a scan never restarts
            // it.
            startScan(level, eye);
            scannedAt = ticks;
            scannedFrom = eye.m_121878_();
        }
        // A scan started on this tick takes its first column on the same tick.
        if (scanIndex >= 0) stepScan(level);

        RandomSource random = level.f_46441_;
        int spawned = 0;

        if (FxConfig.caveDust && cave > 0.05F) {
            // Fractional spawn rates accumulate in carry until a whole mote is due.
            carry += cave * 1.6F * (float) FxConfig.caveDustAmount;
            // Only in air with some block light.
            while (carry >= 1.0F) {
                // Vertical spread is 0.6 of the radius, so motes fall within ±6 blocks of the eye
                // height and ±10 horizontally.
                double x = player.m_20185_() + (random.m_188500_() * 2.0D - 1.0D) * DUST_RADIUS;
                double y = player.m_20188_() + (random.m_188500_() * 2.0D - 1.0D) * DUST_RADIUS * 0.6D;
                double z = player.m_20189_() + (random.m_188500_() * 2.0D - 1.0D) * DUST_RADIUS;
                CURSOR.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
                // Light passed to the mote is raised to at least 6 even where block light is only
                // 3 to 5.
                if (level.m_8055_(CURSOR).m_60795_() && level.m_45517_(LightLayer.BLOCK, CURSOR) >= 3) {
                    CaveMotes.emit(CaveMotes.DUST, x, y, z,
                            Math.max(level.m_45517_(LightLayer.BLOCK, CURSOR), 6),
                            level.m_45517_(LightLayer.SKY, CURSOR),
                            5.0F + random.m_188501_() * 4.0F, random.m_188501_());
                    spawned++;
                }
                // Carry drops whether or not the spot was accepted, so the loop always ends.
                carry--;
            }
        }

        if (FxConfig.caveSparkle) {
            float amount = (float) FxConfig.caveDustAmount;
            // Two independent rolls; once amount reaches 1.25 the first chance is 1 or more and
            // always passes.
            if (gems > 0 && random.m_188501_() < 0.8F * amount) spawned += glint(mc, level, random);
            if (gems > 8 && random.m_188501_() < 0.6F * amount) spawned += glint(mc, level, random);

            if (sculk > 0 && random.m_188501_() < 0.5F * amount) spawned += spore(mc, level, random);

            // This spore is tied to the eye's biome rather than to scanned sculk, and rises from
            // the player's base height up to 4 blocks.
            if (cave > 0.5F && random.m_188501_() < 0.25F * amount
                    && level.m_204166_(eye).m_203565_(Biomes.f_220594_)) {
                double x = player.m_20185_() + (random.m_188500_() * 2.0D - 1.0D) * DUST_RADIUS;
                double y = player.m_20186_() + random.m_188500_() * 4.0D;
                double z = player.m_20189_() + (random.m_188500_() * 2.0D - 1.0D) * DUST_RADIUS;
                CURSOR.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
                if (level.m_8055_(CURSOR).m_60795_()) {
                    CaveMotes.emit(CaveMotes.SPORE, x, y, z,
                            Math.max(level.m_45517_(LightLayer.BLOCK, CURSOR), 9),
                            level.m_45517_(LightLayer.SKY, CURSOR),
                            4.0F + random.m_188501_() * 3.0F, random.m_188501_());
                    spawned++;
                }
            }
        }
        // Remembered blocks alone count as activity, so the mark holds even on a tick that spawned
        // nothing; the detail string is only built when detail is on.
        if (spawned > 0 || gems > 0 || sculk > 0) {
            Diagnostics.mark(Diagnostics.CAVE,
                    Diagnostics.detail()
                            ? String.format("cave %.2f, %d gems, %d sculk, +%d", cave, gems, sculk, spawned)
                            : null);
        } else {
            Diagnostics.skip(Diagnostics.CAVE, "not underground near light, amethyst or sculk");
        }
    }

    // A glint on a random face of a remembered gem, only where that face is open to air.
    private static int glint(Minecraft mc, ClientLevel level, RandomSource random) {
        // The callers guarantee gems > 0, so the random index lies in [0, gems).
        CURSOR.m_122190_(BlockPos.m_122022_(GEMS[random.m_188503_(gems)]));
        Direction face = Direction.m_235672_(random);
        SIDE.m_122159_(CURSOR, face);
        if (!level.m_8055_(SIDE).m_60795_()) return 0;
        // An offset of 0.52 puts the glint just outside the chosen face, and the two other axes
        // jitter by ±0.45. For the face with x step 1, x is the block x + 1.02 while y and z
        // scatter around the centre.
        double x = CURSOR.m_123341_() + 0.5D + face.m_122429_() * 0.52D
                + (face.m_122429_() == 0 ? random.m_188500_() - 0.5D : 0.0D) * 0.9D;
        double y = CURSOR.m_123342_() + 0.5D + face.m_122430_() * 0.52D
                + (face.m_122430_() == 0 ? random.m_188500_() - 0.5D : 0.0D) * 0.9D;
        double z = CURSOR.m_123343_() + 0.5D + face.m_122431_() * 0.52D
                + (face.m_122431_() == 0 ? random.m_188500_() - 0.5D : 0.0D) * 0.9D;
        // Fixed light of 15 and 15 keeps glints bright whatever the surrounding light.
        CaveMotes.emit(CaveMotes.GLINT, x, y, z, 15, 15,
                0.5F + random.m_188501_() * 0.4F, random.m_188501_());
        return 1;
    }

    // A spore just above a remembered sculk block, lit by the block above it.
    private static int spore(Minecraft mc, ClientLevel level, RandomSource random) {
        // Unlike glint, no air test is made above the sculk before emitting.
        CURSOR.m_122190_(BlockPos.m_122022_(SCULK[random.m_188503_(sculk)]));
        double x = CURSOR.m_123341_() + random.m_188500_();
        double y = CURSOR.m_123342_() + 1.05D;
        double z = CURSOR.m_123343_() + random.m_188500_();
        SIDE.m_122178_(CURSOR.m_123341_(), CURSOR.m_123342_() + 1, CURSOR.m_123343_());
        CaveMotes.emit(CaveMotes.SPORE, x, y, z,
                Math.max(level.m_45517_(LightLayer.BLOCK, SIDE), 9),
                level.m_45517_(LightLayer.SKY, SIDE), 4.0F + random.m_188501_() * 3.0F, random.m_188501_());
        return 1;
    }

    // Sets up a scan over the chunk columns within REACH of the eye, one column per tick.
    private static void startScan(ClientLevel level, BlockPos eye) {
        scanOrigin = eye.m_121878_();
        // Example: eye x 100 gives 84 to 116, so chunk columns 5 to 7 and a width of 3.
        int x0 = SectionPos.m_123171_(eye.m_123341_() - REACH);
        int z0 = SectionPos.m_123171_(eye.m_123343_() - REACH);
        scanX0 = x0;
        scanZ0 = z0;
        scanWidth = SectionPos.m_123171_(eye.m_123341_() + REACH) - x0 + 1;
        // With a 3 by 3 footprint scanTotal is 9, so a full scan takes nine ticks.
        scanTotal = scanWidth * (SectionPos.m_123171_(eye.m_123343_() + REACH) - z0 + 1);
        scanIndex = 0;
        // The NEXT arrays are not cleared; only the first min(seen, KEEP) entries are copied at
        // the end, so old values past that are never read.
        seenGems = 0;
        seenSculk = 0;
    }

    /**
     * Scans one chunk column within SPAN blocks above and below the eye, skipping sections that
     * cannot hold amethyst or sculk, and publishes the results after the last column.
     */
    private static void stepScan(ClientLevel level) {
        BlockPos eye = BlockPos.m_122022_(scanOrigin);
        // Row-major order: with width 3, index 4 gives cx = scanX0 + 1 and cz = scanZ0 + 1.
        int cx = scanX0 + scanIndex % scanWidth;
        int cz = scanZ0 + scanIndex / scanWidth;

        // The vertical range is clamped to the level's build limits, with the top bound exclusive.
        int minY = Math.max(eye.m_123342_() - SPAN, level.m_141937_());
        int maxY = Math.min(eye.m_123342_() + SPAN, level.m_151558_() - 1);
        RandomSource rng = level.f_46441_;
        // An unloaded column yields null and is skipped, but scanIndex still advances past it.
        LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
        if (chunk != null) for (int sy = SectionPos.m_123171_(minY); sy <= SectionPos.m_123171_(maxY); sy++) {
            LevelChunkSection section = chunk.m_183278_(chunk.m_151566_(sy));
            if (section.m_188008_()) continue;
            // The two flags let the block loop test only the kinds this section can hold.
            boolean gem = section.m_63002_(CaveDust::gem);
            boolean spore = section.m_63002_(CaveDust::sculk);
            if (!gem && !spore) continue;
            // Each bound is clipped to both the chunk and the square REACH box, so corners beyond
            // a circular radius are still scanned.
            int x0 = Math.max(cx << 4, eye.m_123341_() - REACH);
            int x1 = Math.min((cx << 4) + 15, eye.m_123341_() + REACH);
            int z0 = Math.max(cz << 4, eye.m_123343_() - REACH);
            int z1 = Math.min((cz << 4) + 15, eye.m_123343_() + REACH);
            int y0 = Math.max(sy << 4, minY);
            int y1 = Math.min((sy << 4) + 15, maxY);
            for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
                // Masking with 15 turns world coordinates into indices local to the section.
                BlockState state = section.m_62982_(x & 15, y & 15, z & 15);
                if (gem && gem(state)) {
                    // Reservoir sampling: past KEEP matches the slot is uniform in [0, seen], so
                    // the 65th gem replaces an entry with chance 64/65 and each of n matches ends
                    // up kept with chance 64/n.
                    int slot = seenGems < KEEP ? seenGems : rng.m_188503_(seenGems + 1);
                    if (slot < KEEP) NEXT_GEMS[slot] = BlockPos.m_121882_(x, y, z);
                    seenGems++;
                } else if (spore && sculk(state)) {
                    int slot = seenSculk < KEEP ? seenSculk : rng.m_188503_(seenSculk + 1);
                    if (slot < KEEP) NEXT_SCULK[slot] = BlockPos.m_121882_(x, y, z);
                    seenSculk++;
                }
            }
        }

        // Published results appear only after the final column; earlier ticks leave GEMS and SCULK
        // as they were.
        if (++scanIndex < scanTotal) return;
        // Reservoir slots are filled in slot order, so a sparse find lands at the front: keep only
        // what was actually kept, or the spawns roll over dead slots.
        gems = Math.min(seenGems, KEEP);
        sculk = Math.min(seenSculk, KEEP);
        System.arraycopy(NEXT_GEMS, 0, GEMS, 0, gems);
        System.arraycopy(NEXT_SCULK, 0, SCULK, 0, sculk);
        // Returning to -1 lets the tick handler consider a new scan.
        scanIndex = -1;
    }

    private static boolean gem(BlockState state) {
        // Matches any block whose class is AmethystBlock or a subclass of it.
        return state.m_60734_() instanceof AmethystBlock;
    }

    private static boolean sculk(BlockState state) {
        // True for any of five specific blocks; each is compared by identity against the state's
        // block.
        return state.m_60713_(Blocks.f_220855_) || state.m_60713_(Blocks.f_220857_)
                || state.m_60713_(Blocks.f_152500_) || state.m_60713_(Blocks.f_276595_)
                || state.m_60713_(Blocks.f_220858_);
    }

}
