package com.wellevo.lightercitadel.runtime;

import com.github.alexthe666.citadel.server.tick.ServerTickRateTracker;
import com.github.alexthe666.citadel.server.world.CitadelServerData;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Last-value cache of the {@link CitadelServerData} for one {@link MinecraftServer}.
 */
public final class CitadelDataCache {

    /**
     * The field is volatile so a store on one thread is visible to readers on others. An Entry
     * keeps server and data together in a single read.
     */
    private static volatile Entry cache;

    private record Entry(MinecraftServer server, CitadelServerData data) {}

    private CitadelDataCache() {}

    @Nullable
    public static CitadelServerData lookup(MinecraftServer server) {
        // A local copy makes the check and the read use the same entry even if invalidate runs in
        // between.
        Entry e = cache;
        // Servers are compared by identity, so a new server instance always misses.
        return e != null && e.server == server ? e.data : null;
    }

    public static void store(MinecraftServer server, CitadelServerData data) {
        Entry e = cache;
        // Storing an identical pair again allocates nothing.
        if (e == null || e.server != server || e.data != data) {
            cache = new Entry(server, data);
        }
    }

    /**
     * @return the tracker from the cached server data for {@code server}, or Citadel's own
     * {@code ServerTickRateTracker.getForServer} result on a miss.
     */
    public static ServerTickRateTracker trackerFor(MinecraftServer server) {
        CitadelServerData data = lookup(server);
        if (data != null) {
            return data.getOrCreateTickRateTracker();
        }
        return ServerTickRateTracker.getForServer(server);
    }

    /**
     * Look up the tracker for {@code server} from cached server data only.
     * <p>
     * Used by {@link ServerLeakGuard}: on a miss the answer is "no tracker, nothing to purge",
     * not "create a tracker".
     */
    @Nullable
    public static ServerTickRateTracker existingTracker(MinecraftServer server) {
        CitadelServerData data = lookup(server);
        // A hit can still create a tracker inside the cached data. Only a cache miss returns null.
        return data == null ? null : data.getOrCreateTickRateTracker();
    }

    public static void invalidate() {
        cache = null;
    }
}
