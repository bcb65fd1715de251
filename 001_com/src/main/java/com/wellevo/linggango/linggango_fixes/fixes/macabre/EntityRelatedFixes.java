package com.wellevo.linggango.linggango_fixes.fixes.macabre;

import com.wellevo.linggango.linggango_fixes.fixes.claims.ClaimGuard;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Entity fixes hooked by class on the Forge bus: a mob may not grief inside an FTB Chunks claim that
 * forbids it.
 */
public final class EntityRelatedFixes {
    private EntityRelatedFixes() {
    }

    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        if (entity != null && ClaimGuard.mobGriefingDenied(entity.m_9236_(), entity.m_20183_())) {
            event.setResult(Event.Result.DENY);
        }
    }
}
