// Stand-in for Minecraft's (Blaze3D) BufferUploader: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231208_() {
    }
    public static void invalidate() {
    }
    public static void m_231202_(BufferBuilder.RenderedBuffer renderedBuffer) {
    }
}
