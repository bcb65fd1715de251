// Stand-in for Minecraft's NoiseBasedChunkGenerator: its settings, sea level and fluid picker; the base height is the top of its final density.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> settings;
    private final Aquifer.FluidPicker globalFluidPicker = new Aquifer.FluidPicker() { };

    public NoiseBasedChunkGenerator(Holder<NoiseGeneratorSettings> settings) { this.settings = settings; }

    public Holder<NoiseGeneratorSettings> m_224341_() { return settings; }

    public int m_6337_() { return settings.m_203334_().f_64444_(); }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseGeneratorSettings s = settings.m_203334_();
        for (int y = level.m_141937_() + level.m_141928_() - 1; y >= level.m_141937_(); y--) {
            int fy = y;
            DensityFunction.FunctionContext at = new DensityFunction.FunctionContext() {
                @Override
                public int m_207115_() { return x; }

                @Override
                public int m_207114_() { return fy; }

                @Override
                public int m_207113_() { return z; }
            };
            // Only density counts here and the heightmap type is ignored, so over an ocean every
            // type gives the seabed, whereas Minecraft counts the water for surface types.
            if (s.finalDensity().m_207386_(at) > 0.0) return y + 1;
        }
        return level.m_141937_();
    }
}
