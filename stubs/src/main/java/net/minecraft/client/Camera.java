// Stand-in for Minecraft's Camera: where the view is and which way it looks.
package net.minecraft.client;

import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized;
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f look = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);

    /** Stand-in control: places the camera, as the renderer's setup does each frame. */
    public void place(Vec3 position, Vector3f look, Vector3f up) {
        this.initialized = true;
        this.position = position;
        this.look.set(look);
        this.up.set(up);
    }

    /** isInitialized */
    public boolean m_90593_() { return initialized; }

    /** getPosition */
    public Vec3 m_90583_() { return position; }

    /** getLookVector */
    public Vector3f m_253058_() { return look; }

    /** getUpVector */
    public Vector3f m_253028_() { return up; }
}
