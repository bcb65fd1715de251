package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.EndSky;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla End sky with the nebula: whenever {@link EndSky} covers the main camera,
 * vanilla's End sky draw is cancelled.
 */
@Mixin(LevelRenderer.class)
public abstract class EndSkyMixin {
    @Inject(method = "renderEndSky", at = @At("HEAD"), cancellable = true, require = 0)
    private void linggango$skipEndSky(PoseStack poseStack, CallbackInfo ci) {
        // Coverage is checked on every call. When the sky isn't covered, vanilla draws as usual.
        // Cancelling at HEAD skips the whole vanilla End sky draw.
        if (!EndSky.covers(Minecraft.m_91087_().f_91063_.m_109153_())) {
            return;
        }
        Diagnostics.once("vanilla End sky replaced by the nebula");
        ci.cancel();
    }
}
