// Stand-in for Minecraft's RenderType: a named render state with its vertex format and buffer size.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
                      boolean sort, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.bufferSize = bufferSize;
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean crumbling, boolean sort, CompositeState state) {
        // Drops the state, format, mode and sort flags; Minecraft keeps them for drawing.
        return new RenderType(name, format, mode, bufferSize, crumbling, sort, () -> { }, () -> { }) { };
    }

    /** bufferSize */
    public int m_110507_() { return bufferSize; }

    public static final class CompositeState {
        private CompositeState() {
        }

        /** builder */
        public static Builder m_110628_() { return new Builder(); }

        /**
         * Setters ignore their shard; the built state holds nothing.
         */
        public static final class Builder {
            /** setShaderState */
            public Builder m_173292_(ShaderStateShard shader) { return this; }

            /** setCullState */
            public Builder m_110661_(CullStateShard cull) { return this; }

            /** setWriteMaskState */
            public Builder m_110687_(WriteMaskStateShard mask) { return this; }

            /** setTransparencyState */
            public Builder m_110685_(TransparencyStateShard transparency) { return this; }

            /** setOutputState */
            public Builder m_110675_(OutputStateShard output) { return this; }

            /** setTexturingState */
            public Builder m_110683_(TexturingStateShard texturing) { return this; }

            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
