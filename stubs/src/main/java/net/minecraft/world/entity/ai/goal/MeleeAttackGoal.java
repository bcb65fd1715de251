// Stand-in for Minecraft's MeleeAttackGoal: the mob that attacks.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal {
    protected final PathfinderMob f_25540_;

    public MeleeAttackGoal(PathfinderMob mob) { this.f_25540_ = mob; }
}
