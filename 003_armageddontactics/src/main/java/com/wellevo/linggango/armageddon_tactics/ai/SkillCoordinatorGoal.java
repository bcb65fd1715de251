/*
 * Adds a per-tick bonus to a boss's "IA" value in its persistent NBT data while the boss is close
 * to its target and IA lies inside a charging window. Each tick, the squared distance and the
 * current IA select one bonus from a table keyed by bossType. The bonus is scaled by the
 * difficulty string from DifficultyHook, and the sum is written back under the same key. The mixin
 * adds this goal at priority 0 and passes the boss's registry path as bossType.
 */
package com.wellevo.linggango.armageddon_tactics.ai;

import com.wellevo.linggango.armageddon_tactics.compat.DifficultyHook;

import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Skill Coordinator
 * Increases the IA charge speed while the boss is within a per-boss range of its target.
 */
public class SkillCoordinatorGoal extends Goal {
    private final PathfinderMob mob;
    /**
     * Must equal one of the strings tested in the tick table exactly, or no bonus is ever
     * produced.
     */
    private final String bossType;

    public SkillCoordinatorGoal(PathfinderMob mob, String bossType) {
        this.mob = mob;
        this.bossType = bossType;
        // An empty flag set means this goal competes with no other goal for controls, so it runs
        // alongside SmarterBossAI.
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    /**
     * Runs only while m_5448_ gives a target that also passes m_6084_; the null test has to come
     * first.
     */
    @Override
    public boolean m_8036_() {
        return this.mob.m_5448_() != null && this.mob.m_5448_().m_6084_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.mob.m_5448_();
        if (target == null) return;

        CompoundTag data = this.mob.getPersistentData();
        String iaTag = "IA";
        double currentIA = data.m_128459_(iaTag);
        // The thresholds below are read as squared distances, so 64.0 is 8 blocks and 256.0 is 16.
        double distSqr = this.mob.m_20280_(target);

        double skillChargeBoost = 0.0;

        // Charge speed is boosted only within each boss's range and while its IA is in the charging window
        if (bossType.equals("the_iron_colossus") && distSqr < 12.0 && currentIA > 0.0 && currentIA < 500.0) {
            // Each branch also tests bossType, so at most one can match; an IA of 0 or less never
            // qualifies.
            skillChargeBoost = 0.3;
        } else if (bossType.equals("the_gobelin_lord") && distSqr < 10.0 && currentIA > 0.0 && currentIA < 500.0) {
            skillChargeBoost = 0.2;
        } else if (bossType.equals("arion_tyrant_of_the_emerald_wrath_ravager") && distSqr < 16.0 && currentIA > 0.0 && currentIA < 500.0) {
            skillChargeBoost = 0.25;
        } else if (bossType.equals("arion_tyrant_of_the_emerald_wrath_soldat") && distSqr < 10.0 && currentIA > 0.0 && currentIA < 500.0) {
            skillChargeBoost = 0.35;
        } else if (bossType.equals("eldorath_the_ancient_builder") && distSqr < 64.0 && currentIA > 0.0 && currentIA < 1100.0) {
            // Example: Eldorath at distSqr 50 with IA 600 falls in this branch and gets 0.4 per
            // tick before scaling.
            skillChargeBoost = 0.4;
        } else if (bossType.equals("zoranth_the_forgotten_one") && distSqr < 100.0 && currentIA > 0.0 && currentIA < 1300.0) {
            skillChargeBoost = 0.45;
        } else if (bossType.equals("elvenite_paladin") && distSqr < 49.0 && currentIA > 0.0 && currentIA < 900.0) {
            skillChargeBoost = 0.35;
        } else if (bossType.equals("vaedric_the_fallen_wanderer") && distSqr < 256.0 && currentIA > 0.0 && currentIA < 1850.0) {
            skillChargeBoost = 0.55;
        } else if (bossType.equals("bringer_of_doom") && distSqr < 256.0 && currentIA > 0.0 && currentIA < 2800.0) {
            skillChargeBoost = 0.6;
        } else if (bossType.equals("bringer_of_doom_p_2") && distSqr < 576.0 && currentIA > 0.0 && currentIA < 2800.0) {
            skillChargeBoost = 0.65;
        } else if (bossType.equals("the_famine") && distSqr < 144.0 && currentIA > 0.0 && currentIA < 850.0) {
            skillChargeBoost = 0.35;
        } else if (bossType.equals("the_chaos") && distSqr < 256.0 && currentIA > 0.0 && currentIA < 1100.0) {
            skillChargeBoost = 0.5;
        } else if (bossType.equals("the_discord") && distSqr < 256.0 && currentIA > 0.0 && currentIA < 1850.0) {
            skillChargeBoost = 0.45;
        } else if (bossType.equals("sanghor_lord_of_blood") && distSqr < 256.0 && currentIA > 0.0 && currentIA < 1700.0) {
            skillChargeBoost = 0.55;
        } else if (bossType.equals("zoranth_newborn_of_the_zenith") && distSqr < 256.0 && currentIA > 0.0 && currentIA < 2100.0) {
            skillChargeBoost = 0.65;
        } else if (bossType.equals("nyxaris_the_veil_of_oblivion") && distSqr < 576.0 && currentIA > 0.0 && currentIA < 2050.0) {
            skillChargeBoost = 0.7;
        }

        // Ticks outside the range or the window skip the write and leave IA untouched.
        if (skillChargeBoost > 0.0) {
            // Difficulty scaling for skill charge rate
            String difficulty = DifficultyHook.getDifficulty(mob.m_9236_());
            if (difficulty.equals("cozy")) {
                // Cozy zeroes the bonus, so the write below still happens but stores IA unchanged.
                skillChargeBoost *= 0.0;
            } else if (difficulty.equals("normal")) {
                skillChargeBoost *= 0.5;
            } else if (difficulty.equals("extreme")) {
                skillChargeBoost *= 1.5;
            } else if (difficulty.equals("torture")) {
                // Any other difficulty string keeps the base bonus; for example, Nyxaris's 0.7
                // under torture becomes 2.45 per tick.
                skillChargeBoost *= 3.5;
            }

            // There is no clamp: IA 499.9 plus 0.3 stores 500.2, after which the upper bound fails
            // and growth stops.
            data.m_128347_(iaTag, currentIA + skillChargeBoost);
        }
    }
    @Override
    public boolean m_183429_() {
        return false;
    }
}
