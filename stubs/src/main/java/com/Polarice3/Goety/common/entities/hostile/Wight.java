// Stand-in for the Goety mod's Wight: a hostile mob.
package com.Polarice3.Goety.common.entities.hostile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Wight extends Mob {
    public Wight(EntityType<? extends Mob> type, Level level) { super(type, level); }
}
