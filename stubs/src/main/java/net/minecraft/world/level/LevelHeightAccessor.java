// Stand-in for Minecraft's LevelHeightAccessor: the lowest y and the height of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141928_();

    int m_141937_();
}
