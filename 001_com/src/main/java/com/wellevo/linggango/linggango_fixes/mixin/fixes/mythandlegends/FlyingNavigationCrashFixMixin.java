/*
 * Takes over the escape-vector calculation of a flying navigation: the injection cancels at the
 * head, so the target's own body never runs. Seven candidate directions are built from the
 * obstacle-facing vector. Each is scored by the target's private evaluateEscapeDirection through
 * the shadow stub, and the highest scorer is perturbed slightly. If no candidate scores above
 * negative infinity, a random direction is used, so a non-null Vec3 is always returned.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.mythandlegends;

import com.ovinter.mythsandlegends.entity.ai.navigation.FlyingNavigation;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FlyingNavigation.class)
public abstract class FlyingNavigationCrashFixMixin extends FlyingPathNavigation {

    public FlyingNavigationCrashFixMixin(Mob mob, Level level) {
        super(mob, level);
    }

    @Shadow(remap = false)
    private double evaluateEscapeDirection(Vec3 entityPos, Vec3 direction, BlockPos obstacle) {
        // Shadow stub — implementation is in the target class.
        return 0.0D;
    }

    /**
     * Replaces calculateEscapeVector with a version that always returns a direction.
     *
     * @param entityPos Current entity position
     * @param obstacle Obstacle position to avoid
     */
    @Inject(method = "calculateEscapeVector", at = @At("HEAD"), cancellable = true, remap = false)
    private void fixCalculateEscapeVector(Vec3 entityPos, BlockPos obstacle, CallbackInfoReturnable<Vec3> cir) {
        Vec3 obstacleCenter = Vec3.m_82512_(obstacle);
        Vec3 toObstacle = obstacleCenter.m_82546_(entityPos).m_82541_();
        RandomSource random = this.f_26494_.m_217043_();

        // Takes two components of toObstacle, swapping them, negating one and zeroing y; its
        // negation below supplies the opposite side.
        Vec3 horizontalPerp = new Vec3(-toObstacle.f_82481_, 0.0D, toObstacle.f_82479_).m_82541_();

        Vec3[] escapeDirections = {
            // Away from obstacle
            toObstacle.m_82490_(-1.0D),

            horizontalPerp,
            horizontalPerp.m_82490_(-1.0D),

            // Up and down
            new Vec3(0.0D, 1.0D, 0.0D),
            new Vec3(0.0D, -1.0D, 0.0D),

            // Diagonal options
            horizontalPerp.m_82520_(0.0D, 0.5D, 0.0D).m_82541_(),
            horizontalPerp.m_82490_(-1.0D).m_82520_(0.0D, 0.5D, 0.0D).m_82541_()
        };

        Vec3 bestDirection = null;
        // Starting at negative infinity with a strict > means the first of equal scores wins, so
        // array order breaks ties.
        double bestScore = Double.NEGATIVE_INFINITY;

        // Evaluate each potential direction
        for (Vec3 dir : escapeDirections) {
            double score = evaluateEscapeDirection(entityPos, dir, obstacle);
            if (score > bestScore) {
                bestScore = score;
                bestDirection = dir;
            }
        }

        // If no direction scored better than negative infinity, use a completely random direction
        if (bestDirection == null) {
            bestDirection = new Vec3(
                random.m_188500_() - 0.5D,
                random.m_188500_() - 0.5D,
                random.m_188500_() - 0.5D
            ).m_82541_();
        } else {
            // Add a little randomness
            double randomness = 0.2D;
            // Each axis shifts by (r - 0.5) * 0.2 for a draw r from m_188500_; r = 0.75 adds 0.05
            // and r = 0.25 subtracts 0.05, before m_82541_ is applied.
            bestDirection = bestDirection.m_82520_(
                (random.m_188500_() - 0.5D) * randomness,
                (random.m_188500_() - 0.5D) * randomness,
                (random.m_188500_() - 0.5D) * randomness
            ).m_82541_();
        }

        cir.setReturnValue(bestDirection);
    }
}
