/*
 * Reshapes the sky colour ClientLevel returns while the dynamic fog handler is active, passing one
 * colour through up to four stages in order. The stages are a biome sky hex tint weighted by blend
 * coverage and tint strength, a Vivid Sky repaint for overworld-like levels, storm darkening and a
 * lightning flash. Each stage takes the previous stage's output, so the repaint sees the biome
 * tint and the storm step never dims the flash. The biome hex is turned into a colour by the shade
 * helper, which lights it for the time of day and greys it for weather.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeBlend;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Lightning;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyGate;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.VividSky;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ClientLevel.class)
public abstract class SkyColorMixin {

    @ModifyReturnValue(method = "getSkyColor", at = @At("RETURN"))
    private Vec3 applyCustomSkyColor(Vec3 original, Vec3 pos, float partialTick) {
        if (!DynamicFogHandler.active()) return original;

        ClientLevel level = (ClientLevel)(Object)this;
        Vec3 result = original;

        // Biome sky tint, blended in by BiomeBlend's coverage of biomes that set a sky hex, times
        // the blended Sky Colour Strength.
        if (AtmosphereConfigManager.hasSkyOverrides()) {
            AtmosphereConfigManager.AtmosphereSettings bs = BiomeBlend.settings();
            float coverage = BiomeBlend.skyHexCoverage();
            // A negative skyHex means the blended settings carry no sky colour, and zero coverage
            // means no blended biome does. Either case leaves the colour as it is.
            if (bs != null && bs.skyHex >= 0 && coverage > 0f) {
                Vec3 themed = linggango$shade(level, bs.skyHex, partialTick);
                // A coverage of 0.5 at a strength of 0.5 moves each channel a quarter of the way
                // towards the themed colour.
                float amount = coverage * bs.skyTintStr;
                result = new Vec3(
                    Mth.m_14139_(amount, result.f_82479_, themed.f_82479_),
                    Mth.m_14139_(amount, result.f_82480_, themed.f_82480_),
                    Mth.m_14139_(amount, result.f_82481_, themed.f_82481_)
                );
            }
        }

        // Vivid Sky only repaints overworld-like skies.
        if (VividSky.on() && SkyGate.overworldLike(level)) {
            result = VividSky.sky(level, partialTick, result);
        }

        // Storm sky darkening after the custom sky colour.
        float extra = (float) DynamicFogHandler.weatherSkyDarken;
        if (extra > 0.0f) {
            float storm = Math.max(level.m_46722_(partialTick), level.m_46661_(partialTick));
            if (storm > 0.0f) {
                // With a storm level of 1 and a darken setting of 0.3, keep is 0.7 and every
                // channel drops by 30%.
                float keep = 1.0f - storm * extra;
                result = new Vec3(result.f_82479_ * keep, result.f_82480_ * keep, result.f_82481_ * keep);
            }
        }

        // A lightning flash lights the sky, applied after the storm darkening.
        float flash = Lightning.flash();
        if (flash > 0f) {
            result = new Vec3(Lightning.mix((float) result.f_82479_, 0.78f, flash, 0.45f),
                                       Lightning.mix((float) result.f_82480_, 0.84f, flash, 0.45f),
                                       Lightning.mix((float) result.f_82481_, 1.00f, flash, 0.45f));
        }

        return result;
    }

    /** Shades a raw sky hex by the time of day, then greys it towards its luma for rain and thunder. */
    @Unique
    private static Vec3 linggango$shade(ClientLevel level, int skyHex, float partialTick) {
        // Unpacks 0xRRGGBB, with higher bits masked away. For example, 0x78A7FF gives 120/255 ≈
        // 0.47, 167/255 ≈ 0.65 and 1.0.
        float r = ((skyHex >> 16) & 0xFF) / 255.0f;
        float g = ((skyHex >> 8) & 0xFF) / 255.0f;
        float b = (skyHex & 0xFF) / 255.0f;

        float timeOfDay = level.m_46942_(partialTick);
        float sunBrightness = Mth.m_14036_(Mth.m_14089_(timeOfDay * (float)Math.PI * 2.0f) * 2.0f + 0.5f, 0.0f, 1.0f);
        // The same factor scales all three channels, so time of day changes brightness but not
        // hue.
        r *= sunBrightness;
        g *= sunBrightness;
        b *= sunBrightness;

        float rainLevel = level.m_46722_(partialTick);
        if (rainLevel > 0.0f) {
            // The standard 0.30/0.59/0.11 luma weights give the grey value that the channels are
            // pulled toward.
            float luma = r * 0.30f + g * 0.59f + b * 0.11f;
            float rainMix = 1.0f - rainLevel * 0.75f;
            // At full rain rainMix is 0.25, so each channel keeps a quarter of itself and gains
            // 0.45 × luma, giving a dimmer, greyer colour.
            r = r * rainMix + luma * 0.60f * (1.0f - rainMix);
            g = g * rainMix + luma * 0.60f * (1.0f - rainMix);
            b = b * rainMix + luma * 0.60f * (1.0f - rainMix);
        }

        float thunderLevel = level.m_46661_(partialTick);
        if (thunderLevel > 0.0f) {
            // Luma is recomputed from the rain-greyed channels, so thunder stacks on rain. At full
            // thunder each channel keeps 0.25 of itself plus 0.15 × luma, darker than the rain
            // step.
            float luma = r * 0.30f + g * 0.59f + b * 0.11f;
            float thunderMix = 1.0f - thunderLevel * 0.75f;
            r = r * thunderMix + luma * 0.20f * (1.0f - thunderMix);
            g = g * thunderMix + luma * 0.20f * (1.0f - thunderMix);
            b = b * thunderMix + luma * 0.20f * (1.0f - thunderMix);
        }

        return new Vec3(r, g, b);
    }

}
