package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyGlow;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Celestial size scale: vanilla draws the sun quad at a fixed reference size (30.0) and the moon at a fixed
 * reference size (20.0), and these constants are scaled by the configured sun and moon scale, clamped to
 * [0.1, 5]. A value of 2.0 doubles the disc; 0.5 halves it.
 *
 * The injection does nothing while the mod is off, behaves as identity when the knob is at 1, and
 * {@code require = 0} lets a missing constant be skipped instead of failing.
 */
@Mixin(LevelRenderer.class)
public abstract class CelestialSizeMixin {

    /**
     * Without an ordinal, every 30.0f float in renderSky is rewritten, not only the sun's. With
     * require = 0, a missing constant leaves the hook unapplied without an error.
     */
    @ModifyConstant(method = "renderSky", constant = @Constant(floatValue = 30.0f), require = 0)
    private float lta$sunSize(float original) {
        if (!DynamicFogHandler.active()) {
            return original;
        }
        // When SkyGlow replaces the sun, the vanilla sun quad is collapsed to zero size.
        if (SkyGlow.replacesSun()) {
            // Returning 0 shrinks the quad to nothing while the rest of renderSky still runs.
            return 0.0f;
        }
        // For example, sunScale 8 is held to 5, giving 150, and 0.05 is held to 0.1, giving 3.
        return original * Mth.m_14036_((float) FxConfig.sunScale, 0.1f, 5.0f);
    }

    /**
     * This matches every 20.0f in renderSky. Unlike the sun, the moon is never hidden by SkyGlow.
     */
    @ModifyConstant(method = "renderSky", constant = @Constant(floatValue = 20.0f), require = 0)
    private float lta$moonSize(float original) {
        if (!DynamicFogHandler.active()) {
            return original;
        }
        return original * Mth.m_14036_((float) FxConfig.moonScale, 0.1f, 5.0f);
    }
}
