/*
 * Hooks the chunk shader interface so terrain shaders get torch flicker data. The constructor hook
 * binds two uniforms, and every setupState call refreshes TorchFlicker and uploads its arrays. The
 * two fields are either both bound or both cleared, which is why the upload checks only the first
 * one. If binding throws, both fields stay null, the upload does nothing and flames render steady.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.TorchFlicker;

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
public class EmbeddiumFlickerUniformMixin {
    @Unique private GlUniformFloat4v linggango$flameState;
    @Unique private TorchFlicker.Flames linggango$flames;

    /**
     * require = 0 lets loading go on without this hook if the constructor can't be matched, and
     * TAIL runs it after the constructor body has finished.
     */
    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void linggango$bindFlicker(ShaderBindingContext context, ChunkShaderOptions options, CallbackInfo ci) {
        try {
            linggango$flameState = context.bindUniform("u_LinggangoFlameState", GlUniformFloat4v::new);
            linggango$flames = context.bindUniform("u_LinggangoFlames", TorchFlicker.Flames::new);
            TorchFlicker.bound = true;
            Diagnostics.once("torch flicker uniforms bound to the terrain shader");
        } catch (RuntimeException e) {
            linggango$flameState = null;
            linggango$flames = null;
            Diagnostics.once("torch flicker could not bind its uniforms, so flames stay steady");
        }
    }

    /**
     * This runs at the end of every setupState, so TorchFlicker.update moves the flicker forward
     * before this setup's values are uploaded.
     */
    @Inject(method = "setupState", at = @At("TAIL"), require = 0)
    private void linggango$uploadFlicker(CallbackInfo ci) {
        if (linggango$flameState == null) return;
        TorchFlicker.update();
        linggango$flameState.set(TorchFlicker.STATE);
        // flame positions are only uploaded while any flame is active
        if (TorchFlicker.STATE[0] > 0.0F) {
            linggango$flames.set(TorchFlicker.FLAMES);
        }
    }
}
