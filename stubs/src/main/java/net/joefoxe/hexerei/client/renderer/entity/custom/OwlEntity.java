// Stand-in for the Hexerei mod's OwlEntity: a tamable pet.
package net.joefoxe.hexerei.client.renderer.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class OwlEntity extends TamableAnimal {
    public OwlEntity(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
}
