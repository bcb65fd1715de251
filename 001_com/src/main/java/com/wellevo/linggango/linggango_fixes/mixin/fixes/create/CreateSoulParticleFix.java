/*
 * Cancels particle creation in the client particle engine for the particle type registered as
 * create:soul. On the first createParticle call, the type is looked up in the Forge particle
 * registry and cached in static fields. Each later call only compares the requested options
 * against that cached type.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.create;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks Create's soul particle from spawning.
 *
 * The particle type is looked up once and every creation request for it
 * is cancelled at the source.
 */
@Mixin(ParticleEngine.class)
public class CreateSoulParticleFix {

    @Unique
    private static ParticleType<?> linggango_fixes$soulType;

    /**
     * Set after the first lookup even when the registry yields null, so the lookup runs at most
     * once.
     */
    @Unique
    private static boolean linggango_fixes$resolved = false;

    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true)
    private <T extends ParticleOptions> void blockCreateSoul(T data, double x, double y, double z,
            double xs, double ys, double zs, CallbackInfoReturnable<Particle> cir) {
        if (!linggango_fixes$resolved) {
            linggango_fixes$soulType = ForgeRegistries.PARTICLE_TYPES.getValue(
                    new ResourceLocation("create", "soul"));
            linggango_fixes$resolved = true;
        }
        // Identity comparison; a match makes createParticle return null before its own body runs.
        if (data.m_6012_() == linggango_fixes$soulType) {
            cir.setReturnValue(null);
        }
    }
}
