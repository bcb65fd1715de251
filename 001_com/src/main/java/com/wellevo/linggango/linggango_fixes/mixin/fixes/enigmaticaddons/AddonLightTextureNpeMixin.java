/*
 * Cancels LightTexture's getNightVisionScaleMix at its head while the client's f_91074_ field is
 * null; otherwise the method runs unchanged.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.enigmaticaddons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LightTexture.class, priority = 1500)
class AddonLightTextureNpeMixin {

	// skips getNightVisionScaleMix while there is no local player
	@Inject(method = "getNightVisionScaleMix", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
	private void linggango$skipWithoutPlayer(float partialTick, CallbackInfo ci) {
		// The test runs on every call, so the method resumes as soon as the field is set.
		if (Minecraft.m_91087_().f_91074_ == null) {
			ci.cancel();
		}
	}
}
