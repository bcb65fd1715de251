// Stand-in for Minecraft's NoiseGeneratorSettings: the noise grid, default block and fluid, sea level and the final density.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(NoiseSettings f_64439_, BlockState f_64440_, BlockState f_64441_,
                                     DensityFunction finalDensity, int f_64444_) {
}
