/*
 * Hooks the return of Biome's grass, foliage and water color getters and, while
 * DynamicFogHandler.running() and biomeColorsEnabled both hold, swaps in BiomeColorModifier's
 * result computed from vanilla's color and this biome. Both flags are read on every call, so
 * toggling them changes the very next lookup, and nothing is cached here.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeColorModifier;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.world.level.biome.Biome;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Read-time biome tinting: after vanilla decides which grass / foliage / water color a biome uses,
 * we hand the finished value to {@link BiomeColorModifier}, which adjusts the biome's real color.
 */
@Mixin(Biome.class)
public abstract class BiomeColorMixin {

    @ModifyReturnValue(method = "getGrassColor", at = @At("RETURN"))
    private int lta$grassColor(int original) {
        // running() is tested first, so biomeColorsEnabled only matters while the handler runs.
        // The cast through Object is needed because, to the compiler, the mixin class is not a
        // Biome.
        return DynamicFogHandler.running() && DynamicFogHandler.biomeColorsEnabled
                ? BiomeColorModifier.grass(original, (Biome) (Object) this) : original;
    }

    @ModifyReturnValue(method = "getFoliageColor", at = @At("RETURN"))
    private int lta$foliageColor(int original) {
        return DynamicFogHandler.running() && DynamicFogHandler.biomeColorsEnabled
                ? BiomeColorModifier.foliage(original, (Biome) (Object) this) : original;
    }

    @ModifyReturnValue(method = "getWaterColor", at = @At("RETURN"))
    private int lta$waterColor(int original) {
        return DynamicFogHandler.running() && DynamicFogHandler.biomeColorsEnabled
                ? BiomeColorModifier.water(original, (Biome) (Object) this) : original;
    }
}
