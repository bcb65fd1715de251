/*
 * Adds two four-float uniforms to the terrain chunk shader. The constructor hook looks both up by
 * name. Each setupState then refreshes GlowTag and writes its glow vector, plus the WindSway
 * camera vector, into them. If binding fails, both fields stay null and uploads are skipped.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GlowTag;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway;

import me.jellysquid.mods.sodium.client.gl.shader.uniform.GlUniformFloat4v;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderOptions;
import me.jellysquid.mods.sodium.client.render.chunk.shader.ShaderBindingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Binds the ore glow and stem pulse uniforms to the terrain shader and
 * uploads them each time the shader state is set up.
 */
@Mixin(value = ChunkShaderInterface.class, remap = false)
public class EmbeddiumGlowUniformMixin {

    @Unique private GlUniformFloat4v linggango$glow;
    @Unique private GlUniformFloat4v linggango$glowCam;

    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void linggango$bindGlow(ShaderBindingContext ctx, ChunkShaderOptions options, CallbackInfo ci) {
        try {
            // This is bound before glowCam, so a throw on the next line also clears this field in
            // the catch. A non-null glow therefore implies a non-null glowCam, which is why the
            // upload tests only glow.
            linggango$glow = (GlUniformFloat4v) (Object) ctx.bindUniform("u_LinggangoGlow", GlUniformFloat4v::new);
            linggango$glowCam = (GlUniformFloat4v) (Object) ctx.bindUniform("u_LinggangoGlowCam", GlUniformFloat4v::new);
            Diagnostics.once("ore glow and stem pulse uniforms bound to the terrain shader");
        } catch (RuntimeException ignored) {
            linggango$glow = null;
            linggango$glowCam = null;
            Diagnostics.once("ore glow and stem pulse could not bind their uniforms, so they stay off");
        }
    }

    @Inject(method = "setupState", at = @At("TAIL"), require = 0)
    private void linggango$uploadGlow(CallbackInfo ci) {
        if (linggango$glow == null) {
            return;
        }
        // GlowTag is refreshed before copying, so each setupState sends current values.
        // WindSway.CAMERA is read as it stands, without calling WindSway.update.
        GlowTag.update();
        linggango$glow.set(GlowTag.GLOW);
        linggango$glowCam.set(WindSway.CAMERA);
    }
}
