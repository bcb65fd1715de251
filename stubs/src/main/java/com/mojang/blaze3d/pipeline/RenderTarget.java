// Stand-in for Minecraft's RenderTarget: a framebuffer's size and ids (no GL objects are made).
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    public int f_83920_ = -1;
    public int width;
    public int height;
    public int frameBufferId = -1;
    public int filterMode;
    protected final boolean useDepth;

    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    /** resize: the new size, under both field names. */
    public void m_83941_(int width, int height, boolean clearError) {
        this.f_83915_ = this.width = width;
        this.f_83916_ = this.height = height;
    }

    public void resize(int width, int height, boolean clearError) { m_83941_(width, height, clearError); }

    public int m_83975_() { return 0; }

    public int getColorTextureId() { return m_83975_(); }

    public int m_83980_() { return 0; }

    public int getDepthTextureId() { return m_83980_(); }

    public boolean isStencilEnabled() { return false; }

    public void m_83947_(boolean setViewport) {
    }

    public void bindWrite(boolean setViewport) { m_83947_(setViewport); }
}
