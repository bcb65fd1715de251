// Stand-in for Minecraft's TextureAtlasSprite: a sprite's pixels and its UV area in the atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    /** contents */
    public SpriteContents m_245424_() { return contents; }

    public float m_118409_() { return u0; }

    public float m_118410_() { return u1; }

    public float m_118411_() { return v0; }

    public float m_118412_() { return v1; }

    /** getU: u at a position of 0 to 16 across the sprite. */
    public float m_118367_(double at) { return u0 + (u1 - u0) * (float) at / 16f; }

    /** getV */
    public float m_118393_(double at) { return v0 + (v1 - v0) * (float) at / 16f; }

    public int getPixelRGBA(int frame, int x, int y) { return contents.m_245970_(frame, x, y) ? 0 : 0xFFFFFFFF; }
}
