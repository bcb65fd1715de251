// Stand-in for Minecraft's NoiseSettings: the noise grid's vertical range and cell size.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;

public record NoiseSettings(int f_158688_, int f_64508_, int cellWidth, int cellHeight) {
    public int m_189213_() { return cellWidth; }

    public int m_189212_() { return cellHeight; }

    /** clampToHeightAccessor: the vertical range cut to the level's. */
    public NoiseSettings m_224530_(LevelHeightAccessor level) {
        int minY = Math.max(f_158688_, level.m_141937_());
        int maxY = Math.min(f_158688_ + f_64508_, level.m_141937_() + level.m_141928_());
        return new NoiseSettings(minY, maxY - minY, cellWidth, cellHeight);
    }
}
