package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;

import net.kayn.fallen_traits.content.traits.basic.CloneTrait;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Restricts the Clone trait to real mobs: clones, owned entities and summoned/minion mobs never clone. */
@Mixin(value = CloneTrait.class, remap = false)
public abstract class CloneSourceMixin {

	/** Cancels the tick for clones, owned entities, and mobs whose trait cap marks them summoned or minion. */
	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void linggango$onlyRealMobsClone(LivingEntity self, int level, CallbackInfo ci) {
		// getBoolean gives false when the key is absent, so mobs without the flag pass. An owned
		// entity with a null owner UUID still counts as unowned.
		if (self.getPersistentData().getBoolean("fallen_traits_is_clone")
				|| (self instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null)) {
			ci.cancel();
			return;
		}
		// The capability is checked first so get() is called only on mobs that carry it.
		if (MobTraitCap.HOLDER.isProper(self)) {
			MobTraitCap cap = MobTraitCap.HOLDER.get(self);
			if (cap.summoned || cap.minion) {
				ci.cancel();
			}
		}
	}
}
