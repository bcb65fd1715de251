// Stand-in for Minecraft's PrimaryLevelData: the world's saved settings, the overworld's weather among them (clear, no rain on the way).
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    @Override
    public ServerLevelData overworldData() { return this; }

    @Override
    public boolean isRaining() { return false; }

    @Override
    public int getClearWeatherTime() { return 0; }

    @Override
    public int getRainTime() { return 0; }
}
