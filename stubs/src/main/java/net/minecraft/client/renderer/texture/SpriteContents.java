// Stand-in for Minecraft's SpriteContents: a sprite's size and the alpha of its pixels per frame.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.stream.IntStream;

public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;
    private final boolean[][] transparent;

    /** One frame per entry of {@code transparent}, each {@code width * height} flags, row by row. */
    public SpriteContents(int width, int height, boolean[]... transparent) {
        this(null, width, height, transparent);
    }

    /** A named sprite. */
    public SpriteContents(ResourceLocation name, int width, int height, boolean[]... transparent) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.transparent = transparent;
    }

    /** width */
    public int m_246492_() { return width; }

    /** height */
    public int m_245330_() { return height; }

    /** getUniqueFrames */
    public IntStream m_245638_() { return IntStream.range(0, transparent.length); }

    /** isTransparent */
    public boolean m_245970_(int frame, int x, int y) { return transparent[frame][y * width + x]; }

    /** name */
    public ResourceLocation m_246162_() { return name; }
}
