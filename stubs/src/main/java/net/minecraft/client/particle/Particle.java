// Stand-in for Minecraft's Particle: a client particle that can be removed.
package net.minecraft.client.particle;
import net.minecraft.world.phys.AABB;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    private boolean removed;

    /**
     * The x, y and z arguments are ignored, so the position stays 0, unlike Minecraft.
     */
    protected Particle(ClientLevel level, double x, double y, double z) { this.f_107208_ = level; }

    public void m_107274_() { removed = true; }

    public boolean m_107276_() { return !removed; }

    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;

    public AABB m_107277_() { return new AABB(f_107212_ - 0.1, f_107213_, f_107214_ - 0.1, f_107212_ + 0.1, f_107213_ + 0.2, f_107214_ + 0.1); }
}
