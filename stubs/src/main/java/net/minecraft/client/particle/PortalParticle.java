// Stand-in for Minecraft's PortalParticle: vanilla's portal speck and its provider.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;

public class PortalParticle extends TextureSheetParticle {
    PortalParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            // Ignores the sprite set and velocity, which Minecraft's provider passes on and uses.
            return new PortalParticle(level, x, y, z);
        }
    }
}
