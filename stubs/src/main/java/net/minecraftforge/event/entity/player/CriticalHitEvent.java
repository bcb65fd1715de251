// Stand-in for Forge's CriticalHitEvent: whether a player's hit is critical, and by how much.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.HasResult;

@HasResult
public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    private final boolean vanillaCritical;
    private float damageModifier;
    private final float oldDamageModifier;

    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageModifier = damageModifier;
        this.oldDamageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() { return target; }

    public float getDamageModifier() { return damageModifier; }

    public void setDamageModifier(float mod) { this.damageModifier = mod; }

    public float getOldDamageModifier() { return oldDamageModifier; }

    public boolean isVanillaCritical() { return vanillaCritical; }
}
