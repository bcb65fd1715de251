/*
 * Injects into another mixin's redirectCritParticle handler on AbstractArrow through MixinSquared
 * and cancels it at its head for StratoArrow instances, so that handler does nothing for them.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.opposingforce;

import com.bawnorton.mixinsquared.TargetHandler;
import com.unusualmodding.opposing_force.entity.projectile.StratoArrow;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 1500 is above the default 1000, so this mixin applies after the one whose handler it
 * targets.
 */
@Mixin(value = AbstractArrow.class, priority = 1500)
public abstract class StratoArrowCritParticle {

	@TargetHandler(mixin = "net.goo.brutality.mixin.AbstractArrowMixin", name = "redirectCritParticle")
	@Inject(method = "@MixinSquared:Handler",
		at = @At("HEAD"),
		cancellable = true,
		require = 0)
	private void lf$skipStratoCrit(Level level, ParticleOptions particle, double x, double y, double z,
		double xSpeed, double ySpeed, double zSpeed, CallbackInfo ci) {
		if ((Object)this instanceof StratoArrow) {
			ci.cancel();
		}
	}
}
