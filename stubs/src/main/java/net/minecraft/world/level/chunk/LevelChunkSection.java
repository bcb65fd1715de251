// Stand-in for Minecraft's LevelChunkSection: only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    public boolean m_188008_() { return false; }
    public boolean m_63002_(Predicate<BlockState> predicate) { return false; }
    public BlockState m_62982_(int i, int i1, int i2) { return null; }
    public boolean hasOnlyAir() { return false; }
    public PalettedContainer<BlockState> getStates() { return null; }
    public BlockState getBlockState(int i, int i1, int i2) { return null; }
    public FluidState m_63007_(int i, int i1, int i2) { return null; }
}
