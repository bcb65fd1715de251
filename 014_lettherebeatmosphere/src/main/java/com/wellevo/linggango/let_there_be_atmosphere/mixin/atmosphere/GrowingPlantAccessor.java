/*
 * Mixin accessor interface that lets code read a GrowingPlantBlock's growthDirection field by
 * casting the block to this interface.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.GrowingPlantBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the {@code growthDirection} field of {@link GrowingPlantBlock}.
 */
@Mixin(GrowingPlantBlock.class)
public interface GrowingPlantAccessor {

    @Accessor("growthDirection")
    Direction linggango$growthDirection();
}
