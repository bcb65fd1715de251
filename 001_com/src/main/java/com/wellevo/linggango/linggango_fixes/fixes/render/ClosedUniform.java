package com.wellevo.linggango.linggango_fixes.fixes.render;

/**
 * Implemented on Minecraft's shader Uniform by UniformDoubleCloseFixMixin: tells whether the uniform's
 * buffers were already freed by close().
 */
public interface ClosedUniform {
    boolean linggango$isClosed();
}
