/*
 * Gives write access to LevelRenderer's private generateClouds field: casting a LevelRenderer to
 * this interface and calling setGenerateClouds stores the given boolean there.
 */
package com.wellevo.linggango.shading_begone.mixin;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {

    @Accessor("generateClouds")
    void setGenerateClouds(boolean shouldRegenerateClouds);
}
