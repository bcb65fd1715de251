package com.wellevo.lightercitadel.runtime;

import com.github.alexthe666.citadel.server.tick.ServerTickRateTracker;
import com.wellevo.lightercitadel.LighterCitadelConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Purges entity references from the server's {@link ServerTickRateTracker} when entities
 * leave a level, when a level unloads and when the server stops.
 */
public final class ServerLeakGuard {

    /**
     * Handlers are instance methods, so this instance has to be registered on the event bus.
     */
    public static final ServerLeakGuard INSTANCE = new ServerLeakGuard();

    private ServerLeakGuard() {}

    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!LighterCitadelConfig.purgeUnloadedEntities) return;
        Level level = event.getLevel();
        // Client-side levels are ignored.
        if (!(level instanceof ServerLevel server)) return;
        // Only purge from an already cached tracker; never create one here.
        ServerTickRateTracker tracker = CitadelDataCache.existingTracker(server.m_7654_());
        // An entity purge is skipped when no special tick entities are tracked.
        if (tracker == null || tracker.specialTickRateEntities.isEmpty()) return;
        ((TickListAccess) (Object) tracker).lightercitadel$purgeEntity(event.getEntity());
    }

    @SubscribeEvent
    public void onLevelUnload(LevelEvent.Unload event) {
        if (!LighterCitadelConfig.purgeUnloadedEntities) return;
        if (!(event.getLevel() instanceof ServerLevel server)) return;
        ServerTickRateTracker tracker = CitadelDataCache.existingTracker(server.m_7654_());
        // Unlike the entity purge, this runs even when the special entity list is empty.
        if (tracker == null) return;
        ((TickListAccess) (Object) tracker).lightercitadel$purgeLevel(server);
    }

    /**
     * Purges everything the tracker holds and drops the cached server data so the next
     * server starts from a clean slate.
     */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // This runs regardless of purgeUnloadedEntities.
        ServerTickRateTracker tracker = CitadelDataCache.existingTracker(event.getServer());
        if (tracker != null) {
            ((TickListAccess) (Object) tracker).lightercitadel$purgeAll();
        }
        // This must come after the purge, because existingTracker finds the tracker only through
        // this cache.
        CitadelDataCache.invalidate();
    }
}
