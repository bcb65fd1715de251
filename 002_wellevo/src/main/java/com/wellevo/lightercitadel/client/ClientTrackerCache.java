package com.wellevo.lightercitadel.client;

import com.github.alexthe666.citadel.client.tick.ClientTickRateTracker;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Cache of the client tick-rate tracker, keyed by the {@link Minecraft} instance it belongs to.
 *
 * <p>Client and tracker are stored together in one immutable {@link Entry} behind a single volatile
 * field, so every read sees a consistent pair and never a new client with an old tracker.
 */
public final class ClientTrackerCache {

    private record Entry(Minecraft client, ClientTickRateTracker tracker) {
    }

    /**
     * Null until the first store and again after invalidate.
     */
    private static volatile Entry cache;

    private ClientTrackerCache() {
    }

    /** @return the cached tracker if it currently belongs to {@code client}, else null */
    @Nullable
    public static ClientTickRateTracker lookup(Minecraft client) {
        Entry e = cache;
        // Identity comparison: a tracker cached for a different Minecraft instance reads as null
        // here.
        return e != null && e.client == client ? e.tracker : null;
    }

    /** caches {@code (client, tracker)} as one atomic pairing, unless it is already cached */
    public static void store(Minecraft client, ClientTickRateTracker tracker) {
        Entry e = cache;
        // Storing the same pair again writes nothing, so repeated stores cost no volatile write.
        if (e == null || e.client != client || e.tracker != tracker) {
            cache = new Entry(client, tracker);
        }
    }

    /**
     * the cached tracker regardless of client, or null if nothing is cached. Cleanup code uses this
     * so it only ever touches a tracker that has already been cached.
     */
    @Nullable
    public static ClientTickRateTracker existing() {
        Entry e = cache;
        // Deliberately ignores which client the tracker was stored for.
        return e == null ? null : e.tracker;
    }

    /** drops the cached pair */
    public static void invalidate() {
        cache = null;
    }
}
