// Stand-in for Minecraft's DamageSources: the damage sources this project builds.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player, player); }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.f_268464_, mob, mob); }
}
