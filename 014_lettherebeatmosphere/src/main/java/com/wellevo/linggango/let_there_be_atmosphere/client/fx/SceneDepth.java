package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Keeps copies of the main target's depth after terrain and after entities,
 * so other passes can test their fragments against them.
 *
 * <p>The copies are framebuffer blits. They only run when something
 * actually consumes the data.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class SceneDepth {

    private SceneDepth() {
    }

    private static TextureTarget terrain;
    private static TextureTarget solid;
    private static boolean terrainFresh;
    private static boolean solidFresh;

    /** Whether this frame's terrain colour was copied as well. */
    private static boolean colourFresh;

    public static void onTerrainDoneStage(final RenderLevelStageEvent event) {
        // All three flags drop first, so a frame that skips the copies never reports the previous
        // frame's data as current.
        terrainFresh = false;
        solidFresh = false;
        colourFresh = false;

        final boolean reflect = WaterReflections.arm(event);
        if (!reflect && !shadowsWanted(event.getPartialTick())
                && !ToonOutlines.wanted()) {
            // The targets are freed only when both features are off, so toggling one of them does
            // not reallocate.
            if (!FxConfig.sunShadows && !FxConfig.waterReflections) {
                release();
            }
            // Targets are kept while either flag is on.
            return;
        }

        final RenderTarget main = Minecraft.m_91087_().m_91385_();
        CaptureHook.probeBegin("terrain_depth");
        // Brought to main's size and stencil setup before the blit, which needs matching formats.
        terrain = fit(terrain, main);
        // Colour is copied too when reflections need it.
        blit(main, terrain,
                GL30.GL_DEPTH_BUFFER_BIT | (reflect ? GL30.GL_COLOR_BUFFER_BIT : 0));
        // Rebind the main target for writing.
        main.m_83947_(false);
        CaptureHook.probeEnd("terrain_depth");
        terrainFresh = true;
        // Colour counts as current only when the colour bit went into this frame's blit.
        colourFresh = reflect;
    }

    /**
     * Snapshots the depth after entities have drawn. Only runs when the
     * terrain snapshot was taken this frame.
     */
    public static void onEntitiesDoneStage(final RenderLevelStageEvent event) {
        // The solid copy depends on the terrain copy, and ready() needs both.
        if (!terrainFresh) {
            return;
        }

        final RenderTarget main = Minecraft.m_91087_().m_91385_();
        CaptureHook.probeBegin("solid_depth");
        solid = fit(solid, main);
        blit(main, solid, GL30.GL_DEPTH_BUFFER_BIT);
        // Rebind the main target for writing.
        main.m_83947_(false);
        CaptureHook.probeEnd("solid_depth");
        solidFresh = true;
    }

    /**
     * End-of-frame bookkeeping. The blits already ran at their stages, so
     * this is just the flag flip for the frame after it.
     */
    public static void onFrameDoneStage(final RenderLevelStageEvent event) {
        terrainFresh = false;
        solidFresh = false;
        colourFresh = false;
    }

    /** Depth is available for another pass to consume. */
    static boolean ready() {
        // Both copies come from this frame; they are cleared at terrain stage and frame end.
        return terrainFresh && solidFresh;
    }

    static int terrainDepth() {
        // Only valid while ready() holds; after release() terrain is null.
        return terrain.m_83980_();
    }

    /**
     * The opaque colour, or 0 when it was not captured this frame.
     */
    static int terrainColour() {
        // Returning 0 tells the consumer there is no texture, so stale colour from an earlier
        // frame is never sampled.
        return colourFresh ? terrain.m_83975_() : 0;
    }

    static int solidDepth() {
        // Only valid while ready() holds; after release() solid is null.
        return solid.m_83980_();
    }

    private static void release() {
        if (terrain != null) {
            terrain.m_83930_();
        }
        if (solid != null) {
            solid.m_83930_();
        }
        // Nulled so the next fit() builds fresh targets instead of touching freed ones.
        terrain = null;
        solid = null;
    }

    /**
     * Whether sun shadows want the snapshots this frame: enabled, no shader
     * pack, a skylit overworld-like level and the sun above the horizon.
     */
    private static boolean shadowsWanted(final float partialTick) {
        if (!FxConfig.sunShadows || FxConfig.sunShadowStrength <= 0.0
                || !DynamicFogHandler.active() || ColorGrade.shaderPackActive()) {
            return false;
        }
        final ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !level.m_6042_().f_223549_()
                || !SkyGate.overworldLike(level)) {
            return false;
        }
        // Time of day in turns times 2π is the sun angle. Its cosine is 1 at noon and 0 a quarter
        // turn later, so above 0.04 the sun sits a little over the horizon.
        return Mth.m_14089_(level.m_46942_(partialTick) * 6.2831855F) > 0.04f;
    }

    /**
     * Blits through explicitly bound read and draw framebuffers.
     */
    private static void blit(final RenderTarget from, final RenderTarget to,
            final int bits) {
        // Leaves the draw framebuffer bound to the copy, which is why callers rebind main
        // afterwards.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.f_83920_);
        // Depth can only be blitted with GL_NEAREST. The sizes match after fit(), so nothing is
        // scaled.
        GlStateManager._glBlitFrameBuffer(0, 0, from.f_83915_, from.f_83916_,
                0, 0, to.f_83915_, to.f_83916_, bits, GL11.GL_NEAREST);
    }

    private static TextureTarget fit(TextureTarget target,
            final RenderTarget main) {
        if (target == null) {
            // Created with a depth attachment, which every copy needs.
            target = new TextureTarget(main.f_83915_, main.f_83916_, true,
                    Minecraft.f_91002_);
        } else if (target.f_83915_ == main.f_83915_ && target.f_83916_ == main.f_83916_) {
            // A target holding a stencil that main lacks is recreated; one
            // lacking the stencil main has gets it enabled below.
            if (main.isStencilEnabled() == target.isStencilEnabled()) {
                return target;
            }
            // A stencil cannot be removed from an existing target, so a new one without it is
            // made.
            if (!main.isStencilEnabled()) {
                target.m_83930_();
                target = new TextureTarget(main.f_83915_, main.f_83916_, true,
                        Minecraft.f_91002_);
            }
        } else {
            // Resized in place when the window size changed.
            target.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
        }
        if (main.isStencilEnabled() && !target.isStencilEnabled()) {
            target.enableStencil();
        }
        // Linear filtering for the passes that sample these textures.
        target.m_83936_(GL11.GL_LINEAR);
        return target;
    }
}
