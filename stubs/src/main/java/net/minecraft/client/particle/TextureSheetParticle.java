// Stand-in for Minecraft's TextureSheetParticle.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends Particle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    /**
     * Draws nothing; Minecraft emits a camera-facing quad.
     */
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
    }
}
