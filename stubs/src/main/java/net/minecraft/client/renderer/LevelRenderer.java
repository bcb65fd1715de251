// Stand-in for Minecraft's LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Matrix4f;

public class LevelRenderer {
    public void m_109818_() {
    }
    /**
     * Draws no clouds here.
     */
    public void renderClouds(PoseStack poseStack, Matrix4f matrix4f, float f, double d, double d4, double d5) {
    }
    public void allChanged() {
    }
}
