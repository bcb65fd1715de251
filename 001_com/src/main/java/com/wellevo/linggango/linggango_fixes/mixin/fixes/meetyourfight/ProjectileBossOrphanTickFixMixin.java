/*
 * Cancels a boss projectile's m_8119_ tick just before superTick when the m_9236_ level answers
 * false to m_5776_ and m_19749_ is null; @Pseudo and zero require/expect tolerate an absent
 * target.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.meetyourfight;

import net.minecraft.world.entity.projectile.Projectile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "lykrast.meetyourfight.entity.ProjectileBossAbstract", remap = false)
public abstract class ProjectileBossOrphanTickFixMixin {

	@Inject(method = "m_8119_()V",
		at = @At(value = "INVOKE", target = "Llykrast/meetyourfight/entity/ProjectileBossAbstract;superTick()V"),
		cancellable = true,
		remap = false,
		require = 0,
		expect = 0)
	private void linggango_fixes$skipOrphanedProjectileTick(CallbackInfo ci) {
		try {
			Projectile self = (Projectile)(Object)this;
			if (!self.m_9236_().m_5776_() && self.m_19749_() == null) {
				ci.cancel();
			}
		} catch (Throwable ignored) {
			// A failure during these checks also cancels, so an exception never escapes the tick.
			ci.cancel();
		}
	}
}
