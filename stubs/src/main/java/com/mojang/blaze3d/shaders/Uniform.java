// Stand-in for Mojang's shader Uniform: its value buffers, freed by close(); keeps the floats last set.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix4f;

public class Uniform extends AbstractUniform implements AutoCloseable {
    private final IntBuffer f_85588_;
    private final FloatBuffer f_85589_;

    public Uniform(int count) {
        f_85588_ = IntBuffer.allocate(count);
        f_85589_ = FloatBuffer.allocate(count);
    }

    public void m_5679_(Matrix4f matrix) { values = matrix.get(new float[16]); }

    public void m_5941_(float[] values) { this.values = values.clone(); }

    /** upload: nothing to send without a GL context. */
    public void m_85633_() {
    }

    @Override
    public void close() {
    }
}
