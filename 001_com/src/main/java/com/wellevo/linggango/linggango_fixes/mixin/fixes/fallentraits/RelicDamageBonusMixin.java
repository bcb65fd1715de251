package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import net.kayn.fallen_traits.content.item.curio.FuryOfInfernal;
import net.kayn.fallen_traits.content.item.curio.RageGlove;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** The Rage Glove and Fury of the Infernal pass only the bonus part of their damage multiplier
 *  (multiplier - 1) to {@code multBase}. */
@Mixin(value = {RageGlove.class, FuryOfInfernal.class}, remap = false)
public abstract class RelicDamageBonusMixin {

	@ModifyArg(method = "onHurtTarget", at = @At(value = "INVOKE",
			target = "Ldev/xkmc/l2damagetracker/contents/attack/DamageModifier;multBase(F)Ldev/xkmc/l2damagetracker/contents/attack/DamageModifier;"))
	private float linggango$bonusOnly(float multiplier) {
		// Only the bonus is passed on: 1.5 becomes 0.5, exactly 1 becomes 0, and anything below 1
		// becomes negative.
		return multiplier - 1f;
	}
}
