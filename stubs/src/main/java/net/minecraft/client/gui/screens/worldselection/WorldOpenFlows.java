// Stand-in for Minecraft's WorldOpenFlows: opening a saved world, kept as the last world asked for.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

public class WorldOpenFlows {
    private String levelName;

    /** loadLevel(lastScreen, levelName). */
    public void m_233133_(Screen lastScreen, String levelName) { this.levelName = levelName; }

    /** The save folder name of the world last opened. */
    public String levelName() { return levelName; }
}
