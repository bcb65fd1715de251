// Stand-in for Citadel's CitadelServerData: per-server saved data holding the tick-rate tracker.
package com.github.alexthe666.citadel.server.world;

import java.util.Map;
import java.util.WeakHashMap;

import com.github.alexthe666.citadel.server.tick.ServerTickRateTracker;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class CitadelServerData extends SavedData {
    private static final Map<MinecraftServer, CitadelServerData> DATA = new WeakHashMap<>();
    private ServerTickRateTracker tickRateTracker;

    /**
     * Kept in an in-memory map here, not in the overworld's saved data as Citadel does.
     */
    public static CitadelServerData get(MinecraftServer server) { return DATA.computeIfAbsent(server, s -> new CitadelServerData()); }

    public ServerTickRateTracker getOrCreateTickRateTracker() {
        if (tickRateTracker == null) tickRateTracker = new ServerTickRateTracker();
        return tickRateTracker;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) { return tag; }
}
