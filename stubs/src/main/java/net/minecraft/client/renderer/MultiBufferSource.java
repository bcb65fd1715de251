// Stand-in for Minecraft's MultiBufferSource: vertex buffers by render type (nothing is drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder buffer = new BufferBuilder();

        @Override
        public VertexConsumer m_6299_(RenderType type) { return buffer; }
    }
}
