package com.wellevo.linggango.bettercombatadditions.crit;

import com.wellevo.linggango.bettercombatadditions.BetterCombatAdditions;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Decides whether an attack counts as a jump crit: the attacker must be falling, not on the
 * ground, climbing, in water, blind, riding or sprinting.
 */
public final class JumpCrit {

    private JumpCrit() {
    }

    public static boolean isJumpCrit(Player attacker, Entity target) {
        // Non-living targets never crit, and a missing config counts as enabled.
        if (!enabled() || attacker == null || !(target instanceof LivingEntity)) return false;
        if (attacker.f_19789_ <= 0.0F) return false; // fall distance
        if (attacker.m_20096_() || attacker.m_6147_() || attacker.m_20069_()) return false;
        if (attacker.m_21023_(MobEffects.f_19610_) || attacker.m_20159_() || attacker.m_20142_()) return false;
        // The strength check is strict, so a reading of exactly 0.9 does not crit.
        return !requireFullStrength() || attacker.m_36403_(0.5F) > 0.9F;
    }

    private static boolean enabled() {
        // A null CONFIG means defaults, which leaves the feature on.
        return BetterCombatAdditions.CONFIG == null || BetterCombatAdditions.CONFIG.enableJumpCrit;
    }

    private static boolean requireFullStrength() {
        // A null CONFIG also keeps the full-strength requirement on.
        return BetterCombatAdditions.CONFIG == null || BetterCombatAdditions.CONFIG.requireFullAttackStrength;
    }
}
