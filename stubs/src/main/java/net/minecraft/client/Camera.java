// Stand-in for Minecraft's Camera: where the view is and which way it looks.
package net.minecraft.client;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FogType;

import org.joml.Vector3f;

import net.minecraft.world.phys.Vec3;

/**
 * State changes only through the place methods; nothing here follows an entity, as Minecraft's
 * setup does.
 */
public class Camera {
    private boolean initialized;
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f look = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);

    /** Stand-in control: places the camera, as the renderer's setup does each frame. */
    public void place(Vec3 position, Vector3f look, Vector3f up) {
        // This overload leaves the rotation angles, the fluid and the left vector unchanged, so
        // they need not match the vectors given.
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

    private float xRot;
    private float yRot;
    private final Vector3f left = new Vector3f(1, 0, 0);
    private FogType fluid = FogType.NONE;

    /** Stand-in control: places the camera, as the renderer's setup would. */
    public void place(Vec3 position, float xRot, float yRot, FogType fluid) {
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
        this.fluid = fluid;
        this.initialized = true;
        float yaw = (float) Math.toRadians(yRot), pitch = (float) Math.toRadians(xRot);
        look.set(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        left.set(Math.cos(yaw), 0, Math.sin(yaw));
        look.cross(left, up).negate();
    }

    public Vec3 getPosition() { return m_90583_(); }

    public BlockPos m_90588_() { return BlockPos.m_274446_(position); }

    public float m_90589_() { return xRot; }

    public float m_90590_() { return yRot; }

    public Vector3f getLookVector() { return m_253058_(); }

    public Vector3f m_252775_() { return up; }

    public Vector3f getUpVector() { return m_252775_(); }

    public Vector3f getLeftVector() { return m_253028_(); }

    public FogType m_167685_() { return fluid; }
}
