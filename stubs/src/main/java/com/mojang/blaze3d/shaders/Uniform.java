// Stand-in for Mojang's shader Uniform: its value buffers, freed by close().
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Uniform implements AutoCloseable {
    private final IntBuffer f_85588_;
    private final FloatBuffer f_85589_;

    public Uniform(int count) {
        f_85588_ = IntBuffer.allocate(count);
        f_85589_ = FloatBuffer.allocate(count);
    }

    @Override
    public void close() {
    }
}
