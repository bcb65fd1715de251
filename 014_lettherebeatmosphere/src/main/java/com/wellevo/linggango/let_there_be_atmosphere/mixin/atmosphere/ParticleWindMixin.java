package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Wind on particles: adds the wind push to the X and Z deltas passed to {@link Particle}'s move().
 *
 * Each particle's wind response is looked up at the centre of its bounding box via
 * {@link WindParticles#response}, and cached per particle for a few ticks.
 */
@Mixin(Particle.class)
public abstract class ParticleWindMixin {
    // Each particle keeps its own reading.
    @Unique
    private long linggango$stamp = Long.MIN_VALUE;

    /**
     * This holds the tick at or after which the response is sampled again. It starts at 0, so the
     * first tick samples at once.
     */
    @Unique
    private long linggango$recheck;

    /**
     * This holds the last accepted response. It stays 0 until the first non-negative reading, so a
     * new particle gets no push.
     */
    @Unique
    private float linggango$gain;

    /**
     * Indexes 1 and 5 are the dx and dz slots. Each double takes two local slots after this at 0,
     * so dy occupies slots 3 and 4.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, index = 1, require = 0)
    private double linggango$pushX(double dx) {
        return WindParticles.active ? dx + WindParticles.pushX * linggango$gain() : dx;
    }

    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, index = 5, require = 0)
    private double linggango$pushZ(double dz) {
        return WindParticles.active ? dz + WindParticles.pushZ * linggango$gain() : dz;
    }

    @Unique
    private float linggango$gain() {
        long now = WindParticles.tick;
        // pushX and pushZ both call this during one move, and the stamp makes the second call
        // reuse the first call's result.
        if (now == linggango$stamp) {
            return linggango$gain;
        }
        linggango$stamp = now;
        // Between samples, the cached gain is reused without a lookup.
        if (now < linggango$recheck) {
            return linggango$gain;
        }

        Particle self = (Particle) (Object) this;
        AABB box = self.m_107277_();
        float response = WindParticles.response(self.getClass(), Minecraft.m_91087_().f_91073_,
                (box.f_82288_ + box.f_82291_) * 0.5, box.f_82289_, (box.f_82290_ + box.f_82293_) * 0.5);
        if (response < 0.0f) {
            // No answer yet: keep the previous gain and ask again next tick.
            linggango$recheck = now + 1L;
            return linggango$gain;
        }
        linggango$gain = response;
        // Re-sample every 6 to 9 ticks, staggered per particle.
        int stagger = 6 + (System.identityHashCode(this) & 3);
        // For example, a hash whose low two bits are 10 gives a stagger of 8.
        linggango$recheck = now + stagger;
        Diagnostics.once("vanilla particles are being pushed by the wind");
        return linggango$gain;
    }
}
