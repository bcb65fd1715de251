// Stand-in for Minecraft's IntegratedServer: only the members this project calls.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

import net.minecraft.world.level.storage.WorldData;

public class IntegratedServer extends MinecraftServer {
    public WorldData getWorldData() { return null; }
}
