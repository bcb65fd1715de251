/*
 * Passes terrain shader source through WaterShine as it is loaded. Inside loadShader, the result
 * of getShaderSource is swapped for a sheen-patched copy when it is the opaque block layer's
 * vertex or fragment stage.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WaterShine;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ShaderLoader.class, remap = false)
public class EmbeddiumSheenShaderMixin {
    @ModifyExpressionValue(
        method = "loadShader",
        at = @At(value = "INVOKE",
            target = "Lme/jellysquid/mods/sodium/client/gl/shader/ShaderLoader;getShaderSource(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/String;"),
        require = 0
    )
    private static String linggango$patchSheen(String source, @Local(argsOnly = true) ResourceLocation name) {
        // A null source, or a location whose m_135827_ is not "sodium", is returned untouched, and
        // so is any file whose m_135815_ has neither suffix.
        if (source == null || !"sodium".equals(name.m_135827_())) return source;
        String path = name.m_135815_();
        if (path.endsWith("block_layer_opaque.vsh")) return WaterShine.patchSheenVertex(source);
        if (path.endsWith("block_layer_opaque.fsh")) return WaterShine.patchSheenFragment(source);
        return source;
    }
}
