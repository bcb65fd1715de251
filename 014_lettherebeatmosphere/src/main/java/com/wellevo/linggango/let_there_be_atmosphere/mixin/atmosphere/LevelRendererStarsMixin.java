package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StarSky;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * The resulting count is baked into vanilla's star mesh, so a density change needs a rebuild
 * through LevelRendererStarAccessor.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererStarsMixin {

    // Star count: vanilla's 1500 is scaled by the star density percentage and capped at 12x vanilla.
    // Returning 0 leaves the vanilla star mesh empty.
    @ModifyConstant(method = "drawStars", constant = @Constant(intValue = 1500))
    private int lta$starCount(int original) {
        Diagnostics.once("vanilla star count injection is live");
        if (!DynamicFogHandler.active() || !DynamicFogHandler.starsEnabled) {
            return original;
        }
        // The sky-dome path supplies the stars, so vanilla adds none of its own.
        if (StarSky.on()) {
            return 0;
        }
        // For example, density 250 gives 3750. Density 2000 would give 30000 and is held at 18000,
        // which is 12 times 1500. A negative density gives 0.
        int count = (int) Math.round(original * (DynamicFogHandler.effectiveStarDensity() / 100.0));
        return Mth.m_14045_(count, 0, original * 12);
    }
}
