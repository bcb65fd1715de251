package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import net.kayn.fallen_traits.events.FTEvents;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adjusts upstream's Phasewalker roll handlers: the hurt-time handler is skipped entirely, and the attack-time
 *  handler is skipped for projectile hits. */
@Mixin(value = FTEvents.class, remap = false)
public abstract class PhasewalkerRollMixin {

	/** Skips the hurt-time handler so a hit doesn't roll a second time. */
	@Inject(method = "onPlayerHurt", at = @At("HEAD"), cancellable = true)
	private static void linggango$noSecondRoll(LivingHurtEvent event, CallbackInfo ci) {
		// The cancel is unconditional, so this handler never runs for any hit.
		ci.cancel();
	}

	/** Skips the attack-time handler when the direct source is a projectile. */
	@Inject(method = "onPlayerAttacked", at = @At("HEAD"), cancellable = true)
	private static void linggango$projectilesRollOnImpact(LivingAttackEvent event, CallbackInfo ci) {
		// For a ranged hit the direct entity is the projectile, so such hits skip both handlers. A
		// null direct entity fails instanceof, and the handler runs.
		if (event.getSource().getDirectEntity() instanceof Projectile) {
			ci.cancel();
		}
	}
}
