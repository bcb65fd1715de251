/*
 * Cancels ShredderTrait.onHurtTarget at its head and forwards every argument, plus the trait
 * instance, to ShredderSteal.onHit. All Shredder on-hit stealing therefore goes through that one
 * method.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import com.wellevo.linggango.linggango_fixes.fixes.fallentraits.ShredderSteal;

import dev.xkmc.l2damagetracker.contents.attack.AttackCache;
import dev.xkmc.l2hostility.content.logic.TraitEffectCache;

import net.kayn.fallen_traits.content.traits.basic.ShredderTrait;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces Shredder's on-hit handling with {@link ShredderSteal#onHit}. */
@Mixin(value = ShredderTrait.class, remap = false)
public abstract class ShredderCapMixin {

	@Inject(method = "onHurtTarget", at = @At("HEAD"), cancellable = true)
	private void linggango$cappedSteal(int level, LivingEntity mob, AttackCache cache,
			TraitEffectCache cap, CallbackInfo ci) {
		ci.cancel();
		// The cast through Object compiles because the mixin class is unrelated to ShredderTrait;
		// at runtime this is the ShredderTrait instance.
		ShredderSteal.onHit((ShredderTrait) (Object) this, level, mob, cache, cap);
	}
}
