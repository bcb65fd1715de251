/*
 * Chases and melee-attacks the mob's target using per-boss values supplied by the mixin. On start,
 * it paths to the target and resets the cooldown, the stuck counter and the last position. Each
 * tick, it faces the target, halts under MobEffects.f_19597_, re-paths when needed, and runs stuck
 * handling only on extreme and torture. It then swings when the target is in reach, m_148306_
 * passes and the cooldown is spent. The tick and handleAntiCheese share ticksStuck and lastPos.
 */
package com.wellevo.linggango.armageddon_tactics.ai;

import com.wellevo.linggango.armageddon_tactics.compat.DifficultyHook;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SmarterBossAI extends Goal {
    private final PathfinderMob mob;
    private LivingEntity target;
    private final double speedModifier;

    private final boolean canBreakBlocks;
    private final double leapY;
    private final double leapXz;
    private final int recoveryTicks;
    private final int windupTicks;
    private final float reachMultiplier;

    private int attackCooldown;
    /**
     * Reset at start and otherwise changed only inside handleAntiCheese.
     */
    private int ticksStuck;
    private Vec3 lastPos;

    public SmarterBossAI(PathfinderMob mob, double speedModifier, boolean canBreakBlocks, double leapY, double leapXz, int recoveryTicks, int windupTicks, float reachMultiplier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        
        this.canBreakBlocks = canBreakBlocks;
        this.leapY = leapY;
        this.leapXz = leapXz;
        this.recoveryTicks = recoveryTicks;
        this.windupTicks = windupTicks;
        this.reachMultiplier = reachMultiplier;

        // Claims MOVE and LOOK, which holds back lower-priority goals that need them.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Also refreshes the cached target that start and tick then use.
     */
    @Override
    public boolean m_8036_() {
        this.target = this.mob.m_5448_();
        return this.target != null && this.target.m_6084_();
    }

    @Override
    public void m_8056_() {
        this.mob.m_21573_().m_5624_(this.target, this.speedModifier);
        this.attackCooldown = 0;
        this.ticksStuck = 0;
        this.lastPos = mob.m_20182_();
    }

    @Override
    public void m_8037_() {
        if (this.target == null || !this.target.m_6084_()) return;

        Level level = this.mob.m_9236_();
        String difficulty = DifficultyHook.getDifficulty(level);
        boolean isAdvanced = difficulty.equals("extreme") || difficulty.equals("torture");

        double distSqr = this.mob.m_20280_(this.target);
        double reachSqr = this.getAttackReachSqr(this.target);

        // Keep looking at target
        this.mob.m_21563_().m_24960_(this.target, 30.0F, 30.0F);

        // Stop moving while slowed
        if (mob.m_21023_(MobEffects.f_19597_)) {
            mob.m_21573_().m_26573_();
            // This return also skips the cooldown countdown and the lastPos update, so the
            // cooldown stays frozen while the mob is slowed.
            return;
        }

        // Re-path when navigation is done or the boss is stuck
        if (this.mob.m_21573_().m_26571_() || ticksStuck > 0) {
            // ticksStuck rises only in handleAntiCheese, which runs just on extreme and torture;
            // while it is above 0, a new path is requested every tick.
            this.mob.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        // Handle getting stuck and the player pillaring
        if (isAdvanced) {
            handleAntiCheese(level, distSqr);
        }

        // Attack
        this.attackCooldown = Math.max(this.attackCooldown - 1, 0);
        
        // The cooldown falls every tick even when the target is out of reach, so a boss arriving
        // after a long chase can strike at once.
        if (distSqr <= reachSqr && this.mob.m_21574_().m_148306_(this.target)) {
            if (this.attackCooldown <= 0) {
                this.mob.m_6674_(InteractionHand.MAIN_HAND);
                this.mob.m_7327_(this.target);
                // Example: the_iron_colossus sets 35 + 12 = 47, so its next swing comes 47 ticks
                // later at the earliest.
                this.attackCooldown = this.recoveryTicks + this.windupTicks;
            }
        }

        // Must come after handleAntiCheese, which compares against the previous tick's position.
        this.lastPos = this.mob.m_20182_();
    }

    /**
     * The stuck count rises by 1 on a tick with movement under the 0.0025 threshold and falls by 2
     * otherwise, so alternating still and moving ticks never build it up. Once it passes 30, or
     * while the target is pillaring, this tries breaking blocks first, then leaping or
     * teleporting.
     */
    private void handleAntiCheese(Level level, double distSqr) {
        // Detect getting stuck
        if (this.mob.m_20182_().m_82557_(lastPos) < 0.0025) {
            ticksStuck++;
        } else {
            ticksStuck = Math.max(0, ticksStuck - 2);
        }

        // Pillaring means the target is over 2.5 higher by m_20186_ and distSqr is below 36, which
        // is within 6 blocks.
        boolean isTargetPillaring = this.target.m_20186_() - this.mob.m_20186_() > 2.5 && distSqr < 36.0;

        if (ticksStuck > 30 || isTargetPillaring) {
            // Block breaking for specific bosses
            if (this.canBreakBlocks) {
                boolean brokeBlocks = false;
                BlockPos mobPos = this.mob.m_20183_();
                // Break a 3x3 area around the boss, 4 blocks high from its feet
                for (int x = -1; x <= 1; x++) {
                    for (int y = 0; y <= 3; y++) {
                        for (int z = -1; z <= 1; z++) {
                            BlockPos p = mobPos.m_7918_(x, y, z);
                            BlockState state = level.m_8055_(p);
                            // Blocks whose m_60800_ value is negative, or 50 or more, are left in
                            // place.
                            if (!state.m_60795_() && state.m_60800_(level, p) >= 0.0f && state.m_60800_(level, p) < 50.0f) { // breakable hardness
                                level.m_46961_(p, false);
                                brokeBlocks = true;
                            }
                        }
                    }
                }
                if (brokeBlocks) {
                    // Resetting and returning skips the leap and teleport this tick; if the target
                    // still pillars, breaking runs again on the next tick.
                    ticksStuck = 0;
                    return;
                }
            }

            // Leap toward the target when it is pillaring or above the boss
            if (isTargetPillaring || target.m_20186_() > this.mob.m_20186_() + 1.5) {
                Vec3 delta = target.m_20182_().m_82546_(this.mob.m_20182_()).m_82541_();
                // Only the x and z parts of the unit direction scale the leap; the vertical speed
                // is fixed, so leapY 0.8 gives 1.2.
                this.mob.m_20334_(delta.f_82479_ * this.leapXz, this.leapY * 1.5, delta.f_82481_ * this.leapXz);
            } 
            // Teleport to the target when stuck far away from it
            else if (distSqr > 64.0) {
                // Reached only when the target isn't above and is over 8 blocks away; otherwise
                // nothing moves, yet ticksStuck still resets.
                this.mob.m_20984_(target.m_20185_(), target.m_20186_(), target.m_20189_(), true);
            }

            ticksStuck = 0;
        }
    }

    protected double getAttackReachSqr(LivingEntity attackTarget) {
        // The mob's m_20205_ value times reachMultiplier is squared, and the target's m_20205_ is
        // added unsquared. Example: values 1.4 and 0.6 with multiplier 2.2 give 3.08² = 9.4864,
        // plus 0.6, for 10.0864.
        return (double)(this.mob.m_20205_() * this.reachMultiplier * this.mob.m_20205_() * this.reachMultiplier + attackTarget.m_20205_());
    }
}
