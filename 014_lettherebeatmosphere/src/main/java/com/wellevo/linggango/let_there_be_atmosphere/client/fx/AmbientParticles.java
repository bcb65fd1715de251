package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Biome-driven mist particle emitter with wind.
 *
 * <p>Each atmosphere config can specify a {@code mistParticle} type id and
 * {@code mistRate}. Wind strength is scaled by altitude per spawn position,
 * so particles low down drift less than those high up.
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class AmbientParticles {
    private AmbientParticles() {}

    /**
     * Keyed by trimmed id. Only successful lookups are cached, so an unknown id is looked up again
     * on every attempt.
     */
    private static final Map<String, SimpleParticleType> RESOLVED = new ConcurrentHashMap<>();
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    /** The one particle id not emitted as a real particle; it goes through {@link CaveMotes} instead. */
    private static final String POLLEN = "minecraft:spore_blossom_air";

    /**
     * Defaults until the first tick.
     */
    private static float windX = 1, windZ = 0, windForce = 0.5f;

    /** Current wind direction and strength, for other effects to share. */
    public static float windX() { return windX; }
    public static float windZ() { return windZ; }
    public static float windForce() { return windForce; }

    /** Drops the resolved particle types so they are looked up again. */
    public static void clearCache() {
        RESOLVED.clear();
    }

    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) return;

        // Wind is updated once per tick from the Tempo clock.
        updateWind(Tempo.ticks());

        if (!DynamicFogHandler.running() || !FxConfig.mistEnabled) {
            Diagnostics.skip(Diagnostics.MIST, "disabled");
            return;
        }
        if (AtmosphereConfigManager.ATMOSPHERES.isEmpty()) {
            Diagnostics.skip(Diagnostics.MIST, "no biome in biomes.json asks for particles");
            return;
        }

        // No mist while the camera is inside a fluid.
        if (CameraFluid.of(mc.f_91063_.m_109153_()) != FogType.NONE) return;
        if (mc.m_91104_()) return;

        // Rounded and clamped to 0..32. A setting of 2.6 gives 3.
        int budget = Mth.m_14045_((int) Math.round(FxConfig.mistPerTick), 0, 32);
        if (budget <= 0 || FxConfig.mistRate <= 0.0) return;
        float radius = (float) FxConfig.mistRadius;

        RandomSource random = level.f_46441_;
        int spawned = 0;

        // Allows up to three attempts per wanted particle, since many positions are rejected.
        for (int attempt = 0; attempt < budget * 3 && spawned < budget; attempt++) {
            double x = player.m_20185_() + (random.m_188500_() * 2 - 1) * radius;
            // The vertical spread is half the horizontal one.
            double y = player.m_20188_() + (random.m_188500_() * 2 - 1) * radius * 0.5;
            double z = player.m_20189_() + (random.m_188500_() * 2 - 1) * radius;

            CURSOR.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
            if (!level.m_8055_(CURSOR).m_60795_()) continue;

            // Only biomes held by registry reference have a key to look up. Other holders are
            // skipped.
            if (!(level.m_204166_(CURSOR) instanceof Holder.Reference<Biome> holder)) continue;
            AtmosphereConfigManager.AtmosphereSettings settings =
                    AtmosphereConfigManager.ATMOSPHERES.get(holder.m_205785_().m_135782_());
            if (settings == null) continue;

            // Pollen is matched on the trimmed id, the same way resolve() trims it.
            boolean pollen = POLLEN.equals(settings.mistParticle == null ? null : settings.mistParticle.trim());
            SimpleParticleType type = pollen ? null : resolve(settings.mistParticle);
            if (type == null && !pollen) continue;

            // Spawn chance: the biome rate times the global rate, capped and then halved.
            float chance = Mth.m_14036_(settings.mistRate * (float) FxConfig.mistRate, 0.0f, 4.0f) * 0.5f;
            if (random.m_188501_() >= chance) continue;

            if (pollen) {
                // Pollen goes through CaveMotes, lit by the cell it starts in.
                CaveMotes.emit(CaveMotes.POLLEN, x, y, z, level.m_45517_(LightLayer.BLOCK, CURSOR),
                        level.m_45517_(LightLayer.SKY, CURSOR),
                        6 + random.m_188501_() * 5, random.m_188501_());
                spawned++;
                continue;
            }

            // Wind push scales with altitude and the configured strength, capped, then squared.
            float force = Math.min((windForce * Wind.altitude(y) * (float) FxConfig.windStrength), 1.2f);
            // At the 1.2 cap the push is 0.144. At a force of 0.5 it is 0.025.
            float push = force * force * 0.1f;

            double vx = windX * push + (random.m_188501_() - 0.5f) * 0.005f;
            // Biased upward: the range is −0.0014 to 0.0026.
            double vy = (random.m_188501_() - 0.35f) * 0.004f;
            double vz = windZ * push + (random.m_188501_() - 0.5f) * 0.005f;
            level.m_7106_(type, x, y, z, vx, vy, vz);
            spawned++;
        }
        if (spawned > 0) {
            Diagnostics.mark(Diagnostics.MIST, spawned + " spawned this tick");
        } else {
            Diagnostics.skip(Diagnostics.MIST, "this biome asks for none");
        }
    }

    private static void updateWind(long gameTime) {
        // Ticks to seconds.
        float t = gameTime * 0.05f;
        windX = Wind.x(t);
        windZ = Wind.z(t);
        windForce = Wind.level(t);
    }

    private static SimpleParticleType resolve(String id) {
        if (id == null) return null;
        String trimmed = id.trim();
        if (trimmed.isEmpty() || trimmed.equalsIgnoreCase("none")) return null;
        SimpleParticleType cached = RESOLVED.get(trimmed);
        if (cached != null) return cached;
        ResourceLocation location = ResourceLocation.m_135820_(trimmed);
        // A malformed id gives null here and is skipped without being cached.
        if (location == null) return null;
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(location);
        // Only parameterless types can be emitted here. Any other type returns null and is not
        // cached.
        if (type instanceof SimpleParticleType simple) {
            RESOLVED.put(trimmed, simple);
            return simple;
        }
        return null;
    }
}
