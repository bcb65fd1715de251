// Stand-in for the L2DamageTracker mod's AttackCache: the hurt event of the attack being tracked.
package dev.xkmc.l2damagetracker.contents.attack;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class AttackCache {
    private LivingHurtEvent hurt;

    public LivingHurtEvent getLivingHurtEvent() { return hurt; }

    public void setLivingHurtEvent(LivingHurtEvent event) { hurt = event; }
}
