// Stand-in for Minecraft's PathNavigation: what the mob was sent toward, and at which speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity target;
    private double speed;

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity target, double speed) {
        this.target = target;
        this.speed = speed;
        return true;
    }

    /** stop */
    public void m_26573_() { target = null; }

    /** isDone */
    public boolean m_26571_() { return target == null; }

    public Entity target() { return target; }

    public double speed() { return speed; }
}
