// Stand-in for Embeddium's GlUniform: a shader uniform bound by its location.
package me.jellysquid.mods.sodium.client.gl.shader.uniform;

public abstract class GlUniform<T> {
    protected final int index;

    protected GlUniform(int index) { this.index = index; }

    public abstract void set(T value);
}
