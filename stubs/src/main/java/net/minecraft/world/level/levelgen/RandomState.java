// Stand-in for Minecraft's RandomState: the noise sampler of a world.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler() { };

    public Climate.Sampler m_224579_() { return sampler; }
}
