// Stand-in for Minecraft's NearestAttackableTargetGoal: the class of target it looks for.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob);
        this.targetType = targetType;
    }

    public Class<T> targetType() { return targetType; }

    /**
     * Always false, so it never picks a target.
     */
    @Override
    public boolean m_8036_() { return false; }
}
