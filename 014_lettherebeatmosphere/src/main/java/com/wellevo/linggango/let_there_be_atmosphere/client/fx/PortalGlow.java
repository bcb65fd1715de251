package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Glow and motes around End portals and their frames. End portal and frame blocks near the
 * player are found by a scan spread over ticks, one chunk column per tick, and rescanned after
 * a timeout, a short walk, or a portal opening. Rays and fireflies pick uniformly from the listed
 * cells. End-portal FX adds open-portal stars, lit-eye sparkles, and per-cluster column motes.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class PortalGlow {

    private PortalGlow() {}

    /**
     * Mote kinds passed to CaveMotes.emit.
     */
    private static final int RAY = 29;
    private static final int SPARK = 30;
    private static final int FLY = 31;
    private static final int STAR = 35;
    private static final int COLUMN = 36;

    /** Most guiding streams kept at once. */
    private static final int MAX_COLUMNS = 6;

    private static final int REACH = 24;

    /**
     * Vertical half-height: feet at y 64 scan y 52..76, clamped to the level's build range.
     */
    private static final int SPAN = REACH / 2;

    /** Portal cells the local scan remembers. */
    private static final int KEEP = 96;

    /** Frame blocks the local scan remembers. */
    private static final int MAX_FRAMES = 48;

    /** Portal cells from the last finished scan, and the ones the running scan fills. */
    private static final long[] PORTALS = new long[KEEP], NEXT_PORTALS = new long[KEEP];

    private static final long[] FRAMES = new long[MAX_FRAMES], NEXT_FRAMES = new long[MAX_FRAMES];

    /** Which frame blocks held an eye last tick, and which of them face an open portal. */
    private static final boolean[] EYE = new boolean[MAX_FRAMES], OPEN = new boolean[MAX_FRAMES];

    /** Position sums and cell counts of each guiding stream. */
    private static final double[] SUM_X = new double[MAX_COLUMNS], SUM_Y = new double[MAX_COLUMNS], SUM_Z = new double[MAX_COLUMNS];

    /**
     * A stream is created only together with its first cell, so every stream below columns has a
     * count of at least 1 and is never divided by zero.
     */
    private static final int[] SUM_N = new int[MAX_COLUMNS];

    /**
     * Shared cursors. eyeBurst and eyeSparkle read CURSOR where watch left it, so they must run
     * before CURSOR moves again.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos(), SIDE = new BlockPos.MutableBlockPos();

    private static int portals, frames, eyes, seenPortals, seenFrames;

    /**
     * The packed feet position when the scan started. Every step clips to this fixed box, not to
     * where the player is now.
     */
    private static long scanOrigin;

    /**
     * A scanIndex of -1 means no scan is running.
     */
    private static int scanX0, scanZ0, scanWidth, scanTotal, scanIndex = -1;

    /**
     * Starting far in the past makes the first timeout check pass at once.
     */
    private static int ticks, scannedAt = -1_000;

    /**
     * Long.MIN_VALUE forces the next tick to start a scan.
     */
    private static long scannedFrom = Long.MIN_VALUE;

    private static float rayBudget, flyBudget, starBudget;

    private static int columns;

    public static void onPortalGlowTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || mc.m_91104_()) return;

        // Counts are cleared so that re-enabling shows no stale cells, and the sentinel forces a
        // fresh scan when effects return.
        if ((!FxConfig.portalGlow && !FxConfig.endPortalFx) || !DynamicFogHandler.active()) {
            Diagnostics.skip(Diagnostics.PORTAL, "disabled");
            eyes = frames = portals = 0;
            scannedFrom = Long.MIN_VALUE;
            return;
        }
        if (!CaveMotes.resolve()) return;

        RandomSource random = level.f_46441_;
        // Runs before the scan step, so it checks the frames of the last finished scan.
        watch(level, random);

        BlockPos feet = player.m_20183_();
        ticks++;

        // A scan starts only when none is running: after 100 ticks, on first use, or after moving
        // 4 or more from the last scan origin.
        if (scanIndex < 0 && (ticks - scannedAt >= 100 || scannedFrom == Long.MIN_VALUE
                || BlockPos.m_122022_(scannedFrom).m_123333_(feet) >= 4)) {
            startScan(feet);
            scannedAt = ticks;
            scannedFrom = feet.m_121878_();
        }
        if (scanIndex >= 0) {
            stepScan(level);
        }

        // Frames with no eye and no open portal produce nothing.
        if (portals == 0 && eyes == 0) {
            Diagnostics.skip(Diagnostics.PORTAL, frames > 0 ? "empty portal frames" : "no End portal nearby");
            return;
        }
        if (FxConfig.portalGlow) {
            if (portals > 0) {
                // One cell gives 0.43 rays per tick; 20 or more cells give 1.95. The fraction
                // carries over between ticks.
                rayBudget += 0.35f + 0.08f * Math.min(portals, 20);
                while (rayBudget >= 1f) {
                    ray(random);
                    rayBudget -= 1f;
                }
            }
            // Lit eyes keep fireflies around a frame even before the portal opens.
            flyBudget += (portals > 0 ? 0.22f : 0f) + 0.02f * eyes;
            while (flyBudget >= 1f) {
                firefly(level, random);
                flyBudget -= 1f;
            }
        }
        if (FxConfig.endPortalFx) {
            air(random);
        }
        Diagnostics.mark(Diagnostics.PORTAL, Diagnostics.detail()
                ? String.format("%d portal, %d frames, %d eyes", portals, frames, eyes) : null);
    }

    /**
     * Spots changes since the last tick. EYE and OPEN share indices with FRAMES, so they must be
     * rewritten whenever FRAMES is.
     */
    private static void watch(ClientLevel level, RandomSource random) {
        int lit = 0, opened = 0;
        double cx = 0, cy = 0, cz = 0;
        for (int i = 0; i < frames; i++) {
            CURSOR.m_122190_(BlockPos.m_122022_(FRAMES[i]));
            BlockState state = level.m_8055_(CURSOR);
            if (!state.m_60713_(Blocks.f_50258_)) {
                // The frame is gone: forget its eye and portal.
                EYE[i] = OPEN[i] = false;
                continue;
            }
            boolean eye = state.m_61143_(EndPortalFrameBlock.f_53043_);
            Direction facing = state.m_61143_(EndPortalFrameBlock.f_53042_);
            boolean open = level.m_8055_(SIDE.m_122159_(CURSOR, facing)).m_60713_(Blocks.f_50257_);
            if (eye && !EYE[i]) {
                if (FxConfig.portalGlow) eyeBurst(random);
                if (FxConfig.endPortalFx) {
                    eyeSparkle(random);
                }
            }
            if (open && !OPEN[i]) {
                opened++;
                // Two steps inward from the frame lands on the portal's middle row.
                cx += CURSOR.m_123341_() + facing.m_122429_() * 2 + 0.5;
                cy += CURSOR.m_123342_();
                cz += CURSOR.m_123343_() + facing.m_122431_() * 2 + 0.5;
            }
            EYE[i] = eye;
            OPEN[i] = open;
            if (eye) lit++;
        }
        eyes = lit;
        if (opened > 0) {
            if (FxConfig.portalGlow) openBurst(cx / opened, cy / opened, cz / opened, random);
            if (FxConfig.endPortalFx) {
                openStars(cx / opened, cy / opened, cz / opened, random);
            }
            scannedFrom = Long.MIN_VALUE; // the portal cells now exist; pick them up without walking
        }
    }

    /** The eye clicks into place: a spark, with a few ray motes rising out of the frame. */
    private static void eyeBurst(RandomSource random) {
        double x = CURSOR.m_123341_() + 0.5;
        double y = CURSOR.m_123342_() + 0.95; // on top of the eye
        double z = CURSOR.m_123343_() + 0.5;
        CaveMotes.emit(SPARK, x, y, z, 15, 15, 0.6f, 1f + random.m_188501_());
        for (int i = 0; i < 20; i++) {
            CaveMotes.emit(SPARK, x, y - 0.05, z, 15, 15, 1f + random.m_188501_() * 0.6f, random.m_188501_());
        }
        for (int i = 0; i < 3; i++) {
            CaveMotes.emit(RAY, x + (random.m_188500_() - 0.5) * 0.4, y - 0.2, z + (random.m_188500_() - 0.5) * 0.4,
                    15, 15, 1.2f + random.m_188501_() * 0.6f, random.m_188501_());
        }
    }

    /** Portal opens: a bright strike, a spread of sparks, and a quick burst of ray motes. */
    private static void openBurst(double x, double y, double z, RandomSource random) {
        CaveMotes.emit(SPARK, x, y + 0.9, z, 15, 15, 0.9f, 2f + random.m_188501_());
        for (int i = 0; i < 56; i++) {
            CaveMotes.emit(SPARK, x + (random.m_188500_() - 0.5) * 2.8, y + 0.8, z + (random.m_188500_() - 0.5) * 2.8,
                    15, 15, 1.2f + random.m_188501_(), random.m_188501_());
        }
        for (int i = 0; i < 12; i++) {
            CaveMotes.emit(RAY, x + (random.m_188500_() - 0.5) * 2.6, y + 0.75, z + (random.m_188500_() - 0.5) * 2.6,
                    15, 15, 1.8f + random.m_188501_() * 1.4f, random.m_188501_());
        }
    }

    /** A sparkle of sparks and a few stars when an eye lights. */
    private static void eyeSparkle(RandomSource random) {
        double x = CURSOR.m_123341_() + 0.5, y = CURSOR.m_123342_() + 0.95, z = CURSOR.m_123343_() + 0.5;
        for (int i = 0; i < 8; i++) {
            CaveMotes.emit(SPARK, x, y - 0.05, z, 15, 15, 0.8f + random.m_188501_() * 0.5f, random.m_188501_());
        }
        for (int i = 0; i < 3; i++) {
            CaveMotes.emit(STAR, x + (random.m_188500_() - 0.5) * 0.5, y, z + (random.m_188500_() - 0.5) * 0.5,
                    15, 15, 2f + random.m_188501_() * 2f, random.m_188501_());
        }
    }

    /** A burst of star magic rising from a portal the moment it opens. */
    private static void openStars(double x, double y, double z, RandomSource random) {
        for (int i = 0; i < 16; i++) {
            CaveMotes.emit(STAR, x + (random.m_188500_() - 0.5) * 2.8, y + 0.8, z + (random.m_188500_() - 0.5) * 2.8,
                    15, 15, 3f + random.m_188501_() * 2f, random.m_188501_());
        }
    }

    /** End-portal magic: stars rising over random portal cells, plus a guiding stream per cluster. */
    private static void air(RandomSource random) {
        if (portals == 0) return;
        // This adds 0.12 to 0.312 per tick; 24 cells reach the top.
        starBudget += 0.12f + 0.008f * Math.min(portals, 24);
        while (starBudget >= 1f) {
            CURSOR.m_122190_(BlockPos.m_122022_(PORTALS[random.m_188503_(portals)]));
            CaveMotes.emit(STAR, CURSOR.m_123341_() + 0.1 + random.m_188500_() * 0.8,
                    CURSOR.m_123342_() + 0.8, CURSOR.m_123343_() + 0.1 + random.m_188500_() * 0.8,
                    15, 15, 4f + random.m_188501_() * 3f, random.m_188501_());
            starBudget--;
        }
        // One star per stream on its own slow fuse, so several portals read as several streams.
        for (int i = 0; i < columns; i++) {
            // Each stream fires once every 60 ticks, and streams are offset 23 ticks from each
            // other.
            if ((ticks + i * 23) % 60 == 0) {
                CaveMotes.emit(COLUMN, SUM_X[i] / SUM_N[i], SUM_Y[i] / SUM_N[i] + 0.8, SUM_Z[i] / SUM_N[i],
                        15, 15, 6f, random.m_188501_());
            }
        }
    }

    /** Folds the portal cells into a handful of guiding streams near the player. */
    private static void cluster() {
        columns = 0;
        for (int i = 0; i < portals; i++) {
            BlockPos at = BlockPos.m_122022_(PORTALS[i]);
            int hit = -1;
            for (int k = 0; k < columns && hit < 0; k++) {
                if (Math.abs(at.m_123341_() + 0.5 - SUM_X[k] / SUM_N[k]) < 4
                        && Math.abs(at.m_123343_() + 0.5 - SUM_Z[k] / SUM_N[k]) < 4
                        && Math.abs(at.m_123342_() - SUM_Y[k] / SUM_N[k]) < 3) {
                    hit = k;
                }
            }
            if (hit < 0) {
                if (columns == MAX_COLUMNS) continue;
                hit = columns++;
                SUM_X[hit] = SUM_Y[hit] = SUM_Z[hit] = 0;
                SUM_N[hit] = 0;
            }
            SUM_X[hit] += at.m_123341_() + 0.5;
            SUM_Y[hit] += at.m_123342_();
            SUM_Z[hit] += at.m_123343_() + 0.5;
            SUM_N[hit]++;
        }
    }

    private static void ray(RandomSource random) {
        // Callers must ensure portals is above 0; the random bound must be positive.
        CURSOR.m_122190_(BlockPos.m_122022_(PORTALS[random.m_188503_(portals)]));
        CaveMotes.emit(RAY, CURSOR.m_123341_() + 0.15 + random.m_188500_() * 0.7,
                CURSOR.m_123342_() + 0.75,
                CURSOR.m_123343_() + 0.15 + random.m_188500_() * 0.7,
                15, 15, 1.8f + random.m_188501_() * 1.4f, random.m_188501_());
    }

    /** Fireflies drift around open portals, and around lit end portal frames when none exist. */
    private static void firefly(ClientLevel level, RandomSource random) {
        if (portals > 0) {
            CURSOR.m_122190_(BlockPos.m_122022_(PORTALS[random.m_188503_(portals)]));
        } else {
            // This branch runs only when portals is 0 and eyes is above 0, so frames is at least
            // 1. Picking an unlit frame spawns nothing, which scales the rate by the lit share.
            int pick = random.m_188503_(frames);
            if (!EYE[pick]) return;
            CURSOR.m_122190_(BlockPos.m_122022_(FRAMES[pick]));
        }
        double x = CURSOR.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 5.0;
        double y = CURSOR.m_123342_() + 0.8 + random.m_188500_() * 2.2;
        double z = CURSOR.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 5.0;
        // Only spawn them in air.
        if (!level.m_8055_(SIDE.m_122169_(x, y, z)).m_60795_()) return;
        CaveMotes.emit(FLY, x, y, z, 15, 15, 8f + random.m_188501_() * 6f, random.m_188501_());
    }

    private static void startScan(BlockPos feet) {
        scanOrigin = feet.m_121878_();
        // The box is always 49 blocks wide, which spans exactly four chunks whatever the offset,
        // so a scan takes 4 × 4 = 16 ticks. For feet at x = 100 it covers x 76..124, which is
        // chunks 4..7.
        scanX0 = SectionPos.m_123171_(feet.m_123341_() - REACH);
        scanZ0 = SectionPos.m_123171_(feet.m_123343_() - REACH);
        scanWidth = SectionPos.m_123171_(feet.m_123341_() + REACH) - scanX0 + 1;
        scanTotal = scanWidth * (SectionPos.m_123171_(feet.m_123343_() + REACH) - scanZ0 + 1);
        scanIndex = 0;
        seenPortals = seenFrames = 0;
    }

    /** One chunk column per tick, reading section block-states directly. */
    private static void stepScan(ClientLevel level) {
        BlockPos origin = BlockPos.m_122022_(scanOrigin);
        int cx = scanX0 + scanIndex % scanWidth;
        int cz = scanZ0 + scanIndex / scanWidth;
        int minY = Math.max(origin.m_123342_() - SPAN, level.m_141937_());
        int maxY = Math.min(origin.m_123342_() + SPAN, level.m_151558_() - 1);
        RandomSource random = level.f_46441_;
        // A chunk not loaded here still uses up its tick and adds nothing.
        LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
        if (chunk != null) {
            for (int sy = SectionPos.m_123171_(minY); sy <= SectionPos.m_123171_(maxY); sy++) {
                LevelChunkSection section = chunk.m_183278_(chunk.m_151566_(sy));
                if (section.m_188008_() || !section.m_63002_(PortalGlow::portalish)) continue;
                // Clip the section to the scan box so corners outside REACH are skipped.
                int x0 = Math.max(cx << 4, origin.m_123341_() - REACH);
                int x1 = Math.min((cx << 4) + 15, origin.m_123341_() + REACH);
                int z0 = Math.max(cz << 4, origin.m_123343_() - REACH);
                int z1 = Math.min((cz << 4) + 15, origin.m_123343_() + REACH);
                int y0 = Math.max(sy << 4, minY);
                int y1 = Math.min((sy << 4) + 15, maxY);
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        for (int x = x0; x <= x1; x++) {
                            BlockState state = section.m_62982_(x & 15, y & 15, z & 15);
                            if (state.m_60713_(Blocks.f_50257_)) {
                                // Reservoir sample so every portal cell is equally likely to be kept.
                                int slot = seenPortals < KEEP ? seenPortals : random.m_188503_(seenPortals + 1);
                                if (slot < KEEP) NEXT_PORTALS[slot] = BlockPos.m_121882_(x, y, z);
                                seenPortals++;
                            } else if (state.m_60713_(Blocks.f_50258_) && seenFrames < MAX_FRAMES) {
                                NEXT_FRAMES[seenFrames++] = BlockPos.m_121882_(x, y, z);
                            }
                        }
                    }
                }
            }
        }
        // Results are published only after the last column. Until then, the previous scan's lists
        // stay in use.
        if (++scanIndex < scanTotal) return;

        // The seen count can exceed 96; only the kept slots are copied.
        portals = Math.min(seenPortals, KEEP);
        System.arraycopy(NEXT_PORTALS, 0, PORTALS, 0, portals);
        cluster();
        frames = seenFrames;
        System.arraycopy(NEXT_FRAMES, 0, FRAMES, 0, frames);
        // Read the current eye and portal states so the next tick does not take the scan for fresh lighting.
        eyes = 0;
        for (int i = 0; i < frames; i++) {
            CURSOR.m_122190_(BlockPos.m_122022_(FRAMES[i]));
            BlockState state = level.m_8055_(CURSOR);
            EYE[i] = state.m_60713_(Blocks.f_50258_) && state.m_61143_(EndPortalFrameBlock.f_53043_);
            OPEN[i] = state.m_60713_(Blocks.f_50258_)
                    && level.m_8055_(SIDE.m_122159_(CURSOR, state.m_61143_(EndPortalFrameBlock.f_53042_))).m_60713_(Blocks.f_50257_);
            if (EYE[i]) eyes++;
        }
        scanIndex = -1;
    }

    private static boolean portalish(BlockState state) {
        return state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50258_);
    }
}
