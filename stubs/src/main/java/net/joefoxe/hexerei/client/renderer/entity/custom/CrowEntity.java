// Stand-in for the Hexerei mod's CrowEntity: a tamable pet.
package net.joefoxe.hexerei.client.renderer.entity.custom;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class CrowEntity extends TamableAnimal {
    public CrowEntity(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
}
