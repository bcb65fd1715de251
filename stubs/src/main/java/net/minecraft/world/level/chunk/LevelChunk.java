// Stand-in for Minecraft's LevelChunk: only the members this project calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk implements BlockGetter {
    public int m_151559_() { return 0; }
    public LevelChunkSection m_183278_(int i) { return null; }
    public int m_151566_(int i) { return 0; }
    public int m_141937_() { return 0; }
    public int m_151558_() { return 0; }
    public int m_151564_(int i) { return 0; }
    public int m_5885_(Heightmap.Types types, int i, int i2) { return 0; }
    public LevelChunkSection[] getSections() { return null; }
    public int m_151560_() { return 0; }
    public Holder<Biome> m_203495_(int i, int i1, int i2) { return null; }
    public BlockState m_8055_(BlockPos blockPos) { return null; }
}
