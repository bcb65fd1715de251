// Stand-in for Mojang's RenderSystem: GL state calls are accepted and not made.
package com.mojang.blaze3d.systems;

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
}
