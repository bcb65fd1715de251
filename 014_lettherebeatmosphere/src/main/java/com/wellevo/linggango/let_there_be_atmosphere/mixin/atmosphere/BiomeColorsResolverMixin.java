/*
 * Once BiomeColors' static initializer finishes, its two resolver fields are replaced with
 * wrappers. Each wrapper calls the vanilla resolver first. If vegetation variation is positive and
 * the handler runs, it then passes that color and integer block coordinates to
 * BiomeColorModifier.vary. @Mutable is what lets the final static fields be reassigned.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeColorModifier;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ColorResolver;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Patchy vegetation: wraps two of {@link BiomeColors}'s color resolvers so the resolved color is varied
 * by block position across the landscape.
 */
@Mixin(BiomeColors.class)
public abstract class BiomeColorsResolverMixin {

    @Shadow
    @Final
    @Mutable
    public static ColorResolver f_108789_;

    @Shadow
    @Final
    @Mutable
    public static ColorResolver f_108790_;

    /**
     * Running at the initializer's tail means vanilla has already assigned both fields, so each
     * wrapper captures the real resolver. Wrapping happens once per class load.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void lta$patchyGreens(CallbackInfo ci) {
        f_108789_ = lta$vary(f_108789_);
        f_108790_ = lta$vary(f_108790_);
    }

    @Unique
    private static ColorResolver lta$vary(ColorResolver inner) {
        return (biome, x, z) -> {
            int color = inner.m_130045_(biome, x, z);
            // A vegVariation of 0 or below returns vanilla's exact color. Both conditions are read
            // on every lookup.
            if (DynamicFogHandler.vegVariation <= 0 || !DynamicFogHandler.running()) {
                return color;
            }
            return BiomeColorModifier.vary(color, Mth.m_14107_(x), Mth.m_14107_(z));
        };
    }
}
