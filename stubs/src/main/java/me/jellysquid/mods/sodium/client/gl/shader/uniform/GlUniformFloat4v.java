// Stand-in for Embeddium's GlUniformFloat4v: a vec4 uniform; keeps the last value set.
package me.jellysquid.mods.sodium.client.gl.shader.uniform;

public class GlUniformFloat4v extends GlUniform<float[]> {
    private float[] value;

    public GlUniformFloat4v(int index) { super(index); }

    @Override
    public void set(float[] value) { this.value = value; }

    public float[] value() { return value; }
}
