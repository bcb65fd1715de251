package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GlowTag;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Patches the glow tag hooks into Embeddium's opaque block shaders by transforming the
 * source text the shader loader returns. {@code require = 0} so a missing target is harmless.
 */
@Mixin(value = ShaderLoader.class, remap = false)
public class EmbeddiumGlowShaderMixin {

    @ModifyExpressionValue(
            method = "loadShader",
            require = 0,
            at = @At(value = "INVOKE",
                    target = "Lme/jellysquid/mods/sodium/client/gl/shader/ShaderLoader;getShaderSource(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/String;")
    )
    private static String linggango$patchGlow(String source, @Local(argsOnly = true) ResourceLocation file) {
        // A null source is passed through unchanged. Only files whose m_135827_() equals "sodium"
        // are considered for patching.
        if (source == null || !"sodium".equals(file.m_135827_())) return source;
        String path = file.m_135815_();
        // Files are matched by path suffix. The vertex and fragment halves of the opaque block
        // shader get separate patches, and every other shader source is returned unchanged.
        if (path.endsWith("block_layer_opaque.vsh")) return GlowTag.patchVertex(source);
        if (path.endsWith("block_layer_opaque.fsh")) return GlowTag.patchFragment(source);
        return source;
    }
}
