/*
 * Rewrites Embeddium's opaque terrain vertex shader source as it loads, adding wind sway and torch
 * flicker code. The injection replaces the string returned by getShaderSource inside loadShader;
 * require = 0 lets the game start without it if that call is not found. Every other shader source
 * passes through unchanged.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.TorchFlicker;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Patches wind sway and torch flicker into Embeddium's opaque terrain vertex shader, so the
 * uniforms EmbeddiumSwayUniformMixin and EmbeddiumFlickerUniformMixin bind exist.
 */
@Mixin(value = ShaderLoader.class, remap = false)
public class EmbeddiumTerrainShaderMixin {
    @ModifyExpressionValue(
        method = "loadShader",
        at = @At(value = "INVOKE",
            target = "Lme/jellysquid/mods/sodium/client/gl/shader/ShaderLoader;getShaderSource(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/String;"),
        require = 0
    )
    private static String linggango$patchSwayAndFlicker(String source, @Local(argsOnly = true) ResourceLocation name) {
        // A null source is handed back as is, and only shaders in the sodium namespace are
        // touched.
        if (source == null || !"sodium".equals(name.m_135827_())) return source;
        // Matched by path suffix, so the file is patched whatever folder it sits in.
        if (!name.m_135815_().endsWith("block_layer_opaque.vsh")) return source;
        return TorchFlicker.patch(WindSway.patch(source));
    }
}
