// Stand-in for Minecraft's (Blaze3D) TextureTarget: an off-screen framebuffer of a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        super(useDepth);
        m_83941_(width, height, clearError);
    }

    /**
     * Empty here; Minecraft's version stores the clear colour.
     */
    public void m_83931_(float r, float g, float b, float a) {
    }

    public void m_83936_(int filterMode) { this.filterMode = filterMode; }

    public void setFilterMode(int filterMode) { m_83936_(filterMode); }

    public void m_83930_() {
    }

    public void enableStencil() {
    }

    public void m_83945_(RenderTarget from) {
    }

    public void m_83954_(boolean clearError) {
    }
}
