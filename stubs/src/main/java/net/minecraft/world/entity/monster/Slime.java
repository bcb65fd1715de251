// Stand-in for Minecraft's Slime: only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.level.Level;

import net.minecraft.world.entity.EntityType;

import net.minecraft.world.entity.Mob;

public class Slime extends Mob {
    protected Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }
}
