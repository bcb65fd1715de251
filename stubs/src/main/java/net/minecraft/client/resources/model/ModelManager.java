// Stand-in for Minecraft's ModelManager: the texture atlases by id.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();

    /** getAtlas */
    public TextureAtlas m_119428_(ResourceLocation atlas) { return atlases.computeIfAbsent(atlas, TextureAtlas::new); }
}
