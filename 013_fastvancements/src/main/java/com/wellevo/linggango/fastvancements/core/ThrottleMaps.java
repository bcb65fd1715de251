package com.wellevo.linggango.fastvancements.core;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helper registry for per-player state maps that need to be purged on logout.
 */
public final class ThrottleMaps {

    /**
     * Copy-on-write lets purge iterate while new mixin instances register their maps.
     */
    private static final List<Map<UUID, ?>> MAPS = new CopyOnWriteArrayList<>();

    private ThrottleMaps() {
    }

    /**
     * Returns the same map so a field can be initialised and tracked in one expression.
     */
    public static <T> Map<UUID, T> track(Map<UUID, T> map) {
        MAPS.add(map);
        return map;
    }

    /**
     * A player absent from a map is a no-op.
     */
    public static void purge(UUID player) {
        for (Map<UUID, ?> map : MAPS) {
            map.remove(player);
        }
    }
}
