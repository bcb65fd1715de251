// Stand-in for Minecraft's ParticleTypes: the particles this project names.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123797_ = new SimpleParticleType();

    public static final SimpleParticleType f_123756_ = new SimpleParticleType();
    public static final SimpleParticleType f_123760_ = new SimpleParticleType();
}
