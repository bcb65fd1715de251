package com.wellevo.linggango.linggango_fixes.fixes.macabre;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Helpers for Macabre's per-tick hot paths: an early-out check for redundant dimension
 * refreshes on Macabre entities, and an eye projectile tick whose player search is
 * bounded to a 128-block cube around the projectile.
 */
public final class EntityTickCostFix {

    private static final String MACABRE_NAMESPACE = "macabre";
    private static final double EYE_HOMING_RANGE = 128.0D;

    // Cached set of macabre-namespace entity types, lazily resolved on first use.
    private static volatile Set<EntityType<?>> macabreTypes;

    private EntityTickCostFix() {
    }

    private static Set<EntityType<?>> macabreTypes() {
        // Two threads may each build a set, but each set is complete before the volatile write
        // publishes it, so readers never see a partial set.
        Set<EntityType<?>> types = macabreTypes;
        if (types == null) {
            types = new HashSet<>();
            for (Map.Entry<ResourceKey<EntityType<?>>, EntityType<?>> entry : ForgeRegistries.ENTITY_TYPES.getEntries()) {
                if (MACABRE_NAMESPACE.equals(entry.getKey().m_135782_().m_135827_())) {
                    types.add(entry.getValue());
                }
            }
            macabreTypes = types;
        }
        return types;
    }

    /** True for any Macabre-registered entity type. */
    public static boolean isMacabreEntity(Entity entity) {
        return entity != null && macabreTypes().contains(entity.m_6095_());
    }

    /**
     * True when the entity is a Macabre type and the dimensions for its current pose
     * match its current width and height exactly, so a refresh would change nothing.
     */
    public static boolean isRedundantDimensionRefresh(Entity entity) {
        if (!macabreTypes().contains(entity.m_6095_())) {
            return false;
        }
        EntityDimensions d = entity.m_6972_(entity.m_20089_());
        // Exact float comparison: any difference, however small, returns false so the refresh
        // still runs.
        return d.f_20377_ == entity.m_20205_() && d.f_20378_ == entity.m_20206_();
    }

    /**
     * Server-side tick for Macabre's eye projectile: after {@code seekStartTicks} it steers toward
     * the nearest player within a 128-block cube, spawns the given particle on server levels, and
     * discards the projectile once {@code lifeTicks} is reached (when positive).
     *
     * @param particle supplier for the eye particle; resolved only when not null.
     */
    public static void replaceEyeProjectileTick(LevelAccessor world, double x, double y, double z,
                                                Entity projectile, int seekStartTicks, int lifeTicks,
                                                Supplier<? extends SimpleParticleType> particle,
                                                int particleCount, double particleSpread) {
        // A null projectile is ignored rather than throwing.
        if (projectile == null || world.m_5776_()) {
            return;
        }
        // A seekStartTicks of zero or less starts homing on the first tick.
        if (projectile.f_19797_ >= seekStartTicks) {
            Player target = nearestPlayerInRange(world, x, y, z);
            if (target != null) {
                // Velocity is a fraction of the gap, not a unit vector: a player 10 blocks east
                // gives an x speed of 2.0. The y target sits one block above the player.
                projectile.m_20334_((target.m_20185_() - projectile.m_20185_()) * 0.2,
                        (target.m_20186_() + 1.0D - projectile.m_20186_()) * 0.3,
                        (target.m_20189_() - projectile.m_20189_()) * 0.2);
            }
        }
        if (particle != null && world instanceof ServerLevel server) {
            server.m_8767_(particle.get(), x, y, z, particleCount, particleSpread, particleSpread, particleSpread, 0.1D);
        }
        // A lifeTicks of zero or less means this method never discards the projectile.
        if (lifeTicks > 0 && projectile.f_19797_ >= lifeTicks && !projectile.m_9236_().m_5776_()) {
            projectile.m_146870_();
        }
    }

    /** Nearest player within a 128-block cube of the position, by squared distance; null if none. */
    private static Player nearestPlayerInRange(LevelAccessor world, double x, double y, double z) {
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player player : world.m_6907_()) {
            // Per-axis box test skips far players before the distance call. The range is a cube,
            // so a player 128 blocks off on every axis (about 222 blocks away) still counts.
            if (Math.abs(player.m_20185_() - x) > EYE_HOMING_RANGE
                    || Math.abs(player.m_20186_() - y) > EYE_HOMING_RANGE
                    || Math.abs(player.m_20189_() - z) > EYE_HOMING_RANGE) {
                continue;
            }
            double dist = player.m_20275_(x, y, z); // squared distance
            // Strict less-than keeps the first player found when distances tie.
            if (dist < bestDist) {
                bestDist = dist;
                best = player;
            }
        }
        return best;
    }

}
