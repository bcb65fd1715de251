// Stand-in for Mojang's VertexConsumer: where vertices are written.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** endVertex */
    void m_5752_();

    /** vertex(pose, x, y, z) */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }

    /** color(float) */
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }

    /** uv */
    default VertexConsumer m_7421_(float u, float v) { return this; }
}
