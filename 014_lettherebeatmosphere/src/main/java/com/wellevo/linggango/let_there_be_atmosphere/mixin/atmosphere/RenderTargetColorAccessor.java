package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Grants write access to a {@link RenderTarget}'s color texture id.
 */
@Mixin(RenderTarget.class)
public interface RenderTargetColorAccessor {
    /**
     * This only replaces the stored id. The texture it referenced before is not released here, and
     * both textures stay the caller's to manage.
     */
    @Accessor("colorTextureId")
    void linggango$setColorTextureId(int textureId);
}
