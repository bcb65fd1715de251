package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Eruptions and bursts from open lava around the player.
 *
 * The chunks around the player are scanned one per tick, and every lava block with
 * air over it is written down, reservoir sampled per chunk. From that index the
 * amount of open lava nearby is weighed, nearer chunks counting more. While
 * {@link LavaFx} takes over, small eruptions are spawned at a rate that grows with
 * the open lava; while eruptions are on, now and then a larger burst goes up from
 * a surface in view of the camera, with a sound.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class LavaSurface {

    private LavaSurface() {}

    /** Chunks either side of the player's chunk that are weighed. */
    private static final int RADIUS = 3;
    /**
     * 7 × 7 = 49 chunks.
     */
    private static final int SIDE = 2 * RADIUS + 1;
    /** Open lava blocks remembered per chunk. */
    private static final int KEEP = 96;
    /** Ceiling on eruptions per second. */
    private static final float CAP = 14.0F;
    /** Weight of open lava at which the heat is full. */
    private static final float FULL = 500.0F;

    /** Weight of a chunk's open lava by its ring distance from the player's chunk. */
    private static final float[] REACH = {1.0F, 1.0F, 0.55F, 0.25F};

    private static final class Spots {
        final int chunkX;
        final int chunkZ;
        int count;
        /** Block spots within the chunk: {@code (y - minY) << 8 | z << 4 | x}. */
        final int[] spots = new int[KEEP];
        Spots(int chunkX, int chunkZ) { this.chunkX = chunkX; this.chunkZ = chunkZ; }
    }

    private static final Map<Long, Spots> CACHE = new HashMap<>();
    /** Chunks with open lava within the radius this tick, with cumulative weight. */
    private static final Spots[] NEAR = new Spots[SIDE * SIDE];
    private static final float[] CUMULATIVE = new float[SIDE * SIDE];
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    private static ClientLevel known;
    private static int cursor;
    /** Chunks within the radius this tick, and what their open lava weighs together. */
    private static int near;
    private static float open;
    private static float budget;
    /** Seconds until the next burst attempt. */
    private static float burstIn = 20.0F;

    public static void onLavaSurfaceTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            // Emptied while there is no level, so the next one starts clean.
            CACHE.clear();
            known = null;
            return;
        }
        if (mc.m_91104_()) return;
        if (level != known) {
            // The index belongs to one level and has no business describing another one's.
            CACHE.clear();
            known = level;
            open = 0.0F;
            near = 0;
            // The first burst attempt comes 10 to 30 seconds into a level.
            burstIn = 10.0F + level.f_46441_.m_188501_() * 20.0F;
        }

        float amount = (float) FxConfig.lavaParticlesAmount;
        boolean pops = LavaFx.takesOver() && amount > 0.0F;
        boolean bursts = LavaFx.erupts();
        if (!pops && !bursts) {
            open = 0.0F;
            return;
        }

        // One chunk of the square around the player per tick.
        int px = SectionPos.m_123171_(player.m_146903_());
        int pz = SectionPos.m_123171_(player.m_146907_());
        // Slots run 0 to 48; a full round takes 49 ticks, about 2.5 seconds.
        int slot = cursor++ % (SIDE * SIDE);
        scan(level, px - RADIUS + slot % SIDE, pz - RADIUS + slot / SIDE);
        if (slot == 0) {
            // Forget what fell out of the band, once per full round.
            Iterator<Spots> sweep = CACHE.values().iterator();
            while (sweep.hasNext()) {
                Spots spots = sweep.next();
                // One ring beyond the radius is kept, so chunks just left are not dropped and
                // rescanned while stepping back and forth; weigh ignores them.
                if (Math.max(Math.abs(spots.chunkX - px), Math.abs(spots.chunkZ - pz)) > RADIUS + 1) sweep.remove();
            }
        }
        // Weighed every tick, so the amount follows the player between scans.
        weigh(px, pz);
        if (near == 0) {
            budget = 0.0F;
            return;
        }

        RandomSource random = level.f_46441_;
        // For example, open 250 gives heat 0.5.
        float heat = Mth.m_14036_(open / FULL, 0.0F, 1.0F);

        // Bursts count down while enough open lava is near; more heat means shorter waits.
        if (bursts && open >= 6.0F && (burstIn -= 0.05F) <= 0.0F) {
            burstIn = burst(mc, level, random)
                    ? (20.0F + 40.0F * random.m_188501_()) / (0.4F + 0.6F * heat)
                    : 3.0F + 6.0F * random.m_188501_(); // no surface in view, try again soon
        }

        if (!pops) {
            budget = 0.0F;
            return;
        }
        // Capped at 14 per second, the value of CAP, then scaled by the amount setting, at most
        // 1.5.
        float rate = Math.min(CAP, 0.3F + 0.3F * Mth.m_14116_(open)) * Math.min(amount, 1.5F);
        // For example, 3 per second adds 0.15 a tick, about one eruption every 7 ticks.
        budget += rate / 20.0F;
        int spawned = 0;
        while (budget >= 1.0F) {
            // A spot that is no longer open uses up its share of the budget and is not retried.
            if (erupt(level, random, heat)) spawned++;
            budget -= 1.0F;
        }
        if (Diagnostics.detail()) {
            Diagnostics.mark(Diagnostics.LAVA_FX, String.format(
                    "open lava %.0f, %.1f eruptions/s, +%d", open, rate, spawned));
        }
    }

    /** Re-read one chunk's lava; a surface is a lava block with air over it. */
    private static void scan(ClientLevel level, int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        LevelChunk chunk = level.m_7726_().m_62227_(chunkX, chunkZ, false);
        if (chunk == null) {
            // An unloaded chunk is forgotten, not kept stale.
            CACHE.remove(key);
            return;
        }
        Spots spots = CACHE.computeIfAbsent(key, k -> new Spots(chunkX, chunkZ));
        // Refilled from zero; reads stop at min(count, KEEP), so older entries past that are
        // ignored.
        spots.count = 0;
        RandomSource random = level.f_46441_;
        int minY = level.m_141937_();
        for (int index = 0; index < chunk.m_151559_(); index++) {
            LevelChunkSection section = chunk.m_183278_(index);
            if (section.m_188008_() || !section.m_63002_(LavaSurface::lava)) continue;
            int baseY = minY + (index << 4);
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = section.m_62982_(x, y, z);
                        if (!lava(state)) continue;
                        BlockState above = y < 15
                                ? section.m_62982_(x, y + 1, z)
                                : chunk.m_8055_(CURSOR.m_122178_((chunkX << 4) + x, baseY + 16, (chunkZ << 4) + z));
                        // Only a lava block with air over it is a surface.
                        if (!above.m_60795_()) continue;
                        // Reservoir sample, so every surface has an even chance to be kept.
                        int at = spots.count < KEEP ? spots.count : random.m_188503_(spots.count + 1);
                        if (at < KEEP) spots.spots[at] = ((baseY + y - minY) << 8) | (z << 4) | x;
                        spots.count++;
                    }
                }
            }
        }
    }

    private static boolean lava(BlockState state) {
        FluidState fluid = state.m_60819_();
        return !fluid.m_76178_() && fluid.m_205070_(FluidTags.f_13132_);
    }

    /** Weigh the open lava of the cached chunks within the radius, nearer rings counting more. */
    private static void weigh(int px, int pz) {
        // Rebuilt each tick from the cache.
        near = 0;
        open = 0.0F;
        for (Spots spots : CACHE.values()) {
            if (spots.count == 0) continue;
            int dx = Math.abs(spots.chunkX - px);
            int dz = Math.abs(spots.chunkZ - pz);
            int ring = Math.max(dx, dz);
            if (ring > RADIUS) continue;
            // The count covers every surface seen, not only those kept, so a large pool weighs by
            // its full size: 200 surfaces in ring 2 add 110.
            open += spots.count * REACH[ring];
            NEAR[near] = spots;
            CUMULATIVE[near++] = open;
        }
    }

    /**
     * A remembered surface block, the chunk chosen by weight, put in {@link #CURSOR}.
     * Returns the height of its lava surface, or {@code NaN} when it is no longer
     * open lava.
     */
    private static double pick(ClientLevel level, RandomSource random) {
        // Chunk chosen in proportion to its weight: with totals 40 and 100, a draw of 55 lands on
        // the second. Stopping at near - 1 keeps rounding from running past the end.
        float pick = random.m_188501_() * open;
        int chosen = 0;
        while (chosen < near - 1 && CUMULATIVE[chosen] < pick) chosen++;
        Spots spots = NEAR[chosen];
        // Count can exceed KEEP, so only the filled entries are drawn from.
        int spot = spots.spots[random.m_188503_(Math.min(spots.count, KEEP))];
        CURSOR.m_122178_(
                (spots.chunkX << 4) + (spot & 15),
                level.m_141937_() + (spot >> 8),
                (spots.chunkZ << 4) + ((spot >> 4) & 15));
        // The block may have changed since the scan.
        FluidState fluid = level.m_6425_(CURSOR);
        if (fluid.m_76178_() || !fluid.m_205070_(FluidTags.f_13132_) || !level.m_8055_(CURSOR.m_7494_()).m_60795_()) {
            return Double.NaN;
        }
        // The fluid's own height is added, so effects start on the lava surface rather than the
        // block's base.
        return CURSOR.m_123342_() + fluid.m_76155_(level, CURSOR);
    }

    /** The tone {@link NetherFx} draws with: 1 where {@link NetherAir} reads tone 1, else 0. */
    private static int tone(ClientLevel level, double x, double y, double z) {
        return NetherAir.here(level) && NetherAir.lookAt(level, x, y, z) == 1 ? 1 : 0;
    }

    /**
     * A burst from a surface between 5 and 40 blocks from the camera and in front of
     * it, with a sound. Returns whether one went up.
     */
    private static boolean burst(Minecraft mc, ClientLevel level, RandomSource random) {
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 eye = camera.m_90583_();
        Vector3f gaze = camera.m_253058_();
        // Up to eight spots are tried before giving up for this round.
        for (int tries = 0; tries < 8; tries++) {
            double surface = pick(level, random);
            if (Double.isNaN(surface)) continue;
            // Centre of the block.
            double x = CURSOR.m_123341_() + 0.5;
            double z = CURSOR.m_123343_() + 0.5;
            double dx = x - eye.f_82479_, dy = surface - eye.f_82480_, dz = z - eye.f_82481_;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance < 5.0 || distance > 40.0) continue;
            // Only within a cone around where the camera looks.
            if (dx * gaze.x() + dy * gaze.y() + dz * gaze.z() < 0.6 * distance) continue;
            NetherFx.burst(random, x, surface, z, tone(level, x, surface, z));
            level.m_7785_(x, surface, z, SoundEvents.f_12032_, SoundSource.BLOCKS,
                    1.6F, 0.45F + 0.15F * random.m_188501_(), false);
            if (Diagnostics.detail()) {
                Diagnostics.mark(Diagnostics.LAVA_FX, String.format("lava burst %.0f blocks away", distance));
            }
            return true;
        }
        return false;
    }

    private static boolean erupt(ClientLevel level, RandomSource random, float heat) {
        double surface = pick(level, random);
        if (Double.isNaN(surface)) return false;
        // Somewhere away from the block's edges.
        double ex = CURSOR.m_123341_() + 0.15 + 0.7 * random.m_188500_();
        double ez = CURSOR.m_123343_() + 0.15 + 0.7 * random.m_188500_();
        boolean pop = NetherFx.erupt(random, ex, surface, ez, tone(level, ex, surface, ez), heat);
        // A quarter of the pops are also heard.
        if (pop && random.m_188503_(4) == 0) {
            level.m_7785_(ex, surface, ez, SoundEvents.f_12032_, SoundSource.BLOCKS,
                    0.12F + 0.1F * random.m_188501_(), 0.7F + random.m_188501_() * 0.5F, false);
        }
        // True even when NetherFx adds nothing; only a failed pick returns false.
        return true;
    }
}
