/*
 * Binds two four-float rain uniforms when a chunk shader interface is built, and refreshes them
 * from RainRings each time that interface's state is set up. RainRings.bound is set true when the
 * bind succeeds and false when it fails. After a failure both fields are null, so the upload
 * returns at once for that interface.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.RainRings;

import me.jellysquid.mods.sodium.client.gl.shader.uniform.GlUniformFloat4v;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderOptions;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ShaderBindingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChunkShaderInterface.class, remap = false)
public class EmbeddiumRainUniformMixin {
    @Unique private GlUniformFloat4v linggango$rain;
    @Unique private GlUniformFloat4v linggango$rainTex;

    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void linggango$bindRain(ShaderBindingContext context, ChunkShaderOptions options, CallbackInfo ci) {
        try {
            linggango$rain = context.bindUniform("u_LinggangoRain", GlUniformFloat4v::new);
            linggango$rainTex = context.bindUniform("u_LinggangoRainTex", GlUniformFloat4v::new);
            RainRings.bound = true;
            Diagnostics.once("rain ring uniforms bound to the terrain shader");
        } catch (RuntimeException e) {
            linggango$rain = null;
            linggango$rainTex = null;
            RainRings.bound = false;
            Diagnostics.once("rain rings could not bind their uniforms, rain ripples stay on the old wave field");
        }
    }

    /**
     * update runs before both set calls, so RAIN and SPRITE describe the same moment.
     */
    @Inject(method = "setupState", at = @At("TAIL"), require = 0)
    private void linggango$uploadRain(CallbackInfo ci) {
        if (linggango$rain == null) return;
        RainRings.update();
        linggango$rain.set(RainRings.RAIN);
        linggango$rainTex.set(RainRings.SPRITE);
    }
}
