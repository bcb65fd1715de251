/*
 * Applies one of three field effects each tick around a wearer, chosen by mode: 0 pushes nearby
 * living entities away, 2 pulls them in, and 1 slows them with a speed modifier. Slowed entities
 * are tracked per wearer as UUID sets in a weak map, so the modifier is removed when an entity
 * leaves the field, when the mode changes, or when release is called. Range and strength come from
 * the fallen_traits common config, and every effect is scaled by the wearer-to-target size ratio.
 * Players, allies of the wearer and owned entities are not affected.
 */
package com.wellevo.linggango.linggango_fixes.fixes.fallentraits;

import dev.xkmc.l2library.util.math.MathHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.kayn.fallen_traits.content.traits.legendary.SizeTrait;
import net.kayn.fallen_traits.init.FTConfig;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class DiscontinuityField {

    /**
     * One stable id lets the slow modifier be found, replaced and removed on every tick.
     */
    private static final UUID SLOW_ID = MathHelper.getUUIDFromString("fallen_traits_upd_asymptote_slow");
    private static final String SLOW_NAME = "fallen_traits_upd_asymptote_slow";
    private static final int MODE_REPELLING = 0;
    private static final int MODE_ASYMPTOTE = 1;
    private static final int MODE_PULLING = 2;

    /**
     * Weak keys let a wearer's entry disappear once the wearer is no longer referenced. Each value
     * holds the UUIDs slowed on the last tick.
     */
    private static final Map<LivingEntity, Set<UUID>> SLOWED = new WeakHashMap<>();

    private DiscontinuityField() {}


    public static void tick(ServerLevel level, LivingEntity wearer, int mode) {
        // Outside asymptote mode the empty set removes the wearer's entry, and every previously
        // slowed entity is cleared. Otherwise only UUIDs missing from the new set are cleared; for
        // example, before {A,B} and now {B,C} clears only A.
        Set<UUID> slowed = mode == MODE_ASYMPTOTE ? slow(level, wearer) : Set.of();
        Set<UUID> before = slowed.isEmpty() ? SLOWED.remove(wearer) : SLOWED.put(wearer, slowed);
        if (before != null) {
            for (UUID id : before) {
                if (!slowed.contains(id)) clear(level, id);
            }
        }
        if (mode == MODE_REPELLING) {
            push(level, wearer, FTConfig.COMMON.updRepellingRange.get(),
                    FTConfig.COMMON.updRepellingStrength.get(), false);
        } else if (mode == MODE_PULLING) {
            push(level, wearer, FTConfig.COMMON.updPullingRange.get(),
                    FTConfig.COMMON.updPullingStrength.get(), true);
        }
    }

    /**
     * Removes the slow from every entity recorded for the wearer and forgets the wearer.
     */
    public static void release(ServerLevel level, LivingEntity wearer) {
        Set<UUID> slowed = SLOWED.remove(wearer);
        if (slowed != null) slowed.forEach(id -> clear(level, id));
    }

    private static java.util.Set<UUID> slow(ServerLevel level, LivingEntity wearer) {
        int range = FTConfig.COMMON.updAsymptoteRange.get();
        double maxSlow = FTConfig.COMMON.updAsymptoteSlowStrength.get();
        java.util.Set<UUID> touched = new HashSet<>();
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                wearer.m_20191_().m_82400_(range), e -> affected(wearer, e))) {
            // The bounding-box search reaches beyond the range at its corners, so anything with
            // norm above 1 is skipped.
            double norm = wearer.m_20270_(entity) / range;
            if (norm > 1) continue;
            AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
            if (speed == null) continue;
            // Example: maxSlow 0.6 with a wearer twice as tall gives 1.2, capped to 1.0. At norm
            // 0.25 the bonus is -0.75, which multiplies speed by 0.25. At the edge (norm 1) the
            // bonus is 0 and no modifier is added.
            double slow = Math.min(1.0, maxSlow * sizeFactor(wearer, entity));
            double bonus = -(1 - norm) * slow;
            AttributeModifier old = speed.m_22111_(SLOW_ID);
            // The modifier is rebuilt only when its amount changes by more than 0.001, which
            // avoids a remove-and-add on every tick.
            if (old == null || Math.abs(old.m_22218_() - bonus) > 0.001) {
                if (old != null) speed.m_22120_(SLOW_ID);
                if (bonus < 0) {
                    speed.m_22118_(new AttributeModifier(SLOW_ID, SLOW_NAME, bonus,
                            AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
            // Entities are recorded even when the bonus is 0, so they stay tracked while inside
            // the field.
            touched.add(entity.m_20148_());
        }
        return touched;
    }

    private static void push(ServerLevel level, LivingEntity wearer, int range, double strength, boolean attract) {
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                wearer.m_20191_().m_82400_(range), e -> affected(wearer, e))) {
            double norm = wearer.m_20270_(entity) / range;
            if (norm > 1) continue;
            // Repel force falls linearly from strength at the centre to 0 at the edge. Pull force
            // is -4·norm·(1-norm)·strength, which is 0 at both ends and peaks in size at norm 0.5;
            // norm 0.25 gives -0.75·strength.
            double force = attract
                    ? (1 - norm) * norm * strength * sizeFactor(wearer, entity) * -4.0
                    : (1 - norm) * strength * sizeFactor(wearer, entity);
            Vec3 away = entity.m_20182_().m_82546_(wearer.m_20182_());
            // Entities whose offset measure is under 1.0E-4 are skipped because they have no
            // usable direction. The push is flattened to horizontal and normalised, so force alone
            // sets its size.
            if (away.m_165925_() > 1.0E-4) {
                away = new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
                entity.m_5997_(away.f_82479_ * force, 0, away.f_82481_ * force);
            }
        }
    }

    private static boolean affected(LivingEntity wearer, LivingEntity entity) {
        return entity != wearer && entity.m_6084_() && !(entity instanceof Player)
                && !entity.m_7307_(wearer)
                && !(entity instanceof OwnableEntity owned && owned.m_21805_() != null);
    }

    private static double sizeFactor(LivingEntity wearer, LivingEntity entity) {
        float self = effectiveSize(wearer);
        float other = effectiveSize(entity);
        // A larger wearer gives a stronger effect. If either size is zero or negative the factor
        // falls back to 1.0.
        return self > 0 && other > 0 ? self / other : 1.0;
    }

    private static float effectiveSize(LivingEntity entity) {
        float scale = SizeTrait.getScale(entity);
        // A scale of zero or below counts as 1.
        return entity.m_20206_() * (scale <= 0 ? 1 : scale);
    }

    /**
     * If the UUID no longer resolves to a living entity in this level, nothing is removed.
     */
    private static void clear(ServerLevel level, UUID id) {
        Entity entity = level.m_8791_(id);
        if (entity instanceof LivingEntity living) {
            AttributeInstance speed = living.m_21051_(Attributes.f_22279_);
            if (speed != null) speed.m_22120_(SLOW_ID);
        }
    }
}
