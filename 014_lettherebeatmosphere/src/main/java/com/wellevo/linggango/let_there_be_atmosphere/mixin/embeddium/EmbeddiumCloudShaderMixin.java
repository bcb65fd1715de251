package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.ColorGrade;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryClouds;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import me.jellysquid.mods.sodium.client.render.immediate.CloudRenderer;

import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Swaps Embeddium's cloud shader for the far cloud shader while the mod is active and no
 * shader pack is in use. {@code require = 0} so a missing target does not stop the game.
 */
@Mixin(value = CloudRenderer.class, remap = false)
public class EmbeddiumCloudShaderMixin {
    /**
     * This replaces the value read from CloudRenderer's shader field inside render, not the field
     * itself. Embeddium's own shader therefore stays in place for the fallback path.
     */
    @ModifyExpressionValue(
            method = "render",
            require = 0,
            at = @At(value = "FIELD", target = "Lme/jellysquid/mods/sodium/client/render/immediate/CloudRenderer;shader:Lnet/minecraft/client/renderer/ShaderInstance;")
    )
    private ShaderInstance linggango$farCloudShader(ShaderInstance existing) {
        ShaderInstance far = StoryClouds.farCloudShader();
        // Embeddium's shader is kept whenever no far shader is available, the mod is inactive or a
        // shader pack is in use, so a shader pack never gets the swapped shader.
        if (far == null || !DynamicFogHandler.active() || ColorGrade.shaderPackActive()) return existing;
        Diagnostics.once("far clouds stop drawing once fog has faded them, so no outline is left behind");
        return far;
    }
}
