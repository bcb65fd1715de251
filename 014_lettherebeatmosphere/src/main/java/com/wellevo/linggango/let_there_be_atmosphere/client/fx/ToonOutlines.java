package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.GL20;

/**
 * Toon outlines: ink drawn from the scene's depth in one fullscreen triangle after the level has
 * rendered. The pass multiplies over the frame, so only the ink changes it.
 */
@OnlyIn(Dist.CLIENT)
public final class ToonOutlines
{
    private ToonOutlines()
    {
    }

    /**
     * A depth-bearing copy of the main target, kept across frames and freed only while outlines
     * are off.
     */
    private static TextureTarget terrain;
    /** Raised once the terrain is snapshotted, lowered once the ink is down. */
    private static boolean captured;

    /** The gate both stages read. */
    static boolean wanted()
    {
        return FxConfig.toonOutlines && FxConfig.toonOutlineStrength > 0.0
                && DynamicFogHandler.active() && !ColorGrade.shaderPackActive();
    }

    private static void release()
    {
        if(ToonOutlines.terrain != null)
            ToonOutlines.terrain.m_83930_();

        ToonOutlines.terrain = null;
    }

    /** A target with depth sized to {@code main}, created once and resized in place; main's depth is copied into it. */
    private static TextureTarget snapshot(TextureTarget into, RenderTarget main)
    {
        // The target is created with depth and resized only when the main target's size changes.
        if(into == null)
            into = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
        else if(into.f_83915_ != main.f_83915_ || into.f_83916_ != main.f_83916_)
            into.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);

        into.m_83945_(main);
        // The main target is bound again so later drawing lands in it.
        main.m_83947_(false);

        return into;
    }

    /** Snapshots the terrain once it is drawn. */
    public static void onTerrainDone(RenderLevelStageEvent event)
    {
        // Lowered first, so a frame that skips the snapshot can never ink with the last frame's
        // copy.
        ToonOutlines.captured = false;

        if(!ToonOutlines.wanted())
        {
            ToonOutlines.release();

            return;
        }

        ToonOutlines.terrain = snapshot(ToonOutlines.terrain, Minecraft.m_91087_().m_91385_());
        ToonOutlines.captured = true;
    }

    public static void onRenderToonOutlinesStage(RenderLevelStageEvent event)
    {
        if(event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL)
            return;

        if(!ToonOutlines.wanted())
        {
            Diagnostics.skip(Diagnostics.OUTLINES, "disabled or a shader pack owns the image");

            return;
        }

        /* The depth snapshots must all come from this frame. */
        if(!ViewCapture.fresh || !ToonOutlines.captured || !SceneDepth.ready())
        {
            Diagnostics.skip(Diagnostics.OUTLINES, "depth snapshots missed this frame");

            return;
        }

        final SkyProgram program = SkyProgram.TOON_OUTLINE;
        if(!program.ready())
        {
            Diagnostics.skip(Diagnostics.OUTLINES, "shader failed to load, see the log");

            return;
        }

        /* Near and far planes recovered from the projection. */
        final float m22 = ViewCapture.PROJECTION.m22();
        final float m32 = ViewCapture.PROJECTION.m32();
        // For an OpenGL perspective matrix, m22 = -(f+n)/(f-n) and m32 = -2fn/(f-n). These two
        // quotients give back n and f.
        final float near = m32 / (m22 - 1.0F);
        final float far = m32 / (m22 + 1.0F);

        final RenderTarget main = Minecraft.m_91087_().m_91385_();

        /* The ink's reach: the configured distance, capped at the fog end, never under 24 blocks. */
        final float reach = Math.max(24.0F, Math.min((float)FxConfig.toonOutlineDistance, ViewCapture.fogEnd));

        /* Multiply the ink over the main target's colour. */
        Caustics.bindColour(main);
        // With depth off, the triangle covers every pixel.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        // The result is source times destination, so white output leaves the frame unchanged.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.DST_COLOR, GlStateManager.DestFactor.ZERO);

        program.begin();
        SkyProgram.texture(0, ToonOutlines.terrain.m_83980_());
        SkyProgram.texture(1, SceneDepth.terrainDepth());
        SkyProgram.texture(2, SceneDepth.solidDepth());
        /* Width scaled to the screen height against 540 pixels, at least one pixel. */
        GL20.glUniform4f(program.uniform(0), Math.max(1, Math.round(main.f_83916_ / 540.0F * (float)FxConfig.toonOutlineWidth)),
                (float)FxConfig.toonOutlineStrength, near, far);
        // The ink fades from 60% of the reach out to the full reach. The last value is half the
        // height times m11, the projection's scale in pixels.
        GL20.glUniform4f(program.uniform(1), reach * 0.6F, reach, FxConfig.toonOutlineBlocks ? 0.7F : 0.0F, main.f_83916_ * 0.5F * ViewCapture.PROJECTION.m11());
        /* The ink's colour, unpacked from the hex setting. */
        final int ink = FxConfig.toonOutlineHex;
        // Read as 0xRRGGBB, with any higher byte ignored.
        GL20.glUniform3f(program.uniform(2), (ink >> 16 & 0xFF) / 255.0F, (ink >> 8 & 0xFF) / 255.0F, (ink & 0xFF) / 255.0F);
        CaptureHook.probeBegin("outlines");
        program.draw(3);
        CaptureHook.probeEnd("outlines");
        program.end();

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        main.m_83947_(true);

        ToonOutlines.captured = false; //re-armed by the next terrain snapshot
        Diagnostics.mark(Diagnostics.OUTLINES, null);
    }
}
