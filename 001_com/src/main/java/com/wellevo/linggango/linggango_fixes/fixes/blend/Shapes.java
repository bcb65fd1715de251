package com.wellevo.linggango.linggango_fixes.fixes.blend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Per-template shape analysis cached on {@link Ducks.Slot}: the decoration gate
 * (plants, trees and small natural outcrops) and the {@link Footprint}.
 * Reads only the template's palettes, never the world. {@link #decoration} is
 * checked first so it can short-circuit {@link #footprint}.
 */
final class Shapes {
    private Shapes() {}

    /**
     * minX and maxX are inclusive bounds on one row z.
     */
    record Run(int minX, int maxX, int z, int y) {}

    static final class Footprint {
        static final int BROAD = 1;     // wide contact patch
        static final int VERTICAL = 2;  // substantial structure well above the ground level
        static final int OPEN = 4;      // sparse at every level
        static final int SOLID = 8;     // dense contact patch
        static final int HULL = 16;     // elongated with a mostly wooden contact patch
        static final int SANDSTONE = 32; // mostly sandstone contact patch
        static final int LOOSE_WOOD = 64; // thin, mostly wooden shell that barely touches the ground level
        static final int WATERBORNE = 128; // water at the ground level under a mostly wooden base
        /**
         * layer -1 and no runs; empty() is true.
         */
        static final Footprint EMPTY = new Footprint(-1, List.of(), List.of(), List.of(), List.of(), 0);

        final int layer;                   // measured ground level (local y)
        final List<Run> runs;              // contact patch at the ground level
        final List<Run> yard;              // non-contact cells one layer up, patios only
        final List<Run> sunken;            // air at the ground level beneath the yard
        final List<Run> body;              // lowest solid block per column at or above the ground level
        final int flags;

        Footprint(int layer, List<Run> runs, List<Run> yard, List<Run> sunken, List<Run> body, int flags) {
            this.layer = layer;
            this.runs = runs;
            this.yard = yard;
            this.sunken = sunken;
            this.body = body;
            this.flags = flags;
        }

        boolean is(int bit) {
            return (flags & bit) != 0;
        }

        boolean empty() {
            return runs.isEmpty();
        }
    }

    /** Lazily-filled analysis cache, hung off the template. A torn read costs one redundant scan. */
    private static final class Cache {
        volatile Boolean decoration;
        volatile Footprint footprint;
        volatile List<Run> ground;   // runs of ground blocks in the bottom layer
        volatile List<Run> rooted;   // whole-footprint runs for templates rooted by logs in the bottom layer
    }

    private static Cache cache(StructureTemplate template) {
        Ducks.Slot slot = (Ducks.Slot) template;
        Cache cache = (Cache) slot.lf$slot();
        // Creation is not atomic; two threads may each install a Cache and one is lost, which only
        // costs a repeat scan.
        if (cache == null) slot.lf$slot(cache = new Cache());
        return cache;
    }

    private static List<StructureTemplate.Palette> palettes(StructureTemplate template) {
        return ((Ducks.Blocks) template).lf$palettes();
    }

    /**
     * Strict decoration gate: palettes non-empty, no entities, no block NBT or
     * block entities, and of a natural form -- a tree, or a small plant or ground
     * outcrop. Anything unrecognized is structure.
     */
    static boolean decoration(StructureTemplate template) {
        Cache cache = cache(template);
        Boolean flag = cache.decoration;
        // The result depends only on the template, so concurrent callers that both compute it
        // store the same value.
        if (flag == null) cache.decoration = flag = classify(template);
        return flag;
    }

    static Footprint footprint(StructureTemplate template) {
        Cache cache = cache(template);
        Footprint footprint = cache.footprint;
        if (footprint == null) cache.footprint = footprint = measure(template);
        return footprint;
    }

    static List<Run> villageBase(StructureTemplate template, int groundDelta) {
        // A negative groundDelta or a decoration template never gets a base. The rooted fallback
        // is tried only when no ground base exists and groundDelta is exactly zero.
        if (groundDelta < 0 || decoration(template)) return List.of();
        Cache cache = cache(template);
        List<Run> ground = cache.ground;
        if (ground == null) cache.ground = ground = groundBase(template);
        if (ground.isEmpty() && groundDelta == 0) {
            List<Run> rooted = cache.rooted;
            if (rooted == null) cache.rooted = rooted = rootedBase(template);
            return rooted;
        }
        return ground;
    }

    private static boolean classify(StructureTemplate template) {
        List<StructureTemplate.Palette> palettes = palettes(template);
        // Empty palettes or any entities always mean structure.
        if (palettes.isEmpty() || !((Ducks.Blocks) template).lf$entities().isEmpty()) return false;
        for (StructureTemplate.Palette palette : palettes)
            for (StructureTemplate.StructureBlockInfo info : palette.m_74652_())
                if (info.f_74677_() != null || info.f_74676_().m_155947_()) return false; // no NBT or block entities
        if (tree(palettes)) {
            for (StructureTemplate.Palette palette : palettes) {
                for (StructureTemplate.StructureBlockInfo info : palette.m_74652_()) {
                    BlockState state = info.f_74676_();
                    if (state.m_60795_()
                            || ground(state, true)
                            || plant(state)
                            || state.m_204336_(BlockTags.f_13106_)
                            || roots(state)) continue;
                    return false; // a foreign block on the tree
                }
            }
            return true;
        }
        // Small templates only: every palette must be a natural outcrop or plant.
        Vec3i cap = template.m_163801_();
        // Decoration that is not a tree must fit within 16 x 32 x 16 and have no zero dimension.
        if (cap.m_123341_() < 1 || cap.m_123342_() < 1 || cap.m_123343_() < 1
                || cap.m_123341_() > 16 || cap.m_123343_() > 16 || cap.m_123342_() > 32) return false;
        for (StructureTemplate.Palette palette : palettes)
            if (!natural(palette.m_74652_(), cap.m_123341_(), cap.m_123342_(), cap.m_123343_())) return false;
        return true;
    }

    /** True if every palette has logs, at least four leaves, and no other solid block except ground at or below the lowest log. */
    private static boolean tree(List<StructureTemplate.Palette> palettes) {
        for (StructureTemplate.Palette palette : palettes) {
            int logs = 0, leaves = 0, log = Integer.MAX_VALUE;
            for (StructureTemplate.StructureBlockInfo info : palette.m_74652_()) {
                // log ends as the lowest y of any f_13106_ block, the bound for the ground check
                // below.
                if (info.f_74676_().m_204336_(BlockTags.f_13106_)) { logs++; log = Math.min(log, info.f_74675_().m_123342_()); }
                if (info.f_74676_().m_204336_(BlockTags.f_13035_)) leaves++;
            }
            if (logs == 0 || leaves < 4) return false;
            for (StructureTemplate.StructureBlockInfo info : palette.m_74652_()) {
                BlockState state = info.f_74676_();
                if (state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_) || roots(state)) continue;
                // Ground blocks are allowed only at or below the lowest log.
                if (info.f_74675_().m_123342_() > log || !ground(state, false)) {
                    if (state.m_280555_()) return false;
                }
            }
        }
        return true;
    }

    /**
     * True if the blocks are plants on at most a thin ground layer, or a small
     * ground mound that narrows upwards and has no gaps.
     */
    private static boolean natural(List<StructureTemplate.StructureBlockInfo> blocks, int sx, int sy, int sz) {
        int canopy = 0, land = 0, leaf = Integer.MAX_VALUE, low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        int minX = sx, maxX = -1, minZ = sz, maxZ = -1;
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            BlockState state = info.f_74676_();
            if (state.m_60795_()) continue;
            BlockPos p = info.f_74675_();
            if (p.m_123341_() < 0 || p.m_123341_() >= sx || p.m_123342_() < 0 || p.m_123342_() >= sy
                    || p.m_123343_() < 0 || p.m_123343_() >= sz) return false;
            if (plant(state)) { canopy++; leaf = Math.min(leaf, p.m_123342_()); continue; }
            if (!ground(state, true)) return false;
            land++; low = Math.min(low, p.m_123342_()); high = Math.max(high, p.m_123342_());
            minX = Math.min(minX, p.m_123341_()); maxX = Math.max(maxX, p.m_123341_());
            minZ = Math.min(minZ, p.m_123343_()); maxZ = Math.max(maxZ, p.m_123343_());
        }
        // Plants pass on their own, or over a ground layer at most two blocks thick whose top is
        // no higher than the lowest plant.
        if (canopy > 0 && (land == 0 || (high - low <= 1 && high <= leaf))) return true;
        // A single flat ground layer with no plants is not a mound; a mound needs at least two
        // layers and at most 64 ground blocks in an 8x4x8 box.
        if (land == 0 || sx > 8 || sz > 8 || sy > 4 || land > 64 || high - low < 1) return false;
        // Each column a contiguous run from the lowest ground layer...
        int[] column = new int[sx * sz];
        int[] slab = new int[high - low + 1];
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            if (!ground(info.f_74676_(), true)) continue;
            // The shift is at most high - low, which the size checks above keep below 4, so the
            // bit always fits an int.
            int bit = 1 << (info.f_74675_().m_123342_() - low);
            int c = info.f_74675_().m_123343_() * sx + info.f_74675_().m_123341_();
            // A second ground block in the same cell and layer rejects the palette.
            if ((column[c] & bit) != 0) return false;
            column[c] |= bit; slab[info.f_74675_().m_123342_() - low]++;
        }
        // Each column is a bitmask of occupied layers counted from low. c & (c + 1) is zero only
        // for masks of the form 2^k - 1, so ground must be contiguous from the lowest layer up:
        // 0b0111 passes, 0b0101 (5 & 6 = 4) and 0b0110 (6 & 7 = 6) fail. An empty column (0)
        // passes.
        for (int c : column) if ((c & (c + 1)) != 0) return false;
        // ...the bottom layer not filling its bounding box, and each layer smaller than the one below.
        if (slab[0] == (maxX - minX + 1) * (maxZ - minZ + 1)) return false;
        // Layer counts must strictly fall going up; 6, 6 fails, 6, 3, 1 passes.
        for (int y = 1; y < slab.length; y++) if (slab[y] >= slab[y - 1]) return false;
        // No row or column may have a gap between occupied cells.
        for (int z = 0; z < sz; z++) if (!span(column, z * sx, 1, sx)) return false;
        for (int x = 0; x < sx; x++) if (!span(column, x, sx, sz)) return false;
        return true;
    }

    /** True if the occupied cells along the line have no gap between them. */
    private static boolean span(int[] column, int start, int step, int length) {
        // rose marks a seen occupied cell and bridged marks a gap after one. Any occupied cell
        // after such a gap fails, so 1,0,1 fails while 0,1,1,0 passes.
        boolean rose = false, bridged = false;
        for (int i = 0; i < length; i++) {
            if (column[start + step * i] == 0) bridged |= rose;
            else if (bridged) return false;
            else rose = true;
        }
        return true;
    }

    // --- the shape scan (cached, static template data only)

    private static Footprint measure(StructureTemplate template) {
        // Decoration short-circuits the scan, so decorations always get EMPTY.
        if (decoration(template)) return Footprint.EMPTY;
        Vec3i size = template.m_163801_();
        int sx = size.m_123341_(), sz = size.m_123343_();
        List<StructureTemplate.Palette> palettes = palettes(template);
        if (sx < 2 || sz < 2 || size.m_123342_() < 1 || palettes.isEmpty()) return Footprint.EMPTY;
        List<StructureTemplate.StructureBlockInfo> blocks = palettes.get(0).m_74652_();

        // The ground level: the lowest layer dense enough to be earth, not scatter.
        int[] counts = new int[Math.min(size.m_123342_(), 8)];
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            int y = info.f_74675_().m_123342_();
            if (y >= 0 && y < counts.length && info.f_74676_().m_280555_()) counts[y]++;
        }
        // The threshold is sx*sz/20 clamped to 4..32: 10x10 needs 5, 5x5 needs 4, 40x40 needs 32.
        int need = Math.max(4, Math.min(32, sx * sz / 20));
        int layer = -1;
        for (int y = 0; y < counts.length && layer < 0; y++) if (counts[y] >= need) layer = y;
        if (layer < 0) return Footprint.EMPTY;

        int area = sx * sz;
        boolean[] ground = new boolean[area], seen = new boolean[area];
        int[] column = new int[area];
        // MAX_VALUE marks a column with no solid block at or above the ground level.
        Arrays.fill(column, Integer.MAX_VALUE);
        int contact = 0, timber = 0, sandstone = 0, woodTall = 0, top = layer;
        int wet = 0, over = 0;
        int reach = 0;
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            BlockPos p = info.f_74675_();
            int y = p.m_123342_();
            boolean in = p.m_123341_() >= 0 && p.m_123341_() < sx && p.m_123343_() >= 0 && p.m_123343_() < sz;
            // The index is used only after the in-bounds check.
            int i = p.m_123343_() * sx + p.m_123341_();
            // reach counts distinct in-plan columns with any block entry, of any state, at or
            // above the ground level.
            if (in && y >= layer && !seen[i]) { seen[i] = true; reach++; }
            BlockState state = info.f_74676_();
            if (!state.m_280555_()) {
                // Water at the ground level.
                if (y == layer && state.m_60819_().m_205070_(FluidTags.f_13131_)) wet++;
                continue;
            }
            boolean wood = state.m_204336_(BlockTags.f_13090_) || state.m_204336_(BlockTags.f_13106_)
                    || state.m_204336_(BlockTags.f_13097_) || state.m_204336_(BlockTags.f_13096_);
            if (y >= layer + 2) {
                over++; top = Math.max(top, y);
                if (wood) woodTall++;
            }
            if (!in) continue;
            if (y >= layer) column[i] = Math.min(column[i], y);
            // ground[] counts each contact cell once, even when the palette lists a cell twice.
            if (y != layer || ground[i]) continue;
            ground[i] = true; contact++;
            if (wood) timber++;
            // A block counts as sandstone by tag f_13029_ or when the m_135815_ of its registry id
            // contains "sandstone".
            if (state.m_204336_(BlockTags.f_13029_)
                    || BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_()
                    .contains("sandstone")) sandstone++;
        }
        // Floored at 1 so the ratio tests below never measure against zero columns.
        reach = Math.max(reach, 1);

        int peak = 0;
        for (int count : counts) peak = Math.max(peak, count);

        int flags = 0;
        // Broad: a large plan whose contact patch is comparable to its reach.
        if (area >= 256 && contact >= Math.max(64, reach / 5)) flags |= Footprint.BROAD;
        if (top >= layer + 3 && over >= Math.max(8, contact / 4)) flags |= Footprint.VERTICAL;
        // peak is the densest of the scanned layers; all must stay under a tenth of reach.
        if (area >= 256 && peak < reach / 10) flags |= Footprint.OPEN;      // sparse at every level
        boolean solid = contact >= Math.max(16, reach / 4);
        if (solid) flags |= Footprint.SOLID;
        // Hull-shaped: elongated at least 3:2, with a mostly wooden contact patch.
        if (2 * Math.max(sx, sz) >= 3 * Math.min(sx, sz) && contact >= 16 && timber * 4 >= contact * 3)
            flags |= Footprint.HULL;
        // A contact patch covering at least a quarter of the plan, three quarters of it sandstone.
        if (contact >= Math.max(16, area / 4) && sandstone >= 16 && sandstone * 4 >= contact * 3)
            flags |= Footprint.SANDSTONE;
        // A low, mostly wooden shell that barely touches the ground level.
        if (area >= 64 && !solid && contact * 2 < reach && top - layer <= 5
                && woodTall >= 8 && over * 2 < reach && woodTall * 3 >= over * 2) flags |= Footprint.LOOSE_WOOD;
        // Water at the ground level under a mostly wooden contact patch.
        if (wet >= 2 && contact > 0 && timber * 4 >= contact * 3) flags |= Footprint.WATERBORNE;

        List<Run> yard = List.of();
        List<Run> sunken = List.of();
        boolean sandstoneRuin = (flags & Footprint.SANDSTONE) != 0
                && sx <= 24 && sz <= 24 && area <= 256;
        // A patio: cells one layer up that are not contact cells, and the air beneath
        // them at the ground level. Small sandstone structures get none.
        if ((flags & (Footprint.BROAD | Footprint.VERTICAL | Footprint.SOLID)) == (Footprint.BROAD | Footprint.VERTICAL | Footprint.SOLID)
                && (flags & (Footprint.OPEN | Footprint.HULL | Footprint.LOOSE_WOOD | Footprint.WATERBORNE)) == 0
                && !sandstoneRuin
                && layer + 1 < size.m_123342_()) {
            boolean[] next = new boolean[area];
            for (StructureTemplate.StructureBlockInfo info : blocks) {
                BlockPos p = info.f_74675_();
                if (p.m_123342_() == layer + 1 && p.m_123341_() >= 0 && p.m_123341_() < sx
                        && p.m_123343_() >= 0 && p.m_123343_() < sz && !info.f_74676_().m_60795_())
                    next[p.m_123343_() * sx + p.m_123341_()] = !ground[p.m_123343_() * sx + p.m_123341_()];
            }
            yard = runs(next, sx, sz);
            boolean[] under = new boolean[area];
            for (StructureTemplate.StructureBlockInfo info : blocks) {
                BlockPos p = info.f_74675_();
                if (p.m_123342_() == layer && p.m_123341_() >= 0 && p.m_123341_() < sx
                        && p.m_123343_() >= 0 && p.m_123343_() < sz && info.f_74676_().m_60795_())
                    under[p.m_123343_() * sx + p.m_123341_()] = next[p.m_123343_() * sx + p.m_123341_()];
            }
            sunken = runs(under, sx, sz);
        }

        List<Run> raw = new ArrayList<>();
        for (int z = 0; z < sz; z++)
            for (int x = 0; x < sx; ) {
                // Adjacent columns merge into one run only when their lowest solid y matches, and
                // Run.y carries that y.
                int ground0 = column[z * sx + x];
                if (ground0 == Integer.MAX_VALUE) { x++; continue; }
                int end = x;
                while (end + 1 < sx && column[z * sx + end + 1] == ground0) end++;
                raw.add(new Run(x, end, z, ground0));
                x = end + 1;
            }
        return new Footprint(layer, runs(ground, sx, sz), yard, sunken, List.copyOf(raw), flags);
    }

    /**
     * The whole footprint, for tall, squarish templates such as large trees whose
     * bottom layer holds only logs and whose solid body rises above it.
     */
    private static List<Run> rootedBase(StructureTemplate template) {
        Vec3i size = template.m_163801_();
        int sx = size.m_123341_(), sz = size.m_123343_();
        int span = Math.max(sx, sz), cross = Math.min(sx, sz), area = sx * sz;
        List<StructureTemplate.Palette> palettes = palettes(template);
        // Rooted bases need a plan at least 5 wide, no more than 2:1, a height of at least max(12,
        // span) and a single palette.
        if (cross < 5 || span > 2 * cross || size.m_123342_() < Math.max(12, span)
                || palettes.size() != 1) return List.of();
        int roots = 0, body = 0, reach = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
        for (StructureTemplate.StructureBlockInfo info : palettes.get(0).m_74652_()) {
            BlockPos p = info.f_74675_();
            if (p.m_123341_() < 0 || p.m_123341_() >= sx || p.m_123343_() < 0 || p.m_123343_() >= sz) continue;
            BlockState state = info.f_74676_();
            if (p.m_123342_() == 0) {
                if (state.m_204336_(BlockTags.f_13106_)) roots++;
                else if (state.m_280555_()) return List.of();   // the bottom layer is a platform
            } else if (p.m_123342_() > 0 && state.m_280555_() && !state.m_204336_(BlockTags.f_13106_)
                    && !state.m_204336_(BlockTags.f_13035_)) {
                body++; reach = Math.min(reach, p.m_123342_()); top = Math.max(top, p.m_123342_());
            }
        }
        // For a 10x10 plan, roots must be 4..25 and the body at least 33 blocks spanning at least
        // 3 layers.
        if (roots<4 ||roots > area / 4 || body < Math.max(32, area / 3)
                || top - reach < 3)
            return List.of();
        boolean[] ground = new boolean[area];
        // Every cell is base, giving one full-width run per row.
        Arrays.fill(ground, true);
        return runs(ground, sx, sz);
    }

    /** Runs of ground blocks in the bottom layer, if they are at least 16 and cover a quarter of it. */
    private static List<Run> groundBase(StructureTemplate template) {
        Vec3i size = template.m_163801_();
        int sx = size.m_123341_(), sz = size.m_123343_();
        List<StructureTemplate.Palette> palettes = palettes(template);
        if (sx < 3 || size.m_123342_() < 3 || sz < 3 || palettes.size() != 1) return List.of();
        boolean[] base = new boolean[sx * sz];
        int cells = 0;
        for (StructureTemplate.StructureBlockInfo info : palettes.get(0).m_74652_()) {
            BlockPos p = info.f_74675_();
            if (p.m_123342_() != 0 || p.m_123341_() < 0 || p.m_123341_() >= sx
                    || p.m_123343_() < 0 || p.m_123343_() >= sz) continue;
            BlockState state = info.f_74676_();
            int i = p.m_123343_() * sx + p.m_123341_();
            // The !base[i] check keeps duplicate entries from counting a cell twice.
            if (!base[i] && (state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_60713_(Blocks.f_50222_)
                || state.m_60713_(Blocks.f_50652_)
                || state.m_60713_(Blocks.f_50079_)
                || state.m_60713_(Blocks.f_50062_)
                || state.m_60713_(Blocks.f_50064_))) {
                base[i] = true;
                cells++;
            }
        }
        // For an 8x8 plan, 16 cells suffice; a 10x10 plan needs 25.
        return cells >= 16 && cells * 4 >= base.length ? runs(base, sx, sz) : List.of();
    }

    private static List<Run> runs(boolean[] open, int sx, int sz) {
        List<Run> runs = new ArrayList<>();
        for (int z = 0; z < sz; z++)
            for (int x = 0; x < sx; ) {
                if (!open[z * sx + x]) { x++; continue; }
                int end = x;
                while (end + 1 < sx && open[z * sx + end + 1]) end++;
                // These runs always carry y = 0; only body runs hold a real height.
                runs.add(new Run(x, end, z, 0));
                x = end + 1;
            }
        // The returned list is immutable.
        return List.copyOf(runs);
    }

    /** A contact block meaning terrain rather than architecture; {@code bed} admits a few more. */
    private static boolean ground(BlockState state, boolean bed) {
        return state.m_204336_(BlockTags.f_144274_)
            || state.m_204336_(BlockTags.f_13061_)
            || state.m_204336_(BlockTags.f_13029_)
            || state.m_60713_(Blocks.f_49994_)
            || state.m_60713_(Blocks.f_50129_)
            || state.m_60713_(Blocks.f_152544_)
            || state.m_60713_(Blocks.f_50127_)
            || state.m_60713_(Blocks.f_50125_)
            || (bed && (state.m_204336_(BlockTags.f_13062_)
                || state.m_60713_(Blocks.f_50062_)
                || state.m_60713_(Blocks.f_50394_)));
    }

    /** Plants, vines, leaves and stems. */
    private static boolean plant(BlockState state) {
        Block block = state.m_60734_();
        return block instanceof BushBlock || block instanceof CactusBlock
            || block instanceof SugarCaneBlock || block instanceof BambooStalkBlock
            || block instanceof BambooSaplingBlock || block instanceof VineBlock
            || block instanceof GrowingPlantBlock || block instanceof CocoaBlock
            || state.m_204336_(BlockTags.f_13035_)
            || state.m_60713_(Blocks.f_152543_);
    }

    /** Root blocks that may belong to a tree. */
    private static boolean roots(BlockState state) {
        return state.m_60713_(Blocks.f_220833_)
            || state.m_60713_(Blocks.f_220834_);
    }
}
