// Stand-in for Minecraft's BakedQuad: four packed vertices and the sprite they sample.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BakedQuad {
    private final int[] vertices;
    private final TextureAtlasSprite sprite;

    public BakedQuad(int[] vertices, TextureAtlasSprite sprite) {
        this.vertices = vertices;
        this.sprite = sprite;
    }

    /** getVertices */
    public int[] m_111303_() { return vertices; }

    /** getSprite */
    public TextureAtlasSprite m_173410_() { return sprite; }
}
