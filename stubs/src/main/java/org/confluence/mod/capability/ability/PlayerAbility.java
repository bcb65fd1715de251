// Stand-in for the Confluence mod's PlayerAbility: a player's ability state.
package org.confluence.mod.capability.ability;

import net.minecraft.world.entity.LivingEntity;

public class PlayerAbility {
    private int invulnerableTime;

    public void flushAbility(LivingEntity living) {
    }

    public int getInvulnerableTime() { return invulnerableTime; }

    public void copyFrom(PlayerAbility other) { this.invulnerableTime = other.invulnerableTime; }
}
