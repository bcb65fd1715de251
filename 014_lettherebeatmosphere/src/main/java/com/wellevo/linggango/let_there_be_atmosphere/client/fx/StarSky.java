/*
 * Draws a star field in one pass at the AFTER_CUTOUT_BLOCKS render stage with the shared STARS
 * program, after passing several gates: the config and fog-handler switches, the SkyGate level
 * check, a loaded shader and a minimum brightness. Brightness mixes the night and optional day
 * star levels, then scales by rain and sky visibility, while the quad count follows star density.
 * GL blend, depth and cull state is set before begin and restored after end, and each skip reason
 * or drawn count goes to Diagnostics.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Shader-drawn star field, rotated with the celestial angle and faded by time of day,
 * rain and sky visibility, with an optional milky-way band.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class StarSky {
    private StarSky() {
    }

    /** stars at density 100 */
    private static final int BASE_STARS = 2200;
    /** quads in the milky-way band */
    private static final int BAND_QUADS = 96;

    /**
     * Reused every frame as the star rotation matrix and fully overwritten by set before each use.
     */
    private static final Matrix4f MATRIX = new Matrix4f();

    /**
     * All three switches must hold; the render method checks this first and records the skip
     * otherwise.
     */
    public static boolean on() {
        return FxConfig.starSky && DynamicFogHandler.active() && DynamicFogHandler.starsEnabled;
    }

    public static void onRenderStarSkyStage(final RenderLevelStageEvent event) {
        // Only this stage draws; every other stage event returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        if (!on()) {
            Diagnostics.skip(Diagnostics.STARS, "disabled");
            return;
        }
        final ClientLevel level = SkyGate.sky(event, Diagnostics.STARS, true);
        if (level == null) return;
        final SkyProgram stars = SkyProgram.STARS;
        if (!stars.ready()) {
            Diagnostics.skip(Diagnostics.STARS, "shader failed to load, see the log");
            return;
        }

        // night stars plus optional day stars, dimmed by rain and sky visibility
        final float partialTick = event.getPartialTick();
        // Time within a 24000-tick day plus the frame fraction, for example 30000 ticks with
        // partial 0.5 gives 6000.5.
        final float dayTime = (float) (level.m_46468_() % 24000L) + partialTick;
        final float night = DayCurves.starBrightness(dayTime);
        // For example night 1, star brightness 1, day stars off, rain 0.5 and visibility 1 give
        // 0.5; with day stars on, night 0.25 and day brightness 0.4 add 0.75 * 0.4 = 0.3 before
        // the rain and visibility factors.
        final float bright = (night * (float) DynamicFogHandler.starBrightness
                + (DynamicFogHandler.dayStarsEnabled
                        ? (1.0F - night) * (float) DynamicFogHandler.dayStarBrightness
                        : 0.0F))
                * (1.0F - level.m_46722_(partialTick))
                * DynamicFogHandler.skyVisibility();
        // Below this threshold the stars would be nearly invisible, so the whole draw is skipped.
        if (bright < 0.004F) {
            Diagnostics.skip(Diagnostics.STARS, "daylight, rain or no sky in view");
            return;
        }

        // the star dome turns with the celestial angle about the sky's X axis after a -90 degree Y turn
        final float celestialAngle = level.m_46942_(partialTick) * (float) (Math.PI * 2.0);
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_()).rotateY(-(float) (Math.PI / 2.0)).rotateX(celestialAngle);
        final RenderTarget main = Minecraft.m_91087_().m_91385_();
        // round(2200 * density / 100) limited to 0..12000, for example density 150 gives 3300 and
        // density 600 gives 13200, cut to 12000.
        final int quadCount = Mth.m_14045_(
                (int) Math.round(BASE_STARS * DynamicFogHandler.effectiveStarDensity() / 100.0),
                0, 12000);

        RenderSystem.enableBlend();
        // Colour is added with ONE, ONE so stars only brighten the sky, and alpha uses ZERO, ONE
        // so the destination alpha is unchanged. The LEQUAL depth test without depth writes hides
        // stars behind geometry already drawn while leaving the depth buffer as it was; culling is
        // off so quads show from either side.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        stars.begin();
        SkyProgram.texture(0, Haze.noiseTexture());
        stars.transform(0, MATRIX);
        // Field: brightness times 2.2 capped at 2.5 (bright 1 gives 2.2, bright 1.5 gives 2.5), a
        // clock from CaveMotes, the quad count and the twinkle setting.
        GL20.glUniform4f(stars.uniform(1), Math.min(bright * 2.2F, 2.5F),
                CaveMotes.now(), quadCount, (float) DynamicFogHandler.starTwinkle);
        // Screen: two divided by each of two main-target fields, floored at 1 so a zero value
        // cannot divide by zero, then the cosine and sine of the celestial angle.
        GL20.glUniform4f(stars.uniform(2), 2.0F / Math.max(main.f_83915_, 1), 2.0F / Math.max(main.f_83916_, 1),
                Mth.m_14089_(celestialAngle), Mth.m_14031_(celestialAngle));
        // Band: 1 or 0 for the milky-way flag, then a main-target field divided by 1080, with the
        // last two components unused at zero.
        GL20.glUniform4f(stars.uniform(3), FxConfig.milkyWay ? 1.0F : 0.0F,
                main.f_83916_ / 1080.0F, 0.0F, 0.0F);
        // Band quads follow the stars in the same draw, for example 2200 stars with the band make
        // 13200 + 576 = 13776 vertices.
        stars.draw(quadCount * 6 + (FxConfig.milkyWay ? BAND_QUADS * 6 : 0));
        stars.end();

        // Restores the state changed above so later rendering gets culling, depth writes and the
        // default blend function again.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        // The formatted detail string is built only when detailed diagnostics are on; otherwise
        // null is passed.
        Diagnostics.mark(Diagnostics.STARS, Diagnostics.detail()
                ? String.format("%d stars, %.2f bright", quadCount, bright) : null);
    }

}
