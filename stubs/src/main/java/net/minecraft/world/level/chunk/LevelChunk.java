// Stand-in for Minecraft's LevelChunk: a view of one 16x16 column of a client level's blocks, in sections.
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.BlockGetter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk implements BlockGetter {
    private final ClientLevel level;
    private final int chunkX;
    private final int chunkZ;
    private final LevelChunkSection[] sections;

    public LevelChunk(ClientLevel level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.sections = new LevelChunkSection[level.getHeight() >> 4];
        // Each section is only a view that reads blocks from the client level on demand;
        // Minecraft's chunks hold their own block and biome storage, and height and biome lookups
        // here also go to the level.
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, chunkX, level.getMinSection() + i, chunkZ);
    }

    /** getSectionsCount */
    public int m_151559_() { return sections.length; }
    public LevelChunkSection m_183278_(int i) { return sections[i]; }
    /** getSectionIndexFromSectionY */
    public int m_151566_(int sectionY) { return sectionY - m_151560_(); }
    public int m_141937_() { return level.m_141937_(); }
    public int m_151558_() { return level.m_151558_(); }
    /** getSectionIndex of a block height */
    public int m_151564_(int y) { return (y >> 4) - m_151560_(); }
    public int m_5885_(Heightmap.Types types, int x, int z) { return level.m_6924_(types, (chunkX << 4) + (x & 15), (chunkZ << 4) + (z & 15)); }
    public LevelChunkSection[] getSections() { return sections; }
    /** getMinSection */
    public int m_151560_() { return level.getMinSection(); }
    /** getNoiseBiome, in quarter-block coordinates */
    public Holder<Biome> m_203495_(int x, int y, int z) { return level.m_204166_(new BlockPos(x << 2, y << 2, z << 2)); }
    public BlockState m_8055_(BlockPos blockPos) { return level.m_8055_(blockPos); }
}
