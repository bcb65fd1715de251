// Stand-in for Minecraft's Bat: only the members this project calls.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.level.Level;

import net.minecraft.world.entity.EntityType;

import net.minecraft.world.entity.Mob;

public class Bat extends Mob {
    protected Bat(EntityType<? extends Bat> type, Level level) { super(type, level); }
}
