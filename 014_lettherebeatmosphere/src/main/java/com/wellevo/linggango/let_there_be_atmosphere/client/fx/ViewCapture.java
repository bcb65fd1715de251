package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The camera's matrices and the fog range, captured each frame for the
 * screen-space effects, and a cached sky color.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class ViewCapture {

    private ViewCapture() {
    }

    /**
     * The projection, the projection times the view, and that product's
     * inverse (screen to world).
     */
    static final Matrix4f PROJECTION = new Matrix4f();
    static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    static final Matrix4f INVERSE = new Matrix4f();

    static float fogStart;
    static float fogEnd;

    /** True once captured this frame; false once the level has finished
     *  rendering. */
    static boolean fresh;

    /**
     * Counts captured frames.
     */
    static int stamp;

    /**
     * Sky color, cached for the current level, game tick, partial tick and
     * eye position.
     */
    private static Vec3 sky;
    private static ClientLevel skyLevel;
    private static long skyTick;
    private static float skyPartial;
    private static double skyX;
    private static double skyY;
    private static double skyZ;

    static Vec3 skyColor(ClientLevel level, Vec3 eye, float partialTick) {
        long tick = level.m_46467_();
        // Recomputed only when the level, tick, partial tick or eye position differs, so repeated
        // calls within a frame reuse one value.
        if (sky == null || level != skyLevel || tick != skyTick || partialTick != skyPartial
                || eye.f_82479_ != skyX || eye.f_82480_ != skyY || eye.f_82481_ != skyZ) {
            sky = level.m_171660_(eye, partialTick);
            skyLevel = level;
            skyTick = tick;
            skyPartial = partialTick;
            skyX = eye.f_82479_;
            skyY = eye.f_82480_;
            skyZ = eye.f_82481_;
        }
        return sky;
    }

    /**
     * The projection and view matrices, and only while some effect that
     * reads them is on.
     */
    public static void onRenderViewCaptureStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        // While no effect needs them, the matrices keep their last captured values and fresh stays
        // false.
        fresh = FxConfig.cloudShadows || FxConfig.godRays || FxConfig.heatHaze
                || FxConfig.coldAir || FxConfig.groundMist || FxConfig.waterRays
                || FxConfig.ambientOcclusion || FxConfig.lensFlare || FxConfig.sunShadows
                || FxConfig.waterReflections || FxConfig.netherRays || FxConfig.netherMist
                || FxConfig.netherStorms || FxConfig.lavaCrust || FxConfig.indoorSunbeams
                || FxConfig.toonOutlines || BiomeFx.forcesOn();
        if (!fresh) {
            return;
        }

        PROJECTION.set(event.getProjectionMatrix());
        // Projection times view, so world positions go to clip space; INVERSE maps them back.
        VIEW_PROJECTION.set(PROJECTION).mul(event.getPoseStack().m_85850_().m_252922_());
        VIEW_PROJECTION.invert(INVERSE);
        // Lets a reader tell whether a new capture has happened since it last looked.
        stamp++;

        // The fog range as RenderSystem has it at this stage.
        fogStart = RenderSystem.getShaderFogStart();
        fogEnd = RenderSystem.getShaderFogEnd();
    }

    public static void onRenderViewReleaseStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // Cleared after the level pass, so anything reading later in the frame sees no fresh
            // capture.
            fresh = false;
        }
    }
}
