// Stand-in for Minecraft's BakedModel: a model's quads and display transforms.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraftforge.client.model.data.ModelData;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    /** getQuads: the quads of one side, or the unsided ones for a null side. */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random);

    /** isCustomRenderer */
    boolean m_7521_();

    /** getTransforms */
    ItemTransforms m_7442_();

    TextureAtlasSprite getParticleIcon(ModelData modelData);
    TextureAtlasSprite m_6160_();
}
