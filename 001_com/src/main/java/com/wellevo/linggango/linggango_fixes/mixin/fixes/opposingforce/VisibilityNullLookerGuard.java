/*
 * Cancels the onLivingVisibility event handler at its head when the event has no looking entity,
 * so its body runs only with a non-null looker; require = 1 makes a missed injection a load error.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.opposingforce;

import com.unusualmodding.opposing_force.events.ForgeEvents;

import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ForgeEvents.class, remap = false)
public abstract class VisibilityNullLookerGuard {

	@Inject(method = "onLivingVisibility", at = @At("HEAD"), cancellable = true, require = 1)
	private static void lf$nullLooker(LivingEvent.LivingVisibilityEvent event, CallbackInfo ci) {
		if (event.getLookingEntity() == null) {
			ci.cancel();
		}
	}
}
