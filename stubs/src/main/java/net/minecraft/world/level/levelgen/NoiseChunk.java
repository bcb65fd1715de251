// Stand-in for Minecraft's NoiseChunk: walks the noise cells of a chunk; the state at the current block comes from the final
// density plus the beardifier (solid above 0, else the default fluid below sea level, else air).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseChunk implements DensityFunction.FunctionContext {
    private final NoiseGeneratorSettings settings;
    private final DensityFunctions.BeardifierOrMarker beardifier;
    private int blockX;
    private int blockY;
    private int blockZ;
    private boolean interpolating;

    public NoiseChunk(int cellCountXZ, RandomState random, int firstNoiseX, int firstNoiseZ, NoiseSettings noise,
                      DensityFunctions.BeardifierOrMarker beardifier, NoiseGeneratorSettings settings,
                      Aquifer.FluidPicker fluidPicker, Blender blender) {
        this.settings = settings;
        this.beardifier = beardifier;
    }

    public void m_188791_() { interpolating = true; }

    /**
     * The cell-stepping calls do nothing here; the position changes only through the three block
     * setters, which ignore the in-cell fraction instead of interpolating between cell corners.
     */
    public void m_188749_(int cellX) {
    }

    public void m_188810_(int cellY, int cellZ) {
    }

    public void m_209191_(int blockY, double inCell) { this.blockY = blockY; }

    public void m_209230_(int blockX, double inCell) { this.blockX = blockX; }

    public void m_209241_(int blockZ, double inCell) { this.blockZ = blockZ; }

    public void m_188804_() {
    }

    public void m_209248_() { interpolating = false; }

    private BlockState getInterpolatedState() {
        double density = settings.finalDensity().m_207386_(this) + beardifier.m_207386_(this);
        if (density > 0.0) return settings.f_64440_();
        // Ignores the fluid picker passed in, so nothing below sea level becomes lava or stays
        // dry, unlike Minecraft's aquifers.
        return blockY < settings.f_64444_() ? settings.f_64441_() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public int m_207115_() { return blockX; }

    @Override
    public int m_207114_() { return blockY; }

    @Override
    public int m_207113_() { return blockZ; }
}
