package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.LightTint;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DynamicTexture.class)
public abstract class LightmapUploadMixin {

    @Shadow
    public abstract NativeImage m_117991_();

    // Tints the lightmap pixels just before upload. Identity-gated to the tracked lightmap texture so no
    // other dynamic texture is touched.
    @Inject(method = "upload", at = @At("HEAD"))
    private void lta$tintLightmap(CallbackInfo ci) {
        // This compares references, so only the exact instance stored by LightTextureMixin
        // matches. Running at HEAD puts the tint into the pixels about to be uploaded.
        if ((Object) this == LightTint.lightmap) {
            LightTint.apply(this.m_117991_());
        }
    }
}
