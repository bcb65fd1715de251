package com.wellevo.lightercitadel.runtime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Purge hooks on a {@code ServerTickRateTracker}, used by {@link ServerLeakGuard}.
 */
public interface TickListAccess {

    /** Removes {@code entity} from the tracker. */
    void lightercitadel$purgeEntity(Entity entity);

    /** Removes the entities belonging to {@code level} from the tracker. */
    void lightercitadel$purgeLevel(Level level);

    /** Clears the tracker's state (used on server stop before cache invalidation). */
    void lightercitadel$purgeAll();
}
