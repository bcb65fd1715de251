/*
 * Forces AddonEventHandler's check method to answer false before its own body runs.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.enigmaticaddons;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "auviotre.enigmatic.addon.handlers.AddonEventHandler", remap = false)
class AddonInventoryWipeMixin {

	// check always answers false, so nothing it gates ever runs
	@Inject(method = "check", at = @At("HEAD"), cancellable = true, require = 0)
	private void linggango$neverWipe(CallbackInfoReturnable<Boolean> cir) {
		// Setting a return value on a cancellable callback cancels the method, and require = 0
		// leaves this inert if check is absent.
		cir.setReturnValue(false);
	}
}
