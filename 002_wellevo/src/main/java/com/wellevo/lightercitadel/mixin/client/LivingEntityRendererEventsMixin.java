package com.wellevo.lightercitadel.mixin.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Marker mixin on {@code LivingEntityRenderer}; it declares no injections.
 */
@Mixin(value = LivingEntityRenderer.class, priority = 1500)
public class LivingEntityRendererEventsMixin {

    /**
     * This gives the mixin a member. Priority 1500 applies it after mixins at the default
     * priority.
     */
    @Unique
    private static final boolean LIGHTERCITADEL$MARKER = true;

}
