// Stand-in for Minecraft's (Blaze3D) VertexBuffer: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
    public static enum Usage {
        STATIC
    }

    public void close() {
    }
    public void m_85921_() {
    }
    public void m_166882_() {
    }
    public static void m_85931_() {
    }
    public void m_231221_(BufferBuilder.RenderedBuffer renderedBuffer) {
    }
    public VertexBuffer(VertexBuffer.Usage usage) {
    }
}
