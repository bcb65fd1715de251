// Stand-in for Minecraft's (Blaze3D) GlStateManager: only the members this project calls.
package com.mojang.blaze3d.platform;

import java.nio.IntBuffer;

/**
 * Every call here does nothing, and each gen or lookup returns 0, while Minecraft's issue the GL
 * call and return what OpenGL gives.
 */
public class GlStateManager {
    public static enum DestFactor {
        ONE, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, ZERO
    }

    public static enum SourceFactor {
        DST_COLOR, ONE, SRC_ALPHA, ZERO
    }

    public static int _genTexture() { return 0; }
    public static void _bindTexture(int i) {
    }
    public static void _texParameter(int i, int i1, int i2) {
    }
    public static void _texImage2D(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, IntBuffer intBuffer) {
    }
    public static int _glGenVertexArrays() { return 0; }
    public static void _glBindVertexArray(int i) {
    }
    public static void _activeTexture(int i) {
    }
    public static int _glGetUniformLocation(int i, String string) { return 0; }
    public static void _glBindFramebuffer(int i, int i1) {
    }
    public static void _viewport(int i, int i1, int i2, int i3) {
    }
    public static void _clearColor(float f, float f1, float f2, float f3) {
    }
    public static int glGenFramebuffers() { return 0; }
    public static void _glFramebufferTexture2D(int i, int i1, int i2, int i3, int i4) {
    }
    public static void _deleteTexture(int i) {
    }
    public static void _glBlitFrameBuffer(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
    }
    public static void _pixelStore(int i, int i1) {
    }
    public static void _clearDepth(double d) {
    }
    public static void _glUniform1i(int i, int i1) {
    }
    public static void _clear(int i, boolean flag) {
    }
}
