// Stand-in for Minecraft's AbstractArrow: damage, pierce level, pickup rule and its shot direction.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private byte pierceLevel;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    public double m_36789_() { return baseDamage; }

    public void m_36781_(double damage) { baseDamage = damage; }

    public byte m_150123_() { return pierceLevel; }

    public void m_36735_(byte level) { pierceLevel = level; }

    /** shoot: sets the motion along the direction at the given speed (no inaccuracy here). */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        m_20256_(new Vec3(x, y, z).m_82541_().m_82490_(velocity));
    }
}
