// Stand-in for Minecraft's Rect2i: an integer rectangle.
package net.minecraft.client.renderer;

public class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int m_110085_() { return x; }

    public int m_110086_() { return y; }

    public int m_110090_() { return width; }

    public int m_110091_() { return height; }

    /** contains */
    public boolean m_110087_(int px, int py) { return px >= x && px <= x + width && py >= y && py <= y + height; }
}
