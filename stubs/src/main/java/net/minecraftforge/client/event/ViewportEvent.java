// Stand-in for Forge's ViewportEvent: the fog colour and fog distances being set up for a frame.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's event, this stub holds no game renderer.
 */
public class ViewportEvent extends Event {
    private final Camera camera;
    private final double partialTick;

    public ViewportEvent(Camera camera, double partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Camera getCamera() { return camera; }

    public double getPartialTick() { return partialTick; }

    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(Camera camera, float partialTick, float red, float green, float blue) {
            super(camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }

        public float getGreen() { return green; }

        public float getBlue() { return blue; }

        public void setRed(float red) { this.red = red; }

        public void setGreen(float green) { this.green = green; }

        public void setBlue(float blue) { this.blue = blue; }
    }

    @Cancelable
    public static class RenderFog extends ViewportEvent {
        private final FogRenderer.FogMode mode;
        private float nearPlaneDistance;
        private float farPlaneDistance;
        private FogShape fogShape;

        public RenderFog(FogRenderer.FogMode mode, Camera camera, float partialTick, float near, float far, FogShape shape) {
            super(camera, partialTick);
            this.mode = mode;
            this.nearPlaneDistance = near;
            this.farPlaneDistance = far;
            this.fogShape = shape;
        }

        public FogRenderer.FogMode getMode() { return mode; }

        public float getNearPlaneDistance() { return nearPlaneDistance; }

        public float getFarPlaneDistance() { return farPlaneDistance; }

        public FogShape getFogShape() { return fogShape; }

        public void setNearPlaneDistance(float distance) { this.nearPlaneDistance = distance; }

        public void setFarPlaneDistance(float distance) { this.farPlaneDistance = distance; }

        public void setFogShape(FogShape shape) { this.fogShape = shape; }
    }
}
