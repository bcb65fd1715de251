/*
 * Builds a per-chunk density wrapper that reshapes terrain near structures before the chunk is
 * filled from noise. wrap sorts the chunk's structure starts into foundation segments, interior
 * clearings and village patches, and removes beard entries for the pieces it handles itself. It
 * then plans the 256 columns in fixed arrays indexed (z << 4) | x. Heights come from a batched
 * cache: coarse points and village columns are requested first, a probing pass of columns records
 * which exact columns it still needs, scans resolve them in batches, and commit passes store the
 * plan. The density call reads those arrays and applies fill, cut, underpin, contact, clearance
 * and village raising on top of the wrapped base value.
 */
package com.wellevo.linggango.linggango_fixes.fixes.blend;

import com.wellevo.linggango.linggango_fixes.mixin.structure.BlendBeardAccessor;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

/**
 * Density wrapper that blends the terrain around structure foundations, village patches and
 * cleared structure interiors within one chunk.
 */
public final class Blend implements DensityFunctions.BeardifierOrMarker {

    /**
     * Blending distances in blocks, compared as squared distances to rectangles: REACH decides
     * which structure boxes count as nearby, RADIUS and BROAD_RADIUS bound fill and cut,
     * WATER_RADIUS bounds narrow underpins, VILLAGE_REACH bounds village raising and CLEARANCE
     * bounds interior clearings.
     */
    private static final int REACH = 24;
    private static final int RADIUS = 16;
    private static final int BROAD_RADIUS = 24;
    private static final int WATER_RADIUS = 6;
    private static final int VILLAGE_REACH = 6;
    private static final int CLEARANCE = 4;

    /**
     * Per-column bits in flags. DEEP, UNDERPIN and BROAD come from the winning segment. TERRAIN
     * marks a column with a committed fill, cut, underpin, contact or clearance, and VILLAGE marks
     * a committed village raise; the density call skips columns that have neither of these two.
     */
    private static final byte DEEP = 1;
    private static final byte BROAD = 1 << 1;
    private static final byte UNDERPIN = 1 << 2;
    private static final byte TERRAIN = 1 << 3;
    private static final byte VILLAGE = 1 << 4;

    /**
     * Salts that give each noise field of the irregular falloff its own pattern over the same
     * coordinates.
     */
    private static final long SALT_REACH = 25214903917L;
    private static final long SALT_WARP = 2685821657736338717L;
    private static final long SALT_PROFILE = 5700357409661599243L;
    private static final long SALT_BUMPS = 7640891576956012809L;

    /**
     * Wrapped function whose value every density call starts from.
     */
    private final DensityFunctions.BeardifierOrMarker base;
    private final int minX;
    private final int minZ;
    private final int sea;
    /**
     * At or below 0, plain smooth falloffs are used; higher values mix noise into slopes and
     * heights.
     */
    private final double irregularity;

    /**
     * Winning segment per column, filled by assign: bits, squared distance to the segment, and the
     * segment's foundation height.
     */
    private final byte[] flags = new byte[256];
    private final int[] distance = new int[256];
    private final int[] foundation = new int[256];

    /**
     * Written only by the committing pass of columns: natural ground, target height, underpin
     * strength and top, clearance strength and floor, and contact top.
     */
    private final float[] natural = new float[256];
    private final float[] target = new float[256];
    private final float[] underpin = new float[256];
    private final float[] clearance = new float[256];
    private final int[] underpinTop = new int[256];
    private final int[] clearanceFloor = new int[256];
    private final int[] contactTop = new int[256];
    /**
     * Village raise per column: the highest planned top, the weight that produced it, and the
     * lowest y it affects.
     */
    private final float[] villageTop = new float[256];
    private final float[] villageStrength = new float[256];
    private final int[] villageBottom = new int[256];

    private Blend(DensityFunctions.BeardifierOrMarker base, ChunkPos pos, int sea,
                  double irregularity) {
        this.base = base;
        this.minX = pos.m_45604_();
        this.minZ = pos.m_45605_();
        this.sea = sea;
        this.irregularity = irregularity;
        // Sentinels: a distance of REACH*REACH+1 = 577 is never below 576 or 256, so columns
        // treats the cell as having no segment. A NaN target means no fill or cut, and the extreme
        // floor and contact values let the min and max updates and the y <= contactTop test start
        // empty.
        Arrays.fill(this.distance, REACH * REACH + 1);
        Arrays.fill(this.target, Float.NaN);
        Arrays.fill(this.clearanceFloor, Integer.MAX_VALUE);
        Arrays.fill(this.contactTop, Integer.MIN_VALUE);
        Arrays.fill(this.villageTop, Float.NaN);
    }

    /**
     * Expands a structure's bounding box by its blending reach when the box misses this chunk
     * but comes within that reach of it.
     */
    public static BoundingBox reach(StructureStart start, BoundingBox bounding,
                                    StructureManager manager, ChunkPos pos) {
        if (!BlendConfig.ENABLED.get()) return bounding;
        int minX = pos.m_45604_();
        int minZ = pos.m_45605_();
        // Only boxes that miss the chunk yet lie within REACH of it are widened, on the horizontal
        // axes only. E.g. a box at x 100..110 beside a chunk starting at x 128 misses by 18; as
        // kind 1 it becomes x 76..134 and now overlaps.
        if (bounding.m_71019_(minX, minZ, minX + 15, minZ + 15)
                || !bounding.m_71019_(minX - REACH, minZ - REACH,
                minX + 15 + REACH, minZ + 15 + REACH)) {
            return bounding;
        }
        int reach = switch (Starts.kind(start, manager)) {
            case 1, 2 -> REACH;
            case 3 -> VILLAGE_REACH;
            default -> 0;
        };
        return reach == 0 ? bounding
                : new BoundingBox(bounding.m_162395_() - reach, bounding.m_162396_(),
                bounding.m_162398_() - reach, bounding.m_162399_() + reach,
                bounding.m_162400_(), bounding.m_162401_() + reach);
    }

    /** Whether blending is enabled and the start counts as marine. */
    public static boolean dropMarinePlatform(StructureStart start,
                                             NoiseBasedChunkGenerator generator,
                                             RandomState random, LevelHeightAccessor level) {
        return BlendConfig.ENABLED.get() && Starts.marine(start, generator, random, level);
    }

    /** Wraps the chunk's beardifier with terrain blending, or returns it unchanged. */
    public static DensityFunctions.BeardifierOrMarker wrap(
            DensityFunctions.BeardifierOrMarker base,
            NoiseBasedChunkGenerator generator, ChunkAccess chunk,
            StructureManager manager, RandomState random) {
        // When blending is disabled, or the chunk passes this status check, the base function is
        // returned unchanged.
        if (!BlendConfig.ENABLED.get() || chunk.m_6415_().m_62427_(ChunkStatus.f_62318_)) return base;

        ChunkPos pos = chunk.m_7697_();
        int minX = pos.m_45604_();
        int minZ = pos.m_45605_();
        List<Segment> segments = new ArrayList<>();
        List<Starts.Box> clearings = new ArrayList<>();
        List<Starts.Box> patches = new ArrayList<>();
        List<Starts.Box> protections = new ArrayList<>();
        List<PoolElementStructurePiece> covered = new ArrayList<>();

        // Kind 1 starts that are not marine are handled piece by piece. Kind 2 yields one broad,
        // underpinned segment from its first piece's box. Kind 3 adds patches near the chunk and
        // all of its protections. Other kinds are ignored.
        for (StructureStart start : manager.m_220477_(pos, structure -> true)) {
            switch (Starts.kind(start, manager)) {
                case 1 -> {
                    if (!Starts.marine(start, generator, random, chunk)) {
                        pieces(start, generator, chunk, random, pos, segments, clearings, covered);
                    }
                }
                case 2 -> {
                    // Kind 2 counts only when that first box lies within REACH; Integer.MIN_VALUE
                    // from pyramid means no foundation was found.
                    BoundingBox body = start.m_73602_().get(0).m_73547_();
                    if (!body.m_71019_(minX - REACH, minZ - REACH,
                            minX + 15 + REACH, minZ + 15 + REACH)) break;
                    int foundationY = Starts.pyramid(start, body, generator, chunk, random);
                    if (foundationY != Integer.MIN_VALUE) {
                        segments.add(new Segment(body.m_162395_(), body.m_162399_(),
                                body.m_162398_(), body.m_162401_(), foundationY, false, true, true));
                    }
                }
                case 3 -> {
                    Starts.Village village = Starts.village(start);
                    for (Starts.Box patch : village.patches()) {
                        if (patch.near(minX, minZ, VILLAGE_REACH)) patches.add(patch);
                    }
                    protections.addAll(village.protections());
                }
                default -> { }
            }
        }

        // Covered pieces leave the beardifier even when this method later returns base unchanged.
        // This happens only when base is a Beardifier.
        if (!covered.isEmpty() && base instanceof Beardifier beardifier) unbeard(beardifier, covered);

        // Columns are planned only for segments or clearings; patches alone need just the village
        // passes.
        boolean needsColumns = !segments.isEmpty() || !clearings.isEmpty();
        if (!needsColumns && patches.isEmpty()) return base;

        Blend blend = new Blend(base, pos, generator.m_6337_(), BlendConfig.IRREGULARITY.get());
        Heights heights = new Heights(generator, chunk, random, minX, minZ, blend.sea);
        // caps stays null when there are no patches, which also skips the final village commit.
        int[] caps = null;
        if (needsColumns) {
            blend.assign(segments, clearings);
            // Requests the 5 by 5 coarse grid at offsets 0, 4, 8, 12 and 16, including the next
            // chunk's edge, that interpolated samples from. These points are resolved by the first
            // scan, before any probing.
            for (int z = 0; z <= 16; z += 4) {
                for (int x = 0; x <= 16; x += 4) heights.request(x, z);
            }
        }
        if (!patches.isEmpty()) {
            caps = caps(protections, minX, minZ);
            // With commit off, this first call only requests the columns around the patches.
            blend.village(patches, caps, heights, chunk.m_141937_(), false);
        }
        // Resolves the coarse and village requests in one batch.
        heights.scan();
        boolean changed = false;
        if (needsColumns) {
            // Probing pass: columns asks for every exact column it needs, gets Long.MIN_VALUE, NaN
            // or -1 for unresolved ones and skips them. The second scan then fetches them all at
            // once, so the committing pass can read every column.
            heights.probing = true;
            blend.columns(heights, false);
            heights.probing = false;
            heights.scan();
            changed = blend.columns(heights, true);
        }
        // If neither commit wrote anything, the wrapper is dropped and base is returned.
        if (caps != null) changed |= blend.village(patches, caps, heights, chunk.m_141937_(), true);
        return changed ? blend : base;
    }

    /** Removes the covered pieces and their junctions from the beardifier. */
    private static void unbeard(Beardifier beardifier, List<PoolElementStructurePiece> covered) {
        // Identity sets, so membership means the very box and junction objects held by the covered
        // pieces, not equal values.
        Set<BoundingBox> boxes = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<JigsawJunction> junctions = Collections.newSetFromMap(new IdentityHashMap<>());
        for (PoolElementStructurePiece piece : covered) {
            boxes.add(piece.m_73547_());
            junctions.addAll(piece.m_72648_());
        }
        BlendBeardAccessor access = (BlendBeardAccessor) beardifier;
        // Drops the rigid entries whose box belongs to a covered piece, and every junction of a
        // covered piece.
        drop(access.lf$pieces(), rigid -> boxes.contains(rigid.f_223944_()));
        drop(access.lf$junctions(), junctions::contains);
    }

    /**
     * Removes matching elements in place. If the iterator rejects removal, the walk stops and the
     * exception is swallowed. Either way back(Integer.MAX_VALUE) moves the iterator back as far as
     * it can, so the next traversal starts from the first element.
     */
    private static <T> void drop(ObjectListIterator<T> iterator, Predicate<T> covered) {
        try {
            while (iterator.hasNext()) if (covered.test(iterator.next())) iterator.remove();
        } catch (UnsupportedOperationException ignored) {
        } finally {
            iterator.back(Integer.MAX_VALUE);
        }
    }

    /**
     * Collects the foundation segments, clearings and beard-covered pieces of one jigsaw start
     * whose rigid pieces come within reach of this chunk.
     */
    private static void pieces(StructureStart start, NoiseBasedChunkGenerator generator,
                               ChunkAccess chunk, RandomState random, ChunkPos pos,
                               List<Segment> segments, List<Starts.Box> clearings,
                               List<PoolElementStructurePiece> covered) {
        // A start without a valid anchor contributes nothing.
        Starts.Anchor anchor = Starts.anchor(start, generator, chunk, random);
        if (!anchor.valid()) return;

        int minX = pos.m_45604_();
        int minZ = pos.m_45605_();
        // deep marks starts placed in the underground-structures step, which may get basement
        // segments; beardStructure marks starts with a terrain adjustment, whose pieces may be
        // covered.
        boolean deep = start.m_226861_().m_226619_() == GenerationStep.Decoration.UNDERGROUND_STRUCTURES;
        boolean beardStructure = start.m_226861_().m_226620_() != TerrainAdjustment.NONE;
        List<StructurePiece> starting = start.m_73602_();

        for (int i = 0; i < starting.size(); i++) {
            // Skips pieces for which Starts.rigid returns null; the rest are cast to pool-element
            // pieces.
            if (Starts.rigid(starting.get(i)) == null) continue;
            PoolElementStructurePiece piece = (PoolElementStructurePiece) starting.get(i);
            BoundingBox box = piece.m_73547_();
            if (!box.m_71019_(minX - REACH, minZ - REACH,
                    minX + 15 + REACH, minZ + 15 + REACH)) continue;
            // A piece qualifies when its footprint is non-empty and either vertical or, on a wet
            // anchor, both solid and broad. Open footprints qualify only when wet, and
            // looseWoodAfloat can still reject the piece.
            Shapes.Footprint mask = Shapes.footprint(Starts.template(piece));
            if (!mask.empty() && (mask.is(Shapes.Footprint.VERTICAL)
                    || anchor.wet() && mask.is(Shapes.Footprint.SOLID) && mask.is(Shapes.Footprint.BROAD))
                    && (!mask.is(Shapes.Footprint.OPEN) || anchor.wet())
                    && !Starts.looseWoodAfloat(start, i, mask, generator, chunk, random)) {
                // n is the anchor's foundation height; every test below is measured against it.
                int n = anchor.foundationY();
                // A piece is taken from the beardifier when its box starts no lower than n-6 and
                // reaches n+2, its origin height plus layer is within 4 of n, and its m_73411_
                // test with this chunk and 12 passes.
                if (beardStructure && box.m_162396_() >= n - 6 && box.m_162400_() >= n + 2
                        && Math.abs(piece.m_72646_().m_123342_() + mask.layer - n) <= 4
                        && piece.m_73411_(pos, 12)) {
                    covered.add(piece);
                }
                // Pieces spanning the foundation also clear their body runs. Each run becomes a
                // box at the higher of its own base (origin y + run.y - 1) and a floor of
                // max(ground, box bottom - 2). E.g. ground 62, box bottom 66 and run base 70 give
                // floor 64 and a clearing at 70.
                if (box.m_162396_() >= n - 6 && box.m_162400_() >= n + 2) {
                    int floor = Math.max(anchor.groundY(), box.m_162396_() - 2);
                    for (Shapes.Run run : mask.body) {
                        Starts.Box space = Starts.rotate(piece, run,
                                Math.max(floor, piece.m_72646_().m_123342_() + run.y() - 1));
                        if (space.near(minX, minZ, CLEARANCE)) clearings.add(space);
                    }
                }
                // A basement is a piece of an underground-step start whose box bottom is 5 to 52
                // blocks below n and whose top reaches n-4. E.g. n 64, bottom 30, top 62
                // qualifies.
                boolean basement = deep && box.m_162396_() < n - 4
                        && box.m_162396_() >= n - 52
                        && box.m_162400_() >= n - 4;
                // terrain is passed as !deep, so segments from underground-step starts never
                // underpin.
                if (Math.abs(piece.m_72646_().m_123342_() - n) <= 11 || basement) {
                    segments(piece, mask, n, basement, !deep, anchor.wet(), minX, minZ, segments);
                }
            }
        }
    }

    /**
     * Adds the foundation segments of one piece that reach this chunk. When the piece is lifted
     * above its foundation and places air, its sunken runs get extra segments at the foundation.
     */
    private static void segments(PoolElementStructurePiece piece, Shapes.Footprint mask, int n,
                                 boolean deep, boolean terrain, boolean wet,
                                 int minX, int minZ, List<Segment> out) {
        BlockPos origin = piece.m_72646_();
        BoundingBox box = piece.m_73547_();
        int nat = origin.m_123342_() + mask.layer;
        // fill holds for broad footprints, or, on wet anchors of non-underground starts, for solid
        // vertical footprints that are neither open nor hull and span at least 8 blocks on both
        // axes.
        boolean fill = mask.is(Shapes.Footprint.BROAD) || terrain && wet && mask.is(Shapes.Footprint.SOLID) && mask.is(Shapes.Footprint.VERTICAL)
                && !mask.is(Shapes.Footprint.OPEN) && !mask.is(Shapes.Footprint.HULL)
                && box.m_162399_() - box.m_162395_() >= 7 && box.m_162401_() - box.m_162398_() >= 7;
        boolean below = nat < n - 4;
        // Layers within 4 of n proceed; lower layers proceed only as basements at most 48 below n,
        // and higher ones are dropped. E.g. with n 64: nat 68 proceeds, nat 69 is dropped, nat 50
        // proceeds only when deep.
        if (below ? !deep || nat < n - 48 : nat > n + 4) return;

        // Basement segments sit at the layer itself, while others are raised by Starts.lift. Only
        // filled surface segments of non-underground starts get BROAD_RADIUS.
        int lift = below ? nat : nat + Starts.lift(piece, mask);
        int reach = terrain && !below && fill ? BROAD_RADIUS : RADIUS;
        // Yard runs are added as a second pass only for dry surface pieces.
        List<Shapes.Run>[] passes = below || wet
                ? new List[]{mask.runs} : new List[]{mask.runs, mask.yard};
        for (List<Shapes.Run> pass : passes) {
            for (Shapes.Run run : pass) {
                Starts.Box rect = Starts.rotate(piece, run, lift);
                if (rect.near(minX, minZ, reach)) {
                    out.add(new Segment(rect.minX(), rect.maxX(), rect.minZ(), rect.maxZ(),
                            lift, below, terrain && !below, fill));
                }
            }
        }
        // When lift raised a dry surface piece above its layer and the piece places air, its
        // sunken runs get extra segments at the unlifted layer nat.
        if (!below && !wet && lift != nat && !mask.sunken.isEmpty() && Starts.placesAir(piece)) {
            for (Shapes.Run run : mask.sunken) {
                Starts.Box rect = Starts.rotate(piece, run, nat);
                if (rect.near(minX, minZ, reach)) {
                    out.add(new Segment(rect.minX(), rect.maxX(), rect.minZ(), rect.maxZ(),
                            nat, false, terrain, fill));
                }
            }
        }
    }

    private void assign(List<Segment> segments, List<Starts.Box> clearings) {
        for (Segment segment : segments) {
            // Each cell keeps the nearest segment by squared distance, with ties going to the
            // lower foundation, and copies that segment's flags whole. BROAD is set only together
            // with UNDERPIN.
            int reach = segment.underpin() && segment.broad() ? BROAD_RADIUS : RADIUS;
            each(segment.minX(), segment.maxX(), segment.minZ(), segment.maxZ(), reach, (i, d) -> {
                if (d < this.distance[i]
                        || d == this.distance[i] && segment.foundationY() < this.foundation[i]) {
                    this.distance[i] = d;
                    this.foundation[i] = segment.foundationY();
                    this.flags[i] = (byte) ((segment.deep() ? DEEP : 0)
                            | (segment.underpin() ? UNDERPIN : 0)
                            | (segment.underpin() && segment.broad() ? BROAD : 0));
                }
            });
        }
        // Clearings merge differently: strength is the strongest smoothstep falloff and the floor
        // the lowest clearing y. E.g. squared distance 4 gives 1 - 2/4 = 0.5, and smoothstep keeps
        // 0.5.
        for (Starts.Box clearing : clearings) {
            each(clearing.minX(), clearing.maxX(), clearing.minZ(), clearing.maxZ(), CLEARANCE,
                    (i, d) -> {
                        clearance[i] = Math.max(clearance[i],
                                (float) smooth(1.0 - Math.sqrt(d) / CLEARANCE));
                        clearanceFloor[i] = Math.min(clearanceFloor[i], clearing.y());
                    });
        }
    }

    /**
     * Visits the chunk cells within the rectangle widened by reach, passing the squared distance
     * to the rectangle (0 inside). The test is strict, so a cell exactly reach blocks out along
     * one axis is skipped.
     */
    private void each(int minX, int maxX, int minZ, int maxZ, int reach, Cell cell) {
        for (int z = Math.max(this.minZ, minZ - reach);
                z <= Math.min(this.minZ + 15, maxZ + reach); z++) {
            int dz = Math.max(minZ - z, Math.max(0, z - maxZ));
            for (int x = Math.max(this.minX, minX - reach);
                    x <= Math.min(this.minX + 15, maxX + reach); x++) {
                int dx = Math.max(minX - x, Math.max(0, x - maxX));
                int d = dx * dx + dz * dz;
                if (d < reach * reach) cell.accept(((z - this.minZ) << 4) | (x - this.minX), d);
            }
        }
    }

    /**
     * Plans each column's fill, cut, underpin, contact and clearance. Without commit it only
     * requests the heights it needs and returns false; with commit it stores the plan and
     * reports whether any column changed.
     */
    private boolean columns(Heights heights, boolean structure) {
        boolean changed = false;
        for (int cell = 0; cell < 256; cell++) {
            int x = cell & 15;
            int z = cell >> 4;
            int d = distance[cell];
            boolean broad = (flags[cell] & BROAD) != 0;
            boolean basement = (flags[cell] & DEEP) != 0;
            int radius = broad ? BROAD_RADIUS : RADIUS;
            int d2 = radius * radius;
            // Cells without a segment in range are skipped unless a clearing touches them. Ground
            // is NaN when the column is unresolved during the probe or has no surface.
            if (d >= d2 && clearance[cell] == 0.0f) continue;
            double ground = heights.interpolated(x, z, false);
            double original = ground;
            if (Double.isNaN(ground)) continue;

            // index, one below the foundation height, is what every comparison below uses.
            int index = foundation[cell] - 1;
            boolean under = false;
            // Underpinning is considered only at most one block above sea level, and for narrow
            // segments only within WATER_RADIUS. When the water-aware support lies more than 2
            // below ground, the foundation is 1 below to 48 above it and the column reads wet, the
            // plan measures from the support instead of the ground.
            if ((flags[cell] & UNDERPIN) != 0 && ground <= sea + 1
                    && d < (broad ? d2 : WATER_RADIUS * WATER_RADIUS)) {
                double support = heights.interpolated(x, z, true);
                if (ground - support > 2.0 && index >= support - 1.0 && index - support <= 48.0) {
                    int water = heights.wet(x, z, ground);
                    // -1 only occurs while probing; the column is resolved before the commit pass.
                    if (water < 0) continue;
                    if (water > 0) {
                        under = true;
                        original = support;
                    }
                }
            }
            // Raising or basement columns repeat the wet test, measuring from the water-aware
            // height when the column is wet.
            if (d < d2 && (basement || index > ground)) {
                double ocean = heights.interpolated(x, z, true);
                if (!Double.isNaN(ocean) && ocean != original) {
                    int water = heights.wet(x, z, ground);
                    if (water < 0) continue;
                    if (water > 0) original = ocean;
                }
            }

            int worldX = this.minX + x;
            int worldZ = this.minZ + z;
            // Fill weight is 0 outside the radius, and for non-broad segments when the foundation
            // is not above the ground. Broad segments keep it because it also sets their underpin.
            // E.g. with irregularity 0, d 64 and radius 16, t = 1 - 8/16 = 0.5 before noise.
            double fill = d >= d2 || !broad && index <= original
                    ? 0.0 : fillSlope(Math.sqrt(d), radius, worldX, worldZ);
            boolean underpin = d < d2 && (broad || under);
            double support = underpin
                    ? (broad ? fill : smooth(1.0 - Math.sqrt(d) / WATER_RADIUS)) : 0.0;
            // Contact applies only on the segment itself, for non-basement foundations 0 to 2
            // blocks above the original height.
            boolean contact = d == 0 && !basement && index >= original && index - original <= 2.0;

            // Raising uses the full radius. Cutting reaches 1.5 blocks per block removed, kept
            // between RADIUS and radius. E.g. original 70, index 60 gives 15, raised to 16; with a
            // broad radius and original 80, 30 is capped at 24.
            int pull = index >= original ? radius
                    : Math.max(RADIUS, Math.min(radius, (int) Math.ceil(1.5 * (original - index))));
            double wanted = Double.NaN;
            // Basement cells are only raised, never cut. The height moves from original toward
            // index by the weight, then roughen adds bounded bumps.
            if (d < pull * pull && (!basement || index > original)) {
                double weight = index > original ? fill
                        : cutSlope(Math.sqrt(d), pull, worldX, worldZ);
                wanted = roughen(original + (index - original) * weight, original, index, weight,
                        worldX, worldZ);
                // A cut of 0.75 or more stops at sea level on land. Below sea level it is
                // cancelled when the exact column's surface is at or above sea, which needs the
                // exact pair and so is skipped while probing.
                if (wanted < original && original - wanted >= 0.75) {
                    if (original >= sea) {
                        wanted = Math.max(wanted, sea);
                    } else {
                        long pair = heights.pair(x, z);
                        if (pair == Long.MIN_VALUE) continue;
                        if (Columns.surface(pair) >= sea) wanted = original;
                    }
                }
                // Changes under 0.75 blocks count as no change.
                if (Math.abs(wanted - original) < 0.75) wanted = Double.NaN;
            }

            // Only the committing pass writes; the probing pass just causes height requests.
            if (structure) {
                boolean wrote = false;
                // natural is stored for every reached column, because terrain places all of its
                // bands relative to it.
                natural[cell] = (float) original;
                if (underpin) {
                    this.underpin[cell] = (float) support;
                    this.underpinTop[cell] = index;
                    // An underpin with zero support still reports a change but does not set
                    // TERRAIN by itself.
                    wrote = support > 0.0;
                    changed = true;
                }
                if (contact) {
                    this.contactTop[cell] = index;
                    changed = true;
                    wrote = true;
                }
                if (!Double.isNaN(wanted)) {
                    this.target[cell] = (float) wanted;
                    changed = true;
                    wrote = true;
                }
                // Clearing floors are raised to at least sea level, and the clearing is removed
                // where the original ground is at or below that floor.
                if (this.clearance[cell] > 0.0f) {
                    this.clearanceFloor[cell] = Math.max(this.clearanceFloor[cell], sea);
                    if (original <= this.clearanceFloor[cell]) {
                        this.clearance[cell] = 0.0f;
                    } else {
                        changed = true;
                        wrote = true;
                    }
                }
                if (wrote) this.flags[cell] |= TERRAIN;
            }
        }
        return changed;
    }

    /**
     * For each cell, one below the lowest protection covering it, or Integer.MAX_VALUE when none
     * does. E.g. protections at y 70 and 66 over one cell give 65.
     */
    private static int[] caps(List<Starts.Box> protections, int minX, int minZ) {
        int[] caps = new int[256];
        Arrays.fill(caps, Integer.MAX_VALUE);
        for (Starts.Box protection : protections) {
            for (int z = Math.max(minZ, protection.minZ()); z <= Math.min(minZ + 15, protection.maxZ()); z++) {
                for (int x = Math.max(minX, protection.minX()); x <= Math.min(minX + 15, protection.maxX()); x++) {
                    int cell = ((z - minZ) << 4) | (x - minX);
                    caps[cell] = Math.min(caps[cell], protection.y() - 1);
                }
            }
        }
        return caps;
    }

    /**
     * Without commit, requests the heights of the columns near the patches; with commit, plans
     * raising those columns towards the patch level and reports whether any column changed.
     */
    private boolean village(List<Starts.Box> patches, int[] caps, Heights heights, int minY, boolean structure) {
        boolean changed = false;
        for (Starts.Box patch : patches) {
            for (int z = Math.max(minZ, patch.minZ() - VILLAGE_REACH);
                    z <= Math.min(minZ + 15, patch.maxZ() + VILLAGE_REACH); z++) {
                int dz = Math.max(patch.minZ() - z, Math.max(0, z - patch.maxZ()));
                for (int x = Math.max(minX, patch.minX() - VILLAGE_REACH);
                        x <= Math.min(minX + 15, patch.maxX() + VILLAGE_REACH); x++) {
                    int dx = Math.max(patch.minX() - x, Math.max(0, x - patch.maxX()));
                    int d = dx * dx + dz * dz;
                    int cell = ((z - minZ) << 4) | (x - minX);
                    // top is the patch height, limited by the cell's cap. d < 32 keeps cells
                    // within about 5.6 blocks of the patch.
                    int top = Math.min(patch.y(), caps[cell]);
                    if (d >= 32 || top < minY) continue;
                    if (!structure) {
                        heights.request(x - minX, z - minZ);
                        continue;
                    }
                    // Reads the exact column: clear is how far top sits above the floor value,
                    // depth how far the surface value sits above it.
                    long pair = heights.pair(x - minX, z - minZ);
                    int floor = Columns.floor(pair);
                    int surface = Columns.surface(pair);
                    int clear = top - floor;
                    int depth = surface - floor;
                    // The water case needs the surface above the floor, top at or above the
                    // surface, and clear from 1 to 8. Otherwise a cell is raised only when depth
                    // is at most 2 and clear exceeds 2. Every case needs a floor at or above minY
                    // and clear up to 48.
                    boolean water = depth > 0 && top >= surface && clear >= 1 && clear <= 8;
                    if (floor < minY || clear > 48 || !water && (depth > 2 || clear <= 2)) continue;
                    // Weight falls from 1 at the patch to 0 at VILLAGE_REACH; d 9 gives t = 0.5
                    // before noise. Water cells get a whole-block rise, rounded and capped at top,
                    // ending at least 1 above the floor. Dry cells keep the fraction and need a
                    // rise of 0.75.
                    double weight = fillWeight(1.0 - Math.sqrt(d) / VILLAGE_REACH, x, z);
                    float wanted = water
                            ? (float) Math.min(top, floor + Math.floor(clear * weight + 0.5))
                            : (float) (floor + clear * weight);
                    if (water ? wanted < floor + 1 : wanted - floor < 0.75) continue;
                    // The highest planned top wins per cell, with ties going to the larger weight.
                    // The affected band reaches two below the floor, but not under minY.
                    if (Float.isNaN(villageTop[cell]) || wanted > villageTop[cell]
                            || wanted == villageTop[cell] && (float) weight > villageStrength[cell]) {
                        villageTop[cell] = wanted;
                        villageBottom[cell] = Math.max(minY, floor - 2);
                        villageStrength[cell] = (float) weight;
                        flags[cell] |= VILLAGE;
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Columns outside this chunk, or without TERRAIN or VILLAGE, pass the base value through. The
     * unsigned shift catches negative offsets and offsets of 16 or more in one test.
     */
    @Override
    public double m_207386_(DensityFunction.FunctionContext context) {
        double noise = this.base.m_207386_(context);
        int x = context.m_207115_() - this.minX;
        int z = context.m_207113_() - this.minZ;
        if (((x | z) >>> 4) != 0) return noise;
        int cell = (z << 4) | x;
        if ((this.flags[cell] & (TERRAIN | VILLAGE)) == 0) return noise;

        int y = context.m_207114_();
        // Terrain is applied first; the village raise can then only increase the result.
        if ((this.flags[cell] & TERRAIN) != 0) noise = terrain(cell, y, noise);
        if ((this.flags[cell] & VILLAGE) != 0) {
            float top = this.villageTop[cell];
            int bottom = this.villageBottom[cell];
            // The village value ramps over two blocks at each end. At y equal to top, (top + 1 -
            // y) / 2 is 0.5, so with weight 1 the minimum is 2; one block lower it is 4.
            if (y <= top && y >= bottom) {
                noise = Math.max(noise, 4.0 * this.villageStrength[cell]
                        * clamp((top + 1.0 - y) / 2.0) * clamp((y - bottom) / 2.0));
            }
        }
        return noise;
    }

    /** Applies the column's planned fill, cut, underpin, contact and clearance to the density at y. */
    private double terrain(int cell, int y, double noise) {
        // Raising effects take the maximum and lowering effects the minimum, so where a raising
        // band and a lowering band overlap, the later one decides.
        double solid = noise;
        float floor = this.natural[cell];
        float filled = this.target[cell];
        if (!Float.isNaN(filled)) {
            double delta = filled - floor;
            // amount ramps from 0 at a change of 0.25 to 1 at 1.5 blocks; a target 1 block above
            // natural gives 0.6.
            double amount = clamp((Math.abs(delta) - 0.25) / 1.25);
            // A fill makes the column solid from RADIUS below natural ground to just above the
            // target, fading over 1.5 blocks at the top, with strength 4 for basements and 6
            // otherwise. A cut makes it air above the target up to 4 over natural ground.
            if (delta > 0.0 && y >= floor - RADIUS && y <= filled + 2.0F) {
                solid = Math.max(solid, ((this.flags[cell] & DEEP) != 0 ? 4.0 : 6.0)
                        * amount * clamp((filled + 1.0 - y) / 1.5));
            } else if (delta < 0.0 && y > filled && y <= floor + 4.0F) {
                solid = Math.min(solid, -4.0 * amount * clamp((y - filled) / 1.5));
            }
        }
        float strength = this.underpin[cell];
        if (strength > 0.0f) {
            double top = this.underpinTop[cell];
            // Underpins reach 12 blocks plus 36 per unit of strength below their top, so strength
            // 1 reaches 48 down. Broad underpins stop at the natural or filled ground, reach at
            // least 2 below natural ground and go no deeper than 48 below their top.
            double bottom = top - 12.0 - 36.0 * strength;
            if ((this.flags[cell] & BROAD) != 0) {
                top = Math.min(top, Float.isNaN(filled) ? floor : Math.max(floor, filled));
                bottom = Math.max(this.underpinTop[cell] - 48.0, Math.min(bottom, floor - 2.0));
            }
            if (y <= top && y >= bottom) {
                // Ramps in over six blocks from the bottom and over two at the top.
                double vertical = clamp((y - bottom) / 6.0);
                solid = Math.max(solid, 4.0 * strength * vertical * clamp((top + 1.5 - y) / 2.0));
            }
        }
        // Contact columns are solid from just above natural ground up to the foundation top.
        if (y <= this.contactTop[cell] && y > floor) solid = Math.max(solid, 4.0);
        // Clearance carves air above its floor up to 4 over natural ground, scaled by its
        // strength, and overrides every raise above.
        if (this.clearance[cell] > 0.0f && y > this.clearanceFloor[cell] && y <= floor + 4.0F) {
            solid = Math.min(solid, -4.0 * this.clearance[cell]);
        }
        return solid;
    }

    /**
     * These two bounds report infinities instead of being derived from base.
     */
    @Override
    public double m_207402_() {
        return Double.NEGATIVE_INFINITY;
    }

    @Override
    public double m_207401_() {
        return Double.POSITIVE_INFINITY;
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * At irregularity 0 or below, fill uses a noise-bent smoothstep and cut a plain one, both
     * reaching 0 at radius; otherwise both use the irregular profile.
     */
    private double fillSlope(double distance, int radius, int x, int z) {
        return this.irregularity <= 0.0 ? fillWeight(1.0 - distance / radius, x, z)
                : irregular(distance, radius, x, z);
    }

    private double cutSlope(double distance, int radius, int x, int z) {
        return this.irregularity <= 0.0 ? smooth(clamp(1.0 - distance / radius))
                : irregular(distance, radius, x, z);
    }

    /**
     * Noise-varied falloff: 1 at the segment, 0 beyond a locally shrunk reach, with the distance
     * warped and the curve blended between smoothstep and linear by noise.
     */
    private double irregular(double distance, double radius, int x, int z) {
        // The local reach shrinks by up to 45% times irregularity where the reach noise is high.
        // With irregularity 1 and field 0.5 it becomes 0.5725 of radius.
        if (distance <= 0.0) return 1.0;
        double amount = this.irregularity;
        double field = octaves(x, z, 48.0, SALT_REACH);
        double reach = radius * (1.0 - 0.45 * amount * clamp(0.5 + 0.9 * field));
        if (distance >= reach) return 0.0;
        // taper is 0 at the segment, full from 3 blocks out, and fades over the outer 35% of the
        // reach. The warp is also limited to half the distance either way, so the curve keeps its
        // 1 and 0 ends.
        double taper = clamp(distance / 3.0) * clamp((reach - distance) / (reach * 0.35));
        double warp = 0.5 * amount * reach * taper * octaves(x, z, 18.0, SALT_WARP);
        double warped = clamp(1.0 - (distance + Math.max(-0.5 * distance,
                Math.min(0.5 * distance, warp))) / reach);
        double base = smooth(warped);
        double slope = clamp(0.5 + 1.2 * octaves(x, z, 32.0, SALT_PROFILE));
        // Moves from smoothstep toward the linear value in proportion to irregularity and the
        // profile noise.
        return base + (warped - base) * amount * slope;
    }

    /** Adds noise bumps to the blended height, kept between the original and target heights. */
    private double roughen(double height, double original, double target, double weight, int x, int z) {
        // Bumps scale with 4w(1-w), which peaks at weight 0.5 and vanishes at 0 and 1. They also
        // scale with a relief of a quarter of the height change, capped at 3.5; a change of 8
        // gives relief 2. Clamping keeps the result between original and target.
        if (this.irregularity <= 0.0 || weight <= 0.0 || weight >= 1.0) return height;
        double relief = Math.min(3.5, 0.25 * Math.abs(target - original));
        double amplitude = this.irregularity * relief;
        double wave = amplitude * 4.0 * weight * (1.0 - weight)
                * octaves(x, z, 11.0, SALT_BUMPS);
        return Math.max(Math.min(original, target),
                Math.min(Math.max(original, target), height + wave));
    }

    /**
     * Two octaves, the second at twice the frequency with a different salt, weighted 2 to 1,
     * averaged and scaled by 1.6.
     */
    private static double octaves(int x, int z, double scale, long salt) {
        return (2.0 * lattice(x / scale, z / scale, salt)
                + lattice(2 * x / scale, 2 * z / scale, salt ^ 0x9E3779B97F4A7C15L)) / 3.0 * 1.6;
    }

    /** Smoothstep of t perturbed by two-octave value noise; 0 for t <= 0 and 1 for t >= 1. */
    private static double fillWeight(double t, int x, int z) {
        if (t <= 0.0) return 0.0;
        if (t >= 1.0) return 1.0;
        // The noise offset is scaled by edge squared, which is 0 at both ends and at most 0.0625
        // at t = 0.5. Noise therefore bends the middle of the slope but never its endpoints.
        double edge = t * (1.0 - t);
        double noise = 0.75 * lattice(x / 16.0, z / 16.0, 7146057691288625177L)
                + 0.25 * lattice(x / 8.0, z / 8.0, -7046029254386353131L);
        return smooth(t + 0.8 * noise * edge * edge);
    }

    /**
     * Value noise: hashed values at the four surrounding integer lattice points, blended by the
     * fade of the fractional parts. floor keeps cells consistent for negative coordinates.
     */
    private static double lattice(double x, double z, long salt) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double x1 = x - x0;
        double z1 = z - z0;
        double sx = fade(x1);
        double sz = fade(z1);
        double d00 = corner(x0, z0, salt);
        double d10 = corner(x0 + 1, z0, salt);
        double d01 = corner(x0, z0 + 1, salt);
        double d11 = corner(x0 + 1, z0 + 1, salt);
        return lerp(sz, lerp(sx, d00, d10), lerp(sx, d01, d11));
    }

    private static double corner(int x, int z, long salt) {
        // Mixes coordinates and salt with xor-shift and multiply steps, then scales the top 53
        // bits and subtracts 1, so equal inputs always give equal values.
        long h = x * -7046029254386353131L ^ z * -4417276706812531889L ^ salt;
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        h ^= h >>> 31;
        return (h >>> 11) * 2.220446e-16F - 1.0;
    }

    private static double fade(double t) {
        // Quintic 6t^5 - 15t^4 + 10t^3, whose first and second derivatives are 0 at both ends, so
        // neighbouring lattice cells join smoothly.
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double weight, double left, double right) {
        return left + weight * (right - left);
    }

    /**
     * Callback of each, given a chunk cell index and a squared distance.
     */
    private interface Cell {
        void accept(int index, int distance2);
    }

    /**
     * Lazy cache of column pairs on a 17 by 17 grid; offsets 0 to 16 include the chunk's far edge.
     * state per slot is 0 untouched, 1 requested, 2 resolved, and pending counts the requested
     * slots so scan can size its arrays.
     */
    private static final class Heights {
        private static final int SIDE = 17;

        private final NoiseBasedChunkGenerator generator;
        private final ChunkAccess chunk;
        private final RandomState random;
        private final int minX;
        private final int minZ;
        private final int sea;
        /**
         * One below the chunk's minimum height; a surface at or below it means the column has no
         * usable ground.
         */
        private final int absent;
        private final long[] pairs = new long[SIDE * SIDE];
        private final byte[] state = new byte[SIDE * SIDE];
        private int pending;
        /**
         * While true, pair records the request and returns Long.MIN_VALUE instead of scanning.
         */
        boolean probing;

        Heights(NoiseBasedChunkGenerator generator, ChunkAccess chunk, RandomState random,
                int minX, int minZ, int sea) {
            this.generator = generator;
            this.chunk = chunk;
            this.random = random;
            this.minX = minX;
            this.minZ = minZ;
            this.sea = sea;
            this.absent = chunk.m_141937_() - 1;
        }

        void request(int x, int z) {
            int i = z * SIDE + x;
            // Repeated requests are counted once.
            if (this.state[i] == 0) {
                this.state[i] = 1;
                this.pending++;
            }
        }

        long pair(int x, int z) {
            int i = z * SIDE + x;
            if (this.state[i] != 2) {
                request(x, z);
                // Outside probing, an unresolved column triggers a scan of every pending column,
                // this one included.
                if (this.probing) return Long.MIN_VALUE;
                scan();
            }
            return this.pairs[i];
        }

        /** Resolves all requested columns in one batch scan. */
        void scan() {
            if (this.pending == 0) return;
            int[] xs = new int[this.pending];
            int[] zs = new int[this.pending];
            int[] slots = new int[this.pending];
            int count = 0;
            for (int i = 0; i < this.state.length; i++) {
                if (this.state[i] != 1) continue;
                xs[count] = this.minX + (i % SIDE);
                zs[count] = this.minZ + i / SIDE;
                slots[count++] = i;
            }
            // One Columns.scan call for the whole batch; result i belongs to slots[i].
            long[] public_ = Columns.scan(this.generator, this.chunk, this.random, xs, zs, count);
            for (int i = 0; i < count; i++) {
                this.pairs[slots[i]] = public_[i];
                this.state[slots[i]] = 2;
            }
            this.pending = 0;
        }

        /**
         * Grid points are 4 blocks apart. With highest set, a surface at or below sea level is
         * replaced by the floor value.
         */
        private int sample(int gridX, int gridZ, boolean highest) {
            long pair = pair(gridX * 4, gridZ * 4);
            int surface = Columns.surface(pair);
            return highest && surface <= this.sea ? Columns.floor(pair) : surface;
        }

        double interpolated(int x, int z, boolean highest) {
            // First tries the 8-block grid, whose points were requested up front. It interpolates
            // if all four corners have ground and differ by at most 6. E.g. x 13 uses blocks 8 and
            // 16 at fraction 5/8.
            int gx = (x >> 3) << 1;
            int gz = (z >> 3) << 1;
            int nw = sample(gx, gz, highest);
            int ne = sample(gx + 2, gz, highest);
            int sw = sample(gx, gz + 2, highest);
            int se = sample(gx + 2, gz + 2, highest);
            int low = Math.min(Math.min(nw, ne), Math.min(sw, se));
            if (low > this.absent && Math.max(Math.max(nw, ne), Math.max(sw, se)) - low <= 6) {
                return bilinear(nw, ne, sw, se, (x & 7) / 8.0, (z & 7) / 8.0);
            }
            // Falls back to the 4-block grid, whose points were also requested up front, and then
            // to the exact column. The exact column gives NaN when it has no ground or is
            // unresolved during a probe.
            gx = x >> 2;
            gz = z >> 2;
            nw = sample(gx, gz, highest);
            ne = sample(gx + 1, gz, highest);
            sw = sample(gx, gz + 1, highest);
            se = sample(gx + 1, gz + 1, highest);
            if (Math.min(Math.min(nw, ne), Math.min(sw, se)) > this.absent) {
                return bilinear(nw, ne, sw, se, (x & 3) / 4.0, (z & 3) / 4.0);
            }
            long pair = pair(x, z);
            if (pair == Long.MIN_VALUE || Columns.surface(pair) <= this.absent) return Double.NaN;
            return highest && Columns.surface(pair) <= this.sea
                    ? Columns.floor(pair) : Columns.surface(pair);
        }

        /** 1 wet, 0 dry, -1 unavailable during a probe. */
        int wet(int x, int z, double ground) {
            // Shortcut: a column at least 8 above sea, in a 4-block cell whose corners are all
            // that high and differ by at most 2, counts as dry without reading the exact column.
            if (ground >= this.sea + 8) {
                int gx = x >> 2;
                int gz = z >> 2;
                int floor = Math.min(Math.min(sample(gx, gz, false), sample(gx + 1, gz, false)),
                        Math.min(sample(gx, gz + 1, false), sample(gx + 1, gz + 1, false)));
                if (floor >= this.sea + 8) {
                    int top = Math.max(
                            Math.max(sample(gx, gz, false), sample(gx + 1, gz, false)),
                            Math.max(sample(gx, gz + 1, false), sample(gx + 1, gz + 1, false)));
                    if (top - floor <= 2) return 0;
                }
            }
            long pair = pair(x, z);
            if (pair == Long.MIN_VALUE) return -1;
            return Columns.wet(pair) ? 1 : 0;
        }

        /**
         * west and north are the fractions toward the east and south corners.
         */
        private static double bilinear(int nw, int ne, int sw, int se, double west, double north) {
            double top = nw + (ne - nw) * west;
            double bottom = sw + (se - sw) * west;
            return top * (1.0 - north) + bottom * north;
        }
    }

    /**
     * A foundation rectangle in world coordinates with its height, and whether it is a basement,
     * underpins, and fills broadly.
     */
    private record Segment(int minX, int maxX, int minZ, int maxZ, int foundationY,
                           boolean deep, boolean underpin, boolean broad) {}
}
