package com.wellevo.linggango.linggango_fixes.fixes.macabre;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Keeps a living entity's health within its maximum when it joins a server level, since attribute
 * ranges changed by other mods (attributefix among them) can leave saved health above the maximum.
 */
public final class AttributeCompatibilityFix {
    private AttributeCompatibilityFix() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, AttributeCompatibilityFix::onJoin);
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        if (living.m_21223_() > living.m_21233_()) {
            living.m_21153_(living.m_21233_());
        }
    }
}
