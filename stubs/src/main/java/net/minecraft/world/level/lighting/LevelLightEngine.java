// Stand-in for Minecraft's LevelLightEngine: which sections have light data.
package net.minecraft.world.level.lighting;

import net.minecraft.core.SectionPos;

public class LevelLightEngine {
    public boolean m_284439_(SectionPos section) { return true; }

    public boolean lightOnInSection(SectionPos section) { return m_284439_(section); }
}
