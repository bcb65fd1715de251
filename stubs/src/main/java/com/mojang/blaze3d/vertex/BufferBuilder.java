// Stand-in for Minecraft's BufferBuilder: vertices are accepted, not drawn.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }

    public BufferBuilder m_252986_(Matrix4f pose, float x, float y, float z) { return this; }

    public BufferBuilder() {
    }

    public BufferBuilder(int capacity) {
    }

    @Override
    public BufferBuilder m_5483_(double x, double y, double z) { return this; }

    public BufferBuilder m_6122_(int r, int g, int b, int a) { return this; }

    public BufferBuilder m_7421_(float u, float v) { return this; }

    public void m_5752_() {
    }

    private int nextElementByte;
    private int vertices;
    private int elementIndex;
    private VertexFormatElement currentElement;

    public static class RenderedBuffer {
        public void m_231200_() {
        }
    }

    /**
     * Both return null here, where Minecraft's hand back the finished buffer.
     */
    public BufferBuilder.RenderedBuffer m_231168_() { return null; }
    public BufferBuilder.RenderedBuffer m_231175_() { return null; }
}
