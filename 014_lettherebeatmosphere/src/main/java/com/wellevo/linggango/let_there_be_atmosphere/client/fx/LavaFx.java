package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.particle.LavaParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lava particles, taken over.
 *
 * The vanilla {@code LAVA} particle, made by {@link LavaParticle}, is routed through
 * our own provider, so that while we take over each lava pop is drawn by
 * {@link NetherFx} instead.
 *
 * Only while the fog is also ours to take over, else the pops stay vanilla's whole.
 */
@OnlyIn(Dist.CLIENT)
public final class LavaFx {

    private LavaFx() {}

    /** Lava particles are routed through us. */
    static boolean takesOver() {
        // All four gates are read on every lava particle, so turning the setting, fog, shader pack
        // or effect program off sends the next pop back to vanilla without registering again.
        return FxConfig.lavaParticles && DynamicFogHandler.active()
                && !ColorGrade.shaderPackActive() && SkyProgram.NETHER_FX.ready();
    }

    /** Eruptions from open lava are on. */
    static boolean erupts() {
        // The same gates as takesOver but keyed on the eruption setting, so eruptions can run
        // while pops stay vanilla, and the other way round.
        return FxConfig.lavaEruptions && DynamicFogHandler.active()
                && !ColorGrade.shaderPackActive() && SkyProgram.NETHER_FX.ready();
    }

    /**
     * Our provider for the lava particle type. It wraps vanilla's
     * {@link LavaParticle.Provider} and falls back to it whenever we do not take over.
     */
    @OnlyIn(Dist.CLIENT)
    @Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class LavaProviders {

        private LavaProviders() {}

        @SubscribeEvent
        public static void onRegisterLavaProviders(RegisterParticleProvidersEvent event) {
            event.registerSpriteSet(ParticleTypes.f_123756_, sprites -> {
                // Built once per sprite set and kept for every fallback, so vanilla pops keep
                // their own sprites.
                LavaParticle.Provider vanilla = new LavaParticle.Provider(sprites);
                return (type, level, x, y, z, dx, dy, dz) -> {
                    if (!takesOver()) return vanilla.m_6966_(type, level, x, y, z, dx, dy, dz);
                    NetherFx.lava(level, x, y, z);
                    // Null adds no vanilla particle; the pop is drawn only through NetherFx.
                    return null;
                };
            });
            Diagnostics.once("lava particles are routed through our provider, vanilla pops are replaced while Lava Particles is on");
        }
    }
}
