// Stand-in for Minecraft's BiomeManager: the biome of each quarter-block cell.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeManager {
    public interface NoiseBiomeSource {
        Holder<Biome> m_203495_(int quartX, int quartY, int quartZ);
    }

    private final NoiseBiomeSource source;

    public BiomeManager(NoiseBiomeSource source) { this.source = source; }

    public Holder<Biome> m_204210_(int quartX, int quartY, int quartZ) { return source.m_203495_(quartX, quartY, quartZ); }
}
