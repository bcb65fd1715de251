package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import com.wellevo.linggango.linggango_fixes.fallenlib.CakyEntry;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.quavinex.fallen.lib.runtime.forgemod.util.EntityCakyHandler;
import net.quavinex.fallen.lib.util.IObjectCaky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Backs {@link EntityCakyHandler} on each {@link LivingEntity} with a {@code @Unique} store field, resolved
 *  through {@link CakyEntry#resolve}. */
@Mixin(LivingEntity.class)
public abstract class EntityCakyMixin implements EntityCakyHandler {

	// Created lazily on first lookup.
	@Unique private Map<String, CakyEntry> linggango$caky;

	@Override
	public <T> T fallen_lib$getObjectCakyWith(String id, IObjectCaky.Type type,
			IObjectCaky.CakyLoader<Entity, T> loader, IObjectCaky.CakyReviewer<Entity> reviewer) {
		// The store is created on the first lookup, so entities that are never queried hold no
		// map.
		if (linggango$caky == null) {
			linggango$caky = CakyEntry.newStore();
		}
		// The cast through Object is needed because the mixin class is not an Entity at compile
		// time.
		return CakyEntry.resolve(linggango$caky, (Entity) (Object) this, id, type, loader, reviewer);
	}
}
