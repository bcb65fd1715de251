// Stand-in for Mojang's RenderSystem: GL state calls are accepted and not made.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4fc;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class RenderSystem {
    private static final Matrix4f PROJECTION = new Matrix4f();

    /** The projection last set; identity here, as nothing is drawn. */
    public static Matrix4f getProjectionMatrix() { return PROJECTION; }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    /**
     * Always 0 here, and the setters below store nothing, unlike Minecraft, where these return the
     * value last set.
     */
    public static float getShaderFogStart() { return 0f; }
    public static float getShaderFogEnd() { return 0f; }
    public static void setShaderFogStart(float f) {
    }
    public static void setShaderFogEnd(float f) {
    }
    public static void enableDepthTest() {
    }
    public static void depthMask(boolean flag) {
    }
    /**
     * Null here; Minecraft returns the four fog colour floats.
     */
    public static float[] getShaderFogColor() { return null; }
    public static void disableDepthTest() {
    }
    public static void colorMask(boolean flag, boolean flag1, boolean flag2, boolean flag3) {
    }
    public static void enableScissor(int i, int i1, int i2, int i3) {
    }
    public static void disableScissor() {
    }
    /**
     * Null here, where Minecraft returns the current model-view matrix.
     */
    public static Matrix4fc getModelViewMatrix() { return null; }
    public static void depthFunc(int i) {
    }
    public static void blendFuncSeparate(GlStateManager.SourceFactor sourceFactor, GlStateManager.DestFactor destFactor, GlStateManager.SourceFactor sourceFactor2, GlStateManager.DestFactor destFactor3) {
    }
    public static void blendFunc(GlStateManager.SourceFactor sourceFactor, GlStateManager.DestFactor destFactor) {
    }
    public static void enablePolygonOffset() {
    }
    public static void polygonOffset(float f, float f1) {
    }
    public static void disablePolygonOffset() {
    }
    public static void viewport(int i, int i1, int i2, int i3) {
    }
    public static float[] getShaderColor() { return null; }
    public static void setShaderTexture(int i, ResourceLocation resourceLocation) {
    }
    public static void clear(int i, boolean flag) {
    }

    public static void setShaderTexture(int unit, int textureId) {
    }
}
