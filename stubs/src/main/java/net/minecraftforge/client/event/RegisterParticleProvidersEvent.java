// Stand-in for Forge's RegisterParticleProvidersEvent: particle providers made from their sprite sets.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final SpriteSet sprites;

    public RegisterParticleProvidersEvent(SpriteSet sprites) { this.sprites = sprites; }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        // Every type shares the constructor's sprite set; the game gives each particle type its
        // own.
        providers.put(type, registration.m_107419_(sprites));
    }

    public Map<ParticleType<?>, ParticleProvider<?>> providers() { return providers; }
}
