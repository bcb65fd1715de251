/*
 * Mixin accessor interface; callers cast a RenderTarget to it to overwrite its colour texture id.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.lumalight;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setter for the {@code RenderTarget#colorTextureId} field.
 */
@Mixin(RenderTarget.class)
public interface RenderTargetColorSwapAccessor {
    /**
     * Mixin generates the body, which writes the id into the field.
     */
    @Accessor("colorTextureId")
    void linggango$lumaSetColorTextureId(int id);
}
