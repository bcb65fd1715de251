/*
 * Adds eight four-float uniforms to the terrain chunk shader for plant sway: wind, camera, gust,
 * flow and four push vectors. The constructor hook binds them all by name. Each setupState calls
 * WindSway.update, bumps its upload counter and copies the WindSway vectors into them. A failure
 * during binding leaves the wind field null, which the upload hook treats as the off switch.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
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
 * Binds the wind sway uniforms to the terrain shader and uploads them each
 * time the shader state is set up.
 */
@Mixin(value = ChunkShaderInterface.class, remap = false)
public class EmbeddiumSwayUniformMixin {

    @Unique private GlUniformFloat4v linggango$wind;
    @Unique private GlUniformFloat4v linggango$camera;
    @Unique private GlUniformFloat4v linggango$gust;
    @Unique private GlUniformFloat4v linggango$flow;
    /**
     * There are four slots, bound as u_LinggangoPush0 to u_LinggangoPush3. WindSway.PUSH must hold
     * at least this many vectors, or the upload loop indexes past its end.
     */
    @Unique private final GlUniformFloat4v[] linggango$push = new GlUniformFloat4v[4];

    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void linggango$bindSway(ShaderBindingContext ctx, ChunkShaderOptions options, CallbackInfo ci) {
        try {
            // Wind is bound first, so any later binding that throws lands in the catch, which
            // clears wind. A non-null wind thus means every uniform below, including all push
            // slots, was bound.
            linggango$wind = (GlUniformFloat4v) (Object) ctx.bindUniform("u_LinggangoWind", GlUniformFloat4v::new);
            linggango$camera = (GlUniformFloat4v) (Object) ctx.bindUniform("u_LinggangoCamera", GlUniformFloat4v::new);
            linggango$gust = (GlUniformFloat4v) (Object) ctx.bindUniform("u_LinggangoGust", GlUniformFloat4v::new);
            linggango$flow = (GlUniformFloat4v) (Object) ctx.bindUniform("u_LinggangoFlow", GlUniformFloat4v::new);
            for (int i = 0; i < linggango$push.length; i++) {
                linggango$push[i] = (GlUniformFloat4v) (Object) ctx.bindUniform("u_LinggangoPush" + i, GlUniformFloat4v::new);
            }
            Diagnostics.once("wind sway uniforms bound to the terrain shader");
        } catch (RuntimeException ignored) {
            // A null wind uniform disables the upload below.
            linggango$wind = null;
            linggango$camera = null;
            linggango$gust = null;
            Diagnostics.once("wind sway could not bind its uniforms, plants stay still");
        }
    }

    @Inject(method = "setupState", at = @At("TAIL"), require = 0)
    private void linggango$uploadSway(CallbackInfo ci) {
        if (linggango$wind == null) {
            return;
        }
        WindSway.update();
        // This counts one for each setupState that actually uploads; nothing is counted when
        // binding failed.
        WindSway.uploads++;
        linggango$wind.set(WindSway.WIND);
        linggango$camera.set(WindSway.CAMERA);
        linggango$gust.set(WindSway.GUST);
        linggango$flow.set(WindSway.FLOW);
        for (int i = 0; i < linggango$push.length; i++) {
            linggango$push[i].set(WindSway.PUSH[i]);
        }
    }
}
