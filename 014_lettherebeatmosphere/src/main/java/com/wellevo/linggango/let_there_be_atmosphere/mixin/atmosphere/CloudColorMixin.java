/*
 * Reworks the cloud colour ClientLevel returns while the dynamic fog handler is active, in a fixed
 * order: a pull toward the vivid sky's mid-band colour, night darkening, storm darkening, a blend
 * toward the current fog colour, then the lightning flash. Because the fog blend follows the
 * darkening steps, the fog colour is mixed in undimmed, and the flash comes last so neither night
 * nor storm can mute it. Each step is skipped when its weight is zero or below.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.DayCurves;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Lightning;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.VividSky;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Owns cloud shading in one pass: the vivid-sky tint, night darkening, a flat storm grey,
 * the fog colour blend, then the lightning flash whiteout.
 */
@Mixin(ClientLevel.class)
public abstract class CloudColorMixin {

    @ModifyReturnValue(method = "getCloudColor", at = @At("RETURN"))
    private Vec3 linggango$shadeClouds(Vec3 color, float partialTick) {
        if (!DynamicFogHandler.active()) return color;
        float nightDarken = (float) FxConfig.cloudNightDarken;
        float fogBlend = (float) FxConfig.cloudFogBlend;
        float stormDarken = (float) DynamicFogHandler.weatherCloudDarken;
        float flash = Lightning.flash();
        float soft = VividSky.softWeight();
        // When every weight is zero or below, the vanilla colour comes back untouched and no new
        // Vec3 is built.
        if (nightDarken <= 0.0f && fogBlend <= 0.0f && stormDarken <= 0.0f && flash <= 0.0f && soft <= 0.0f) {
            return color;
        }
        ClientLevel level = (ClientLevel) (Object)this;
        double r = color.f_82479_, g = color.f_82480_, b = color.f_82481_;
        // Tinting first means the later darkening steps scale the tinted colour rather than the
        // vanilla one.
        if (soft > 0.0f) {
            // Clouds take their colour from the middle of the sky's zenith and horizon bands.
            r = Mth.m_14179_(soft, (float) r, (VividSky.ZENITH[0] + VividSky.HORIZON[0]) * 0.5f);
            g = Mth.m_14179_(soft, (float) g, (VividSky.ZENITH[1] + VividSky.HORIZON[1]) * 0.5f);
            b = Mth.m_14179_(soft, (float) b, (VividSky.ZENITH[2] + VividSky.HORIZON[2]) * 0.5f);
        }
        if (nightDarken > 0.0f) {
            float night = DayCurves.nightFraction(level.m_46468_() % 24000L + partialTick);
            // At full night with a darken setting of 0.5, keep is 0.5 and each channel is halved.
            float keep = 1.0f - night * nightDarken;
            r *= keep; g *= keep; b *= keep;
        }
        if (stormDarken > 0.0f) {
            // Flat grey, not tinted by the clouds' own colour.
            float storm = Math.max(level.m_46722_(partialTick), level.m_46661_(partialTick));
            float keep = 1.0f - storm * stormDarken;
            r *= keep; g *= keep; b *= keep;
        }
        if (fogBlend > 0.0f) {
            float t = Mth.m_14036_(fogBlend, 0.0f, 1.0f);
            r = Mth.m_14179_(t, (float) r, DynamicFogHandler.fogColorR());
            g = Mth.m_14179_(t, (float) g, DynamicFogHandler.fogColorG());
            b = Mth.m_14179_(t, (float) b, DynamicFogHandler.fogColorB());
        }
        if (flash > 0.0f) {
            // A flash lights the clouds too, using the shared Lightning ramp.
            r = Lightning.mix((float) r, 0.88f, flash, 0.75f);
            g = Lightning.mix((float) g, 0.91f, flash, 0.75f);
            b = Lightning.mix((float) b, 1.00f, flash, 0.75f);
        }
        return new Vec3(Mth.m_14008_(r, 0.0, 1.0), Mth.m_14008_(g, 0.0, 1.0), Mth.m_14008_(b, 0.0, 1.0));
    }
}
