// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();

    boolean m_46805_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);
}
