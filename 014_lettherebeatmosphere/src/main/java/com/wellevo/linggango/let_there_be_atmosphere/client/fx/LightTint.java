package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Tints the light map by source: block light toward the block light colour, sky light toward
 * the night sky colour at night and toward the sun colour around sunrise and sunset. Each
 * (block, sky) cell is blended toward a weighted mix of those colours and multiplied onto the
 * vanilla result.
 *
 * Off entirely while no dynamic-fog dimension is active or coloured light is disabled.
 */
@OnlyIn(Dist.CLIENT)
public final class LightTint {
    private LightTint() {
    }

    public static DynamicTexture lightmap;

    private static final float[] SUNRISE = new float[4];
    /** Vanilla brightness per light level of the current dimension. */
    private static final float[] BRIGHTNESS = new float[16];
    /** Per block light level tint weights, premultiplied (brightness * strength). */
    private static final float[] BLOCK_WEIGHT = new float[16];
    /** Three palette hexes peak-normalised to unit max, held as block norm, night norm, sun norm. */
    private static final float[] PALETTE = new float[9];

    /**
     * Tints every lightmap cell in place. One blend per cell; no trig in the loop.
     */
    public static void apply(NativeImage pixels) {
        // The enable checks come first so a disabled tint returns before any level or player
        // access.
        if (!DynamicFogHandler.active() || !FxConfig.lightTintEnabled) {
            Diagnostics.skip(Diagnostics.LIGHTMAP, "coloured light is off");
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        final ClientLevel level = mc.f_91073_;
        if (level == null || pixels == null) {
            return;
        }
        Diagnostics.once("lightmap tint injection is live");
        if (mc.f_91074_ != null && (mc.f_91074_.m_21023_(MobEffects.f_19611_)
                || mc.f_91074_.m_21023_(MobEffects.f_216964_))) {
            // Night vision and darkness drive the lightmap themselves; leave it untouched.
            Diagnostics.skip(Diagnostics.LIGHTMAP, "night vision or darkness owns the lightmap");
            return;
        }

        final float blockStrength = (float) FxConfig.blockLightStrength;

        float skyStrength = (float) FxConfig.skyLightStrength;
        float sunStrength = 0f;
        // Time within the day plus the partial tick, e.g. day time 37000 and partial 0.25 give
        // 13000.25.
        final float dayTime = level.m_46468_() % 24000L + mc.m_91296_();
        final float night = DayCurves.nightFraction(dayTime);
        // The sun tint counts only while sunriseSunset returns true; its fourth output then scales
        // the configured sun strength.
        if (FxConfig.sunLightTint && FxConfig.sunLightStrength > 0 && DayCurves.sunriseSunset(dayTime, SUNRISE)) {
            sunStrength = SUNRISE[3] * (float) FxConfig.sunLightStrength;
        }
        // Configured strengths may be zero or negative; negatives are clamped to zero below, so
        // this only skips when no source can tint.
        if (blockStrength <= 0 && skyStrength <= 0 && sunStrength <= 0) {
            Diagnostics.skip(Diagnostics.LIGHTMAP, "every tint strength is zero");
            return;
        }

        final DimensionType dim = level.m_6042_();
        // The static buffers are overwritten on every call; their contents never carry over
        // between frames.
        final float[] brightness = BRIGHTNESS;
        for (int i = 0; i < 16; i++) {
            brightness[i] = LightTexture.m_234316_(dim, i);
        }

        float[] palette = PALETTE;
        palette(FxConfig.blockLightHex, palette, 0);
        palette(FxConfig.skyLightNightHex, palette, 3);
        palette(FxConfig.sunLightHex, palette, 6);

        float[] blockWeight = BLOCK_WEIGHT;
        final float warmStr = Math.max(0f, blockStrength);
        for (int block = 0; block < 16; block++) {
            // Pre-scale block brightness by its tint strength so the per-pixel mix stays cheap.
            blockWeight[block] = Math.max(0f, brightness[block]) * warmStr;
        }
        final float nightClamped = Mth.m_14036_(night, 0f, 1f);
        final float coolStr = Math.max(0f, skyStrength);
        final float sunStr = Mth.m_14036_(sunStrength, 0f, 1f);

        for (int sky = 0; sky < 16; sky++) {
            float skyLight = Math.max(0f, brightness[sky]);
            // Sky splits into two targets: the night colour gated by night, the sun colour by sunrise/sunset.
            float skyWeight = skyLight * nightClamped * coolStr;
            float sunWeight = skyLight * sunStr;
            for (int block = 0; block < 16; block++) {
                // Lightmap layout: the x coordinate is the block light level and y is the sky
                // light level.
                int pixel = pixels.m_84985_(block, sky);
                int tinted = mix(pixel, blockWeight[block], skyWeight, sunWeight,
                        Math.max(0f, brightness[block]), skyLight, palette);
                // Cells that come out unchanged are not written back.
                if (tinted != pixel) {
                    pixels.m_84988_(block, sky, tinted);
                }
            }
        }
        Diagnostics.mark(Diagnostics.LIGHTMAP, Diagnostics.detail()
                ? String.format("night %.2f sun %.3f", night, sunStrength) : null);
    }

    /**
     * Tints one lightmap pixel toward the block, night sky and sun colours, weighted by their
     * light and strength; cells bright in both block and sky light stay neutral.
     */
    public static int tint(int pixel, float blockLight, float skyLight, float night,
            int warmHex, float warmStr, int coolHex, float coolStr, int sunHex, float sunStr) {
        // Unlike apply, this builds a fresh palette per call, so it leaves the shared static
        // buffers untouched.
        float[] palette = new float[9];
        palette(warmHex, palette, 0);
        palette(coolHex, palette, 3);
        palette(sunHex, palette, 6);
        float block = Math.max(0f, blockLight);
        float sky = Math.max(0f, skyLight);
        return mix(pixel, block * Math.max(0f, warmStr),
                sky * Mth.m_14036_(night, 0f, 1f) * Math.max(0f, coolStr),
                sky * Mth.m_14036_(sunStr, 0f, 1f), block, sky, palette);
    }

    private static int mix(int pixel, float blockWeight, float skyWeight, float sunWeight,
            float blockLight, float skyLight, float[] palette) {
        // With no weight from any source the pixel is returned unchanged, which also avoids
        // dividing by zero.
        float total = blockWeight + skyWeight + sunWeight;
        if (total <= 0f) {
            return pixel;
        }
        // Targets no brighter per channel than the colour they represent (each palette hex is
        // normalised to unit max).
        float mixR = (palette[0] * blockWeight + palette[3] * skyWeight + palette[6] * sunWeight) / total;
        float mixG = (palette[1] * blockWeight + palette[4] * skyWeight + palette[7] * sunWeight) / total;
        float mixB = (palette[2] * blockWeight + palette[5] * skyWeight + palette[8] * sunWeight) / total;
        // Quartic falloff, so only cells bright in both block and sky light wash out.
        float corner = Mth.m_14036_(blockLight * skyLight, 0f, 1f);
        // For example, block and sky light both 1 give a washout of 0, so there is no tint; a
        // product of 0.5 gives 1 - 0.0625 = 0.9375.
        float fullBrightWashout = 1f - corner * corner * corner * corner;
        // Tint strength: grows with the total weight, fades out where the cell is fully bright.
        float hold = Math.min(1f, total) * fullBrightWashout;
        // A hold of 0 gives a multiplier of 1, leaving the cell as it is; for example hold 0.5 and
        // mixR 0.6 give 0.8. Every factor stays in [0,1], so channels only darken.
        mixR = Mth.m_14179_(hold, 1f, mixR);
        mixG = Mth.m_14179_(hold, 1f, mixG);
        mixB = Mth.m_14179_(hold, 1f, mixB);
        int r = channel(pixel, 0, mixR);
        int g = channel(pixel, 8, mixG);
        int b = channel(pixel, 16, mixB);
        // Red sits in the low byte and blue at bit 16. Alpha is carried over unchanged.
        return (pixel & 0xFF000000) | (b << 16) | (g << 8) | r;
    }

    /** Normalises a palette hex's channels so the brightest is 1.0. */
    private static void palette(int hex, float[] out, int at) {
        out[at] = norm(hex, 16);
        out[at + 1] = norm(hex, 8);
        out[at + 2] = norm(hex, 0);
    }

    private static float norm(int hex, int shift) {
        int max = Math.max((hex >> 16) & 0xFF, Math.max((hex >> 8) & 0xFF, hex & 0xFF));
        // A black hex has a max of 0 and maps to 1 on every channel, meaning no tint. For example
        // 0xFF8040 gives 1.0, about 0.502 and about 0.251.
        return max <= 0 ? 1f : (float) ((hex >> shift) & 0xFF) / max;
    }

    private static int channel(int pixel, int shift, float scale) {
        return Mth.m_14045_(Math.round(((pixel >> shift) & 0xFF) * scale), 0, 255);
    }
}
