// Stand-in for the Goety mod's AllyTrampler: an allied mob.
package com.Polarice3.Goety.common.entities.ally.illager.raider;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AllyTrampler extends Mob {
    public AllyTrampler(EntityType<? extends Mob> type, Level level) { super(type, level); }
}
