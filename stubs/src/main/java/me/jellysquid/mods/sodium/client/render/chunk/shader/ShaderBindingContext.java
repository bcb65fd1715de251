// Stand-in for Embeddium's ShaderBindingContext: binds a uniform of a chunk shader by name.
package me.jellysquid.mods.sodium.client.render.chunk.shader;

import java.util.function.IntFunction;

import me.jellysquid.mods.sodium.client.gl.shader.uniform.GlUniform;

public interface ShaderBindingContext {
    <U extends GlUniform<?>> U bindUniform(String name, IntFunction<U> factory);
}
