package net.quavinex.fallen.lib.runtime.forgemod.util;

import net.minecraft.world.entity.Entity;
import net.quavinex.fallen.lib.util.IObjectCaky;

/**
 * Implemented on every LivingEntity by EntityCakyMixin: a per-entity cache of values computed from
 * the entity, keyed by id and reloaded when the reviewer's fingerprint changes.
 */
public interface EntityCakyHandler {
    <T> T fallen_lib$getObjectCakyWith(String id, IObjectCaky.Type type,
            IObjectCaky.CakyLoader<Entity, T> loader, IObjectCaky.CakyReviewer<Entity> reviewer);
}
