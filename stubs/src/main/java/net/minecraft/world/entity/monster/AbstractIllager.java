// Stand-in for Minecraft's AbstractIllager: only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

import net.minecraft.world.entity.EntityType;

import net.minecraft.world.entity.Mob;

public abstract class AbstractIllager extends Mob {
    protected AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) { super(type, level); }
}
