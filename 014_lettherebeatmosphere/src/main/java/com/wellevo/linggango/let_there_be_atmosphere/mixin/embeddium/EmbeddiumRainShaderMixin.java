/*
 * Rewrites terrain shader source as it is loaded. Inside loadShader, the string returned by
 * getShaderSource is replaced with a RainRings-patched copy for the opaque block layer's vertex
 * and fragment stages. Every other shader passes through unchanged.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.RainRings;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ShaderLoader.class, remap = false)
public class EmbeddiumRainShaderMixin {
    @ModifyExpressionValue(
        method = "loadShader",
        at = @At(value = "INVOKE",
            target = "Lme/jellysquid/mods/sodium/client/gl/shader/ShaderLoader;getShaderSource(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/String;"),
        require = 0
    )
    private static String linggango$patchRain(String source, @Local(argsOnly = true) ResourceLocation name) {
        // A null source, or any location whose m_135827_ is not "sodium", is returned as it is,
        // and the suffix of m_135815_ alone picks which stage gets patched.
        if (source == null || !"sodium".equals(name.m_135827_())) return source;
        String path = name.m_135815_();
        if (path.endsWith("block_layer_opaque.vsh")) return RainRings.patchVertex(source);
        if (path.endsWith("block_layer_opaque.fsh")) return RainRings.patchFragment(source);
        return source;
    }
}
