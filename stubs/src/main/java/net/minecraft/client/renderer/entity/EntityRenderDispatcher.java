// Stand-in for Minecraft's EntityRenderDispatcher: the part renderers read, the camera.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

public class EntityRenderDispatcher {
    public Camera f_114358_;
}
