/*
 * At the end of every Mob construction, gives Animal instances two extra goals at priority 3: a
 * HurtByTargetGoal subclass and a VengefulAttackGoal. Both overridden checks on the target goal
 * require LinggangoEvents.isVengefulActive, so the animal only picks or keeps a target while that
 * holds.
 */
package com.wellevo.linggango.difficulty_enhancement.mixin;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;
import com.wellevo.linggango.difficulty_enhancement.ai.VengefulAttackGoal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MobMixin {

    /**
     * Adds vengeful behavior goals to animal mobs.
     * Runs at the end of the Mob constructor.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void difficultyEnhancement$addVengefulGoals(EntityType<?> type, Level level, CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        // Any other mob returns here and gets no extra goals.
        if (!(mob instanceof Animal animal)) return;

        // Add vengeful target selector
        animal.f_21346_.m_25352_(3, new HurtByTargetGoal(animal, new Class[0]) {
            @Override
            public boolean m_8036_() {
                // isVengefulActive is tested first, so the parent check only runs while vengeful
                // mode is on.
                return LinggangoEvents.isVengefulActive(animal) && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return LinggangoEvents.isVengefulActive(animal) && super.m_8045_();
            }
        });

        // Add vengeful attack goal
        animal.f_21345_.m_25352_(3, new VengefulAttackGoal(animal));
    }
}
