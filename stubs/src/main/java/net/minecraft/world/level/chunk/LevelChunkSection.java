// Stand-in for Minecraft's LevelChunkSection: a view of one 16x16x16 cube of a level's blocks.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    private final Level level;
    private final int x0;
    private final int y0;
    private final int z0;

    public LevelChunkSection(Level level, int sectionX, int sectionY, int sectionZ) {
        this.level = level;
        this.x0 = sectionX << 4;
        this.y0 = sectionY << 4;
        this.z0 = sectionZ << 4;
    }

    /** hasOnlyAir */
    public boolean m_188008_() { return !m_63002_(state -> !state.m_60795_()); }
    /** maybeHas: whether a block set in this section matches. */
    public boolean m_63002_(Predicate<BlockState> predicate) {
        // Tests only the positions the level reports for this section, so the answer is exact,
        // while Minecraft's check looks at the palette and can report a state no longer present.
        for (BlockPos pos : level.setPositions(x0 >> 4, y0 >> 4, z0 >> 4)) if (predicate.test(level.m_8055_(pos))) return true;
        return false;
    }
    public BlockState m_62982_(int x, int y, int z) { return level.m_8055_(new BlockPos(x0 + x, y0 + y, z0 + z)); }
    public boolean hasOnlyAir() { return m_188008_(); }
    public PalettedContainer<BlockState> getStates() { return new PalettedContainer<>(this::m_63002_); }
    public BlockState getBlockState(int x, int y, int z) { return m_62982_(x, y, z); }
    public FluidState m_63007_(int x, int y, int z) { return m_62982_(x, y, z).m_60819_(); }
}
