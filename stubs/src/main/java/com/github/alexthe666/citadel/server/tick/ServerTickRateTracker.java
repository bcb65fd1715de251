// Stand-in for Citadel's ServerTickRateTracker: the tracker kept in a server's Citadel data.
package com.github.alexthe666.citadel.server.tick;

import com.github.alexthe666.citadel.server.world.CitadelServerData;

import net.minecraft.server.MinecraftServer;

public class ServerTickRateTracker extends TickRateTracker {
    public static ServerTickRateTracker getForServer(MinecraftServer server) {
        return CitadelServerData.get(server).getOrCreateTickRateTracker();
    }
}
