// Stand-in for Minecraft's IntegratedServer: only the members this project calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer extends MinecraftServer {
    private final WorldData worldData = new PrimaryLevelData();

    public WorldData getWorldData() { return worldData; }
}
