/*
 * Classifies structure starts into NONE, BLEND, PYRAMID or VILLAGE, and derives per-start data for
 * them: a ground anchor, a marine flag, a pyramid base height, loose-wood flags and village
 * patches. Each public entry point computes its value on first request and stores it in a Data
 * object attached to the start through Ducks.Slot, so later calls reuse it. Classification works
 * from the start's piece list and bounding boxes and from template footprints supplied by Shapes.
 * Anchor, marine and pyramid results come from terrain columns sampled through Columns, which
 * report a surface height, a floor height and a wet flag.
 */
package com.wellevo.linggango.linggango_fixes.fixes.blend;

import com.wellevo.linggango.linggango_fixes.mixin.structure.BlendElementAccessor;
import com.wellevo.linggango.linggango_fixes.mixin.structure.BlendJigsawAccessor;
import com.wellevo.linggango.linggango_fixes.mixin.structure.BlendPieceAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pools.LegacySinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

final class Starts {

    /**
     * Kind codes stored and returned by kind(); all are non-negative, so the -1 in Data.kind can
     * only mean "not yet classified".
     */
    static final int NONE = 0;
    static final int BLEND = 1;
    static final int PYRAMID = 2;
    static final int VILLAGE = 3;

    // Pyramid base value when no water was found around it.
    static final int DRY = Integer.MIN_VALUE;

    /**
     * Returned and cached whenever no piece qualifies, so a failed search is not repeated.
     */
    static final Anchor NO_ANCHOR = new Anchor(false, 0, false, 0);

    /**
     * groundY is the block below the foundation raised by lift; foundationY 64 with lift 1 gives
     * 64, and lift 0 gives 63.
     */
    record Anchor(boolean valid, int foundationY, boolean wet, int lift) {
        int groundY() {
            return this.foundationY - 1 + this.lift;
        }
    }

    /**
     * near tests whether this inclusive box reaches within reach blocks of the 16-wide chunk whose
     * minimum corner is (chunkX, chunkZ); chunkX 32 with reach 8 accepts boxes touching x 24..55.
     */
    record Box(int minX, int maxX, int minZ, int maxZ, int y) {
        boolean near(int chunkX, int chunkZ, int reach) {
            return maxX >= chunkX - reach && minX <= chunkX + 15 + reach && maxZ >= chunkZ - reach
                    && minZ <= chunkZ + 15 + reach;
        }
    }

    /**
     * patches are one-block-wide base strips taken from rigid pieces; protections are the full
     * bounds of every piece.
     */
    record Village(List<Box> patches, List<Box> protections) {
    }

    // Per-start cache, kept in the start's slot.
    private static final class Data {
        /**
         * A value of -1 means not classified; null in the other fields means not computed.
         */
        volatile int kind = -1;
        volatile Boolean marine;
        volatile Anchor anchor;
        volatile Integer pyramid;
        volatile Village village;
        /**
         * Indexed by piece position: 0 means not yet evaluated, 1 means not afloat, 2 means
         * afloat.
         */
        volatile byte[] wood;
    }

    private Starts() {
    }

    /**
     * The cast assumes every StructureStart also implements Ducks.Slot; the Data object is created
     * on first use and reused by all later lookups.
     */
    private static Data data(StructureStart start) {
        Ducks.Slot slot = (Ducks.Slot) start;
        Data data = (Data) slot.lf$slot();
        if (data == null) {
            slot.lf$slot(data = new Data());
        }
        return data;
    }

    /**
     * classify runs only while the cached kind is still -1; any real result is 0 or more, so it is
     * computed once per start.
     */
    static int kind(StructureStart start, StructureManager manager) {
        Data data = data(start);
        int kind = data.kind;
        if (kind < 0) {
            data.kind = kind = classify(start, manager);
        }
        return kind;
    }

    /**
     * The tests run in a fixed order: exclusions come first, and villages are settled before the
     * generation-step test, so a village with the wrong step or terrain adjustment returns NONE
     * instead of falling through to BLEND.
     */
    private static int classify(StructureStart start, StructureManager manager) {
        if (!start.m_73603_()) {
            return NONE;
        }
        Structure structure = start.m_226861_();
        // Jigsaw structures whose projection list, read through the accessor, is empty are never
        // blended.
        if (structure instanceof JigsawStructure jigsaw && ((BlendJigsawAccessor) jigsaw).lf$projection().isEmpty()) {
            return NONE;
        }
        if (decoration(start)) {
            return NONE;
        }
        Registry<Structure> registry = manager.m_220521_().m_175515_(Registries.f_256944_);
        ResourceLocation id = registry.m_7981_(structure);
        if (id != null && BlendConfig.EXCLUDED.get().contains(id.toString())) {
            return NONE;
        }
        GenerationStep.Decoration step = structure.m_226619_();
        TerrainAdjustment adjustment = structure.m_226620_();
        // A structure missing from the registry has no key, so the tag test yields false and only
        // the layout heuristic can mark it as a village.
        boolean village = registry.m_7854_(structure).map(key -> registry.m_246971_(key).m_203656_(StructureTags.f_215889_)).orElse(false)
                || villageLayout(start);
        if (village) {
            return step == GenerationStep.Decoration.SURFACE_STRUCTURES
                    && (adjustment == TerrainAdjustment.BEARD_THIN || adjustment == TerrainAdjustment.BEARD_BOX)
                    ? VILLAGE : NONE;
        }
        // Only surface and underground structure steps qualify, and buried structures are
        // excluded.
        if ((step != GenerationStep.Decoration.SURFACE_STRUCTURES && step != GenerationStep.Decoration.UNDERGROUND_STRUCTURES)
                || adjustment == TerrainAdjustment.BURY) {
            return NONE;
        }
        // A start made of exactly one desert-pyramid piece gets its own kind.
        if (start.m_73602_().size() == 1 && start.m_73602_().get(0) instanceof DesertPyramidPiece) {
            return PYRAMID;
        }
        return compactRigid(start) ? BLEND : NONE;
    }

    /**
     * Resolves the element's template through the accessor, passing the template source held by
     * the piece.
     */
    static StructureTemplate template(PoolElementStructurePiece piece) {
        return ((BlendElementAccessor) piece.m_209918_()).lf$template(((BlendPieceAccessor) piece).lf$templates());
    }

    /**
     * Returns the element only for a pool piece with RIGID projection whose element is a
     * SinglePoolElement, subclasses included, and null otherwise; callers cast the piece to
     * PoolElementStructurePiece only after a non-null result.
     */
    static SinglePoolElement rigid(StructurePiece piece) {
        return piece instanceof PoolElementStructurePiece pool
                && pool.m_209918_().m_210539_() == StructureTemplatePool.Projection.RIGID
                && pool.m_209918_() instanceof SinglePoolElement single
                ? single : null;
    }

    /**
     * True only when every piece is rigid, its element's class is exactly SinglePoolElement or
     * LegacySinglePoolElement, its processor list is empty and Shapes judges its template as
     * decoration; a start with no pieces returns false.
     */
    private static boolean decoration(StructureStart start) {
        if (start.m_73602_().isEmpty()) {
            return false;
        }
        for (StructurePiece piece : start.m_73602_()) {
            SinglePoolElement single = rigid(piece);
            if (single == null
                    || (single.getClass() != SinglePoolElement.class && single.getClass() != LegacySinglePoolElement.class)
                    || !((BlendElementAccessor) single).lf$processors().m_203334_().m_74425_().isEmpty()
                    || !Shapes.decoration(template((PoolElementStructurePiece) piece))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts a piece as a building when it is rigid, m_72647_ is non-negative, m_71057_ is at
     * least 4, width and depth are at least 4 and the long side is at most twice the short side,
     * so 6x12 passes and 6x13 fails.
     */
    private static boolean villageLayout(StructureStart start) {
        List<BoundingBox> buildings = new ArrayList<>();
        for (StructurePiece piece : start.m_73602_()) {
            if (!(piece instanceof PoolElementStructurePiece pool)
                    || pool.m_209918_().m_210539_() != StructureTemplatePool.Projection.RIGID || pool.m_72647_() < 0) {
                continue;
            }
            BoundingBox box = piece.m_73547_();
            int width = box.m_71056_();
            int depth = box.m_71058_();
            if (box.m_71057_() >= 4 && width >= 4 && depth >= 4 && Math.max(width, depth) <= 2 * Math.min(width, depth)) {
                buildings.add(box);
            }
        }
        // At least four buildings are needed, and they must not form a single touching cluster;
        // the four-box minimum also keeps connected() from seeing an empty list.
        if (buildings.size() < 4 || connected(buildings)) {
            return false;
        }
        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int compact = 0;
        int largest = 0;
        for (BoundingBox box : buildings) {
            int area = box.m_71056_() * box.m_71058_();
            minX = Math.min(minX, box.m_162395_());
            maxX = Math.max(maxX, box.m_162399_());
            minZ = Math.min(minZ, box.m_162398_());
            maxZ = Math.max(maxZ, box.m_162401_());
            largest = Math.max(largest, area);
            if (area <= 256) {
                compact++;
            }
        }
        int spanX = maxX - minX + 1;
        int spanZ = maxZ - minZ + 1;
        // Example: a 60x30 spread has an area of 1800, so the largest building must stay under 600
        // and at least three buildings must be 256 or smaller. The long casts keep the product
        // from overflowing.
        return compact >= 3
                && Math.max(spanX, spanZ) >= 48
                && Math.min(spanX, spanZ) >= 24
                && largest * 3L < (long) spanX * spanZ;
    }

    /**
     * Depth-first search from box 0 over the touching relation; each index is pushed at most once,
     * so a stack sized to the list cannot overflow. Returns true when every box was reached. The
     * list must be non-empty.
     */
    private static boolean connected(List<BoundingBox> boxes) {
        boolean[] seen = new boolean[boxes.size()];
        int[] stack = new int[boxes.size()];
        int top = 0;
        int reached = 1;
        seen[0] = true;
        stack[top++] = 0;
        while (top > 0) {
            BoundingBox box = boxes.get(stack[--top]);
            for (int other = 0; other < boxes.size(); other++) {
                if (seen[other] || !touching(box, boxes.get(other))) {
                    continue;
                }
                seen[other] = true;
                stack[top++] = other;
                reached++;
            }
        }
        return reached == boxes.size();
    }

    /**
     * Boxes touch when they overlap on one axis and overlap or sit directly next to each other on
     * the other; x 0..5 and x 6..9 are near on X, so they touch if their Z ranges overlap.
     */
    private static boolean touching(BoundingBox a, BoundingBox b) {
        boolean overlapX = a.m_162395_() <= b.m_162399_() && b.m_162395_() <= a.m_162399_();
        boolean overlapZ = a.m_162398_() <= b.m_162401_() && b.m_162398_() <= a.m_162401_();
        boolean nearX = a.m_162395_() <= b.m_162399_() + 1 && b.m_162395_() <= a.m_162399_() + 1;
        boolean nearZ = a.m_162398_() <= b.m_162401_() + 1 && b.m_162398_() <= a.m_162401_() + 1;
        return (overlapX && nearZ) || (overlapZ && nearX);
    }

    /**
     * Returns false as soon as any piece is not rigid. Otherwise a true result means the start is
     * compact enough to blend.
     */
    private static boolean compactRigid(StructureStart start) {
        if (start.m_73602_().isEmpty()) {
            return false;
        }
        int minX = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        int substantial = 0;
        int small = 0;
        int largest = 0;
        for (StructurePiece piece : start.m_73602_()) {
            if (rigid(piece) == null) {
                return false;
            }
            BoundingBox box = piece.m_73547_();
            int area = box.m_71056_() * box.m_71058_();
            // Pieces with an area under 16 are left out of the counts and the span.
            if (area < 16) {
                continue;
            }
            substantial++;
            largest = Math.max(largest, area);
            if (area <= 256) {
                small++;
            }
            minX = Math.min(minX, box.m_162395_());
            minZ = Math.min(minZ, box.m_162398_());
            maxX = Math.max(maxX, box.m_162399_());
            maxZ = Math.max(maxZ, box.m_162401_());
        }
        int spanX = maxX - minX + 1;
        int spanZ = maxZ - minZ + 1;
        // Any single condition makes the start compact. If no piece is substantial, the first test
        // succeeds before the still-extreme min and max values are used. Example: 10 substantial
        // pieces with only 3 small ones return true through small < 4.
        return substantial < 6
                || small < 4
                || small * 2 < substantial
                || ((spanX < 48 || spanZ < 32) && (spanZ < 48 || spanX < 32))
                || largest * 3L >= (long) spanX * spanZ;
    }

    /**
     * The inexpensive shape checks run first: one rigid surface piece, no side over 24, an area of
     * at most 256, m_162396_ within 8 of the generator's m_6337_, and a SANDSTONE footprint. Only
     * starts that pass them sample columns and cache the result.
     */
    static boolean marine(StructureStart start, NoiseBasedChunkGenerator generator,
                          RandomState random, LevelHeightAccessor level) {
        if (!start.m_73603_()
                || start.m_226861_().m_226619_() != GenerationStep.Decoration.SURFACE_STRUCTURES
                || start.m_73602_().size() != 1) {
            return false;
        }
        StructurePiece piece = start.m_73602_().get(0);
        if (rigid(piece) == null) {
            return false;
        }
        BoundingBox box = piece.m_73547_();
        int spanX = box.m_71056_();
        int spanZ = box.m_71058_();
        if (spanX > 24
                || spanZ > 24
                || spanX * spanZ > 256
                || Math.abs(box.m_162396_() - generator.m_6337_()) > 8
                || !Shapes.footprint(template((PoolElementStructurePiece) piece)).is(Shapes.Footprint.SANDSTONE)) {
            return false;
        }
        Data data = data(start);
        Boolean marine = data.marine;
        if (marine == null) {
            data.marine = marine = marineSite(box, generator, random, level);
        }
        return marine;
    }

    /**
     * Returns true when the centre column is wet; otherwise it checks the four corners two blocks
     * outside the box and needs two of them wet.
     */
    private static boolean marineSite(BoundingBox box, NoiseBasedChunkGenerator generator,
                                      RandomState random, LevelHeightAccessor level) {
        if (Columns.wet(Columns.column(generator, level, random,
                (box.m_162395_() + box.m_162399_()) / 2, (box.m_162398_() + box.m_162401_()) / 2))) {
            return true;
        }
        int wet = 0;
        int checked = 0;
        for (int x : new int[]{box.m_162395_() - 2, box.m_162399_() + 2}) {
            for (int z : new int[]{box.m_162398_() - 2, box.m_162401_() + 2}) {
                if (Columns.wet(Columns.column(generator, level, random, x, z))) {
                    wet++;
                }
                checked++;
                if (wet >= 2) {
                    return true;
                }
                // Stops once the remaining corners cannot bring the count to two; after three dry
                // corners, 0 + 1 < 2 returns false without sampling the fourth.
                if (wet + 4 - checked < 2) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Caches NO_ANCHOR as well, so a start with no usable piece is searched only once.
     */
    static Anchor anchor(StructureStart start, NoiseBasedChunkGenerator generator,
                         LevelHeightAccessor level, RandomState random) {
        Data data = data(start);
        Anchor anchor = data.anchor;
        if (anchor == null) {
            data.anchor = anchor = findAnchor(start, generator, level, random);
        }
        return anchor;
    }

    /**
     * Walks the pieces in order and takes the first one whose footprint and column fit.
     * Underground-step structures use a tighter dry-ground tolerance.
     */
    private static Anchor findAnchor(StructureStart start, NoiseBasedChunkGenerator generator,
                                     LevelHeightAccessor level, RandomState random) {
        boolean entrance = start.m_226861_().m_226619_() == GenerationStep.Decoration.UNDERGROUND_STRUCTURES;
        List<StructurePiece> pieces = start.m_73602_();
        for (int index = 0; index < pieces.size(); index++) {
            if (!(pieces.get(index) instanceof PoolElementStructurePiece piece)
                    || !(piece.m_209918_() instanceof SinglePoolElement)) {
                continue;
            }
            Shapes.Footprint mask = Shapes.footprint(template(piece));
            if (mask.empty()
                    || (!mask.is(Shapes.Footprint.VERTICAL) && !(mask.is(Shapes.Footprint.SOLID) && mask.is(Shapes.Footprint.BROAD)))
                    || looseWoodAfloat(start, index, mask, generator, level, random)) {
                continue;
            }
            BoundingBox box = piece.m_73547_();
            long pair = Columns.column(generator, level, random,
                    (box.m_162395_() + box.m_162399_()) / 2, (box.m_162398_() + box.m_162401_()) / 2);
            int water = Columns.surface(pair);
            int ground = Columns.floor(pair);
            // A floor at or below the m_141937_ bound ends the search for the whole start instead
            // of trying the next piece.
            if (ground <= level.m_141937_()) {
                return NO_ANCHOR;
            }
            int foundationY = piece.m_72646_().m_123342_() + mask.layer;
            int baseY = foundationY - 1;
            // A column counts as wet when its water surface lies more than 2 above the floor. A
            // SOLID footprint with a dry centre is also tested at its four corners.
            boolean wet = water - ground > 2;
            if (!wet && mask.is(Shapes.Footprint.SOLID)) {
                wet = Columns.wet(Columns.column(generator, level, random, box.m_162395_(), box.m_162398_()))
                        || Columns.wet(Columns.column(generator, level, random, box.m_162395_(), box.m_162401_()))
                        || Columns.wet(Columns.column(generator, level, random, box.m_162399_(), box.m_162398_()))
                        || Columns.wet(Columns.column(generator, level, random, box.m_162399_(), box.m_162401_()));
            }
            // A piece that is not VERTICAL is only usable when it is wet, SOLID and BROAD
            // together.
            if (!mask.is(Shapes.Footprint.VERTICAL) && !(wet && mask.is(Shapes.Footprint.SOLID) && mask.is(Shapes.Footprint.BROAD))) {
                continue;
            }
            if (mask.is(Shapes.Footprint.OPEN) && !wet) {
                continue;
            }
            // Because && binds tighter than ||, this rejects any wet WATERBORNE piece, or a wet
            // piece more than 2 above the floor in an ocean-only structure.
            if (wet && (mask.is(Shapes.Footprint.WATERBORNE) || baseY - ground > 2 && oceanOnly(start.m_226861_()))) {
                return NO_ANCHOR;
            }
            boolean nearSurface = Math.abs(baseY - water) <= 6;
            boolean afloat = wet && nearSurface && baseY >= water - 2 && baseY - ground > 2 && mask.is(Shapes.Footprint.HULL);
            // On dry land, example baseY 70 over ground 60 differs by 10: this is grounded for
            // surface structures (limit 24) but not for entrance structures (limit 6), which
            // therefore get NO_ANCHOR.
            boolean grounded = wet
                    ? (nearSurface && baseY >= water - 2 && baseY - ground <= 48)
                            || (baseY >= ground - 2 && baseY - ground <= 12)
                    : Math.abs(baseY - ground) <= (entrance ? 6 : 24);
            return afloat || !grounded
                    ? NO_ANCHOR : new Anchor(true, foundationY, wet, lift(piece, mask));
        }
        return NO_ANCHOR;
    }

    /**
     * False unless the terrain adjustment is NONE and m_203632_ is not 0; then every listed biome
     * must carry one of the two biome tags.
     */
    private static boolean oceanOnly(Structure structure) {
        if (structure.m_226620_() != TerrainAdjustment.NONE || structure.m_226559_().m_203632_() == 0) {
            return false;
        }
        for (Holder<Biome> biome : structure.m_226559_()) {
            if (!biome.m_203656_(BiomeTags.f_207603_)
                    && !biome.m_203656_(BiomeTags.f_207602_)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The element's class must be exactly SinglePoolElement, and every processor must be a
     * BlockIgnoreProcessor that returns an air block unchanged (non-null) when given one at the
     * origin; an empty processor list gives true.
     */
    static boolean placesAir(PoolElementStructurePiece piece) {
        if (piece.m_209918_().getClass() != SinglePoolElement.class) {
            return false;
        }
        StructureTemplate.StructureBlockInfo air = new StructureTemplate.StructureBlockInfo(
                BlockPos.f_121853_, Blocks.f_50016_.m_49966_(), null);
        for (StructureProcessor processor : ((BlendElementAccessor) piece.m_209918_())
                .lf$processors().m_203334_().m_74425_()) {
            if (!(processor instanceof BlockIgnoreProcessor ignore)
                    || ignore.m_7382_(null, BlockPos.f_121853_, BlockPos.f_121853_, air, air, null) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clamps m_72647_ minus the footprint layer to 0..1; 3 - 1 gives 1, and 0 - 1 gives 0.
     */
    static int lift(PoolElementStructurePiece piece, Shapes.Footprint mask) {
        return Math.max(0, Math.min(1, piece.m_72647_() - mask.layer));
    }

    /**
     * Only LOOSE_WOOD footprints are evaluated. The piece at index is cast to
     * PoolElementStructurePiece, and the byte cache is sized to the start's piece count when first
     * needed.
     */
    static boolean looseWoodAfloat(StructureStart start, int index, Shapes.Footprint mask,
                                   NoiseBasedChunkGenerator generator, LevelHeightAccessor level,
                                   RandomState random) {
        if (!mask.is(Shapes.Footprint.LOOSE_WOOD)) {
            return false;
        }
        Data data = data(start);
        byte[] wood = data.wood;
        if (wood == null) {
            data.wood = wood = new byte[start.m_73602_().size()];
        }
        if (wood[index] == 0) {
            PoolElementStructurePiece piece = (PoolElementStructurePiece) start.m_73602_().get(index);
            BoundingBox box = piece.m_73547_();
            long pair = Columns.column(generator, level, random,
                    (box.m_162395_() + box.m_162399_()) / 2, (box.m_162398_() + box.m_162401_()) / 2);
            int water = Columns.surface(pair);
            int floor = Columns.floor(pair);
            int baseY = piece.m_72646_().m_123342_() + mask.layer - 1;
            // Afloat means water more than 2 deep, a base no more than 2 below the surface and
            // within 6 of it, and at most 48 above the floor.
            wood[index] = (byte) (water - floor > 2
                    && baseY >= water - 2
                    && Math.abs(baseY - water) <= 6
                    && baseY - floor <= 48 ? 2 : 1);
        }
        return wood[index] == 2;
    }

    /**
     * Samples a grid every 4 blocks starting at the minimum corner: x 0..20 gives 6 columns and z
     * 0..10 gives 3 rows, so 18 samples. The result is cached on the first call, so later calls
     * return it whatever box they pass.
     */
    static int pyramid(StructureStart start, BoundingBox box, NoiseBasedChunkGenerator generator,
                       LevelHeightAccessor level, RandomState random) {
        Data data = data(start);
        Integer base = data.pyramid;
        if (base == null) {
            int columnsX = (box.m_162399_() - box.m_162395_()) / 4 + 1;
            int count = columnsX * ((box.m_162401_() - box.m_162398_()) / 4 + 1);
            int[] xs = new int[count];
            int[] zs = new int[count];
            for (int k = 0; k < count; k++) {
                xs[k] = box.m_162395_() + (k % columnsX) * 4;
                zs[k] = box.m_162398_() + (k / columnsX) * 4;
            }
            int lowest = Integer.MAX_VALUE;
            boolean wet = false;
            for (long pair : Columns.scan(generator, level, random, xs, zs, count)) {
                lowest = Math.min(lowest, Columns.surface(pair));
                wet |= Columns.wet(pair);
            }
            // With any wet sample, the base is one above the higher of m_6337_ and the lowest
            // surface; otherwise the result is DRY.
            data.pyramid = base = wet
                    ? Math.max(generator.m_6337_(), lowest) + 1 : DRY;
        }
        return base;
    }

    static Village village(StructureStart start) {
        Data data = data(start);
        Village village = data.village;
        if (village == null) {
            data.village = village = layout(start);
        }
        return village;
    }

    /**
     * Every piece becomes a protection box, but only rigid pieces with a non-negative m_72647_
     * produce base patches.
     */
    private static Village layout(StructureStart start) {
        List<Box> patches = new ArrayList<>();
        List<Box> protections = new ArrayList<>();
        for (StructurePiece piece : start.m_73602_()) {
            BoundingBox box = piece.m_73547_();
            protections.add(new Box(box.m_162395_(), box.m_162399_(),
                    box.m_162398_(), box.m_162401_(), box.m_162396_()));
            if (rigid(piece) == null || ((PoolElementStructurePiece) piece).m_72647_() < 0) {
                continue;
            }
            PoolElementStructurePiece pool = (PoolElementStructurePiece) piece;
            int delta = pool.m_72647_();
            // Example: a position Y of 64, a box Y of 63 and a delta of 2 give 63 - 1 + 1 = 63.
            int top = Math.min(pool.m_72646_().m_123342_(), box.m_162396_()) - 1 + Math.min(1, delta);
            for (Shapes.Run run : Shapes.villageBase(template(pool), delta)) {
                patches.add(rotate(pool, run, top));
            }
        }
        return new Village(List.copyOf(patches), List.copyOf(protections));
    }

    /**
     * Transforms both ends of the template row with Mirror.NONE, the piece's m_6830_ value and an
     * origin pivot, offsets them by the piece position, then orders the coordinates because the
     * transform can swap or negate them.
     */
    static Box rotate(PoolElementStructurePiece piece, Shapes.Run run, int y) {
        BlockPos a = StructureTemplate.m_74593_(new BlockPos(run.minX(), 0, run.z()),
                Mirror.NONE, piece.m_6830_(), BlockPos.f_121853_).m_121955_(piece.m_72646_());
        BlockPos b = StructureTemplate.m_74593_(new BlockPos(run.maxX(), 0, run.z()),
                Mirror.NONE, piece.m_6830_(), BlockPos.f_121853_).m_121955_(piece.m_72646_());
        return new Box(Math.min(a.m_123341_(), b.m_123341_()), Math.max(a.m_123341_(), b.m_123341_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123343_(), b.m_123343_()), y);
    }
}
