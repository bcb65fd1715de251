// Stand-in for Minecraft's LightningBolt: only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import net.minecraft.world.phys.Vec3;

/**
 * Coordinates always read zero here, whatever position is set.
 */
public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }
    public long f_20859_;
    public Vec3 m_20318_(float f) { return null; }
    public double m_20185_() { return 0.0; }
    public double m_20189_() { return 0.0; }
    public double m_20186_() { return 0.0; }
}
