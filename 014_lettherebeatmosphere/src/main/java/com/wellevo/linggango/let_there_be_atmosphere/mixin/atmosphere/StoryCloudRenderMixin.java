/*
 * Swaps the vanilla cloud pass for the storybook clouds. At the start of
 * LevelRenderer.renderClouds it asks StoryClouds whether to draw for the client's current level.
 * If so, it draws its own clouds and cancels the vanilla body.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryClouds;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, priority = 500)
public abstract class StoryCloudRenderMixin {
    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true, require = 0)
    private void linggango$storyClouds(PoseStack pose, Matrix4f proj, float partial, double camX, double camY, double camZ, CallbackInfo ci) {
        Diagnostics.once("storybook cloud injection is live");
        // A false answer returns without cancelling, so the vanilla clouds still draw that frame.
        if (!StoryClouds.shouldRender(Minecraft.m_91087_().f_91073_)) { Diagnostics.skip(Diagnostics.STORY, "disabled"); return; }
        StoryClouds.render(pose, proj, partial, camX, camY, camZ);
        ci.cancel();
    }
}
