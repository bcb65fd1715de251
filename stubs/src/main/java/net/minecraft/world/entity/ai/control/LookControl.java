// Stand-in for Minecraft's LookControl: what the mob looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    private Entity lookAt;

    /** setLookAt */
    public void m_24960_(Entity entity, float yawSpeed, float pitchSpeed) { this.lookAt = entity; }

    public Entity lookAt() { return lookAt; }
}
