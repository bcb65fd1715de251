/*
 * Ties the lightmap to lightning. The constructor hook records this instance's texture in
 * LightTint.lightmap for LightmapUploadMixin. The head hook on updateLightTexture sets the rebuild
 * flag while Lightning.flash() exceeds 0.003. The sky-darken hook raises the darkening value
 * during a flash.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.LightTint;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Lightning;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightTexture.class)
public abstract class LightTextureMixin {

    @Shadow
    @Final
    private DynamicTexture f_109870_;
    @Shadow
    private boolean f_109873_;

    // Capture the lightmap texture so LightmapUploadMixin can recognize it on upload.
    @Inject(method = "<init>", at = @At("TAIL"))
    private void lta$trackLightmap(GameRenderer gameRenderer, Minecraft minecraft, CallbackInfo ci) {
        // This is a single static slot, so each newly constructed LightTexture overwrites the
        // texture tracked before it.
        LightTint.lightmap = this.f_109870_;
    }

    // Force a lightmap rebuild while a lightning flash is visible.
    @Inject(method = "updateLightTexture", at = @At("HEAD"))
    private void lta$flashRefresh(float partialTick, CallbackInfo ci) {
        // A flash of 0.003 or less does not set the flag, though the darken hook below still
        // changes the value for any positive flash.
        if (Lightning.flash() > 0.003f) {
            this.f_109873_ = true;
        }
    }

    // A lightning flash pushes the sky darkening factor toward 1.0, brightening skylight in the lightmap.
    @ModifyExpressionValue(
            method = "updateLightTexture",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;getSkyDarken(F)F"))
    private float lta$flashDaylight(float darken) {
        float flash = Lightning.flash();
        // The weight is flash times 0.85, capped at 1. For example, a flash of 0.5 gives 0.425,
        // and any flash above roughly 1.18 gives 1.
        return flash > 0.0f ? Mth.m_14179_(Math.min(flash * 0.85f, 1.0f), darken, 1.0f) : darken;
    }
}
