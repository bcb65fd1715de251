package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeBlend;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * A haze band around the horizon, drawn after the cutout blocks: a cylinder
 * about the camera from {@link FxConfig#hazeBandBottom} through
 * {@link FxConfig#hazeBandMiddle} to {@link FxConfig#hazeBandTop}, measured
 * from sea level. Its colour starts from the fog colour, leans towards the
 * biome's haze tint by {@link BiomeBlend#hazeHexCoverage()}, then towards the
 * {@link VividSky} horizon. The sun's horizon glow is drawn with the same body.
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class HazeBandRenderer
{
    private HazeBandRenderer() {}

    /** Segments around the band. */
    private static final int SEGMENTS = 32;

    /** Glow colour, filled by {@link DynamicFogHandler#horizonGlow}. */
    private static final float[] GLOW_RGB = new float[3];
    /** Radius of the horizon glow body. */
    private static final float GLOW_RADIUS = 160.0f;
    private static final float GLOW_SPAN = 0.6f;

    public static void onRenderSkyStage(RenderLevelStageEvent event)
    {
        // Everything here runs once per frame, at this stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;

        // The horizon glow is not gated on the band's settings.
        drawHorizonGlow(event);

        if (!DynamicFogHandler.active() || !FxConfig.hazeBandEnabled
                || FxConfig.hazeBandStrength <= 0.0)
        {
            Diagnostics.skip(Diagnostics.HAZEBAND, "disabled");
            return;
        }

        ClientLevel level = SkyGate.sky(event, Diagnostics.HAZEBAND, false);
        if (level == null) return;

        // Overhead sky visibility scales the whole band, so it fades out under cover.
        float visibility = DynamicFogHandler.skyVisibility();
        // Below 0.03 visible sky the band would be invisible, so it is skipped.
        if (visibility <= 0.03f)
        {
            Diagnostics.skip(Diagnostics.HAZEBAND, "no open sky overhead");
            return;
        }

        // Biome haze strength scales the band's opacity, clamped to [0, 4].
        AtmosphereConfigManager.AtmosphereSettings atmo = BiomeBlend.settings();
        // For example, strength 0.5 × visibility 0.8 × biome haze 2 gives 0.8. Without biome
        // settings the factor is 1. The result can exceed 1, so the alphas are clamped later.
        float opacity = (float) FxConfig.hazeBandStrength * visibility
                * (atmo != null ? Mth.m_14036_(atmo.hazeStrength, 0.0f, 4.0f) : 1.0f);
        if (opacity <= 0.002f)
        {
            Diagnostics.skip(Diagnostics.HAZEBAND, Diagnostics.detail()
                    ? String.format("too faint at %.4f", opacity) : null);
            return;
        }

        // Start from the fog colour; the biome's haze tint pulls it by coverage.
        float cr = DynamicFogHandler.fogColorR();
        float cg = DynamicFogHandler.fogColorG();
        float cb = DynamicFogHandler.fogColorB();
        // A negative hazeHex means no tint. Otherwise it is 0xRRGGBB, so 0xFF8000 gives 1.0, about
        // 0.5, and 0.0.
        if (atmo != null && atmo.hazeHex >= 0)
        {
            float w = BiomeBlend.hazeHexCoverage();
            cr = Mth.m_14179_(w, cr, ((atmo.hazeHex >> 16) & 0xFF) / 255f);
            cg = Mth.m_14179_(w, cg, ((atmo.hazeHex >> 8) & 0xFF) / 255f);
            cb = Mth.m_14179_(w, cb, (atmo.hazeHex & 0xFF) / 255f);
        }
        // The vivid sky pulls the colour towards its horizon tint.
        float soft = VividSky.softWeight();
        if (soft > 0.0f)
        {
            cr = Mth.m_14179_(soft, cr, VividSky.HORIZON[0]);
            cg = Mth.m_14179_(soft, cg, VividSky.HORIZON[1]);
            cb = Mth.m_14179_(soft, cb, VividSky.HORIZON[2]);
        }

        double camY = event.getCamera().m_90583_().f_82480_;
        float seaLevel = level.m_5736_();
        // Heights are relative to the camera. With sea level 63, bottom −10 and camera Y 80,
        // bottom is −27.
        float bottom = (float) (seaLevel + FxConfig.hazeBandBottom - camY);
        float middle = (float) (seaLevel + FxConfig.hazeBandMiddle - camY);
        float top = (float) (seaLevel + FxConfig.hazeBandTop - camY);
        // Only the ends are checked here. A middle outside them is clamped in draw().
        if (top <= bottom)
        {
            Diagnostics.skip(Diagnostics.HAZEBAND, "the band top sits below its bottom");
            return;
        }
        float radius = (float) FxConfig.hazeBandRadius;

        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        draw(matrix, cr, cg, cb, bottom, middle, top, radius, opacity);
        Diagnostics.mark(Diagnostics.HAZEBAND, Diagnostics.detail()
                ? String.format("%d segments, strength %.3f", SEGMENTS, opacity) : null);
    }

    /**
     * The sun's horizon glow: a band around the camera, clear 96 blocks below
     * and above eye height and at its strongest in between, with the glow
     * amount as its peak alpha (capped at 0.8).
     */
    private static void drawHorizonGlow(RenderLevelStageEvent event)
    {
        float strength = DynamicFogHandler.horizonGlow(event.getPartialTick(), GLOW_RGB);
        if (strength <= 0.004f) return;
        ClientLevel level = SkyGate.sky(event, Diagnostics.HAZEBAND, false);
        if (level == null) return;

        float half = 96.0f;

        // Uses the three-alpha overload directly: 0 at ±96, peak at eye height. This bypasses the
        // HazeBand profile.
        draw(event.getPoseStack().m_85850_().m_252922_(), GLOW_RGB[0], GLOW_RGB[1], GLOW_RGB[2],
                -half, 0.0f, half, GLOW_RADIUS, 0.0f, Math.min(strength, 0.8f), 0.0f);
    }

    private static void draw(Matrix4f matrix, float dr, float dg, float db,
                             float bottom, float middle, float top, float radius, float opacity)
    {
        // Alphas at the band's bottom, middle and top from HazeBand's profile,
        // with the middle kept inside the band.
        float mid = Mth.m_14036_(middle, bottom, top);
        // The geometry gets the clamped middle, but the profile is evaluated with the configured
        // middle. Each alpha is clamped to [0, 1] after scaling by opacity.
        draw(matrix, dr, dg, db, bottom, mid, top, radius,
                Mth.m_14036_(HazeBand.alpha(bottom, bottom, middle, top) * opacity, 0.0f, 1.0f),
                Mth.m_14036_(HazeBand.alpha(mid, bottom, middle, top) * opacity, 0.0f, 1.0f),
                Mth.m_14036_(HazeBand.alpha(top, bottom, middle, top) * opacity, 0.0f, 1.0f));
    }

    private static void draw(Matrix4f matrix, float dr, float dg, float db,
                             float bottom, float middle, float top, float radius,
                             float alphaBottom, float alphaMiddle, float alphaTop)
    {
        // Depth test with GL_LEQUAL hides the band behind terrain already drawn. Depth writes stay
        // off so later passes are not occluded. Culling is off because the camera sits inside the
        // cylinder.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        SkyProgram program = SkyProgram.HAZE;
        // If the program is not ready nothing is drawn, but the GL state below is still reset.
        if (program.ready())
        {
            program.begin();
            program.transform(0, matrix);
            GL20.glUniform4f(program.uniform(1), bottom, middle, top, radius);
            GL20.glUniform3f(program.uniform(2), alphaBottom, alphaMiddle, alphaTop);
            GL20.glUniform3f(program.uniform(3), dr, dg, db);
            program.draw(384);
            program.end();
        }

        // Resets to fixed defaults, not to whatever state was set before. Depth test stays on and
        // the depth function stays LEQUAL.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        // Reset the shader colour.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
