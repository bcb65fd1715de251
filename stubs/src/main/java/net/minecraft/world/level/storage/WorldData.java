// Stand-in for Minecraft's WorldData: only the members this project calls.
package net.minecraft.world.level.storage;

public interface WorldData {
    ServerLevelData overworldData();
}
