/*
 * Melee goal that runs only while LinggangoEvents reports vengeful mode active for its mob, and on
 * each hit applies damage and side effects taken from the current difficulty definition. The
 * constructor sets movement speed from config, and the reach override widens the parent's value by
 * 1.5. The attack override compares that widened value against the squared distance before calling
 * performVengefulAttack, which reads the difficulty again on every swing.
 */
package com.wellevo.linggango.difficulty_enhancement.ai;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;
import com.wellevo.linggango.difficulty_enhancement.config.CommonConfig;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;

public class VengefulAttackGoal extends MeleeAttackGoal {
    public VengefulAttackGoal(PathfinderMob mob) {
        // Villagers move at 0.55 of the configured speed, so a config value of 1.2 gives 0.66 for
        // a villager and 1.2 for any other mob.
        super(mob, mob instanceof AbstractVillager
                ? CommonConfig.VENGEFUL_SPEED.get() * 0.55
                : CommonConfig.VENGEFUL_SPEED.get(), true);
    }
    @Override
    public boolean m_8036_() {
        // Checked before the parent logic in both overrides, so the goal neither starts nor keeps
        // running once vengeful mode is off.
        if (!LinggangoEvents.isVengefulActive(this.f_25540_)) {
            return false;
        }
        return super.m_8036_();
    }
    @Override
    public boolean m_8045_() {
        if (!LinggangoEvents.isVengefulActive(this.f_25540_)) {
            return false;
        }
        return super.m_8045_();
    }
    @Override
    protected double m_6639_(@NonNull LivingEntity target) {
        return super.m_6639_(target) + 1.5;
    }
    @Override
    protected void m_6739_(@NonNull LivingEntity target, double distSq) {
        double reach = this.m_6639_(target);
        // The widened value is compared directly with the squared distance. The attack fires only
        // when m_25564_ also passes, and m_25563_ runs before the hit is dealt.
        if (distSq <= reach && this.m_25564_()) {
            this.m_25563_();
            performVengefulAttack(target);
        }
    }
    private void performVengefulAttack(LivingEntity target) {
        f_25540_.m_6674_(InteractionHand.MAIN_HAND);
        LinggangoEvents.DifficultyDef diff = LinggangoEvents.getCurrentDifficulty(f_25540_.m_9236_());
        // With no current difficulty, only the swing animation happens: no damage, lifesteal,
        // crippling or exhaustion.
        if (diff == null) return;
        double baseDamage = f_25540_.m_21204_().m_22171_(Attributes.f_22281_)
                ? f_25540_.m_21133_(Attributes.f_22281_)
                : 0.0;
        // Mobs with an attack-damage attribute above 1.0 use their own attack path. Others deal
        // the configured damage times dmgMultiplier, so 4.0 × 1.5 gives 6.0.
        if (baseDamage > 1.0) {
            f_25540_.m_7327_(target);
        } else {
            float damage = CommonConfig.VENGEFUL_DAMAGE.get().floatValue() * (float) diff.dmgMultiplier;
            target.m_6469_(f_25540_.m_269291_().m_269333_(f_25540_), damage);
        }
        if (diff.lifestealAmount > 0) {
            f_25540_.m_5634_(diff.lifestealAmount);
        }
        if (diff.enableCrippling && ThreadLocalRandom.current().nextFloat() < CommonConfig.CRIPPLING_CHANCE.get()) {
            // Crippling lasts half the configured duration.
            LinggangoEvents.applyCrippleEffect(target, CommonConfig.CRIPPLING_DURATION.get() / 2);
        }
        // Exhaustion is applied only when the target is a player.
        if (diff.exhaustionAmount > 0 && target instanceof Player player) {
            player.m_36324_().m_38703_(diff.exhaustionAmount);
        }
    }
}
