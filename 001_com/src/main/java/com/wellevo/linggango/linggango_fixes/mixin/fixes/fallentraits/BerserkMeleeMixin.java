package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;
import dev.xkmc.l2hostility.content.traits.base.MobTrait;

import net.kayn.fallen_traits.content.traits.legendary.BerserkTrait;
import net.kayn.fallen_traits.init.FTTraits;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Applies the Berserk attack interval to melee mobs: the vanilla cooldown is clamped down to
 *  {@link BerserkTrait#getIntervalTicks} for the mob's Berserk level. */
@Mixin(MeleeAttackGoal.class)
public abstract class BerserkMeleeMixin {

	/**
	 * The field name is used as it stands; the code treats it as the mob that owns this goal.
	 */
	@Shadow
	@Final
	protected PathfinderMob f_25540_;

	/** Clamps the cooldown from {@code adjustedTickDelay} so it is never slower than the Berserk interval. */
	@ModifyExpressionValue(method = "resetAttackCooldown",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/goal/MeleeAttackGoal;adjustedTickDelay(I)I"))
	private int linggango$berserkCooldown(int original) {
		// Mobs without the trait capability keep the vanilla cooldown, so get() is reached only
		// for mobs that have it.
		if (!MobTraitCap.HOLDER.isProper(f_25540_)) {
			return original;
		}
		int level = MobTraitCap.HOLDER.get(f_25540_).getTraitLevel(FTTraits.BERSERK.get());
		// min only ever shortens the cooldown: original 20 at level 2 gives 10, and original 5
		// stays 5. Level 0 leaves the cooldown as it was.
		return level > 0 ? Math.min(original, BerserkTrait.getIntervalTicks(level)) : original;
	}
}
