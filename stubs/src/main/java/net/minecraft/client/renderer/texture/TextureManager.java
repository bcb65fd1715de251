// Stand-in for Minecraft's TextureManager: textures by id, made on first request.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture m_118506_(ResourceLocation id) { return textures.computeIfAbsent(id, k -> new AbstractTexture() { }); }

    /** register: the texture handed in is the one getTexture returns for the id. */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }
}
