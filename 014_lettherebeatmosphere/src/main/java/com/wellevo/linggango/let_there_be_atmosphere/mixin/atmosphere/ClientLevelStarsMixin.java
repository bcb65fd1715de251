package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.DayCurves;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Re-times stars with the {@link DayCurves} ease rather than vanilla's curve. While the ease
 * is below 0.05 the stars count as daytime stars: they only show when day stars are enabled
 * and use the day brightness/twinkle sliders. Twinkle follows the {@link Tempo} clock.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelStarsMixin {

    @ModifyReturnValue(method = "getStarBrightness", at = @At("RETURN"))
    private float linggango$modifyStarBrightness(float original, float partialTick) {
        // With the handler inactive or stars switched off, vanilla brightness passes through
        // untouched.
        if (!DynamicFogHandler.active()) return original;
        if (!DynamicFogHandler.starsEnabled) return original;

        ClientLevel level = (ClientLevel) (Object) this;
        // The ease decides when stars are visible; brightness and twinkle only scale the result.
        float ease = DayCurves.starBrightness(level.m_46468_() % 24000L + partialTick);

        // Day stars get their own sliders, gated on their own switch.
        boolean day = ease < 0.05f;
        // With day stars disabled, daytime falls back to vanilla brightness, not zero.
        if (day && !DynamicFogHandler.dayStarsEnabled) return original;

        float brightness = day ? (float) DynamicFogHandler.dayStarBrightness
                               : (float) DynamicFogHandler.starBrightness;
        float twinkle = day ? (float) DynamicFogHandler.dayStarTwinkle
                            : (float) DynamicFogHandler.starTwinkle;

        // Day stars start from full visibility, night stars from the eased value.
        float factor = day ? 1.0f : ease;
        if (twinkle > 0.0f) {
            // The tick count wraps at 24000 before the float cast. At 0.07 rad per tick one
            // twinkle cycle lasts about 90 ticks (2π / 0.07 ≈ 89.8).
            float w = (float) (Tempo.ticks(partialTick) % 24000.0) * 0.07f;
            // At twinkle 1 the factor swings ±40%, so 0.5 ranges from 0.3 to 0.7.
            factor *= 1.0f + Mth.m_14031_(w) * twinkle * 0.4f;
        }
        // The clamp is needed because the brightness slider and twinkle can push the product past
        // 1.
        return Mth.m_14036_(factor * brightness, 0.0f, 1.0f);
    }
}
