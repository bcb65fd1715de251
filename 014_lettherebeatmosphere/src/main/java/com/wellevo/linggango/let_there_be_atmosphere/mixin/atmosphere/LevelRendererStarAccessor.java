package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for the private vanilla {@code LevelRenderer.createStars()}, so the vanilla star mesh
 * can be rebuilt after construction.
 */
@Mixin(LevelRenderer.class)
public interface LevelRendererStarAccessor {
    /**
     * Rebuilding the mesh is the step that lets a changed star count reach it, because the count
     * hook runs while the mesh is built.
     */
    @Invoker("createStars")
    void linggango$createStars();
}
