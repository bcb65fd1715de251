// Stand-in for Minecraft's MissingTextureAtlasSprite: only the members this project calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class MissingTextureAtlasSprite {
    /** getLocation: the missing sprite's name. */
    public static ResourceLocation m_118071_() { return new ResourceLocation("missingno"); }
}
