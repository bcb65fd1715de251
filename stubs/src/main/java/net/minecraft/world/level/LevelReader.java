// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader {
    boolean m_5776_();

    boolean m_46805_(BlockPos pos);
}
