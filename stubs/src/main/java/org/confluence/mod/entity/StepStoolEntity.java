// Stand-in for the Confluence mod's StepStoolEntity: the placed step stool.
package org.confluence.mod.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class StepStoolEntity extends Entity {
    public StepStoolEntity(EntityType<?> type, Level level) { super(type, level); }
}
