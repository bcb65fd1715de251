// Stand-in for Minecraft's Boat: only the members this project calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.level.Level;

import net.minecraft.world.entity.EntityType;

import net.minecraft.world.entity.Entity;

import net.minecraft.world.phys.Vec3;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }
    /**
     * Fixed false, 0 and null, unlike Minecraft's.
     */
    public boolean m_38313_(int i) { return false; }
    public float m_38315_(int i, float f) { return 0f; }
    public Vec3 m_20252_(float f) { return null; }
}
