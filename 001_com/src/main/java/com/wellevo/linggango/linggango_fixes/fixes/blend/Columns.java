/*
 * Finds, for given x and z block columns, the highest y that the world-generation surface
 * heightmap test accepts and the highest y that the ocean-floor test accepts. It samples terrain
 * noise only, with structures replaced by the empty marker. Both heights travel as one long built
 * by pack and read back by surface and floor, and wet compares them. scan groups points by noise
 * cell so each cell column is sampled once for all of its points, and column wraps scan for a
 * single point.
 */
package com.wellevo.linggango.linggango_fixes.fixes.blend;

import com.wellevo.linggango.linggango_fixes.mixin.structure.BlendNoiseChunkInvoker;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseChunk;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

final class Columns
{
    /**
     * Not produced or read in this class; it equals pack(Integer.MIN_VALUE, 0).
     */
    static final long MISSING = Long.MIN_VALUE;

    /**
     * Block tests taken from the heightmap types, so the heights found follow the same rules as
     * those heightmaps.
     */
    private static final Predicate<BlockState> SURFACE = Heightmap.Types.WORLD_SURFACE_WG.m_64299_();
    private static final Predicate<BlockState> FLOOR = Heightmap.Types.OCEAN_FLOOR_WG.m_64299_();

    // The BeardifierMarker enum constant, looked up reflectively, so no structures are sampled.
    private static final DensityFunctions.BeardifierOrMarker NO_STRUCTURES = marker();

    private Columns()
    {
    }

    static long pack(int surface, int floor)
    {
        // Surface goes in the high 32 bits and floor in the low 32; the mask stops a negative
        // floor from sign-extending over the surface, e.g. pack(64, -3) is 0x00000040_FFFFFFFD.
        return (long) surface << 32 | floor & 0xFFFF_FFFFL;
    }

    static int surface(long pair)
    {
        // The arithmetic shift keeps the sign, so a surface of -65 comes back as -65.
        return (int) (pair >> 32);
    }

    static int floor(long pair)
    {
        // The int cast keeps only the low 32 bits, which is exactly the floor, e.g. -3 from the
        // example in pack.
        return (int) pair;
    }

    // More than two blocks between the floor and the surface, i.e. the column is under fluid.
    static boolean wet(long pair)
    {
        // Example: surface 63 and floor 60 differ by 3, so wet; a difference of 2 or less is not.
        return surface(pair) - floor(pair) > 2;
    }

    static long column(NoiseBasedChunkGenerator generator, LevelHeightAccessor level, RandomState random, int x, int z)
    {
        // Each call builds its own NoiseChunk, so many points should go through one scan call to
        // share cell sampling.
        return scan(generator, level, random, new int[] {x}, new int[] {z}, 1)[0];
    }

    // Finds the surface and floor heights of each column by sampling the noise chunk from the top down.
    static long[] scan(NoiseBasedChunkGenerator generator, LevelHeightAccessor level, RandomState random, int[] xs, int[] zs, int count)
    {
        NoiseGeneratorSettings settings = generator.m_224341_().m_203334_();
        NoiseSettings noise = settings.f_64439_().m_224530_(level);

        int width = noise.m_189213_();
        int height = noise.m_189212_();
        // cellMinY times height is the lowest sampled block y (see the y formula below); values
        // -64 and 384 with height 8 give cellMinY -8 and cellsY 48, so y runs from -64 to 319.
        int cellMinY = Math.floorDiv(noise.f_158688_(), height);
        int cellsY = Math.floorDiv(noise.f_64508_(), height);
        // One below the world's minimum, used where nothing was found.
        int absent = level.m_141937_() - 1;

        long[] out = new long[count];
        // Prefilled so early returns report nothing found for every point.
        Arrays.fill(out, pack(absent, absent));

        // Also guards the bounds loop below: with no points the min and max cells would stay at
        // their extremes and cellsX would overflow.
        if (cellsY <= 0 || count == 0)
        {
            return out;
        }

        // Bucketed first, so one fill serves every point in its cell.
        int minCellX = Integer.MAX_VALUE;
        int minCellZ = Integer.MAX_VALUE;
        int maxCellX = Integer.MIN_VALUE;
        int maxCellZ = Integer.MIN_VALUE;

        for (int k = 0; k < count; k++)
        {
            // floorDiv puts negatives in the right cell: with width 4, x = -1 is cell -1, not 0.
            minCellX = Math.min(minCellX, Math.floorDiv(xs[k], width));
            maxCellX = Math.max(maxCellX, Math.floorDiv(xs[k], width));
            minCellZ = Math.min(minCellZ, Math.floorDiv(zs[k], width));
            maxCellZ = Math.max(maxCellZ, Math.floorDiv(zs[k], width));
        }

        int cellsX = maxCellX - minCellX + 1;
        int cellsZ = maxCellZ - minCellZ + 1;
        // head and next form one linked list of point indices per cell, and left counts each
        // cell's points still without a floor.
        int[] head = new int[cellsX * cellsZ];
        int[] left = new int[head.length];
        int[] next = new int[count];
        int[] surfaces = new int[count];
        int[] floors = new int[count];

        Arrays.fill(head, -1);
        Arrays.fill(surfaces, Integer.MIN_VALUE);
        Arrays.fill(floors, Integer.MIN_VALUE);

        for (int k = 0; k < count; k++)
        {
            // Cell index is the x offset times cellsZ plus the z offset, the same layout the
            // sampling loop uses.
            int cell = (Math.floorDiv(xs[k], width) - minCellX) * cellsZ + Math.floorDiv(zs[k], width) - minCellZ;
            next[k] = head[cell];
            head[cell] = k;
            left[cell]++;
        }

        BlockState fallback = settings.f_64440_();
        // The chunk starts at the minimum cell corner and is sized by the larger span so the whole
        // cell rectangle fits; the cast requires the generator to implement Ducks.Fluids.
        NoiseChunk chunk = new NoiseChunk(Math.max(cellsX, cellsZ), random, minCellX * width, minCellZ * width,
                noise, NO_STRUCTURES, settings, ((Ducks.Fluids) generator).lf$fluids(), Blender.m_190153_());

        // Reads the interpolated block state at the current position directly.
        BlendNoiseChunkInvoker states = (BlendNoiseChunkInvoker) (Object) chunk;
        // Lets the x loop stop once every point has a floor, as left[cell] does per cell.
        int remaining = count;

        // The chunk is driven in nested order: prepared once, advanced per x cell, selected per y
        // and z cell, positioned per block y, then per point x and z, with a slice call after each
        // x cell.
        chunk.m_188791_();

        try
        {
            for (int cellX = 0; cellX < cellsX && remaining > 0; cellX++)
            {
                chunk.m_188749_(cellX);

                for (int cellZ = 0; cellZ < cellsZ; cellZ++)
                {
                    int cell = cellX * cellsZ + cellZ;

                    // Cells and the blocks inside them are walked top down, so the first match of
                    // each test is the highest.
                    for (int cellY = cellsY - 1; cellY >= 0 && left[cell] > 0; cellY--)
                    {
                        chunk.m_188810_(cellY, cellZ);

                        for (int inY = height - 1; inY >= 0 && left[cell] > 0; inY--)
                        {
                            int y = (cellMinY + cellY) * height + inY;
                            chunk.m_209191_(y, (double) inY / height);

                            for (int k = head[cell]; k >= 0; k = next[k])
                            {
                                // A point is finished once its floor is set, whether or not a
                                // surface was recorded.
                                if (floors[k] != Integer.MIN_VALUE)
                                {
                                    continue;
                                }

                                // The fraction is the position inside the cell: x = -1 with width
                                // 4 gives floorMod 3, fraction 0.75.
                                chunk.m_209230_(xs[k], (double) Math.floorMod(xs[k], width) / width);
                                chunk.m_209241_(zs[k], (double) Math.floorMod(zs[k], width) / width);

                                BlockState state = states.lf$state();

                                // Where the chunk yields no state, the settings' block stands in.
                                if (state == null)
                                {
                                    state = fallback;
                                }

                                // Only the first, highest surface match is kept.
                                if (surfaces[k] == Integer.MIN_VALUE && SURFACE.test(state))
                                {
                                    surfaces[k] = y;
                                }

                                if (FLOOR.test(state))
                                {
                                    // The first floor match finishes the point and lowers both
                                    // counters once.
                                    floors[k] = y;
                                    left[cell]--;
                                    remaining--;
                                }
                            }
                        }
                    }
                }

                chunk.m_188804_();
            }
        }
        finally
        {
            // Runs even if sampling throws, closing the chunk's sampling.
            chunk.m_209248_();
        }

        for (int k = 0; k < count; k++)
        {
            // Unfound heights become absent, e.g. a minimum of -64 gives -65.
            out[k] = pack(surfaces[k] == Integer.MIN_VALUE ? absent : surfaces[k], floors[k] == Integer.MIN_VALUE ? absent : floors[k]);
        }

        return out;
    }

    /**
     * Throws while Columns initializes if no nested BeardifierMarker class is found, so the class
     * then fails to load instead of running without the marker.
     */
    private static DensityFunctions.BeardifierOrMarker marker()
    {
        for (Class<?> type : DensityFunctions.class.getDeclaredClasses())
        {
            if (type.getSimpleName().equals("BeardifierMarker") && type.getEnumConstants()[0] instanceof DensityFunctions.BeardifierOrMarker marker)
            {
                return marker;
            }
        }

        throw new IllegalStateException("DensityFunctions.BeardifierMarker is gone");
    }
}
