// Stand-in for Minecraft's Axolotl: only the members this project calls.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.level.Level;

import net.minecraft.world.entity.EntityType;

import net.minecraft.world.entity.animal.Animal;

public class Axolotl extends Animal {
    protected Axolotl(EntityType<? extends Axolotl> type, Level level) { super(type, level); }
}
