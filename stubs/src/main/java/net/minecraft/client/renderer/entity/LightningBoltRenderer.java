// Stand-in for Minecraft's LightningBoltRenderer: vanilla's lightning drawing.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LightningBolt;

/**
 * Draws no bolt, unlike Minecraft.
 */
public class LightningBoltRenderer extends EntityRenderer<LightningBolt> {
    public LightningBoltRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(LightningBolt bolt) { return TextureAtlas.f_118259_; }
}
