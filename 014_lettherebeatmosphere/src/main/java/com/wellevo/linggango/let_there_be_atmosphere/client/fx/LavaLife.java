package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ambient life over lava near the player.
 *
 * The surroundings are scanned one chunk per tick, and every lava block with air
 * above it is written down. Two lists come out, each reservoir sampled to a fixed
 * size: all such lava faces, and those with water within two blocks to a side.
 * From the first, {@link CaveMotes} particles rise off the surface now and then;
 * from the second, particles where lava meets water.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class LavaLife {

    private LavaLife() {}

    /** Horizontal blocks from the player that are scanned for lava. */
    private static final int REACH = 16;
    /** Blocks above and below the player that are scanned for lava. */
    private static final int SPAN = 8;
    /** Faces kept per list. */
    private static final int KEEP = 64;

    /**
     * Read by the tick; only the first surfaces (or contacts) entries are valid.
     */
    private static final long[] SURFACE = new long[KEEP];
    /** Lava beside water. */
    private static final long[] CONTACT = new long[KEEP];
    /**
     * A scan writes here over many ticks, so the current lists stay whole and usable until it
     * finishes.
     */
    private static final long[] NEXT_SURFACE = new long[KEEP];
    private static final long[] NEXT_CONTACT = new long[KEEP];
    private static long scanOrigin;
    private static int scanX0;
    private static int scanZ0;
    private static int scanWidth;
    private static int scanTotal;
    /**
     * Negative while no scan is running.
     */
    private static int scanIndex = -1;
    /**
     * Shared by pick and the scan; touchesWater reads it, so it must hold the lava block when
     * called.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos SIDE = new BlockPos.MutableBlockPos();
    private static int surfaces;
    private static int contacts;
    /** Faces seen this scan; the lists hold them all or a reservoir sample. */
    private static int seenSurfaces;
    private static int seenContacts;
    private static int ticks;
    /**
     * Far enough back that the 100-tick test passes on the first tick too.
     */
    private static int scannedAt = -1000;
    private static long scannedFrom = Long.MIN_VALUE;
    /**
     * Fractional emissions carried from tick to tick.
     */
    private static float carry;

    public static void onLavaLifeTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || mc.m_91104_()) return;
        if (!FxConfig.lavaLife || !DynamicFogHandler.active()) {
            Diagnostics.skip(Diagnostics.LAVA, "disabled");
            // Clearing the scan origin forces a fresh scan once the effect is back on.
            surfaces = contacts = 0;
            scannedFrom = Long.MIN_VALUE;
            return;
        }
        // The lists are kept while particles cannot be emitted.
        if (!CaveMotes.resolve()) return;

        BlockPos feet = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        ticks++;
        // A new scan starts only after the last one ended, every 100 ticks or once the player's
        // block is 4 or more from where the last scan began.
        if (scanIndex < 0
                && (ticks - scannedAt >= 100 || scannedFrom == Long.MIN_VALUE
                    || BlockPos.m_122022_(scannedFrom).m_123333_(feet) >= 4)) {
            startScan(level, feet);
            scannedAt = ticks;
            scannedFrom = feet.m_121878_();
        }
        // One chunk per tick, so a scan spreads over as many ticks as it has chunk columns.
        if (scanIndex >= 0) stepScan(level);
        if (surfaces == 0 && contacts == 0) {
            Diagnostics.skip(Diagnostics.LAVA, "no open lava nearby");
            return;
        }

        RandomSource random = level.f_46441_;
        float dial = (float) FxConfig.lavaLifeAmount;
        int total = 0;
        if (surfaces > 0) {
            // Emissions accrue with the number of surfaces, scaled by the amount setting.
            carry += (0.4F + 1.4F * Math.min(surfaces, KEEP) / KEEP) * dial;
            while (carry >= 1.0F) {
                pick(SURFACE, surfaces, random);
                double x = CURSOR.m_123341_() + random.m_188500_();
                double z = CURSOR.m_123343_() + random.m_188500_();
                double y = CURSOR.m_123342_() + 0.9D;
                // Three quarters use fixed light 15, 15; the rest read the light over the face.
                if (random.m_188501_() < 0.75F) {
                    CaveMotes.emit(CaveMotes.EMBER, x, y, z, 15, 15, 2.0F + random.m_188501_() * 2.0F, random.m_188501_());
                } else {
                    BlockPos head = CURSOR.m_7494_();
                    CaveMotes.emit(CaveMotes.ASH, x, y + 0.2D, z, light(level, head), sky(level, head),
                            5.0F + random.m_188501_() * 2.0F, random.m_188501_());
                }
                total++;
                carry -= 1.0F;
            }
            // Now and then a burst of four from one spot.
            if (random.m_188501_() < 0.12F * dial * Math.min(1.0F, surfaces / 8.0F)) {
                pick(SURFACE, surfaces, random);
                double x = CURSOR.m_123341_() + 0.2D + 0.6D * random.m_188500_();
                double z = CURSOR.m_123343_() + 0.2D + 0.6D * random.m_188500_();
                double y = CURSOR.m_123342_() + 0.92D;
                CaveMotes.emit(CaveMotes.POP, x, y, z, 15, 15, 0.3F, random.m_188501_());
                for (int i = 0; i < 3; i++) {
                    CaveMotes.emit(CaveMotes.DROPLET, x, y, z, 15, 15, 0.55F + random.m_188501_() * 0.2F, random.m_188501_());
                }
                total += 4;
            }
        }
        // Only where lava has water within two blocks on its flank.
        if (contacts > 0 && random.m_188501_() < 0.45F * dial) {
            pick(CONTACT, contacts, random);
            double x = CURSOR.m_123341_() + random.m_188500_();
            double z = CURSOR.m_123343_() + random.m_188500_();
            double y = CURSOR.m_123342_() + 0.9D;
            CaveMotes.emit(CaveMotes.STEAM, x, y, z, light(level, CURSOR.m_7494_()), sky(level, CURSOR.m_7494_()),
                    2.0F + random.m_188501_() * 1.2F, random.m_188501_());
            total++;
        }
        Diagnostics.mark(Diagnostics.LAVA, Diagnostics.detail()
                ? String.format("%d surfaces, %d contacts, +%d", surfaces, contacts, total) : null);
    }

    /** A uniform face from a list, its world position put in {@link #CURSOR}. */
    private static void pick(long[] from, int count, RandomSource random) {
        // Count must be above zero; callers check it first.
        CURSOR.m_122190_(BlockPos.m_122022_(from[random.m_188503_(count)]));
    }

    /** Block light above the lava, at least 8. */
    private static int light(ClientLevel level, BlockPos head) {
        // Never below 8, however dark the spot.
        return Math.max(level.m_45517_(LightLayer.BLOCK, head), 8);
    }

    private static int sky(ClientLevel level, BlockPos head) {
        return level.m_45517_(LightLayer.SKY, head);
    }

    private static void startScan(ClientLevel level, BlockPos feet) {
        scanOrigin = feet.m_121878_();
        scanX0 = SectionPos.m_123171_(feet.m_123341_() - REACH);
        scanZ0 = SectionPos.m_123171_(feet.m_123343_() - REACH);
        // Counts both end columns, hence the + 1.
        scanWidth = SectionPos.m_123171_(feet.m_123341_() + REACH) - scanX0 + 1;
        scanTotal = scanWidth * (SectionPos.m_123171_(feet.m_123343_() + REACH) - scanZ0 + 1);
        scanIndex = 0;
        // The next lists are not cleared; only the first min(seen, KEEP) entries are copied at the
        // end.
        seenContacts = seenSurfaces = 0;
    }

    /**
     * One chunk of the scan per tick: every lava face in the box around the scan
     * origin, written to the next lists. When the last chunk is done the next lists
     * become the current ones.
     */
    private static void stepScan(ClientLevel level) {
        BlockPos feet = BlockPos.m_122022_(scanOrigin);
        // Row by row over the chunk columns of the box.
        int cx = scanX0 + scanIndex % scanWidth;
        int cz = scanZ0 + scanIndex / scanWidth;
        // Kept inside the level's height, so no section outside it is asked for.
        int low = Math.max(feet.m_123342_() - SPAN, level.m_141937_());
        int high = Math.min(feet.m_123342_() + SPAN, level.m_151558_() - 1);
        RandomSource random = level.f_46441_;
        // An unloaded column yields no faces but still uses up its tick.
        LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
        if (chunk != null) {
            for (int sy = SectionPos.m_123171_(low); sy <= SectionPos.m_123171_(high); sy++) {
                LevelChunkSection section = chunk.m_183278_(chunk.m_151566_(sy));
                if (section.m_188008_() || !section.m_63002_(LavaLife::lava)) continue;
                // Only cells inside the box can score, so only those get read.
                int x0 = Math.max(cx << 4, feet.m_123341_() - REACH);
                int x1 = Math.min((cx << 4) + 15, feet.m_123341_() + REACH);
                int z0 = Math.max(cz << 4, feet.m_123343_() - REACH);
                int z1 = Math.min((cz << 4) + 15, feet.m_123343_() + REACH);
                int y0 = Math.max(sy << 4, low);
                int y1 = Math.min((sy << 4) + 15, high);
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        for (int x = x0; x <= x1; x++) {
                            BlockState state = section.m_62982_(x & 15, y & 15, z & 15);
                            if (!lava(state)) continue;
                            // A face needs air above it.
                            CURSOR.m_122178_(x, y + 1, z);
                            // The top row of a section has its upper neighbour in the next
                            // section, so it is read through the level at CURSOR.
                            BlockState above = (y & 15) < 15
                                    ? section.m_62982_(x & 15, (y & 15) + 1, z & 15)
                                    : level.m_8055_(CURSOR);
                            if (!above.m_60795_()) continue;
                            // Back onto the lava block, which touchesWater reads.
                            CURSOR.m_122178_(x, y, z);
                            // Lava near water also goes on the contact list.
                            if (touchesWater(level)) {
                                // Reservoir sampling: the first KEEP fill the list, then the n-th
                                // face replaces a random entry with chance KEEP / n.
                                int at = seenContacts < KEEP ? seenContacts : random.m_188503_(seenContacts + 1);
                                if (at < KEEP) NEXT_CONTACT[at] = BlockPos.m_121882_(x, y, z);
                                seenContacts++;
                            }
                            int at = seenSurfaces < KEEP ? seenSurfaces : random.m_188503_(seenSurfaces + 1);
                            if (at < KEEP) NEXT_SURFACE[at] = BlockPos.m_121882_(x, y, z);
                            seenSurfaces++;
                        }
                    }
                }
            }
        }
        // The lists change only here, all at once, when the last column is done.
        if (++scanIndex >= scanTotal) {
            surfaces = Math.min(seenSurfaces, KEEP);
            contacts = Math.min(seenContacts, KEEP);
            System.arraycopy(NEXT_SURFACE, 0, SURFACE, 0, surfaces);
            System.arraycopy(NEXT_CONTACT, 0, CONTACT, 0, contacts);
            scanIndex = -1;
        }
    }

    /** Water one or two blocks from {@link #CURSOR} on any horizontal side. */
    private static boolean touchesWater(ClientLevel level) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (int reach = 1; reach <= 2; reach++) {
                // Eight cells in all: one and two blocks out on each horizontal side, same height.
                SIDE.m_122154_(CURSOR, side.m_122429_() * reach, 0, side.m_122431_() * reach);
                if (level.m_6425_(SIDE).m_205070_(FluidTags.f_13131_)) return true;
            }
        }
        return false;
    }

    private static boolean lava(BlockState state) {
        return state.m_60819_().m_205070_(FluidTags.f_13132_);
    }
}
