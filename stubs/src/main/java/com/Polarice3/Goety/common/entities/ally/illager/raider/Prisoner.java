// Stand-in for the Goety mod's Prisoner: an allied mob.
package com.Polarice3.Goety.common.entities.ally.illager.raider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Prisoner extends Mob {
    public Prisoner(EntityType<? extends Mob> type, Level level) { super(type, level); }

    private boolean mining;

    public boolean isMining() { return mining; }

    public void setMining(boolean mining) { this.mining = mining; }
}
