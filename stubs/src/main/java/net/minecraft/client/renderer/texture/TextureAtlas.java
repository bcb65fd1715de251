// Stand-in for Minecraft's TextureAtlas: sprites by id, each a 16x16 whole-atlas sprite until stitched.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    /** getSprite */
    public TextureAtlasSprite m_118316_(ResourceLocation sprite) {
        // Unknown ids get a new opaque 16x16 sprite; Minecraft returns the missing sprite.
        return sprites.computeIfAbsent(sprite, id -> new TextureAtlasSprite(new SpriteContents(id, 16, 16, new boolean[256]), 0f, 1f, 0f, 1f));
    }
}
