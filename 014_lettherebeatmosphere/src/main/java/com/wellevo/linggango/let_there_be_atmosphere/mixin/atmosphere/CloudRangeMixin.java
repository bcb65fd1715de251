/*
 * Extends LevelRenderer's cloud drawing while the dynamic fog handler is active. It skips clouds
 * when the camera is in a fluid, rewrites three integer constants in buildClouds so the cloud mesh
 * spans more cells, and swaps the shader fog range for a farther one during renderClouds. The
 * widen and restore hooks share three instance fields: widen saves the current range and sets a
 * flag, and the RETURN hook puts the saved range back only when that flag is set, then clears it.
 * With require = 0 on each injection, a target that is not found leaves vanilla behaviour in
 * place.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.CameraFluid;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Widens the vanilla cloud mesh to {@link DynamicFogHandler#cloudCells()} cells and pushes the
 * cloud fog out to {@link DynamicFogHandler#cloudFogEnd()} while the clouds are drawn.
 */
@Mixin(value = LevelRenderer.class, priority = 500)
public abstract class CloudRangeMixin {

    // The shader fog range before the cloud pass widened it, restored when the pass returns.
    @Unique private float linggango$savedFogStart;
    @Unique private float linggango$savedFogEnd;
    /**
     * Only the widen hook sets this, so the restore hook never writes back stale saved values
     * after a pass in which widening was skipped.
     */
    @Unique private boolean linggango$fogWidened;

    /** Probe plus the submerged cut: clouds are skipped while the camera is inside a fluid. */
    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true, require = 0)
    private void linggango$cloudProbe(PoseStack pose,
                                      Matrix4f projection, float partialTick,
                                      double camX, double camY, double camZ,
                                      CallbackInfo ci) {
        // The fluid test only applies while the handler is active; otherwise the probe just
        // records that vanilla rendering was entered.
        boolean fluid = DynamicFogHandler.active()
                && CameraFluid.of(Minecraft.m_91087_()
                        .f_91063_.m_109153_()) != FogType.NONE;
        if (fluid) Diagnostics.skip(Diagnostics.CLOUDS, "the camera is inside a fluid");
        else Diagnostics.mark(Diagnostics.CLOUDS, "vanilla renderClouds entered");
        // Cancelling at HEAD also stops the fog widening from running, so the flag stays false for
        // this pass.
        if (fluid) ci.cancel();
    }

    @ModifyConstant(
            method = "buildClouds",
            constant = @Constant(intValue = -3),
            require = 0)
    private int linggango$cloudStart(int original) {
        Diagnostics.once("cloud mesh width injection is live");
        // Replaces the -3 start bound with the negated cell count, so with 8 cells the mesh starts
        // at -8.
        return DynamicFogHandler.active() ? -DynamicFogHandler.cloudCells() : original;
    }

    @ModifyConstant(
            method = "buildClouds",
            constant = @Constant(intValue = 4, ordinal = 1),
            require = 0)
    private int linggango$cloudEndX(int original) {
        Diagnostics.once("cloud mesh east edge injection is live");
        // The east bound becomes cells + 1, so with 8 cells the range runs from -8 to 9 instead of
        // vanilla's -3 to 4. This keeps the same one-cell lead on the positive side that vanilla's
        // pair has.
        return DynamicFogHandler.active() ? DynamicFogHandler.cloudCells() + 1 : original;
    }

    @ModifyConstant(
            method = "buildClouds",
            constant = @Constant(intValue = 4, ordinal = 2),
            require = 0)
    private int linggango$cloudEndZ(int original) {
        Diagnostics.once("cloud mesh south edge injection is live");
        // Same as the east edge, but for a later occurrence of the constant 4: ordinal 2 here
        // against ordinal 1 above.
        return DynamicFogHandler.active() ? DynamicFogHandler.cloudCells() + 1 : original;
    }

    /**
     * After {@code FogRenderer.levelFogColor()} sets up the cloud fog, saves the shader fog range
     * and replaces it with one reaching {@link DynamicFogHandler#cloudFogEnd()}, starting at 55% of it.
     */
    @Inject(method = "renderClouds", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/FogRenderer;levelFogColor()V", shift = At.Shift.AFTER),
            require = 0)
    private void linggango$widenCloudFog(PoseStack pose,
                                         Matrix4f projection, float partialTick,
                                         double camX, double camY, double camZ,
                                         CallbackInfo ci) {
        if (!DynamicFogHandler.active() || !DynamicFogHandler.cloudFogEnabled) return;
        Diagnostics.once("cloud fog reach injection is live");
        linggango$savedFogStart = RenderSystem.getShaderFogStart();
        linggango$savedFogEnd = RenderSystem.getShaderFogEnd();
        linggango$fogWidened = true;
        float reach = DynamicFogHandler.cloudFogEnd();
        // Fog starts at 55% of the reach, so a reach of 200 fades clouds between 110 and 200.
        RenderSystem.setShaderFogStart(reach * 0.55f);
        RenderSystem.setShaderFogEnd(reach);
    }

    @Inject(method = "renderClouds", at = @At("RETURN"), require = 0)
    private void linggango$restoreCloudFog(PoseStack pose,
                                           Matrix4f projection, float partialTick,
                                           double camX, double camY, double camZ,
                                           CallbackInfo ci) {
        Diagnostics.once("cloud fog restore injection is live");
        // Restoring depends on the flag rather than on the settings, so switching cloud fog off
        // partway through a pass still puts the saved range back.
        if (!linggango$fogWidened) return;
        linggango$fogWidened = false;
        RenderSystem.setShaderFogStart(linggango$savedFogStart);
        RenderSystem.setShaderFogEnd(linggango$savedFogEnd);
    }
}
