package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import net.kayn.fallen_traits.content.traits.legendary.InfernalTrait;
import net.kayn.fallen_traits.content.traits.legendary.RageTrait;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** The Rage and Infernal traits pass only the bonus part of their damage multiplier (multiplier - 1)
 *  to {@code multBase}. */
@Mixin(value = {RageTrait.class, InfernalTrait.class}, remap = false)
public abstract class TraitDamageBonusMixin {

	@ModifyArg(method = "onHurtTarget", at = @At(value = "INVOKE",
			target = "Ldev/xkmc/l2damagetracker/contents/attack/DamageModifier;multBase(F)Ldev/xkmc/l2damagetracker/contents/attack/DamageModifier;"))
	private float linggango$bonusOnly(float multiplier) {
		// Only the bonus is passed on: a multiplier of 1.5 becomes 0.5, exactly 1 becomes 0, and
		// values below 1 go negative.
		return multiplier - 1f;
	}
}
