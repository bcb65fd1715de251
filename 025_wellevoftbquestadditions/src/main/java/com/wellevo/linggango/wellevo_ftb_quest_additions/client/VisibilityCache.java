package com.wellevo.linggango.wellevo_ftb_quest_additions.client;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

/**
 * Allocation-free memo for quest visibility results.
 *
 * <p>Entries expire once per 50 ms bucket (one game tick). {@link #usableFor} pins the memo to
 * the client's own team data, so another team instance can never read these entries.
 */
public final class VisibilityCache {
    private static final Long2ByteOpenHashMap CACHE = new Long2ByteOpenHashMap();
    private static final byte UNKNOWN = -1; // marks a missing entry; 0 = false, 1 = true
    /**
     * Long.MIN_VALUE never equals a real bucket, so the first call always clears the map and sets
     * the bucket.
     */
    private static long bucket = Long.MIN_VALUE;

    static {
        // Absent keys return UNKNOWN, so a stored false (0) is distinguishable from a miss.
        CACHE.defaultReturnValue(UNKNOWN);
    }

    private VisibilityCache() {
    }

    private static boolean usableFor(TeamData data) {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        return file != null && data == file.selfTeamData;
    }

    private static void expire() {
        // For example, 1000 ms and 1049 ms share bucket 20.
        long now = System.currentTimeMillis() / 50L;
        if (now != bucket) {
            bucket = now;
            CACHE.clear();
        }
    }

    /**
     * Returns null on a miss or for team data other than the client's own, so callers recompute in
     * both cases.
     */
    public static Boolean lookup(long questId, TeamData data) {
        if (!usableFor(data)) return null;
        expire();
        byte v = CACHE.get(questId);
        return v == UNKNOWN ? null : v == 1;
    }

    public static void store(long questId, TeamData data, boolean visible) {
        if (usableFor(data)) {
            expire();
            CACHE.put(questId, visible ? (byte) 1 : (byte) 0);
        }
    }
}
