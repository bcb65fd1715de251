package com.wellevo.lightercitadel.client;

import com.github.alexthe666.citadel.client.tick.ClientTickRateTracker;
import com.wellevo.lightercitadel.LighterCitadelConfig;
import com.wellevo.lightercitadel.runtime.TickListAccess;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side counterpart to {@link TickListAccess}: keeps the cached client tracker's blocked-entity
 * list from holding on to entities that left their level, levels that were unloaded, or anything
 * left over from a session the player logged out of.
 *
 * <p>The handlers only touch a tracker that is already cached; none of them looks one up or creates
 * one.
 */
@Mod.EventBusSubscriber(modid = "lightercitadel", value = Dist.CLIENT)
public final class ClientLeakGuard {

    private ClientLeakGuard() {
    }

    /**
     * Fires for every entity leaving any level, so the cheap checks come before any tracker work.
     */
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!LighterCitadelConfig.purgeUnloadedEntities) {
            return;
        }
        // Only client levels are handled here; server-side leaves never touch the client tracker.
        if (!(event.getLevel() instanceof ClientLevel)) {
            return;
        }
        ClientTickRateTracker tracker = ClientTrackerCache.existing();
        // An empty blocked list has nothing to purge, so the cast and purge call are skipped.
        if (tracker == null || tracker.specialTickRateEntities.isEmpty()) {
            return;
        }
        ((TickListAccess) tracker).lightercitadel$purgeEntity(event.getEntity());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!LighterCitadelConfig.purgeUnloadedEntities) {
            return;
        }
        // Unlike the entity handler, this does not check for an empty list first; purgeLevel
        // returns at once on an empty list.
        if (!(event.getLevel() instanceof ClientLevel level)) {
            return;
        }
        ClientTickRateTracker tracker = ClientTrackerCache.existing();
        if (tracker != null) {
            ((TickListAccess) tracker).lightercitadel$purgeLevel(level);
        }
    }

    /**
     * Not gated on the purge flag: logging out always clears.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Empty the cached tracker's blocked-entity list and the hover animation state so nothing
        // from this session survives into the next login.
        ClientTickRateTracker tracker = ClientTrackerCache.existing();
        if (tracker != null) {
            ((TickListAccess) tracker).lightercitadel$purgeAll();
        }
        // Runs even when no tracker is cached, since the hover state does not depend on one.
        HoverAnimationState.clearAll();
    }
}
